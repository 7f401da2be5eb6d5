/*
 * Sends the device's Firebase instance-id token to the server and reads push extras when an
 * activity opens. updateDeviceToken fetches the token asynchronously and hands it to
 * sendNotificationTokenToServer. That method posts it through LoginManager only when a network and
 * a stored customer object exist. setPushExtras parses the intent's tag extra as JSON and, for the
 * Adjustment type, saves a notification redirection in preferences.
 */
package com.belvito.umirides.util

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.belvito.umirides.manager.IRestResponse
import com.belvito.umirides.manager.LoginManager
import com.belvito.umirides.model.AdjustmentNotification
import com.belvito.umirides.model.NotificationRedirection
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import cz.msebera.android.httpclient.Header

import org.json.JSONObject

object PushNotificationUtil {
    fun updateDeviceToken(context: Context?) {
        context ?: return

        val instanceId = FirebaseInstanceId.getInstance()

        instanceId.instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
            override fun onComplete(task: Task<InstanceIdResult>) {
                // A failed fetch sends nothing and is not retried here.
                if (!task.isSuccessful) return

                sendNotificationTokenToServer(context, task.result?.token)

            }

        })
    }

    private fun sendNotificationTokenToServer(context: Context, token: String?, retries: Int = 3) {
        if (token == null || !CommonUtil.isNetworkAvailable(context))
            return

        // Only the presence of a customer object is checked; the value itself is discarded.
        PrefsUtil.getCustomerObject(context) ?: return
        // Send token to server


        LoginManager.updateDeviceToken(context, token, object : IRestResponse() {
            // A failure resends the same token while an auth token id is stored, at most retries
            // more times.
            override fun onFailure(statusCode: Int, headers: Array<Header>?, failure: String?, throwable: Throwable?) {
                val authToken = CommonUtil.getToken(context)
                if (authToken?.tokenId == null || retries == 0) return

                // With the default of 3, one token is sent at most four times: the first call,
                // then resends with retries 2, 1 and 0.
                sendNotificationTokenToServer(context, token = token, retries = retries - 1)
            }

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?) {

            }
        })
    }

    fun setPushExtras(context: Activity?) {
        try {
            // Without an activity or extras an empty Bundle is used; any failure to read the tag,
            // parse it or find Type is caught below, and nothing is saved.
            val bundle = context?.intent?.extras ?: Bundle()

            val data = bundle.getString("tag") ?: ""
            val obj = JSONObject(data)
            val type = obj.getString("Type")
            when (type) {
                "Adjustment" -> PrefsUtil.saveNotificationRedirection(context, NotificationRedirection(AdjustmentNotification(false)))
                else -> {
                    // do nothing
                }
            }
        } catch (e: Exception) {
        }
    }
}
