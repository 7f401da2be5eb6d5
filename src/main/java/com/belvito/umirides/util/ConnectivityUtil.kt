/*
 * Checks network and internet reachability in three ways: the active network's connected flag, a
 * validated-capability check that falls back to it, and a ping wrapped in a Single.
 * startInternetConnectivityCheck repeats that ping without end, two seconds apart, and posts
 * IsInternetAvailable events on the default EventBus. lastInternetConnectedTime is the only shared
 * state; it throttles failure events to one per 30 seconds.
 */
package com.belvito.umirides.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import com.belvito.umirides.TaxiApplication

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

import com.belvito.umirides.model.IsInternetAvailable

import timber.log.Timber

/**
 * App Network Utilities. It has all the connection related functions such as isConnected etc.
 */
object ConnectivityUtil {
    /**
     * Epoch milliseconds of the last success or reported failure; starting at 0 means the first
     * failure passes the 30-second check.
     */
    private var lastInternetConnectedTime: Long = 0

    /**
     * Reads the active network's connected flag; with no active network, or if the lookup throws,
     * the result is false.
     */
    fun isConnected(): Boolean {
        return try {
            val connectivityManager = TaxiApplication.application.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE)
            val activeNetworkInfo = (connectivityManager as android.net.ConnectivityManager).activeNetworkInfo
            activeNetworkInfo?.isConnected ?: false
        } catch (e: Exception) {
            false
        }
    }

    fun isNetworkAvailable(): Boolean {
        return try {
            // From API 23 the active network must carry the validated capability; older levels,
            // and any exception, fall back to isConnected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val connectivityManager = TaxiApplication.application
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val capabilities: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            } else {
                isConnected()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            isConnected()
        }
    }

    fun isInternetAvailable(): Single<Boolean> {
        return Single.create { emitter: SingleEmitter<Boolean> ->
            object : Thread() {
                override fun run() {
                    try {
                        // Each subscription starts a new thread that sends one packet with a
                        // 10-second deadline; exit code 0 maps to true, any other code to false,
                        // and an exception goes to onError.
                        val process: Process = Runtime.getRuntime().exec("ping -c 1 -w 10 " + BuildUtils.getConnectivityHost())
                        val returnVal: Int = process.waitFor()
                        emitter.onSuccess(returnVal == 0)
                    } catch (e: Exception) {
                        emitter.onError(e)
                    }
                }
            }.start()
        }
    }

    fun getLastInternetConnectedTime(): Long {
        return lastInternetConnectedTime
    }

    fun setLastInternetConnectedTime(lastInternetConnectedTime: Long) {
        this.lastInternetConnectedTime = lastInternetConnectedTime
    }

    @SuppressLint("CheckResult")
    fun startInternetConnectivityCheck() {
        // Each result waits 2 seconds, then repeat subscribes again and runs a new ping. An error
        // still ends the chain: doOnError logs it and the subscriber's error handler takes it.
        isInternetAvailable()
            .subscribeOn(Schedulers.io())
            .delay(2, TimeUnit.SECONDS)
            .repeat()
            .doOnError { throwable ->
                Timber.e("Something went wrong with internet $throwable")
            }
            .subscribe({ available ->
                if (available == true) {
                    // A success stamps the time and is posted every time.
                    setLastInternetConnectedTime(System.currentTimeMillis())
                    EventBus.getDefault().post(
                        IsInternetAvailable(
                            available
                        )
                    )
                } else if (getLastInternetConnectedTime() >= 0 && System
                        .currentTimeMillis() - getLastInternetConnectedTime() > 30000
                ) {
                    // Example: with the last stamp at 100000 ms, a failure at 110000 is skipped,
                    // while one at 131000 is posted and restamps, so the next failure event comes
                    // after 161000 at the earliest.
                    setLastInternetConnectedTime(System.currentTimeMillis())
                    if (getLastInternetConnectedTime().toInt() != 0) {
                        EventBus.getDefault().post(
                            IsInternetAvailable(
                                available ?: false
                            )
                        )
                    }
                }
            }, {})
    }
}
