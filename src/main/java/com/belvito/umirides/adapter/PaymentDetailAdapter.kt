/*
 * Shows a payment breakdown in a RecyclerView, one payment_break_row per PaymentDetail, with the
 * payment type name and the fare amount. A null list gives zero rows, and any missing name or
 * amount is shown as "----".
 */
package com.belvito.umirides.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belvito.umirides.R
import com.belvito.umirides.model.PaymentDetail
import com.belvito.umirides.util.DeviceUtils

import kotlinx.android.synthetic.main.payment_break_row.view.*

import java.util.ArrayList

class PaymentDetailAdapter(
    val context: Context,
    val list: ArrayList<PaymentDetail>?
) : RecyclerView.Adapter<PaymentDetailAdapter.ViewHolder>() {
    /**
     * The cast throws if the context is not an Activity. When getCurrency returns null, "PKR" is
     * used.
     */
    val currency: String = DeviceUtils.getCurrency(context as Activity)?: "PKR"
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.payment_break_row, parent, false)
        return ViewHolder(context,v)
    }

    override fun getItemCount(): Int {
        return this.list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // If the list is null this yields null, which bindItems shows as dashes.
        val payment = this.list?.get(position)

        holder.bindItems(payment)
    }

    inner class ViewHolder(val context: Context,val view: View) : RecyclerView.ViewHolder(view) {

        fun bindItems(payment: PaymentDetail?) {
            view.title?.text = payment?.paymentTypeName ?: "----"
            // The amount goes through toInt(), so it is shown as a whole number, e.g. 150 for
            // 150.0.
            view.value?.text = payment?.fareAmount?.toInt()?.toString() ?: "----"
        }
    }



}
