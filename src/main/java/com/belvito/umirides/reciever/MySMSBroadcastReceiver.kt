/*
 * Receives SMS Retriever broadcasts and passes the full text of a successfully retrieved message
 * to the listener set through initOTPListener, ignoring other actions and statuses.
 */
package com.belvito.umirides.reciever

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

class MySMSBroadcastReceiver : BroadcastReceiver() {
    interface OTPReceiveListener {
        fun onOTPReceived(otp: String)
    }

    private var otpReceiver: OTPReceiveListener? = null
    /**
     * Replaces any earlier listener; until one is set, retrieved messages are only logged.
     */
    fun initOTPListener(receiver: OTPReceiveListener) {
        otpReceiver = receiver
    }

    override fun onReceive(context: Context?, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            val extras = intent.extras
            val status = extras?.get(SmsRetriever.EXTRA_STATUS) as Status?
            when (status?.getStatusCode()) {
                // Only SUCCESS is handled; any other status, or a missing one, falls through the
                // when with no effect, and the whole message body rather than an extracted code is
                // passed on.
                CommonStatusCodes.SUCCESS -> {
                    // Get SMS message contents
                    val message: String = extras?.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String
                    Log.d("OTP_Message", message)
                    if (otpReceiver != null){
                        otpReceiver?.onOTPReceived(message)
                    }
                }
            }
        }
    }
}
