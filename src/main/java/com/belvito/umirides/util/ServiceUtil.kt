/*
 * Starts and stops SignalRCoreService and checks whether a service is running. isMyServiceRunning
 * scans the running services reported by ActivityManager for a matching class name.
 * startSignalRService starts the service only when BuildUtils.runSignalR() is true and no instance
 * is running, and stopSignalRService stops it only when it is running.
 */
package com.belvito.umirides.util

import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build

import com.belvito.umirides.service.signalr.SignalRCoreService

object ServiceUtil {
    fun <T : Service> isMyServiceRunning(context: Context, serviceClass: Class<T>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        for (service in manager!!.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    fun <T : Service> startForegroundService(context: Context, c: Class<T>) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a service started this way must call startForeground shortly after
                // it starts, or the system stops it.
                context.startForegroundService(Intent(context, c))
            } else {
                context.startService(Intent(context, c))
            }
        } catch (e: Exception) {
        }
    }

    fun startSignalRService(context: Context) {
        if (BuildUtils.runSignalR() && !isMyServiceRunning(context, SignalRCoreService::class.java)) {
            startForegroundService(context, SignalRCoreService::class.java)
        }
    }

    fun stopSignalRService(context: Context) {
        if (isMyServiceRunning(context, SignalRCoreService::class.java)) {
            context.stopService(Intent(context, SignalRCoreService::class.java))
        }
    }
}
