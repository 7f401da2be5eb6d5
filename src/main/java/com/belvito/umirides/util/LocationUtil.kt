/*
 * Checks whether the activity holds fine location permission and, on API 23 and later, asks for it
 * when it does not. Each branch writes an error-level log under the tag testing.
 */
package com.belvito.umirides.util

import android.Manifest.permission
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import androidx.core.app.ActivityCompat

object LocationUtil {
    fun checkLocationPermission(context: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                //Do your normal operation
                Log.e("testing", "Permission is granted")
            } else {
                //ask for permission
                ActivityCompat.requestPermissions(
                    context,
                    arrayOf(permission.ACCESS_FINE_LOCATION),
                    1
                )
                // The request is asynchronous: this log runs before the user answers, and the
                // result arrives in the activity's onRequestPermissionsResult with request code 1.
                Log.e("testing", "Permission is revoked")
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.e("testing", "Permission is already granted")

        }
    }
}
