/*
 * Lets the rider choose pickup and drop addresses by typing into two fields, picking from
 * debounced autocomplete suggestions, or tapping recent and favourite entries fetched from the
 * server. The isFrom flag decides which side a choice fills. A choice is turned into an
 * AddressInfo and saved to preferences, unless a street number dialog takes over. Once both sides
 * are held and their fields are non-empty, the screen finishes and opens HomeActivity with both
 * addresses. Typed text flows from the text watchers into a PublishSubject, which is debounced and
 * filtered into the autocomplete adapter. A clicked suggestion is built directly from its special
 * location, or its place id is first resolved through Google or a proxy service.
 */
package com.belvito.umirides.ui.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvito.umirides.R;
import com.belvito.umirides.TapStreamEnums;
import com.belvito.umirides.adapter.GooglePlacesAutocompleteAdapter;
import com.belvito.umirides.adapter.RecentFavouriteAdapter;
import com.belvito.umirides.analytics.FirebaseAnalyticsUtil;
import com.belvito.umirides.base_class.BaseActivity;
import com.belvito.umirides.callbacks.ClickListener;
import com.belvito.umirides.manager.CustomerManager;
import com.belvito.umirides.manager.IRestResponse;
import com.belvito.umirides.manager.LoginManager;
import com.belvito.umirides.model.AddressInfo;
import com.belvito.umirides.model.AddressWithPlaceId;
import com.belvito.umirides.model.Central;
import com.belvito.umirides.model.Customer;
import com.belvito.umirides.model.LocationAddress;
import com.belvito.umirides.model.MyLatLong;
import com.belvito.umirides.model.SpecialLocation;
import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.util.CommonUtil;
import com.belvito.umirides.util.Constant;
import com.belvito.umirides.util.DrawableUtil;
import com.belvito.umirides.util.PlacesUtil;
import com.belvito.umirides.util.PrefsUtil;
import com.androidquery.AQuery;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import cz.msebera.android.httpclient.Header;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiPredicate;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickDropAddressActivity extends BaseActivity {

    @NotNull
    @Override
    public String getScreenName() {
        // Uses the simple name of the nested screen enum class as the screen name, which the click
        // listeners and connectivity logging below pass along with each event.
        return TapStreamEnums.Select_Pick_Drop_Location_Screen.class.getSimpleName();
    }

    public static String[] nearbyFavorites;
    /**
     * Static, so it is shared by every instance. The pick field's watcher sets it true and the
     * drop field's watcher sets it false whenever they emit a query, and validateEditText reads it
     * to choose which field to check.
     */
    public static boolean isPickUp;
    AQuery aQuery;
    private EditText etAddress;
    ImageView btnBackButton;
    EditText etPickUpAddress;
    EditText etDropAddress;
    Button btnClearPick;
    Button btnClearDrop;
    TextView btnSkipDrop;
    ImageView mapButton;
    ListView fromSuggestionListView;
    RecyclerView favouriteListView;
    RecyclerView recentListView;
    RelativeLayout recentFavouriteContainer;
    /**
     * Set in initView from the fromAddress extra or, failing that, from the stored current
     * location; it stays null when the intent carries no extras.
     */
    LatLng latLng;
    @SuppressWarnings("FieldCanBeLocal")
    private Boolean isDrop = false;
    @SuppressWarnings("FieldCanBeLocal")
    private Boolean isHome = false;
    /**
     * In-memory pickup and drop choices. onResume reloads both from preferences, so whatever was
     * saved there last overrides values taken from the intent.
     */
    private AddressInfo fromAddressInfo, toAddressInfo;
    GooglePlacesAutocompleteAdapter fromAdapter;
    RecentFavouriteAdapter recentAdapter;
    RecentFavouriteAdapter favouriteAdapter;
    Context context;
    /**
     * Latest lists parsed from the favourite/recent response; both are replaced on every
     * successful refresh.
     */
    LocationAddress[] recentAddresses;
    LocationAddress[] favoriteAddress;
    ImageView ivClear;
    ImageView ivBack;
    /**
     * Carries the typed address text to the debounced autocomplete filter set up in initAddressSearch.
     */
    final PublishSubject<String> subject = PublishSubject.create();
    /**
     * True while the pickup field is the target of the next selection. Touches on a field set it
     * and the isPick extra seeds it. Each selection that does not navigate flips it to the other
     * side, so focus moves on.
     */
    public Boolean isFrom = false;
    /**
     * Set when a Home favourite is found while ordering favourites, which sends a later Work entry
     * to slot 1 instead of slot 0; nothing in this class sets it back to false.
     */
    public Boolean isHomeAdded = false;
    /**
     * Loaded in initView before the first favourite fetch; a null customer makes that fetch send
     * id 0.
     */
    Customer customer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws; the
        // fullscreen flag is applied to the window at the same point.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pick_drop_address);
        // Kept as a field because the anonymous listeners and callbacks below need the activity as
        // a Context and cast it back to Activity.
        context = this;
        CommonUtil.setStatusBarTransparent(this, true);
        // initView wires views and listeners and starts the first favourite/recent fetch, so all
        // of that happens before the receiver is registered.
        initView();
        try {
            // Listens for connectivity changes so networkStateReceiver can replay queued analytics
            // and show or hide the offline dialog. It is unregistered in onDestroy, and
            // registration errors are swallowed here.
            IntentFilter ifilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkStateReceiver, ifilter);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Must run after setContentView because it looks up views. It ends by setting up the search
     * stream, starting the favourite fetch and attaching click listeners, in that order.
     */
    public void initView() {
        aQuery = new AQuery(this);
        fromSuggestionListView = findViewById(R.id.suggestion_listview);
        etPickUpAddress = findViewById(R.id.current_location);
        etDropAddress = findViewById(R.id.drop_location);
        btnBackButton = findViewById(R.id.back_button);
        // One adapter serves both fields; its filter is driven by the debounced subject in
        // initAddressSearch.
        fromAdapter = new GooglePlacesAutocompleteAdapter(this, 0, android.R.layout.simple_list_item_1);
        fromSuggestionListView.setAdapter(fromAdapter);
        fromSuggestionListView.setTextFilterEnabled(true);
        mapButton = findViewById(R.id.map_button);
        recentFavouriteContainer = findViewById(R.id.recentFavouriteContainer);
        btnClearPick = findViewById(R.id.clear_txt_pick);
        btnClearDrop = findViewById(R.id.clear_txt_drop);
        btnSkipDrop = findViewById(R.id.skip_drop);
        // When the stored central requires a drop address, the skip option is hidden from the
        // start; the drop watcher and the skip handler check the same rule again.
        if (isDropAddressMandatory()) {
            btnSkipDrop.setVisibility(View.GONE);
        }
        recentListView = findViewById(R.id.recentList);
        // Vertical scrolling is turned off for both short lists; the adapters are given at most
        // three entries each.
        LinearLayoutManager llm = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recentListView.setLayoutManager(llm);
        favouriteListView = findViewById(R.id.favouriteList);
        final LinearLayoutManager llm1 = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        favouriteListView.setLayoutManager(llm1);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // A fromAddress extra prefills the pickup field and sets latLng from it; without that
            // extra, the last stored current position is used.
            if (b.containsKey("fromAddress")) {
                fromAddressInfo = (AddressInfo) b.get("fromAddress");
                if (fromAddressInfo != null) {
                    EditText currentLoc = findViewById(R.id.current_location);
                    currentLoc.setText(fromAddressInfo.getFormattedAddress());
                    latLng = new LatLng(fromAddressInfo.getLatitude(), fromAddressInfo.getLongitude());
                }
            } else {
                MyLatLong myLatLong = PrefsUtil.getCurrentLatLng(this);
                if (myLatLong != null)
                    latLng = new LatLng(myLatLong.getLatitude(), myLatLong.getLongitude());
            }
            // isPick decides which field gets focus and which side isFrom targets; when the key is
            // absent, isFrom keeps its default of false.
            if (b.containsKey("isPick"))
                if (!b.getBoolean("isPick")) {
                    isFrom = false;
                    etDropAddress.setHint(R.string.enter_drop_address);
                    etDropAddress.requestFocus();
                    etDropAddress.clearComposingText();
                    etPickUpAddress.clearFocus();
                } else {
                    isFrom = true;
                    etPickUpAddress.setHint(R.string.hint_pick_address);
                    etPickUpAddress.requestFocus();
                    etDropAddress.clearFocus();
                }
        }
        // The customer must be loaded before getFavoriteRecentLocations, which sends its id; an
        // empty status filter is passed.
        customer = PrefsUtil.getCustomerObject(this);
        initAddressSearch();
        getFavoriteRecentLocations("");
        clickListeners();

    }

    /**
     * The touch listeners decide which side the next selection fills; the skip and map buttons
     * report taps through ClickListener with this screen's name.
     */
    public void clickListeners() {
        // Returning false lets the EditText still handle the touch itself, such as cursor
        // placement, while this listener first marks the pickup field as the current target.
        etPickUpAddress.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                isFrom = true;
                etPickUpAddress.requestFocus();
                etDropAddress.clearFocus();
                CommonUtil.showKeyboard((Activity) context, etPickUpAddress);
                return false;
            }
        });
        // Same as the pickup listener for the drop side: isFrom becomes false before the EditText
        // processes the touch.
        etDropAddress.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                isFrom = false;
                etDropAddress.requestFocus();
                etPickUpAddress.clearFocus();
                CommonUtil.showKeyboard((Activity) context, etDropAddress);
                return false;
            }
        });
        // Selects the whole text so a long press can replace it at once; returning false keeps the
        // platform's default long-press handling as well.
        etPickUpAddress.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                etPickUpAddress.selectAll();
                return false;
            }
        });
        etDropAddress.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                etDropAddress.selectAll();
                return false;
            }
        });
        btnClearPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the pickup watcher, which hides suggestions and shows
                // the recent/favourite lists again.
                etPickUpAddress.setText("");
            }
        });
        btnClearDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For the drop field, empty text makes the watcher show the skip option (when
                // allowed) and hide this clear button.
                etDropAddress.setText("");
            }
        });
        btnBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Opens the map picker seeded with the stored address for whichever side is active; price
        // model values are refreshed first.
        mapButton.setOnClickListener(new ClickListener("", getScreenName(), TapStreamEnums.Select_Pick_Drop_Location_Screen.Map_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {
                Intent intent = new Intent(PickDropAddressActivity.this, SetAddressFromMapActivity.class);
                if (isFrom) {
                    intent.putExtra("fromAddress", PrefsUtil.getAddressInfo(PickDropAddressActivity.this));
                } else {
                    intent.putExtra("toAddress", PrefsUtil.getToAddressInfo(PickDropAddressActivity.this));
                }
                PrefsUtil.updatePriceModelValues(PickDropAddressActivity.this);
                startActivity(intent);
            }
        });
        btnSkipDrop.setOnClickListener(new ClickListener("", getScreenName(), TapStreamEnums.Select_Pick_Drop_Location_Screen.Skip_Destination_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {
                // Checks the rule again at tap time, since the stored central is read afresh here
                // rather than relying on the visibility set in initView.
                if (isDropAddressMandatory()) {
                    return;
                }
                // Builds a placeholder drop address: the formatted and display names are "skip",
                // the coordinates are 0.0/0.0, the ids are 0, the street data is empty, and it is
                // flagged as special.
                toAddressInfo = new AddressInfo();
                toAddressInfo.setFormattedAddress("skip");
                toAddressInfo.setLatitude(0.0);
                toAddressInfo.setLongitude(0.0);
                toAddressInfo.setPostalNo("");
                toAddressInfo.setStreet("");
                toAddressInfo.setStreetNo("");
                toAddressInfo.setLocation("");
                toAddressInfo.setId(0);
                toAddressInfo.setSpecialLocationId(0);
                toAddressInfo.setDisplayName("skip");
                toAddressInfo.setSpecialLocation(true);
                PrefsUtil.saveToAddressInfo(PickDropAddressActivity.this, toAddressInfo);
                // Writing "skip" into the field fires the drop watcher. Four characters is more
                // than one, so it emits a query, hides the skip option and shows the clear button.
                etDropAddress.setText(toAddressInfo.getFormattedAddress());
                // Goes straight to Home only when a pickup address is both held in memory and
                // shown in its field; otherwise the pickup field gets focus and becomes the
                // target.
                if (fromAddressInfo != null && !etPickUpAddress.getText().toString().equals("")) {
                    PrefsUtil.updatePriceModelValues(PickDropAddressActivity.this);
                    final Intent output = new Intent(context, HomeActivity.class);
                    output.putExtra("isSetLocation", true);
                    output.putExtra("from", fromAddressInfo);
                    output.putExtra("to", toAddressInfo);
                    finish();
                    startActivity(output);
                    overridePendingTransition(0, 0);

                } else {
                    hideSuggestions();
                    etPickUpAddress.requestFocus();
                    isFrom = true;
                }
            }
        });
    }

    /**
     * Description: Sets up the address text watchers, the debounced autocomplete
     * filtering and the suggestion click handling
     */
    @SuppressLint("CheckResult")
    public void initAddressSearch() {
        etPickUpAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Queries start at two characters. "O" hides the suggestion list and keeps the
                // keyboard up, while "Os" is pushed into the subject with isPickUp set true.
                if (editable.toString().length() > 1) {
                    PickDropAddressActivity.isPickUp = true;
                    subject.onNext(editable.toString());
                } else {
                    hideSuggestions();
                    final InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etPickUpAddress, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        etDropAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty drop text returns early without hiding suggestions. It only swaps the
                // clear button for the skip option, and leaves both alone when a drop address is
                // mandatory.
                if (editable.toString().length() < 1) {
                    if (!isDropAddressMandatory()) {
                        btnSkipDrop.setVisibility(View.VISIBLE);
                        btnClearDrop.setVisibility(View.GONE);
                    }
                    return;
                }
                // From two characters on, the text becomes a drop query and the skip option gives
                // way to the clear button. A single character hides suggestions instead and leaves
                // the buttons as they were.
                if (editable.toString().length() > 1) {
                    PickDropAddressActivity.isPickUp = false;
                    subject.onNext(editable.toString());
                    btnSkipDrop.setVisibility(View.GONE);
                    btnClearDrop.setVisibility(View.VISIBLE);
                } else {
                    hideSuggestions();
                    final InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etDropAddress, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        // Both address fields feed this one stream. A query passes only after 300 ms without new
        // text, so typing "Osl" then "Oslo" inside that window filters only "Oslo". An identical
        // query repeated back to back is dropped while its suggestions are still listed; once the
        // list was cleared it is searched again. Results are delivered on the main thread because
        // the adapter filter drives list views.
        subject
                .debounce(300, TimeUnit.MILLISECONDS)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String text) throws Exception {
                        return !text.isEmpty();
                    }
                })
                .distinctUntilChanged(new BiPredicate<String, String>() {
                    @Override
                    public boolean test(String previous, String current) throws Exception {
                        return previous.equals(current) && fromAdapter.getCount() > 0;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String query) throws Exception {
                        fromAdapter.getFilter().filter(query);
                    }
                });

        // A tapped suggestion goes to clickedSuggestionListView with the drop field as destination
        // and the pickup field as source, and then the list is hidden. For place-id results, the
        // lookup finishes asynchronously after this handler returns.
        fromSuggestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                ClickListener.Companion.recordEvent("", TapStreamEnums.Select_Pick_Drop_Location_Screen.class.getSimpleName(), TapStreamEnums.Select_Pick_Drop_Location_Screen.Location_Selected_From_AutoComplete.name());
                final AddressWithPlaceId addressResult = (AddressWithPlaceId) parent.getItemAtPosition(position);
                clickedSuggestionListView(addressResult, findViewById(R.id.drop_location), findViewById(R.id.current_location));
                PickDropAddressActivity.this.hideSuggestions();
            }
        });
    }

    /**
     * Description: Shows the suggestion list for the entered text
     *
     * @param query Text that user has entered
     */
    public void showSuggestions(String query) {
        // An empty query leaves the views untouched.
        if (query.length() < 1) return;
        // The recent/favourite container is hidden only when the list is already showing and the
        // adapter has rows. So the first call after the list was gone shows the list with the
        // container still visible, and a later call hides the container.
        if (fromSuggestionListView.getVisibility() == View.VISIBLE && fromAdapter.getCount() > 0)
            recentFavouriteContainer.setVisibility(View.GONE);
        fromSuggestionListView.setVisibility(View.VISIBLE);
    }

    public void hideSuggestions() {
        // Because the list is hidden first, the check below always passes and the recent/favourite
        // container is always shown again; clearList empties the adapter's rows.
        fromSuggestionListView.setVisibility(View.GONE);
        if (fromAdapter != null) {
            fromAdapter.clearList();
        }
        if (fromSuggestionListView.getVisibility() == View.GONE || fromAdapter.getCount() < 1) {
            recentFavouriteContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Description: Used to fetch customers recent and favorite ride addresses
     */
    protected void getFavoriteRecentLocations(String statusFilter) {
        // Fetches both lists in one request for the customer id, or 0 with no customer. On success
        // the lists are rebuilt; on any failure only logs are written and the lists keep their
        // previous content.
        LoginManager.customerFavoriteRecentGetService(this, customer == null ? 0 : customer.getId(), statusFilter, new IRestResponse() {
            @SuppressLint("LongLogTag")
            @Override
            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String response) {
                // Refreshes the token from the response headers and hides any open progress
                // indicator, which also ends the progress started by addFavoriteLocation or
                // removeFavorite when they trigger this refresh.
                CommonUtil.updateTokenFromHeader(PickDropAddressActivity.this, headers, statusCode);
                CommonUtil.hideProgress();
                try {
                    Gson gson = new Gson();
                    JsonElement responseJson = gson.fromJson(response, JsonElement.class);
                    if (recentAddresses != null) {
                        recentAddresses = null;
                    }
                    if (favoriteAddress != null) {
                        favoriteAddress = null;
                    }

                    // Reads "Recent" and "Favorite" arrays from the response object; a response
                    // that is not a JSON object throws and lands in the catch below.
                    recentAddresses = CommonUtil.getArrayFromJson(gson, responseJson.getAsJsonObject().getAsJsonArray("Recent"), LocationAddress[].class);
                    favoriteAddress = CommonUtil.getArrayFromJson(gson, responseJson.getAsJsonObject().getAsJsonArray("Favorite"), LocationAddress[].class);

                    // Only the first three recent entries are shown: copyOfRange(…, 0, 3) of a
                    // five-entry array keeps indexes 0 to 2.
                    recentAdapter = new RecentFavouriteAdapter(recentAddresses.length > 3 ? Arrays.copyOfRange(recentAddresses, 0, 3) : recentAddresses, PickDropAddressActivity.this, 'r');
                    recentListView.setAdapter(recentAdapter);
                    // With two or more favourites, Home is swapped into slot 0, and Work goes into
                    // slot 1 after a Home or slot 0 otherwise. Arrays.asList is backed by the
                    // array, so each swap changes favoriteAddress in place while the loop keeps
                    // walking it by index.
                    if (favoriteAddress.length > 1) {
                        int j = 0;
                        for (LocationAddress q : favoriteAddress) {
                            if ("Home".equalsIgnoreCase(q.getAddressType())) {
                                isHomeAdded = true;
                                Collections.swap(Arrays.asList(favoriteAddress), j, 0);
                            } else if ("Work".equalsIgnoreCase(q.getAddressType())) {
                                if (isHomeAdded) {
                                    Collections.swap(Arrays.asList(favoriteAddress), j, 1);
                                } else {
                                    Collections.swap(Arrays.asList(favoriteAddress), j, 0);
                                }
                            }
                            j++;
                        }
                    }
                    // swapFavList then rebuilds the order, and toArray writes the result back into
                    // the same array because both have the same length.
                    favoriteAddress = swapFavList(favoriteAddress).toArray(favoriteAddress);
                    // As with the recents, at most the first three favourites reach the adapter.
                    favouriteAdapter = new RecentFavouriteAdapter(favoriteAddress.length > 3 ? Arrays.copyOfRange(favoriteAddress, 0, 3) : favoriteAddress, PickDropAddressActivity.this, 'f');

                    favouriteListView.setAdapter(favouriteAdapter);
                } catch (Exception e) {
                    Log.e(Constant.LOG_ERROR_TAG, e.toString());
                    CommonUtil.logError("Exception: PickDropAddressActivity Line 230", e.toString(), e);
                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String responseString, @Nullable Throwable throwable) {
                CommonUtil.hideProgress();
                CommonUtil.updateTokenFromHeader(PickDropAddressActivity.this, headers, statusCode);

                // Failures only log the status code and the message; nothing is shown to the user
                // here.
                if (throwable != null)
                    CommonUtil.logError("Failure: pickDropAddressActivity Line 236", "Status Code:" + statusCode + " Message:" + throwable.getMessage());
                else
                    CommonUtil.logError("Failure: pickDropAddressActivity Line 238", "Status Code:" + statusCode + " Message:customerFavoriteRecentGetService Error");

            }
        });
    }

    /**
     * Description: Redirects to home screen after saving the to address and
     * pick address
     *
     * @param addressResult contains details of users favorite/popular/selected address from google
     * @param destination   convenient to read and used to target view of dropAddress
     * @param source        convenient to read and used to target view of pickAddress
     */
    public void clickedSuggestionListView(AddressWithPlaceId addressResult, EditText destination, EditText source) {
        // Suggestions carrying a special location already hold coordinates and become an
        // AddressInfo at once; plain suggestions need their place id resolved over the network
        // first.
        if (addressResult.getSpecialLocation() != null) {
            SpecialLocation newLocation = addressResult.getSpecialLocation();
            if (isFrom) {
                fromAddressInfo = new AddressInfo();
                fromAddressInfo.setFormattedAddress(newLocation.getFormattedAddress());
                // Coordinates arrive as strings, so a malformed value makes parseDouble throw
                // NumberFormatException.
                fromAddressInfo.setLatitude(Double.parseDouble(newLocation.getLatitude()));
                fromAddressInfo.setLongitude(Double.parseDouble(newLocation.getLongitude()));
                fromAddressInfo.setPostalNo(newLocation.getPostalNo());
                fromAddressInfo.setStreet(newLocation.getStreet());
                fromAddressInfo.setStreetNo(newLocation.getStreetNo());
                fromAddressInfo.setLocation(newLocation.getLocation());
                // The address id is fixed at 0, and the special location's own id goes into its
                // separate field.
                fromAddressInfo.setId(0);
                fromAddressInfo.setSpecialLocationId(newLocation.getId());
                fromAddressInfo.setDisplayName(newLocation.getDisplayName());
                fromAddressInfo.setSpecialLocation(true);
                // Save fromAddressInfo in preferences.
                PrefsUtil.saveAddressInfo(this, fromAddressInfo);
                // Setting the text fires the field's watcher and sends the address into the query
                // stream; hideSuggestions or finishing follows right after.
                source.setText(fromAddressInfo.getFormattedAddress());
                // The screen finishes and opens Home with isSetLocation only when the drop side is
                // held and its field is non-empty; otherwise focus and isFrom move to the drop
                // side.
                if (toAddressInfo != null && !destination.getText().toString().equals("")) {
                    PrefsUtil.updatePriceModelValues(this);
                    Intent output = new Intent(context, HomeActivity.class);
                    output.putExtra("isSetLocation", true);
                    output.putExtra("from", fromAddressInfo);
                    output.putExtra("to", toAddressInfo);
                    finish();
                    startActivity(output);
                    overridePendingTransition(0, 0);
                } else {
                    hideSuggestions();
                    destination.requestFocus();
                    isFrom = false;
                }

            } else {
                // Mirrors the pickup branch for the drop side: the address is saved with
                // saveToAddressInfo, and focus moves to the pickup field when that side is still
                // open.
                toAddressInfo = new AddressInfo();
                toAddressInfo.setFormattedAddress(newLocation.getFormattedAddress());
                toAddressInfo.setLatitude(Double.parseDouble(newLocation.getLatitude()));
                toAddressInfo.setLongitude(Double.parseDouble(newLocation.getLongitude()));
                toAddressInfo.setPostalNo(newLocation.getPostalNo());
                toAddressInfo.setStreet(newLocation.getStreet());
                toAddressInfo.setStreetNo(newLocation.getStreetNo());
                toAddressInfo.setLocation(newLocation.getLocation());
                toAddressInfo.setId(0);
                toAddressInfo.setSpecialLocationId(newLocation.getId());
                toAddressInfo.setDisplayName(newLocation.getDisplayName());
                toAddressInfo.setSpecialLocation(true);
                // Save toAddressInfo in preferences.
                PrefsUtil.saveToAddressInfo(this, toAddressInfo);
                destination.setText(toAddressInfo.getFormattedAddress());
                if (fromAddressInfo != null && !source.getText().toString().equals("")) {
                    PrefsUtil.updatePriceModelValues(this);
                    Intent output = new Intent(context, HomeActivity.class);
                    output.putExtra("isSetLocation", true);
                    output.putExtra("from", fromAddressInfo);
                    output.putExtra("to", toAddressInfo);
                    finish();
                    startActivity(output);
                    overridePendingTransition(0, 0);
                } else {
                    hideSuggestions();
                    source.requestFocus();
                    isFrom = true;
                }
            }
        } else {
            // The central setting decides whether the place id is resolved through Google or
            // through the proxy; with no central stored, the proxy resolves it.
            Central centralObject = PrefsUtil.getCentralObject(this);
            String placeId = addressResult.getPlaceId();
            if (centralObject != null && centralObject.getGoogleLocationApiEnabled()) {
                googleLocationFromPlaceId(this, addressResult, placeId);
            } else {
                getLocationWithPlaceIdProxy(this,addressResult,placeId);
            }
        }
    }


    /**
     * Description: Redirects to home screen after saving the to address and
     * pick address
     *
     * @param addressResult contains details of users favorite/popular/selected address from favorites
     */
    public void onRecentFavouriteItemClick(LocationAddress addressResult) {
        // Create addressInfo object of type AddressInfo
        AddressInfo addressInfo = new AddressInfo();
        addressInfo.setLocation(addressResult.getLocation());
        // A recent entry may have no id; 0 is stored in that case.
        if (addressResult.getId() == null) {
            addressInfo.setId(0);
        } else {
            addressInfo.setId(addressResult.getId());
        }
        addressInfo.setStreet(addressResult.getStreet());
        addressInfo.setFormattedAddress(addressResult.getFormattedAddress());
        addressInfo.setStreetNo(addressResult.getStreetNo());
        addressInfo.setLatitude(Double.parseDouble(addressResult.getLatitude()));
        addressInfo.setLongitude(Double.parseDouble(addressResult.getLongitude()));
        addressInfo.setSpecialLocationId(addressResult.getSpecialLocationId());
        // Only entries with a special location id are flagged special, and for them the display
        // name is the formatted address; other entries leave both unset.
        if (addressResult.getSpecialLocationId() != null) {
            addressInfo.setSpecialLocation(true);
            addressInfo.setDisplayName(addressResult.getFormattedAddress());
        }
        addressInfo.setPostalNo(addressResult.getPostalNo());
        if (isFrom) {
            etPickUpAddress.setText(addressResult.getFormattedAddress());
            // Save address at From position.
            PrefsUtil.saveAddressInfo(context, addressInfo);
            fromAddressInfo = addressInfo;
            //If toAddressInfo has value and editText has value redirect to home page
            if ((addressInfo.getFormattedAddress() != null && toAddressInfo != null && !etDropAddress.getText().toString().equals(""))) {
                PrefsUtil.updatePriceModelValues(this);
                Intent output = new Intent(context, HomeActivity.class);
                output.putExtra("isSetLocation", true);
                output.putExtra("from", addressInfo);
                output.putExtra("to", toAddressInfo);
                finish();
                startActivity(output);
                overridePendingTransition(0, 0);
            } else {
                etDropAddress.requestFocus();
                hideSuggestions();
                isFrom = false;
            }
        } else {
            etDropAddress.setText(addressResult.getFormattedAddress());
            // Save address at To position.
            PrefsUtil.saveToAddressInfo(context, addressInfo);
            toAddressInfo = addressInfo;
            // Go to Home only when this address has text and a pickup address exists whose field
            // is not empty; otherwise move focus to the pickup field.
            if (addressInfo.getFormattedAddress() != null && fromAddressInfo != null && !etPickUpAddress.getText().toString().equals("")) {
                PrefsUtil.updatePriceModelValues(this);
                Intent output = new Intent(context, HomeActivity.class);
                output.putExtra("isSetLocation", true);
                output.putExtra("from", fromAddressInfo);
                output.putExtra("to", addressInfo);
                finish();
                startActivity(output);
                overridePendingTransition(0, 0);
            } else {
                etPickUpAddress.requestFocus();
                hideSuggestions();
                isFrom = true;
            }
        }
    }

    /**
     * Description: Adds current address as favorite address
     *
     * @param location         contains values of lattitude, longitude, address to be saved as favorite
     * @param ivFavouriteCheck it identifies which favourite item was clicked in
     *                         the list, later used to 'fill' the heart shape based on saved value
     */
    public void addFavoriteLocation(LocationAddress location, final ImageView ivFavouriteCheck) {
        // Posts the address map for the current customer. Progress starts in onStart and is hidden
        // either in the error paths here or by the list refresh that a successful add triggers.
        CustomerManager.addCustomerfavorite(context, location.getMap(), customer.getId(), new IRestResponse() {
            @Override
            public void onStart() {
                super.onStart();
                CommonUtil.showProgress((Activity) context);
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String response) {
                CommonUtil.updateTokenFromHeader((Activity)context, headers, statusCode);
                try {
                    // The body is a number: -1 means the address is already a favourite, and any
                    // other value counts as added. A non-numeric body throws NumberFormatException
                    // and goes to the catch, which hides progress.
                    int i = Integer.parseInt(response);
                    if (i == -1) {
                        CommonUtil.hideProgress();
                        CommonUtil.showToast(context, getString(R.string.already_fav), false);
                    } else {
                        CommonUtil.showToast(context, getString(R.string.added_favt_successfull), true);
                        // The heart is filled and the view's tag is set to "1", so the state can
                        // be read back from the view; the refresh then rebuilds both lists.
                        ivFavouriteCheck.setImageDrawable(DrawableUtil.INSTANCE.getAwesomeIcon(context, R.color.gradient_start, R.string.fa_heart_solid, true, false));
                        ivFavouriteCheck.setTag("1");
                        getFavoriteRecentLocations("");
                    }
                } catch (Exception e) {
                    CommonUtil.hideProgress();
                    Log.e("Favourite Exp", e.toString());
                    CommonUtil.logError("Exception: ConfirmBookingActivity Line 1097", e.toString(), e);
                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String errorResponse, @Nullable Throwable throwable) {
                CommonUtil.updateTokenFromHeader((Activity)context, headers, statusCode);
                // Any failure shows the no-internet message, whatever the status code.
                CommonUtil.showToast(context, getString(R.string.internet_not_available), false);
                CommonUtil.hideProgress();
            }
        });
    }

    /**
     * Description: Removes the address from favorite addresses
     *
     * @param location   contains values of lattitude, longitude, address to be removed from favorite
     * @param ivFavouriteCheck it identifies which favourite item was clicked in
     *                         the list, later used to 'fill' the heart shape based on remove value
     */
    public void removeFavorite(final LocationAddress location, final ImageView ivFavouriteCheck) {
        // Removes the entry by the address's own id; only the literal body "true" counts as
        // removed.
        CustomerManager.removeCustomerFavorite(context, location.getId(), new IRestResponse() {
            @Override
            public void onStart() {
                super.onStart();
                CommonUtil.showProgress((Activity) context);
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String response) {
                CommonUtil.updateTokenFromHeader((Activity)context, headers, statusCode);
                try {
                    if (response.equals("true")) {
                        CommonUtil.showToast(context, getString(R.string.remove_favt_successfull), true);
                        ivFavouriteCheck.setImageDrawable(DrawableUtil.INSTANCE.getAwesomeIcon(context, R.color.gradient_start, R.string.fa_heart, false, false));
                        ivFavouriteCheck.setTag("0");
                        getFavoriteRecentLocations("");
                    } else {
                        // Any other body only hides progress, with no message, and the heart is
                        // left as it was.
                        CommonUtil.hideProgress();
                    }
                } catch (Exception e) {
                    CommonUtil.hideProgress();
                    Log.e(Constant.LOG_EXCEPTION_TAG, e.toString());
                    CommonUtil.logError("Exception: ConfirmBookingActivity Line 1139", e.toString(), e);
                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String response, @Nullable Throwable throwable) {
                CommonUtil.updateTokenFromHeader((Activity)context, headers, statusCode);
                CommonUtil.showToast(context, getString(R.string.internet_not_available), false);
                CommonUtil.hideProgress();
            }
        });
    }

    @Override
    public void onBackPressed() {
        ClickListener.Companion.recordEvent("", this.getScreenName(), TapStreamEnums.Select_Pick_Drop_Location_Screen.Back_Button_Tap.name());
        // Trimmed blank fields drop the matching address, so a field holding only spaces sends
        // null for that side to Home.
        if (this.etPickUpAddress.getText().toString().trim().equals("")) {
            this.fromAddressInfo = null;
        }
        if (this.etDropAddress.getText().toString().trim().equals("")) {
            this.toAddressInfo = null;
        }
        // Home is started without isSetLocation, unlike the selection paths, and this screen
        // finishes before it starts.
        PrefsUtil.updatePriceModelValues(this);
        final Intent input = new Intent(this.context, HomeActivity.class);
        input.putExtra("from", this.fromAddressInfo);
        input.putExtra("to", this.toAddressInfo);
        finish();
        startActivity(input);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, so addresses saved to
        // preferences replace what the intent supplied. Setting the text fires the watchers and
        // may start a query. A side with nothing stored becomes null in memory, while its field
        // text is left as it was.
        fromAddressInfo = PrefsUtil.getAddressInfo(this);
        toAddressInfo = PrefsUtil.getToAddressInfo(this);
        if (fromAddressInfo != null) {
            etPickUpAddress.setText(fromAddressInfo.getFormattedAddress());
        }
        if (toAddressInfo != null) {
            etDropAddress.setText(toAddressInfo.getFormattedAddress());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Pairs with the registration in onCreate; an exception, such as the one thrown for a
            // receiver that was never registered, is ignored.
            unregisterReceiver(networkStateReceiver);
        }
        catch (Exception e)
        {

        }
    }

    public boolean validateEditText() {
        // Checks only the field that matches the static isPickUp. With isPickUp true and the
        // pickup field holding "Os", the result is true even if the drop field is empty.
        if ((isPickUp && (etPickUpAddress.getText().toString().length() > 1)) || (!isPickUp && (etDropAddress.getText().toString().length() > 1)))
            return true;
        return false;
    }

    /** Whether the stored central makes the drop address mandatory; with no central stored it is not. */
    private boolean isDropAddressMandatory() {
        Central central = PrefsUtil.getCentralObject(this);
        return central != null && central.getDropAddressMandatory();
    }

    /**
     * Description: Gets exact location from placeId provided by Google
     */
    void googleLocationFromPlaceId(final Activity activity, final AddressWithPlaceId addressResult, final String placeId) {
        // Progress is shown here and hidden by each outcome: the catch, onFailure, or
        // suggestionClickedResponseSuccess.
        CommonUtil.showProgress(activity);
        PlacesUtil.getLocationFromPlaceId(placeId, new IRestResponse() {
            @SuppressLint("LongLogTag")
            @Override
            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String response) {
                try {
                    // Reads the Google Place Details shape: result.address_components for the
                    // postal code and result.geometry.location for the coordinates.
                    JSONObject addr = new JSONObject(response);
                    JSONObject components = addr.getJSONObject("result");
                    JSONArray jsonArray = components.getJSONArray("address_components");
                    LocationAddress locationAddress = new LocationAddress();
                    // Each component whose types include "postal_code" sets the postal number from
                    // its long_name. If several match, the last one wins; with none, the postal
                    // number stays unset.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        JSONArray array = obj.getJSONArray("types");
                        for (int j = 0; j < array.length(); j++) {
                            if (array.get(j).toString().equals("postal_code")) {
                                locationAddress.setPostalNo(obj.getString("long_name"));
                            }
                        }

                    }
                    //set the locationResult with address result , lat and long
                    locationAddress.setLatitude(components.getJSONObject("geometry").getJSONObject("location").getDouble("lat") + "");
                    locationAddress.setLongitude(components.getJSONObject("geometry").getJSONObject("location").getDouble("lng") + "");
                    locationAddress.setDisplayAddress(addressResult.getAddress());
                    // The formatted address is stored without the ", Norway" suffix, while the
                    // display address is the suggestion's own text.
                    locationAddress.setFormattedAddress(components.getString("formatted_address").replace(", Norway", ""));
                    suggestionClickedResponseSuccess(activity, locationAddress, addressResult);
                } catch (Exception ex) {
                    CommonUtil.hideProgress();
                    CommonUtil.logError("Exception: PickDropAddressActivity Line 395", ex.toString(), ex);
                }

            }

            @SuppressLint("LongLogTag")
            @Override
            public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String response, @Nullable Throwable throwable) {
                CommonUtil.hideProgress();

                if (throwable != null)
                    CommonUtil.logError("Failure: pickDropAddressActivity Line 392", "Status Code:" + statusCode + " Message:" + throwable.getMessage());
                else
                    CommonUtil.logError("Failure: pickDropAddressActivity Line 394", "Status Code:" + statusCode + " Message:getLocationFromPlaceId Error");

            }
        });
    }

    /**
     * Resolves a place id through the app's own server instead of Google; the response wraps its
     * result in IsSuccess and Data fields.
     */
    void getLocationWithPlaceIdProxy(final Activity activity, final AddressWithPlaceId addressResult, final String placeId) {
        CommonUtil.showProgress(activity);
        LoginManager.getLocationWithPlaceId(this, placeId, new IRestResponse() {
            @SuppressLint("LongLogTag")
            @Override
            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String response) {
                try {

                    JSONObject responseJson = new JSONObject(response);
                    boolean isSuccess = responseJson.getBoolean("IsSuccess");
                    // A false IsSuccess shows a server error toast and stops, leaving the
                    // selection unresolved.
                    if (!isSuccess) {
                        CommonUtil.showToast(PickDropAddressActivity.this, getString(R.string.server_error), false);
                        CommonUtil.hideProgress();
                    } else {
                        JSONObject components = responseJson.getJSONObject("Data");
                        LocationAddress locationAddress = new LocationAddress();
                        // Data provides PostalNo, Latitude, Longitude and FormattedAddress
                        // directly, so no component scan is needed; the coordinates are stored as
                        // strings, as in the Google path.
                        locationAddress.setPostalNo(components.getString("PostalNo"));
                        //set the locationResult with address result , lat and long
                        locationAddress.setLatitude(components.getDouble("Latitude") + "");
                        locationAddress.setLongitude(components.getDouble("Longitude") + "");
                        locationAddress.setDisplayAddress(addressResult.getAddress());
                        locationAddress.setFormattedAddress(components.getString("FormattedAddress").replace(", Norway", ""));
                        suggestionClickedResponseSuccess(activity, locationAddress, addressResult);
                    }

                } catch (Exception ex) {
                    CommonUtil.hideProgress();
                    CommonUtil.logError("Exception: PickDropAddressActivity Line 395", ex.toString(), ex);
                }
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String response, @Nullable Throwable throwable) {
                CommonUtil.hideProgress();
                if (throwable != null)
                    CommonUtil.logError("Failure: pickDropAddressActivity Line 392", "Status Code:" + statusCode + " Message:" + throwable.getMessage());
                else
                    CommonUtil.logError("Failure: pickDropAddressActivity Line 394", "Status Code:" + statusCode + " Message:getLocationFromPlaceId Error");
            }
        });
    }


    /**
     * Finishes a place-id selection. The field shows the display address, and then either the
     * street number dialog takes over or the address is converted, saved and used to navigate or
     * move focus.
     */
    void suggestionClickedResponseSuccess(Activity activity, LocationAddress locationResult, final AddressWithPlaceId addressResult) {
        if (isFrom) {
            etPickUpAddress.setText(locationResult.getDisplayAddress());
        } else {
            etDropAddress.setText(locationResult.getDisplayAddress());
        }

        Central center = PrefsUtil.getCentralObject(this);
        // When the central requires a street number, the dialog receives both fields and the
        // location, and this method neither saves nor navigates; with no central stored, the
        // address is used as it is.
        if (center != null && center.isStreetNumberRequired()) {
            PlacesUtil.showStreetNumberDialog(this, this.isFrom, etPickUpAddress,
                    etDropAddress, locationResult);
        } else {
            // Check if isFrom is true then get addressInfo and save it to sharedPreference
            if (isFrom) {
                // PlacesUtil builds the AddressInfo from the resolved location, and it is saved
                // before the navigation check, as in the other selection paths.
                fromAddressInfo = PlacesUtil.getAddressInfo(this, locationResult);
                PrefsUtil.saveAddressInfo(this, fromAddressInfo);
                //If toAddressInfo has value After saving addressInfo for from position Redirect to home activity
                if ((toAddressInfo != null) && !etDropAddress.getText().toString().equals("")) {
                    PrefsUtil.updatePriceModelValues(this);
                    Intent output = new Intent(context, HomeActivity.class);
                    output.putExtra("isSetLocation", true);
                    output.putExtra("from", fromAddressInfo);
                    output.putExtra("to", toAddressInfo);
                    CommonUtil.hideProgress();
                    finish();
                    startActivity(output);
                    overridePendingTransition(0, 0);
                } else {
                    hideSuggestions();
                    etDropAddress.requestFocus();
                    isFrom = false;
                }
            } else {
                toAddressInfo = PlacesUtil.getAddressInfo(this, locationResult);
                PrefsUtil.saveToAddressInfo(this, toAddressInfo);
                if (fromAddressInfo != null && !etPickUpAddress.getText().toString().equals("")) {
                    PrefsUtil.updatePriceModelValues(this);
                    Intent output = new Intent(context, HomeActivity.class);
                    output.putExtra("isSetLocation", true);
                    output.putExtra("from", fromAddressInfo);
                    output.putExtra("to", toAddressInfo);
                    CommonUtil.hideProgress();
                    finish();
                    startActivity(output);
                    overridePendingTransition(0, 0);
                } else {
                    hideSuggestions();
                    etPickUpAddress.requestFocus();
                    isFrom = true;
                }
            }
        }

        // Hides progress on every path, including after the dialog was shown; the navigation
        // branches already hid it before finishing.
        CommonUtil.hideProgress();
    }

    /**
     * Builds a new list where entries whose type matches the work or home string resources are
     * inserted at the front, and all others are appended in order. Each match goes in at index 0,
     * so matches end up reversed: [Home, Work, A] becomes [Work, Home, A]. A null type counts as a
     * non-match, and the comparison is case-sensitive.
     */
    ArrayList<LocationAddress> swapFavList(LocationAddress[] favoriteAddress) {
        ArrayList<LocationAddress> locArray = new ArrayList<LocationAddress>();
        for (int i = 0; i < favoriteAddress.length; i++) {
            if (favoriteAddress[i].getAddressType() != null && (favoriteAddress[i].getAddressType()
                    .equals(getString(R.string.work)) || favoriteAddress[i].getAddressType()
                    .equals(getString(R.string.home)))) {
                locArray.add(0, favoriteAddress[i]);
            } else {
                locArray.add(favoriteAddress[i]);

            }
        }
        return locArray;
    }

    /**
     * Reacts to connectivity broadcasts; a missing EXTRA_NO_CONNECTIVITY extra counts as
     * connected.
     */
    BroadcastReceiver networkStateReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean noConnectivity =
                    intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                            false);
            if(!noConnectivity)
            {
                try {
                    // When back online, each queued raw request is a JSON string with "event" and
                    // "data" fields and is sent to the server in order. The queue is cleared only
                    // after the whole loop finishes, so a parse error leaves the queue stored,
                    // including entries already sent.
                    ArrayList<String> events = PrefsUtil.getRawRequestList(context);
                    if (events.size() > 0) {
                        JSONObject jsonObject;
                        for(int i=0;i<events.size();i++) {
                            jsonObject = new JSONObject(events.get(i));
                            FirebaseAnalyticsUtil.INSTANCE.logOnServer(jsonObject.getString("event"), jsonObject.getString("data"));
                        }
                        PrefsUtil.removeRawRequest(context);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // The change is logged in both directions; the offline dialog is hidden here and
                // shown in the branch below.
                FirebaseAnalyticsUtil.INSTANCE.logNetworkConnectivityChanged(PickDropAddressActivity.this.getScreenName());

                CommonUtil.hideInternetDialog();
            }
            else
            {
                FirebaseAnalyticsUtil.INSTANCE.logNetworkConnectivityChanged(PickDropAddressActivity.this.getScreenName());

                CommonUtil.showInternetDialog(PickDropAddressActivity.this);
            }
        }
    };
}
