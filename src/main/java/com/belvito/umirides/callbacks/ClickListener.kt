/*
 * Records a tap stream entry for each click before running the screen's own click handling.
 * recordEvent builds a TapStreamModel from the given names, the stored order id, the current time
 * and the session id, then saves it locally. The companion's recordEvent logs an entry without a
 * real click.
 */
package com.belvito.umirides.callbacks

import android.view.View

import com.belvito.umirides.TaxiApplication
import com.belvito.umirides.model.TapStreamModel
import com.belvito.umirides.util.Constant
import com.belvito.umirides.util.DateTimeUtil
import com.belvito.umirides.util.PrefsUtil

abstract class ClickListener(private val stateVars: String, private val screenName: String, private val eventName: String) : View.OnClickListener {

    override fun onClick(v: View?) {

        recordEvent()

        onClickCallback(v)

    }

    fun recordEvent(){


        val orderObject = PrefsUtil.getOrderObject(TaxiApplication.application)
        // With no stored order the id is "", and a missing session id becomes 0.
        var orderId = "${orderObject?.orderId?: ""}"

        val model = TapStreamModel(stateVars, screenName, eventName, orderId,
                DateTimeUtil.dateTimeWithOffset, Constant.SESSION_ID?:0L)

        //Save click stream data that will be sent later to the server.
        PrefsUtil.saveTapStreamData(model)

    }

    abstract fun onClickCallback(v: View?)

    companion object {


        /**
         * To record an event as click event
         */
        fun recordEvent(stateVars: String, screenName: String, eventName: String){

            object : ClickListener(stateVars, screenName, eventName){
                override fun onClickCallback(v: View?) {
                }
            }.recordEvent()

        }
    }
}
