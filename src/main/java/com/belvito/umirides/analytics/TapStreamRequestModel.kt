/*
 * Holds the device, app and customer details sent with a batch of tap stream events. All fields
 * except EventLog are read when the object is built, and the caller fills EventLog.
 */
package com.belvito.umirides.analytics

import android.os.Build

import com.belvito.umirides.BuildConfig
import com.belvito.umirides.TaxiApplication
import com.belvito.umirides.model.TapStreamModel
import com.belvito.umirides.util.DeviceUtils
import com.belvito.umirides.util.PrefsUtil

import java.util.ArrayList

class TapStreamRequestModel{

    val OSVersion = Build.VERSION.RELEASE
    val DeviceID = DeviceUtils.getDeviceUniqueId()
    val Source = "BookingApp-Android"
    val AppVersion = BuildConfig.VERSION_CODE.toString()
    val CustomerID = with(PrefsUtil.getCustomerObject(TaxiApplication.application)){ this?.id?.toString() }

    var EventLog: ArrayList<TapStreamModel>? = null


}
