/*
 * Shared base for screens that have a side navigation drawer. onCreate applies a stored language
 * override, and onPostCreate builds the drawer once the subclass layout exists. Every drawer tap
 * goes through one click listener that closes the drawer and then opens the screen or dialog for
 * the tapped view's id. The drawer header shows the customer saved in preferences, and the wallet
 * and services rows follow the saved config. The static logout helpers call the server, then clear
 * preferences while keeping notification settings and restart at the splash screen in a fresh
 * task.
 */
package com.belvito.umirides.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.belvito.umirides.R;
import com.belvito.umirides.TapStreamEnums;
import com.belvito.umirides.adapter.ServicesAdapter;
import com.belvito.umirides.analytics.FirebaseAnalyticsUtil;
import com.belvito.umirides.base_class.BaseActivity;
import com.belvito.umirides.callbacks.ClickListener;
import com.belvito.umirides.manager.CustomerManager;
import com.belvito.umirides.manager.IRestResponse;
import com.belvito.umirides.model.Customer;
import com.belvito.umirides.ui.booking.MyBookingsActivity;
import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.ui.location.MyFavouriteLocations;
import com.belvito.umirides.ui.payment.PaymentActivity;
import com.belvito.umirides.ui.rating.FeedbackActivity;
import com.belvito.umirides.ui.services.ServicesHomeActivity;
import com.belvito.umirides.ui.user.ProfileActivity;
import com.belvito.umirides.ui.user.SplashActivity;
import com.belvito.umirides.ui.wallet.WalletActivity;
import com.belvito.umirides.util.BuildUtils;
import com.belvito.umirides.util.CommonUtil;
import com.belvito.umirides.util.DeviceUtils;
import com.belvito.umirides.util.PrefsUtil;
import com.bumptech.glide.Glide;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Subclasses must say whether they supply their own toolbar. A layout without a drawer_layout view
 * gets no drawer, and openDrawer and closeDrawer then return without doing anything.
 */
public abstract class ParentActivity extends BaseActivity {
    /**
     * getSelfNavDrawerItem returns this by default to mean the screen has no drawer entry of its
     * own.
     */
    protected static final int NAV_DRAWER_ITEM_INVALID = -1;
    /**
     * These are public so subclasses can reach the drawer and update the header views.
     * drawerLayout stays null until setupNavDrawer finds drawer_layout, and stays null for good in
     * layouts without one.
     */
    public DrawerLayout drawerLayout;
    public TextView headerName;
    public TextView headerMobile;
    public CircleImageView headerImage;
    /**
     * navigationView and headerView are kept between rebuilds so the next setupNavDrawer call can
     * remove the header it inflated last time.
     */
    NavigationView navigationView;
    View headerView;
    private Toolbar actionBarToolbar;
    private Activity activity;
    /**
     * One listener is shared by every clickable drawer row and header view. It forwards the tapped
     * view's id, so each such view needs a matching case in goToNavDrawerItem or the tap only
     * closes the drawer.
     */
    View.OnClickListener drawerMenuClick;

    /**
     * This runs after onCreate, once the subclass has set its content view, so findViewById can
     * see the drawer. The activity field and the shared listener are set before setupNavDrawer
     * because it uses both.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.activity = this;
        drawerMenuClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigationItemClicked(view.getId());
            }
        };
        setupNavDrawer();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored language value of 0 leaves the device configuration as it is. Any other value
        // has DeviceUtils override the locale before the subclass inflates its views.
        if (PrefsUtil.getLanguage(this) != 0) {
            DeviceUtils.INSTANCE.overrideLocalConfiguration(this);
        }
    }

    public abstract boolean providesActivityToolbar();

    /**
     * openDrawer calls this again on every open. Each call re-reads preferences, re-inflates the
     * header and re-binds every listener.
     */
    public void setupNavDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout == null) {
            return;
        }
        // Without removing the header from the previous build, each rebuild would stack another
        // header above the menu.
        if (navigationView != null && headerView != null) {
            navigationView.removeHeaderView(headerView);
        }
        navigationView = findViewById(R.id.nav_view);
        final TextView version = findViewById(R.id.version);

        // The header views are looked up inside the fresh header, so the public fields always
        // point at the header now on screen.
        headerView = navigationView.inflateHeaderView(R.layout.drawer_header);
        headerName = headerView.findViewById(R.id.header_name);
        headerMobile = headerView.findViewById(R.id.header_mobile);
        headerImage = headerView.findViewById(R.id.header_image);
        headerImage.setOnClickListener(drawerMenuClick);
        headerMobile.setOnClickListener(drawerMenuClick);
        headerName.setOnClickListener(drawerMenuClick);


        // When no customer is saved, the header keeps the text and image from the drawer_header
        // layout.
        Customer customer = PrefsUtil.getCustomerObject(this);
        if (customer != null) {
            //Customer image and name
            headerName.setText(customer.getName());

            String number = customer.getMobileNumber();
            // A number stored with a leading 00 is shown with a plus instead, so "00123456"
            // becomes "+123456". Any other number is shown as stored.
            if (number.startsWith("00")) {
                number = "+" + number.substring(2);
            }
            headerMobile.setText(number);

            // The stored image path is appended to the base URL from BuildUtils. Glide shows the
            // drawer avatar drawable until the image loads.
            if (customer.getUserImg() != null)
                Glide.with(this).load(BuildUtils.INSTANCE.getBaseUrl() + customer.getUserImg()).placeholder(R.drawable.drawer_avatar).into(headerImage);
        }

        if (this.navigationView != null) {
            RelativeLayout walletContainer_relative = navigationView.findViewById(R.id.walletContainer);
            LinearLayout myBookingsLayout = navigationView.findViewById(R.id.myBookingsLayout);
            LinearLayout bookTaxiLayout = navigationView.findViewById(R.id.bookTaxiLayout);
            LinearLayout serviceLayout = navigationView.findViewById(R.id.serviceLayout);
            LinearLayout walletLayout = navigationView.findViewById(R.id.walletLayout);
            LinearLayout favouriteLayout = navigationView.findViewById(R.id.favouriteLayout);
            LinearLayout freeRidesLayout = navigationView.findViewById(R.id.freeRidesLayout);
            LinearLayout paymentLayout = navigationView.findViewById(R.id.paymentLayout);
            LinearLayout profileLayout = navigationView.findViewById(R.id.profileLayout);
            LinearLayout feedBackLayout = navigationView.findViewById(R.id.feedbackLayout);
            TextView walletTitle = navigationView.findViewById(R.id.walletTitle);
            TextView walletValue = navigationView.findViewById(R.id.walletValue);

            TextView services_TV = navigationView.findViewById(R.id.servicesHome);
            TextView bookTaxi_TV = navigationView.findViewById(R.id.book_taxi);
            TextView myBookings_TV = navigationView.findViewById(R.id.my_bookings);
            TextView myFavorites_TV = navigationView.findViewById(R.id.my_favorites);
            TextView freeRides_TV = navigationView.findViewById(R.id.menu_free_rides);
            TextView payment_TV = navigationView.findViewById(R.id.menu_payment);
            TextView profile_TV = navigationView.findViewById(R.id.menu_profile);
            TextView feedback_TV = navigationView.findViewById(R.id.menu_feedback);
            TextView logout_TV = navigationView.findViewById(R.id.menu_logout);
            TextView permission_TV = navigationView.findViewById(R.id.menu_permissions);
            TextView privacy_TV = navigationView.findViewById(R.id.menu_privacy);

            privacy_TV.setText(getString(R.string.privacy_policy));
            logout_TV.setText(getString(R.string.logout));
            permission_TV.setText(getString(R.string.preferences));
            bookTaxi_TV.setText(R.string.book_taxi);
            services_TV.setText(R.string.home);
            myBookings_TV.setText(R.string.my_booking_txt);
            myFavorites_TV.setText(R.string.my_favorite_locations);
            freeRides_TV.setText(R.string.menu_invite);
            payment_TV.setText(R.string.payment);
            profile_TV.setText(R.string.my_Profile);
            feedback_TV.setText(R.string.feedback);
            walletTitle.setText(getString(R.string.my_wallet));

            // The services row is visible only when a config is saved and it enables services. A
            // missing config hides the row.
            if (PrefsUtil.getConfig(this) != null && PrefsUtil.getConfig(this).getServicesAvailable()) {
                serviceLayout.setVisibility(View.VISIBLE);
            } else {
                serviceLayout.setVisibility(View.GONE);
            }

            // The wallet text is the currency, a space, then the stored wallet value, for example
            // "USD 12.5". It is set only when a central object is saved; otherwise the layout text
            // stays.
            if (PrefsUtil.getCentralObject(this) != null)
                walletValue.setText(DeviceUtils.INSTANCE.getCurrency(this) + " " + PrefsUtil.getWalletValue(this));

            // The wallet container is hidden only when a saved config disables the wallet. With no
            // config saved, it stays visible.
            if (PrefsUtil.getConfig(this) != null && !PrefsUtil.getConfig(this).getEnableWallet())
                walletContainer_relative.setVisibility(View.GONE);

            // All these views share drawerMenuClick, and the id of the tapped view picks the
            // branch in goToNavDrawerItem.
            walletContainer_relative.setOnClickListener(drawerMenuClick);
            walletTitle.setOnClickListener(drawerMenuClick);
            bookTaxiLayout.setOnClickListener(drawerMenuClick);
            services_TV.setOnClickListener(drawerMenuClick);
            serviceLayout.setOnClickListener(drawerMenuClick);
            walletLayout.setOnClickListener(drawerMenuClick);
            myBookingsLayout.setOnClickListener(drawerMenuClick);
            myBookingsLayout.setOnClickListener(drawerMenuClick);
            favouriteLayout.setOnClickListener(drawerMenuClick);
            freeRidesLayout.setOnClickListener(drawerMenuClick);
            paymentLayout.setOnClickListener(drawerMenuClick);
            profileLayout.setOnClickListener(drawerMenuClick);
            feedBackLayout.setOnClickListener(drawerMenuClick);
            freeRides_TV.setOnClickListener(drawerMenuClick);
            payment_TV.setOnClickListener(drawerMenuClick);
            profile_TV.setOnClickListener(drawerMenuClick);
            feedback_TV.setOnClickListener(drawerMenuClick);
            privacy_TV.setOnClickListener(drawerMenuClick);
            permission_TV.setOnClickListener(drawerMenuClick);
            logout_TV.setOnClickListener(drawerMenuClick);
        }
        try {
            // This relies on the activity field set in onPostCreate. Any exception here is caught
            // and printed.
            final PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // A versionName of "2.5" shows "V2.5", and "3" shows "V3.0", because the text goes
            // through Double. A name that doesn't parse as a number, such as "1.2.3", throws, is
            // printed, and leaves the version text unchanged.
            version.setText("V" + Double.parseDouble(pInfo.versionName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupDrawerSelectListener(NavigationView navigationView) {
    }

    private void setSelectedItem(NavigationView nv) {
        int selfItem = getSelfNavDrawerItem();

        for (int i = 0; i < nv.getChildCount(); i++) {
            NavigationMenuView menuView = (NavigationMenuView) nv.getChildAt(0);
        }

    }

    /**
     * The drawer is closed first and the target is opened after, so the drawer is already shut
     * when the user comes back to this screen.
     */
    private void onNavigationItemClicked(final int itemId) {
        closeDrawer();
        goToNavDrawerItem(itemId);
    }

    /**
     * Each branch records a side-menu analytics event named after the tapped entry, then starts a
     * screen or shows a dialog. CLEAR_TOP with SINGLE_TOP brings an existing instance of the
     * target forward and finishes the screens above it instead of stacking a copy. Ids not listed
     * do nothing.
     */
    private void goToNavDrawerItem(int item) {
        switch (item) {
            case R.id.book_taxi:
            case R.id.bookTaxiLayout:
                ClickListener.Companion.recordEvent("", TapStreamEnums.Side_Menu_Screen.class.getSimpleName(), TapStreamEnums.Side_Menu_Screen.Book_Taxi_Tapped.name());
                // The service picked earlier in ServicesAdapter is cleared, and a "menu" extra set
                // to true is passed to HomeActivity.
                ServicesAdapter.Companion.setSelectedService(null);
                Intent homeIntent = new Intent(this, HomeActivity.class);
                homeIntent.putExtra("menu", true);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Saved address info is wiped only when a saved config enables services.
                if (PrefsUtil.getConfig(this) != null && PrefsUtil.getConfig(this).getServicesAvailable())
                    PrefsUtil.saveAddressInfo(this, null);
                startActivity(homeIntent);
                break;
            case R.id.my_favorites:
            case R.id.favouriteLayout:
                ClickListener.Companion.recordEvent("", TapStreamEnums.Side_Menu_Screen.class.getSimpleName(), TapStreamEnums.Side_Menu_Screen.Fav_Locations_Tapped.name());
                Intent favouritesIntent = new Intent(this, MyFavouriteLocations.class);
                favouritesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(favouritesIntent);
                break;
            case R.id.menu_free_rides:
            case R.id.freeRidesLayout:
                ClickListener.Companion.recordEvent("", TapStreamEnums.Side_Menu_Screen.class.getSimpleName(), TapStreamEnums.Side_Menu_Screen.Get_Free_Rides_Tapped.name());
                CommonUtil.showInviteDialog(this);
                break;
            case R.id.menu_profile:
            case R.id.profileLayout:
            case R.id.header_name:
            case R.id.header_mobile:
            case R.id.header_image:
                ClickListener.Companion.recordEvent("", TapStreamEnums.Side_Menu_Screen.class.getSimpleName(), TapStreamEnums.Side_Menu_Screen.Profile_Tapped.name());
                closeDrawer();
                Intent profileIntent = new Intent(this, ProfileActivity.class);
                profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.startActivity(profileIntent);
                break;
            case R.id.menu_payment:
            case R.id.paymentLayout:
                ClickListener.Companion.recordEvent("", TapStreamEnums.Side_Menu_Screen.class.getSimpleName(), TapStreamEnums.Side_Menu_Screen.Payment_Tapped.name());
                Intent paymentIntent = new Intent(this, PaymentActivity.class);
                paymentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(paymentIntent);
                break;
            case R.id.menu_feedback:
            case R.id.feedbackLayout:
                ClickListener.Companion.recordEvent("", TapStreamEnums.Side_Menu_Screen.class.getSimpleName(), TapStreamEnums.Side_Menu_Screen.Feedback_Tapped.name());
                Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
                feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(feedbackIntent);
                break;
            case R.id.menu_privacy:
                ClickListener.Companion.recordEvent("", TapStreamEnums.Side_Menu_Screen.class.getSimpleName(), TapStreamEnums.Side_Menu_Screen.Privacy_Button_Tapped.name());
                Intent privacyIntent = new Intent(this, PrivacyPolicyActivity.class);
                privacyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(privacyIntent);
                break;
            case R.id.menu_permissions:
                ClickListener.Companion.recordEvent("", TapStreamEnums.Side_Menu_Screen.class.getSimpleName(), TapStreamEnums.Side_Menu_Screen.Permission_Button_Tapped.name());
                Intent permissionsIntent = new Intent(this, PermissionsActivity.class);
                permissionsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(permissionsIntent);
                break;
            case R.id.menu_logout:
                ClickListener.Companion.recordEvent("", TapStreamEnums.Side_Menu_Screen.class.getSimpleName(), TapStreamEnums.Side_Menu_Screen.Logout_Button_Tapped.name());
                // Logout only opens a confirmation dialog built by CommonUtil with the logout
                // title and message.
                CommonUtil.confirmationDialog(this, getString(R.string.logout), getString(R.string.logout_msg));
                break;

            // My bookings uses SINGLE_TOP alone, so screens above an existing bookings screen are
            // not cleared.
            case R.id.myBookingsLayout:
                ClickListener.Companion.recordEvent("", TapStreamEnums.Side_Menu_Screen.class.getSimpleName(), TapStreamEnums.Side_Menu_Screen.My_Bookings_Tapped.name());
                Intent myBookingsIntent = new Intent(this, MyBookingsActivity.class);
                myBookingsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(myBookingsIntent);
                break;

            case R.id.walletContainer:
            case R.id.walletLayout:
            case R.id.walletTitle:
            case R.id.walletValue:
                ClickListener.Companion.recordEvent("", TapStreamEnums.Side_Menu_Screen.class.getSimpleName(), TapStreamEnums.Side_Menu_Screen.Wallet_Tapped.name());
                Intent intent = new Intent(this, WalletActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;

            case R.id.servicesHome:
            case R.id.serviceLayout:
                ClickListener.Companion.recordEvent("", TapStreamEnums.Side_Menu_Screen.class.getSimpleName(), TapStreamEnums.Side_Menu_Screen.Services_Home.name());
                Intent servicesIntent = new Intent(this, ServicesHomeActivity.class);
                servicesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(servicesIntent);
                break;
        }
    }

    /**
     * Finishes this activity and every activity below it in the task that shares its affinity.
     * Platform versions before Jelly Bean go through the ActivityCompat helper.
     */
    void finishStack() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            ActivityCompat.finishAffinity(this);
        } else {
            finishAffinity();
        }
    }

    /**
     * The toolbar is looked up once and installed as the support action bar, and later calls reuse
     * the stored field. If the layout has no toolbar view, the lookup repeats on every call and
     * returns whatever action bar the theme supplies, which may be null.
     */
    protected ActionBar getActionBarToolbar() {
        if (actionBarToolbar == null) {
            actionBarToolbar = findViewById(R.id.toolbar);
            if (actionBarToolbar != null) {
                setSupportActionBar(actionBarToolbar);
            }
        }
        return getSupportActionBar();
    }

    /**
     * The drawer is rebuilt before opening so the header and wallet reflect preferences saved
     * since the last build. The keyboard is hidden so it doesn't cover the drawer.
     */
    protected void openDrawer() {
        if (drawerLayout == null) {
            return;
        }
        setupNavDrawer();
        drawerLayout.openDrawer(Gravity.START);
        drawerLayout.setFitsSystemWindows(true);
        CommonUtil.hideKeyboard(this);
    }

    protected void closeDrawer() {
        if (drawerLayout == null) {
            return;
        }
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Subclasses override this to name their own drawer item. The base returns the invalid marker.
     */
    protected int getSelfNavDrawerItem() {
        return NAV_DRAWER_ITEM_INVALID;
    }

    /**
     * This assumes setSupportActionBar installs an action bar, then turns on its up arrow.
     */
    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    //Logout Customer
    public static void Logout(Activity activity) {
        // The server's reply counts as a successful logout only when the body equals "true",
        // ignoring case.
        CustomerManager.logoutCustomer(activity, "Logout", new IRestResponse() {
            @Override
            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String responseString) {
                try {
                    // Any other body shows a try-again dialog and leaves local data untouched.
                    // Exceptions raised while handling the body, including a null body, are
                    // ignored, so then no dialog appears.
                    if (responseString.equalsIgnoreCase("true")) {
                        FirebaseAnalyticsUtil.INSTANCE.logOutEvent(activity, "Logout");
                        onLogoutSuccess(activity);
                    } else {
                        CommonUtil.showInfoDialog(activity, activity.getString(R.string.info_txt), activity.getString(R.string.try_again));
                    }
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String errorResponse, @Nullable Throwable throwable) {
                // On failure the try-again dialog is shown, but the user is still logged out
                // locally. Preferences are cleared and only the notification list is restored, so
                // the language choice is lost, unlike in onLogoutSuccess.
                CommonUtil.showInfoDialog(activity, activity.getString(R.string.info_txt), activity.getString(R.string.try_again));

                ArrayList<Integer> flag = PrefsUtil.getNotification(activity);
                PrefsUtil.clearAll(activity);
                Intent i = new Intent(activity, SplashActivity.class);
                // NEW_TASK with CLEAR_TASK starts the splash screen as the root of a fresh task
                // and drops every earlier screen. finishAndRemoveTask then also removes the
                // calling activity's task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PrefsUtil.isActive(activity, false);
                PrefsUtil.isIntro(activity, true);
                PrefsUtil.saveNotifications(activity, flag);
                activity.startActivity(i);
                activity.finishAndRemoveTask();
            }
        });
    }

    public static void onLogoutSuccess(Activity activity) {
        // The notification list and language are read before clearAll erases them and are written
        // back afterwards. The active flag is set to false and the intro flag to true on the
        // cleared preferences, so the next start sees a logged-out user.
        ArrayList<Integer> flag = PrefsUtil.getNotification(activity);
        int languageValue = PrefsUtil.getLanguage(activity);
        PrefsUtil.clearAll(activity);
        Intent i = new Intent(activity, SplashActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PrefsUtil.isActive(activity, false);
        PrefsUtil.isIntro(activity, true);
        PrefsUtil.saveLanguage(activity, languageValue);
        PrefsUtil.saveNotifications(activity, flag);
        activity.startActivity(i);
        activity.finishAndRemoveTask();
    }
}
