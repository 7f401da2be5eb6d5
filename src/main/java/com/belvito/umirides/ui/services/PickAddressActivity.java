/*
 * Lets the user choose a pickup address by typing into a debounced autocomplete, by tapping one of
 * up to three recent or favourite addresses fetched from the server, or by opening the map screen.
 * Each successful selection writes an AddressInfo through PrefsUtil.saveAddressInfo and finishes,
 * so the caller reads the choice from preferences rather than from a result intent. Typed text
 * goes from afterTextChanged into the subject, through debounce and de-duplication, and into the
 * adapter's filter. A tapped suggestion is either converted directly, for a special location, or
 * resolved by place id through Google or the proxy endpoint, and both lookups end in
 * suggestionClickedResponseSuccess. onResume reloads the saved address into the field, and a
 * connectivity receiver registered in onCreate replays queued analytics and toggles an offline
 * dialog.
 */
package com.belvito.umirides.ui.services;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvito.umirides.R;
import com.belvito.umirides.TapStreamEnums;
import com.belvito.umirides.adapter.ServicesAutoCompleteAdapter;
import com.belvito.umirides.adapter.ServicesRecentFavoriteAdapter;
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
import com.belvito.umirides.ui.location.SetAddressFromMapActivity;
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

/**
 * this class represents the pick address screen
 */
public class PickAddressActivity extends BaseActivity {

    @NotNull
    @Override
    public String getScreenName() {
        // The simple name of the nested enum class is the analytics screen key, reused for tap
        // events and connectivity logs below.
        return TapStreamEnums.Select_Pick_Drop_Location_Screen.class.getSimpleName();
    }

    /**
     * Holds this activity; callbacks cast it back to Activity for progress, toasts and keyboard
     * calls.
     */
    Context context;
    EditText etPickUpAddress;
    ImageView btnBackButton, dropIcon, pickDropSpace;
    RelativeLayout recentFavouriteContainer;
    FrameLayout dropLocationContainer;
    ListView fromSuggestionListView;
    /**
     * Its row count is what the de-duplication step and the show/hide methods use to judge whether
     * suggestions are currently listed.
     */
    ServicesAutoCompleteAdapter fromAdapter;
    AQuery aQuery;
    RecyclerView favouriteListView, recentListView;
    ImageView mapButton;
    ServicesRecentFavoriteAdapter recentAdapter, favouriteAdapter;
    /**
     * Set in initView from the passed address or the stored current position.
     */
    LatLng latLng;
    /**
     * Replaced on every successful favourite fetch; only its first three entries are handed to the
     * adapter.
     */
    LocationAddress[] favoriteAddress;
    LocationAddress[] recentAddresses;
    Button btnClearPick;
    Customer customer;
    /**
     * This single subject feeds the debounced search set up in initAddressSearch.
     */
    final PublishSubject<String> subject = PublishSubject.create();
    /**
     * The address being chosen; kept in step with the value saved in preferences after each
     * selection and on resume.
     */
    private AddressInfo fromAddressInfo;
    /**
     * Becomes true once a Home favourite is met during the reorder and decides whether Work moves
     * to index 1 or 0; nothing here sets it back to false.
     */
    public Boolean isHomeAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this stays ahead of the
        // layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_pick_drop_address);
        // Assigned before initView because the layout managers created there take it as their
        // context.
        context = this;
        CommonUtil.setStatusBarTransparent(this, true);
        initView();

        //to register for internet connectivity status
        try {
            // The action string is the platform connectivity-change broadcast; a failed
            // registration is swallowed, and onDestroy likewise ignores a failed unregister.
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkStateReceiver, intentFilter);
        } catch (Exception ignored) {
        }
    }

    /**
     * initialize the UI components
     */
    public void initView() {
        aQuery = new AQuery(this);
        dropIcon = findViewById(R.id.drop_icon);
        dropLocationContainer = findViewById(R.id.dropLocationContainer);
        pickDropSpace = findViewById(R.id.pickDropSpace);

        //--hide drop location---///
        dropLocationContainer.setVisibility(View.GONE);
        pickDropSpace.setVisibility(View.GONE);
        dropIcon.setVisibility(View.GONE);

        fromSuggestionListView = findViewById(R.id.suggestion_listview);
        etPickUpAddress = findViewById(R.id.current_location);
        btnBackButton = findViewById(R.id.back_button);
        // The adapter is bound before any text can arrive, since the search pipeline and item
        // clicks both read from it.
        fromAdapter = new ServicesAutoCompleteAdapter(PickAddressActivity.this, 0, android.R.layout.simple_list_item_1);
        fromSuggestionListView.setAdapter(fromAdapter);
        fromSuggestionListView.setTextFilterEnabled(true);
        mapButton = findViewById(R.id.map_button);
        recentFavouriteContainer = findViewById(R.id.recentFavouriteContainer);

        btnClearPick = findViewById(R.id.clear_txt_pick);
        recentListView = findViewById(R.id.recentList);
        // Vertical scrolling is turned off so the nested list never scrolls by itself; at most
        // three rows are ever set on it.
        LinearLayoutManager recentLayoutmanager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recentListView.setLayoutManager(recentLayoutmanager);

        favouriteListView = findViewById(R.id.favouriteList);
        LinearLayoutManager fLayoutmanager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        favouriteListView.setLayoutManager(fLayoutmanager);
        // Prefill happens only when the launching intent carries extras: a passed "fromAddress"
        // fills the field and coordinates, otherwise the stored current position is used. With no
        // extras at all, neither the hint nor the focus is set here.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("fromAddress")) {
                fromAddressInfo = (AddressInfo) getIntent().getExtras().get("fromAddress");
                if (fromAddressInfo != null) {
                    ((EditText) findViewById(R.id.current_location)).setText(fromAddressInfo.getFormattedAddress());
                    latLng = new LatLng(fromAddressInfo.getLatitude(), fromAddressInfo.getLongitude());
                }
            } else {
                MyLatLong myLatLong = PrefsUtil.getCurrentLatLng(this);
                if (myLatLong != null)
                    latLng = new LatLng(myLatLong.getLatitude(), myLatLong.getLongitude());
            }

            etPickUpAddress.setHint(R.string.hint_pick_address);
            etPickUpAddress.requestFocus();
        }
        // Read before the fetch below because getFavoriteRecentLocations sends the customer id,
        // using 0 when no customer is stored.
        customer = PrefsUtil.getCustomerObject(this);
        // Search wiring comes first so that later setText calls, including the one in onResume,
        // already flow into the pipeline.
        initAddressSearch();
        getFavoriteRecentLocations("");
        clickListeners();
    }

    /**
     * click listeners on buttons and other UI componants
     */
    public void clickListeners() {
        // Returning false leaves the touch unconsumed, so the EditText still places the cursor
        // after focus and keyboard are forced.
        etPickUpAddress.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etPickUpAddress.requestFocus();
                CommonUtil.showKeyboard((Activity) context, etPickUpAddress);
                return false;
            }
        });

        // Returning false lets the default long-click handling continue after the whole text is
        // selected.
        etPickUpAddress.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                etPickUpAddress.selectAll();
                return false;
            }
        });

        btnClearPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field fires afterTextChanged with length 0, which hides suggestions
                // and brings back the recent/favourite lists.
                etPickUpAddress.setText("");
            }
        });

        btnBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The ClickListener receives the screen name and tap event name for analytics, and the
        // actual action runs in onClickCallback.
        mapButton.setOnClickListener(new ClickListener("",
                getScreenName(), TapStreamEnums.Select_Pick_Drop_Location_Screen.Map_Button_Tap.name()) {

            @Override
            public void onClickCallback(@Nullable View v) {
                Intent intent = new Intent(PickAddressActivity.this, SetAddressFromMapActivity.class);
                // The currently saved address is passed on; when this screen resumes, onResume
                // reloads whatever preferences then hold.
                intent.putExtra("fromAddress", PrefsUtil.getAddressInfo(PickAddressActivity.this));
                startActivity(intent);
            }
        });

    }

    /**
     * init on theme to load autocomplete adapter on searching
     */
    @SuppressLint("CheckResult")
    public void initAddressSearch() {
        // At least two characters are needed to search: typing "o" clears the list and shows the
        // keyboard, and "os" is pushed to the subject.
        etPickUpAddress.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 1) {
                    subject.onNext(s.toString());
                } else {
                    // Short input clears the adapter too, which re-enables the de-duplication step
                    // for the same query later.
                    hideSuggestions();
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etPickUpAddress, InputMethodManager.SHOW_IMPLICIT);
                }
            }

        });

        // Only the last text after a 300 ms pause is searched. distinctUntilChanged drops a query
        // equal to the last one emitted while its suggestions are still listed. Once the list was
        // cleared it is searched again: emitting "os", then shortening to "o" and retyping "os"
        // brings the suggestions back.
        subject.debounce(300, TimeUnit.MILLISECONDS)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        return !s.isEmpty();
                    }
                })
                .distinctUntilChanged(new BiPredicate<String, String>() {
                    @Override
                    public boolean test(String previous, String current) throws Exception {
                        // Returning true marks the pair as equal so the newer query is dropped;
                        // the adapter count makes this depend on whether results are still shown.
                        return previous.equals(current) && fromAdapter.getCount() > 0;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull String search) throws Exception {
                        // The adapter's Filter performs the lookup and updates its rows; this call
                        // only starts it.
                        fromAdapter.getFilter().filter(search);
                    }
                });

        fromSuggestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The analytics event is recorded before resolving the tapped row, which the
                // adapter supplies as an AddressWithPlaceId.
                ClickListener.Companion.recordEvent("", TapStreamEnums.Select_Pick_Drop_Location_Screen.class.getSimpleName(),
                        TapStreamEnums.Select_Pick_Drop_Location_Screen.Location_Selected_From_AutoComplete.name());
                clickedSuggestionListView(((AddressWithPlaceId) parent.getItemAtPosition(position)), etPickUpAddress);
                hideSuggestions();
            }
        });

    }

    /**
     * to show suggestions on changing
     */
    public void showSuggestions(String text) {
        // Empty text leaves the visibility unchanged.
        if (text.length() < 1) {
            return;
        }

        // The recent/favourite container is hidden only when the list was already visible and has
        // rows, so the first call merely reveals the list and a later call with results hides the
        // container.
        if (fromSuggestionListView.getVisibility() == View.VISIBLE && fromAdapter.getCount() > 0) {
            recentFavouriteContainer.setVisibility(View.GONE);
        }
        fromSuggestionListView.setVisibility(View.VISIBLE);
    }

    /**
     * to hide suggestions
     */
    public void hideSuggestions() {
        // Because the list is made GONE first, the check after the clear always passes and the
        // recent/favourite container is shown on every call.
        fromSuggestionListView.setVisibility(View.GONE);
        // Guards the case where the adapter has not been created yet.
        if (fromAdapter != null) {
            fromAdapter.clearList();
        }
        if (fromSuggestionListView.getVisibility() == View.GONE || fromAdapter.getCount() < 1) {
            recentFavouriteContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * To validate the address edittext
     *
     * @return boolean
     */
    public boolean validateEditText() {
        boolean valid = true;
        // One character or none counts as invalid, matching the two-character threshold used for
        // searching.
        if (etPickUpAddress.getText().toString().length() <= 1) {
            valid = false;
        }

        return valid;
    }

    /**
     * to get recent-favorite locations
     *
     * @param text
     */
    protected void getFavoriteRecentLocations(String text) {
        // The text argument is forwarded to the service with the customer id, which falls back to
        // 0 when no customer is stored.
        LoginManager.customerFavoriteRecentGetService(this, customer == null ? 0 : customer.getId(),
                text, new IRestResponse() {
                    @Override
                    public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String response) {
                        // Token refresh from response headers happens before parsing, on failure
                        // as well as success.
                        CommonUtil.updateTokenFromHeader(PickAddressActivity.this, headers, statusCode);
                        // Also closes the progress dialog opened by addFavoriteLocation or
                        // removeFavorite, whose success paths end by calling this method.
                        CommonUtil.hideProgress();
                        try {
                            Gson gson = new Gson();
                            // The body must be a JSON object with "Recent" and "Favorite" arrays;
                            // anything else throws into the catch below and both lists keep their
                            // previous adapters.
                            JsonElement jsonObject = gson.fromJson(response, JsonElement.class);
                            if (recentAddresses != null) {
                                recentAddresses = null;
                            }
                            if (favoriteAddress != null) {
                                favoriteAddress = null;
                            }
                            recentAddresses = CommonUtil.getArrayFromJson(gson, jsonObject.getAsJsonObject()
                                    .getAsJsonArray("Recent"), LocationAddress[].class);
                            favoriteAddress = CommonUtil.getArrayFromJson(gson, jsonObject.getAsJsonObject()
                                    .getAsJsonArray("Favorite"), LocationAddress[].class);

                            // Only the first three recents are shown: with five entries,
                            // copyOfRange keeps indices 0 to 2. The char argument tells the shared
                            // adapter which list it serves.
                            recentAdapter = new ServicesRecentFavoriteAdapter(recentAddresses.length > 3 ? Arrays.copyOfRange(recentAddresses, 0, 3) : recentAddresses, PickAddressActivity.this, 'r');
                            recentListView.setAdapter(recentAdapter);

                            // Reordering runs only with two or more favourites; a single entry is
                            // left as is.
                            if (favoriteAddress.length > 1) {
                                int i = 0;
                                // Swaps go through Arrays.asList, which is backed by the array, so
                                // they reorder favoriteAddress itself and the loop sees swapped
                                // entries at later indices. Trace with Work, Other, Home: Work at
                                // 0 swaps with 0, and Home at 2 swaps with 0, giving Home, Other,
                                // Work. A null address type throws and aborts the refresh through
                                // the catch.
                                for (LocationAddress address : favoriteAddress) {
                                    if (address.getAddressType().equalsIgnoreCase("Home")) {
                                        isHomeAdded = true;
                                        Collections.swap(Arrays.asList(favoriteAddress), i, 0);
                                    } else if (address.getAddressType().equalsIgnoreCase("Work")) {
                                        if (isHomeAdded)
                                            Collections.swap(Arrays.asList(favoriteAddress), i, 1);
                                        else
                                            Collections.swap(Arrays.asList(favoriteAddress), i, 0);
                                    }
                                    i++;
                                }
                            }

                            // swapFavList returns a list of the same length, so toArray copies it
                            // into favoriteAddress and returns that same array.
                            favoriteAddress = swapFavList(favoriteAddress).toArray(favoriteAddress);
                            // Favourites are also capped at three rows after the reorder, so which
                            // three appear depends on both reordering steps.
                            favouriteAdapter = new ServicesRecentFavoriteAdapter(favoriteAddress.length > 3 ? Arrays.copyOfRange(favoriteAddress, 0, 3) : favoriteAddress, PickAddressActivity.this, 'f');
                            favouriteListView.setAdapter(favouriteAdapter);

                        } catch (Exception e) {
                            // Parsing errors are logged only; no message reaches the user.
                            Log.e(Constant.LOG_ERROR_TAG, e.toString());
                            CommonUtil.logError("Exception: PickDropAddressActivity Line 230", e.toString(), e);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String response, @Nullable Throwable throwable) {
                        // Failure hides progress and logs the status; the displayed lists stay as
                        // they were.
                        CommonUtil.hideProgress();
                        CommonUtil.updateTokenFromHeader(PickAddressActivity.this, headers, statusCode);
                        if (throwable != null) {
                            CommonUtil.logError("Failure: pickDropAddressActivity Line 236", "Status Code:" + statusCode + " " + "Message:" + throwable.getMessage());
                        } else
                            CommonUtil.logError("Failure: pickDropAddressActivity Line 238", "Status Code:" + statusCode + " " + "Message:" + "customerFavoriteRecentGetService" + " " + "Error");
                    }

                });
    }

    /**
     * when any suggestion is clicked of autocomplete locations
     *
     * @param addressWithPlaceId
     * @param textView
     */
    public void clickedSuggestionListView(AddressWithPlaceId addressWithPlaceId, EditText textView) {
        // Special locations already carry coordinates, so no network lookup is made; the
        // coordinate strings are parsed with Double.parseDouble, which throws on non-numeric text.
        if (addressWithPlaceId.getSpecialLocation() != null) {
            SpecialLocation specialLocation = addressWithPlaceId.getSpecialLocation();
            fromAddressInfo = new AddressInfo();
            fromAddressInfo.setFormattedAddress(specialLocation.getFormattedAddress());
            fromAddressInfo.setLatitude(Double.parseDouble(specialLocation.getLatitude()));
            fromAddressInfo.setLongitude(Double.parseDouble(specialLocation.getLongitude()));
            fromAddressInfo.setPostalNo(specialLocation.getPostalNo());
            fromAddressInfo.setStreet(specialLocation.getStreet());
            fromAddressInfo.setStreetNo(specialLocation.getStreetNo());
            fromAddressInfo.setLocation(specialLocation.getLocation());
            // Id 0 together with the special location id and flag marks this as a special location
            // rather than a saved address.
            fromAddressInfo.setId(0);
            fromAddressInfo.setSpecialLocationId(specialLocation.getId());
            fromAddressInfo.setDisplayName(specialLocation.getDisplayName());
            fromAddressInfo.setSpecialLocation(true);
            PrefsUtil.saveAddressInfo(PickAddressActivity.this, fromAddressInfo);
            textView.setText(fromAddressInfo.getFormattedAddress());
            // finish only schedules the close, so hideSuggestions still runs against live views
            // afterwards.
            finish();
            hideSuggestions();
        } else {
            // A flag on the stored Central object picks Google Places or the server proxy; both
            // end in suggestionClickedResponseSuccess on success.
            Central central = PrefsUtil.getCentralObject(this);
            final String placeId = addressWithPlaceId.getPlaceId();
            if (central.getGoogleLocationApiEnabled()) {
                googleLocationFromPlaceId(addressWithPlaceId, placeId);
            } else {
                getLocationWithPlaceIdProxy(addressWithPlaceId, placeId);
            }
        }
    }

    void googleLocationFromPlaceId(final AddressWithPlaceId addressWithPlaceId, final String placeId) {
        PlacesUtil.getLocationFromPlaceId(placeId, new IRestResponse() {

            @Override
            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String response) {
                try {
                    // Reads a Places detail response: result.address_components,
                    // result.geometry.location and result.formatted_address. A missing key throws
                    // JSONException, which is logged, and nothing is saved.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject resultObject = jsonObject.getJSONObject("result");
                    JSONArray addressComponentsArray = resultObject.getJSONArray("address_components");
                    LocationAddress location = new LocationAddress();
                    JSONArray typesArray = null;
                    // Every component whose types include postal_code sets the postal number, so
                    // with several matches the last one wins, and with none it stays unset.
                    for (int i = 0; i < addressComponentsArray.length(); i++) {
                        typesArray = addressComponentsArray.getJSONObject(i).getJSONArray("types");
                        for (int j = 0; j < typesArray.length(); j++) {
                            if (typesArray.get(j).toString().equals("postal_code")) {
                                // the postal number is the component's name, not its type
                                location.setPostalNo(addressComponentsArray.getJSONObject(i).optString("long_name"));
                            }
                        }
                    }
                    // Coordinates are turned into strings by concatenation, e.g. 59.91 becomes
                    // "59.91", because LocationAddress stores them as text.
                    location.setLatitude(jsonObject.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").getDouble("lat") + "");
                    location.setLongitude(jsonObject.getJSONObject("result").getJSONObject("geometry").getJSONObject("location").getDouble("lng") + "");
                    // The display address comes from the tapped suggestion text, not from the
                    // lookup response.
                    location.setDisplayAddress(addressWithPlaceId.getAddress());
                    // The trailing ", Norway" is cut from the formatted address before it is shown
                    // and saved.
                    location.setFormattedAddress(resultObject.getString("formatted_address").replace(", Norway", ""));
                    suggestionClickedResponseSuccess(location, addressWithPlaceId);

                } catch (Exception ex) {
                    CommonUtil.logError("Exception: PickDropAddressActivity Line 395", ex.toString(), ex);
                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String response, @Nullable Throwable throwable) {
                if (throwable != null) {
                    CommonUtil.logError("Failure: pickDropAddressActivity Line 392", "Status Code:" + statusCode + " " + "Message:" + throwable.getMessage());
                } else
                    CommonUtil.logError("Failure: pickDropAddressActivity Line 394", "Status Code:" + statusCode + " " + "Message:" + "getLocationFromPlaceId" + " " + "Error");
            }

        });

    }

    void getLocationWithPlaceIdProxy(final AddressWithPlaceId addressWithPlaceId, String placeId) {

        LoginManager.getLocationWithPlaceId(this, placeId, new IRestResponse() {

            @Override
            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The proxy wraps its result: IsSuccess false shows a server error toast, true
                    // supplies the fields under Data.
                    Boolean isSuccess = jsonObject.getBoolean("IsSuccess");

                    if (isSuccess) {
                        JSONObject successObject = jsonObject.getJSONObject("Data");
                        // Unlike the Google path, no display address is set on this
                        // LocationAddress.
                        LocationAddress location = new LocationAddress();
                        location.setPostalNo(successObject.getString("PostalNo"));
                        location.setLatitude(successObject.getDouble("Latitude") + "");
                        location.setLongitude(successObject.getDouble("Longitude") + "");
                        location.setFormattedAddress(successObject.getString("FormattedAddress").replace(", Norway", ""));
                        suggestionClickedResponseSuccess(location, addressWithPlaceId);
                    } else {
                        CommonUtil.showToast(PickAddressActivity.this, getString(R.string.server_error), false);
                    }
                } catch (Exception ex) {
                    CommonUtil.logError("Exception: PickDropAddressActivity Line 395", ex.toString(), ex);
                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String response, @Nullable Throwable throwable) {
                if (throwable != null) {
                    CommonUtil.logError("Failure: pickDropAddressActivity Line 392", "Status Code:" + statusCode + " " + "Message:" + throwable.getMessage());
                } else
                    CommonUtil.logError("Failure: pickDropAddressActivity Line 394", "Status Code:" + statusCode + " " + "Message:" + "getLocationFromPlaceId" + " " + "Error");
            }

        });

    }

    /**
     * on selecting suggetion after succes search
     *
     * @param location
     * @param addressWithPlaceId
     */
    void suggestionClickedResponseSuccess(LocationAddress location, AddressWithPlaceId addressWithPlaceId) {
        // Setting the text fires the search watcher before finish takes effect.
        etPickUpAddress.setText(location.getFormattedAddress());
        PrefsUtil.getCentralObject(PickAddressActivity.this);
        // PlacesUtil converts the LocationAddress into the AddressInfo that is saved and that
        // callers read back from preferences.
        fromAddressInfo = PlacesUtil.getAddressInfo(PickAddressActivity.this, location);
        PrefsUtil.saveAddressInfo(PickAddressActivity.this, fromAddressInfo);

        finish();
    }

    /**
     * to add favorite locations
     *
     * @param address
     * @param imageView
     */
    public void addFavoriteLocation(final LocationAddress address, final ImageView imageView) {
        // Needs a stored customer: there is no fallback id here, so a null customer throws before
        // the request is sent.
        CustomerManager.addCustomerfavorite(context, address.getMap(), customer.getId(), new IRestResponse() {
            @Override
            public void onStart() {
                super.onStart();
                // Progress opens when the request starts; it is closed on the error paths here or
                // by the favourite refetch on success.
                CommonUtil.showProgress((Activity) context);
            }

            @Override
            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String response) {
                CommonUtil.updateTokenFromHeader((Activity) context, headers, statusCode);
                try {
                    // The body is a plain integer: -1 means the address is already a favourite,
                    // any other value is the new favourite's id. Non-numeric text throws
                    // NumberFormatException into the catch.
                    int id = Integer.parseInt(response);
                    if (id == -1) {
                        CommonUtil.hideProgress();
                        CommonUtil.showToast(((Activity) context), getString(R.string.already_fav), false);
                    } else {
                        CommonUtil.showToast(((Activity) context), getString(R.string.added_favt_successfull), true);
                        imageView.setImageDrawable(DrawableUtil.INSTANCE.getAwesomeIcon(context, R.color.gradient_end, R.string.fa_heart_solid, true, false));
                        // The tag records the heart state, "1" filled and "0" empty.
                        imageView.setTag("1");
                        // Refetching rebuilds both lists so the new favourite appears in its
                        // sorted place.
                        getFavoriteRecentLocations("");
                    }
                } catch (Exception e) {
                    CommonUtil.hideProgress();
                    Log.e("Favourite Exp", e.toString());
                    CommonUtil.logError("Exception: ConfirmBookingActivity Line 1097", e.toString(), e);
                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String response, @Nullable Throwable throwable) {
                CommonUtil.updateTokenFromHeader((Activity) context, headers, statusCode);
                // Every request failure is reported as missing internet, whatever the status code.
                CommonUtil.showToast((Activity) context, getString(R.string.internet_not_available), false);
                CommonUtil.hideProgress();
            }
        });
    }

    /**
     * to remove favorite locations
     *
     * @param address
     * @param imageView
     */
    public void removeFavorite(LocationAddress address, ImageView imageView) {
        CustomerManager.removeCustomerFavorite(context, address.getId(), new IRestResponse() {
            @Override
            public void onStart() {
                super.onStart();
                CommonUtil.showProgress((Activity) context);
            }

            @Override
            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String response) {
                CommonUtil.updateTokenFromHeader((Activity) context, headers, statusCode);
                try {
                    // Only the literal body "true" counts as removed; other text just closes
                    // progress, and a null body throws into the catch.
                    if (response.equals("true")) {
                        CommonUtil.showToast(((Activity) context), getString(R.string.remove_favt_successfull), true);
                        imageView.setImageDrawable(DrawableUtil.INSTANCE.getAwesomeIcon(context, R.color.gradient_end, R.string.fa_heart, false, false));
                        imageView.setTag("0");
                        getFavoriteRecentLocations("");
                    } else {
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
                CommonUtil.updateTokenFromHeader((Activity) context, headers, statusCode);
                CommonUtil.showToast((Activity) context, getString(R.string.internet_not_available), false);
                CommonUtil.hideProgress();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The event is recorded before deciding what to save, and super.onBackPressed is not
        // called; finish closes the screen.
        ClickListener.Companion.recordEvent("", getScreenName(),
                TapStreamEnums.Select_Pick_Drop_Location_Screen.Back_Button_Tap.name());
        // A blank or whitespace-only field saves null so the caller sees no pickup address;
        // otherwise the earlier saved address stays.
        if (etPickUpAddress.getText().toString().trim().equals("")) {
            fromAddressInfo = null;
            PrefsUtil.saveAddressInfo(this, fromAddressInfo);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as well, so a saved address replaces one prefilled from the intent;
        // setText also fires the watcher, starting a search when the text is longer than one
        // character.
        fromAddressInfo = PrefsUtil.getAddressInfo(this);
        if (fromAddressInfo != null) {
            etPickUpAddress.setText(fromAddressInfo.getFormattedAddress());
        }
    }

    // Broadcast Receiver to get network connection change status
    BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The extra defaults to false, so a broadcast without it is treated as connected.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (!noConnectivity) {
                // Log network connectivity changed successfully
                try {
                    // Each queued entry is a JSON string with "event" and "data", replayed to the
                    // server before the queue is cleared; a malformed entry throws before removal,
                    // so the whole queue stays stored even though earlier entries were already
                    // sent.
                    ArrayList<String> rawRequestList = PrefsUtil.getRawRequestList(context);
                    if (rawRequestList.size() > 0) {
                        for (int i = 0; i < rawRequestList.size(); i++) {
                            JSONObject jsonObject = new JSONObject(rawRequestList.get(i));
                            FirebaseAnalyticsUtil.INSTANCE.logOnServer(jsonObject.getString("event"), jsonObject.getString("data"));
                        }
                        PrefsUtil.removeRawRequest(context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FirebaseAnalyticsUtil.INSTANCE.logNetworkConnectivityChanged(getScreenName());
                // The offline dialog shown by the branch below is closed once connectivity
                // returns.
                CommonUtil.hideInternetDialog();
            } else {
                //Log network connectivity changed no internet.
                FirebaseAnalyticsUtil.INSTANCE.logNetworkConnectivityChanged(getScreenName());
                CommonUtil.showInternetDialog(PickAddressActivity.this);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Failures are swallowed, covering the case where registration in onCreate did not
            // succeed.
            unregisterReceiver(networkStateReceiver);
        } catch (Exception e) {

        }
    }

    ArrayList<LocationAddress> swapFavList(LocationAddress[] addressList) {
        ArrayList<LocationAddress> newList = new ArrayList<>();
        for (int i = 0; i < addressList.length; i++) {
            // Entries whose type equals the localized work or home string are inserted at the
            // front, so later matches land before earlier ones. Trace with Home, Work, Gym: Home
            // goes to 0, Work to 0 before it, and Gym is appended, giving Work, Home, Gym. This
            // comparison is case-sensitive, unlike the reorder loop, and null types keep their
            // order.
            if (addressList[i].getAddressType()!=null && (addressList[i].getAddressType().equals(getString(R.string.work)) || addressList[i].getAddressType().equals(getString(R.string.home)))) {
                newList.add(0, addressList[i]);
            } else {
                newList.add(addressList[i]);
            }
        }
        return newList;
    }

    public void onRecentFavouriteItemClick(LocationAddress addressObj) {
        AddressInfo addressInfo = new AddressInfo();
        addressInfo.setLocation(addressObj.getLocation());
        // A null id becomes 0, the same value used for special locations built from suggestions.
        if (addressObj.getId() == null) {
            addressInfo.setId(0);
        } else {
            addressInfo.setId(addressObj.getId());
        }
        addressInfo.setStreet(addressObj.getStreet());
        addressInfo.setFormattedAddress(addressObj.getFormattedAddress());
        addressInfo.setStreetNo(addressObj.getStreetNo());
        // Coordinates are parsed from strings; non-numeric text throws NumberFormatException here.
        addressInfo.setLatitude(Double.parseDouble(addressObj.getLatitude()));
        addressInfo.setLongitude(Double.parseDouble(addressObj.getLongitude()));
        addressInfo.setSpecialLocationId(addressObj.getSpecialLocationId());
        // A special location id marks the address as special, and its formatted address doubles as
        // the display name.
        if (addressObj.getSpecialLocationId() != null) {
            addressInfo.setSpecialLocation(true);
            addressInfo.setDisplayName(addressObj.getFormattedAddress());
        }
        addressInfo.setPostalNo(addressObj.getPostalNo());
        etPickUpAddress.setText(addressObj.getFormattedAddress());
        // Saved before finish so the caller and any later onResume read this address back from
        // preferences.
        PrefsUtil.saveAddressInfo(context, addressInfo);
        fromAddressInfo = addressInfo;
        finish();
    }

}
