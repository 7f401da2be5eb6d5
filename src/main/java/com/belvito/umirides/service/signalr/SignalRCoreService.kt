/*
 * Runs a foreground Android service that holds one SignalR hub connection, opened with the saved
 * device token and authorization. onCreate publishes the instance in the companion and starts the
 * hub. The BookingStatus handler decodes each pushed order status, sends its guid back to the
 * server and refreshes TaxiStatusActivity when the status changed. send checks hub state, network
 * and connection before call invokes the server method, and restarts the hub when it is down. The
 * close handler and reconnect rebuild the connection while the companion instance is set, and
 * onDestroy clears it to end that cycle.
 */
package com.belvito.umirides.service.signalr

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.belvito.umirides.R
import com.belvito.umirides.model.OrderStatus
import com.belvito.umirides.ui.booking.TaxiStatusActivity
import com.belvito.umirides.util.BuildUtils
import com.belvito.umirides.util.CommonUtil
import com.belvito.umirides.util.ConnectivityUtil
import com.belvito.umirides.util.PrefsUtil
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import com.microsoft.signalr.HubConnectionState
import io.reactivex.Single
import java.util.concurrent.Callable
import timber.log.Timber

class SignalRCoreService : Service() {

    /**
     * Replaced by each startSignalR call; send, isConnected and onDestroy act on whichever
     * connection is current.
     */
    var hubConnection: HubConnection? = null
    var mBinder: Binder = LocalBinder()

    var lastLocationSyncTime: Long? = null

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notification = getNotification()
            startForeground(143, notification)
        }
        // Published before startSignalR so the close handler and acknowledgement retries can reach
        // this service through instance.
        signalRService = this

        Timber.tag(TAG)
        log("OnCreate")

        // Runs the blocking hub start from onCreate, so service creation on the main thread waits
        // for the handshake.
        startSignalR()
    }


    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // Set on every start command and cleared in onDestroy; it records only whether the service
        // was started.
        status = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notification = getNotification()
            startForeground(101, notification)
        }
        // With START_NOT_STICKY the system does not recreate the service after killing
        // it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        try {
            status = false

            stopSelf()
            log("SignalR Stopped SignalR Service, onDestroy")
        } catch (e: Exception) {
            log("SignalR Stopping Error, " + e.message)
        }
        // Clearing the static reference makes instance null, so the onClosed of the stop below and
        // a pending acknowledgement retry skip reconnect.
        signalRService = null
        hubConnection?.stop()
        super.onDestroy()
        log("onDestroy: SignalRService stopped")
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        log("onTaskRemoved SignalR Service")
        // Runs the full teardown when the app's task is removed, which clears instance and stops
        // the hub.
        onDestroy()
        super.onTaskRemoved(rootIntent)
    }

    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }

    /**
     * Returns null below Android O; both callers use it only on O and later, where the channel
     * must exist before the notification is built.
     */
    private fun getNotification(): Notification? {
        var notification: Notification? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(CHANNEL_DEFAULT_IMPORTANCE, "DataSyncServiceChannelNameSignalR")
            notification = NotificationCompat.Builder(this, CHANNEL_DEFAULT_IMPORTANCE)
                    .setContentTitle(getText(R.string.app_name))
                    .setContentText(getString(R.string.app_name) + getString(R.string.signalr_notify_content))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build()
        }
        return notification
    }


    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        // Low importance keeps the ongoing notification silent, and creating a channel again with
        // the same id does not add a second one.
        val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
        channel.lightColor = ContextCompat.getColor(this, R.color.colorPrimary)
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val service = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(channel)
        return channelId
    }

    /**
     * Hands clients bound in the same process this service object.
     */
    private inner class LocalBinder : Binder() {
        val service: SignalRCoreService
            get() = this@SignalRCoreService
    }


    @SuppressLint("CheckResult")
    private fun startSignalR() {
        val authorizationModel = PrefsUtil.getAuthorizationObject(this)
        // The hub URL is the configured SignalR base followed by devicetoken= and the stored
        // device token.
        hubConnection = HubConnectionBuilder.create(BuildUtils.getSignalRUrl() + DEVICE_TOKEN + PrefsUtil.getDeviceToken(this))
                .withAccessTokenProvider(Single.defer<String>(Callable<Single<String>> {
                    Single.just(authorizationModel.authorization)
                }))
                .build()

        // Blocks the calling thread until the handshake finishes; handlers are registered only
        // after that. A failed start leaves the hub disconnected, and the next send starts again.
        try {
            hubConnection?.start()?.blockingAwait()
        } catch (e: Exception) {
            log("Start failed, " + e.message)
        }

        // Handles server pushes of BookingStatus, each carrying one JSON string.
        hubConnection?.on(BOOKING_STATUS, { orderStatusResponse ->
            log(orderStatusResponse.toString())
            Log.e("Order Status Response", orderStatusResponse)
            try {
                val gson = Gson()
                val jsonElement: JsonElement = gson.fromJson(orderStatusResponse, JsonElement::class.java)
                val orderStatus = CommonUtil.getObjectFromJson(gson, jsonElement.asJsonObject, OrderStatus::class.java)

                // Acknowledged before the UI check, so each parsed status is confirmed even when
                // nothing changes on screen.
                sendGuid(orderStatus.guid)

                val itfStatus = orderStatus.itfStatus
                // Example: a stored itfStatus of 2 and a pushed 3 differ, so the activity is
                // updated on its UI thread; equal values skip the update, as does a null
                // TaxiStatusActivity.context.
                if (itfStatus != PrefsUtil.getOrderObject(this)?.itfStatus) {
                    if(TaxiStatusActivity.context != null){
                        TaxiStatusActivity.context!!.runOnUiThread(Runnable {
                            TaxiStatusActivity.context!!.adjustUI(orderStatus)
                        })
                    }
                }
            } catch (e: Exception) {
                // A parse failure lands here before sendGuid, so that status is neither
                // acknowledged nor shown.
                log("Booking Status Exception")
            }

        }, String::class.java)

        hubConnection?.onClosed {
            // Runs each time the connection closes: it stops the hub, clears the companion flag
            // and asks the live instance to reconnect, which builds a fresh connection when the
            // network is up.
            hubConnection?.stop()?.blockingAwait()
            isConnected = false
            log("DISCONNECTED")
            log(it?.localizedMessage ?: "OnClosed")
            instance?.reconnect()
        }
    }


    /**
     * Calling server method
     */
    fun send(methodName: String?, obj: Any, callback: MessageSendCallback?) {
        // A DISCONNECTED hub fails the callback at once and starts again; the message is not
        // queued, so the caller must resend.
        if (hubConnection?.connectionState == HubConnectionState.DISCONNECTED) {
            log("You are disconnected from the server, so can't call server method: $methodName")
            callback?.onFailure(Throwable("SignalRCore is disconnected. Starting now....."))
            startSignalR()
        } else {
            val networkAvailable = ConnectivityUtil.isNetworkAvailable()
            // In any other state the call needs a method name, network, a live instance and a
            // CONNECTED hub; a hub that is still connecting fails the callback and triggers
            // another start.
            if (methodName != null && networkAvailable) {
                if (instance != null) {
                    if (isConnected()) {
                        call(methodName, obj, callback)
                    } else {
                        callback?.onFailure(Throwable("SignalR is disconnected: " + isConnected() + ". Starting now....."))
                        startSignalR()
                    }
                } else {
                    callback?.onFailure(Throwable("SignalR instance is null"))
                }
            } else {
                callback?.onFailure(Throwable("either methodName : " + methodName + " or internet is not available : "
                        + networkAvailable))
            }
        }
    }

    /**
     * Returns at once; the outcome reaches the callback from the invocation's success or error.
     */
    private fun call(methodName: String, obj: Any, callback: MessageSendCallback?) {
        log("METHOD: " + methodName + "----Arguments: " + Gson().toJson(obj))
        hubConnection?.invoke(String::class.java, methodName, obj)
                ?.doOnSuccess {
                    log("SENT!")

                    callback?.onSuccess()

                }
                ?.doOnError {
                    callback?.onFailure(it)
                    log("Error Occurred While sending data in SignalR")
                }
                ?.subscribe({}, {})
    }

    internal fun sendGuid(guid: String) {
        log("Send Ack: $guid")
        send(ACKNOWLEDGE_SIGNALR, guid, object : MessageSendCallback {
            override fun onSuccess() {

                log("Ack Success")

            }

            override fun onFailure(throwable: Throwable?) {
                // Retry the acknowledgement after a second, on the main thread, while the service
                // lives
                Handler(Looper.getMainLooper()).postDelayed(Runnable {
                    // The retry goes through send again, so a disconnected hub is restarted from
                    // the main thread with its blocking start.
                    instance?.sendGuid(guid)
                }, 1000L)
            }
        })
    }

    /**
     * Asks the system to stop the service, which leads to onDestroy; the result is always true.
     */
    fun stopSignalR(): Boolean {
        stopSelf()
        return true
    }

    fun isConnected(): Boolean {
        return hubConnection?.connectionState == HubConnectionState.CONNECTED
    }

    fun reconnect() {
        // Starts anew only when the hub is not CONNECTED and the network is available; otherwise
        // nothing happens, and no later attempt is scheduled here.
        if (!isConnected() && ConnectivityUtil.isNetworkAvailable()) {
            startSignalR()
        }
    }


    fun log(log: String) {
        Timber.e("SignalRCore: $log")
    }


    companion object {

        /**
         * Set in onCreate and cleared in onDestroy; instance is a read-only view of it.
         */
        var signalRService: SignalRCoreService? = null

        val instance: SignalRCoreService?
            get() = signalRService

        /**
         * A tag member
         */
        const val TAG = "SignalRCore"

        var lastEventReceivedFromServerTime: Long? = null

        private var isConnected: Boolean = false

        const val BOOKING_STATUS = "BookingStatus"
        const val SEND_BOOKING_STATUS = "SendBookingStatus"
        const val ACKNOWLEDGE_SIGNALR = "AcknowledgeSignalR"
        const val DEVICE_TOKEN = "devicetoken="

        val pattern = longArrayOf(300, 300, 300, 300, 300)

        var status = false
        private const val ALARMING_DELAY: Long = 1000 * 60 * 10         // 10 minutes

        /**
         * Used as the notification channel id.
         */
        private var CHANNEL_DEFAULT_IMPORTANCE = "CHANNEL_DATA_SYNC_SERVICE_"
    }
}
