/*
 * Opens a payment URI in the Vipps app through a view intent after saving a pending order status,
 * and checks whether the installed Vipps app is new enough. The package name and ids live in
 * static fields that only the constructor fills, so a VippsUtil has to be constructed before
 * isVippsAvailable reads VIPPS_PACKAGE.
 */
package com.belvito.umirides.payment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.belvito.umirides.model.OrderStatus;
import com.belvito.umirides.ui.home.HomeActivity;
import com.belvito.umirides.util.CommonUtil;
import com.belvito.umirides.util.PrefsUtil;

public class VippsUtil {

    private static String APP_ID;
    private static String MERCHANT_SERIAL_NO;
    private static String VIPPS_PACKAGE;
    private static String VIPPS_VERSION = "1.0.2";

    // The static settings are only filled in once an instance is created
    public VippsUtil() {
        APP_ID = "YOUR_VIPPS_APP_ID";
        MERCHANT_SERIAL_NO = "YOUR_MERCHANT_SERIAL_NO";
        VIPPS_PACKAGE = "no.dnb.vipps";
    }

    /**
     * The order is saved as Pending in preferences before the activity starts, and the save goes
     * through homeActivity, not the context argument. Any exception, including
     * ActivityNotFoundException when no app can handle the URI, is logged and swallowed, so the
     * caller gets no failure signal.
     */
    public static void launchVipps(Context context, boolean advancePayment, String uri, int orderId, HomeActivity homeActivity) {
        try{
            Intent intent;
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));

            OrderStatus orderStatus = new OrderStatus();
            orderStatus.setOrderId(orderId);
            orderStatus.setAdvanceBooking(advancePayment);
            orderStatus.setItfStatus(CommonUtil.Status.Pending.toString());

            PrefsUtil.saveOrder(homeActivity, orderStatus);

            homeActivity.startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
            CommonUtil.logError("Exception: VippsUtil Line 49", e.toString(), e);
        }
    }

    /**
     * Returns -1, 0 or 1. For example, "1.0.10" against "1.0.2" matches the first two parts, then
     * compares 10 with 2 as numbers and returns 1. "1.0" against "1.0.0" runs out of parts and
     * returns -1 on length, so a trailing zero counts as newer. A part that is not a number throws
     * NumberFormatException.
     */
    private static Integer versionCompare(String str1, String str2) {
        String[] vals1 = str1.split("\\.");
        String[] vals2 = str2.split("\\.");
        int i = 0;
        // set index to first non-equal ordinal or length of shortest version string
        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }
        // compare first non-equal ordinal number
        if (i < vals1.length && i < vals2.length) {
            return Integer.signum(Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i])));
        } else {
            return Integer.signum(vals1.length - vals2.length);
        }
    }

    public static Boolean isVippsAvailable(Context context){
        Boolean b = true;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(VIPPS_PACKAGE, PackageManager.GET_ACTIVITIES);
            // The installed version must be at least VIPPS_VERSION; an installed "1.0.2" compares
            // as 0 and passes. Only NameNotFoundException is caught, so a parse error from
            // versionCompare propagates to the caller.
            b = versionCompare(pinfo.versionName, VIPPS_VERSION) >= 0;

        } catch (PackageManager.NameNotFoundException e) {
           b = false;
        }

        return b;
    }
}
