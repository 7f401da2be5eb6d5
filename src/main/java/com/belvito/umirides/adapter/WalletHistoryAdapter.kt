/*
 * Fills wallet history rows from CustomerWalletHistory records, each showing a name, an amount, a
 * date and a divider. The list is read on every count and bind and must not be null, because the
 * non-null assertions throw a NullPointerException otherwise. Rows are recycled, so each bind sets
 * the texts and the divider's visibility again.
 */
package com.belvito.umirides.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.belvito.umirides.R
import com.belvito.umirides.model.CustomerWalletHistory
import com.belvito.umirides.util.Constant
import com.belvito.umirides.util.DateTimeUtil
import com.belvito.umirides.util.DeviceUtils
import kotlinx.android.synthetic.main.wallet_history_row.view.*

import java.util.ArrayList

class WalletHistoryAdapter(val context: Activity, val historyList: ArrayList<CustomerWalletHistory>?) :
    RecyclerView.Adapter<WalletHistoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalletHistoryAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.wallet_history_row, parent, false)

        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return historyList?.size!!
    }

    override fun onBindViewHolder(holder: WalletHistoryAdapter.ViewHolder, position: Int) {
        val history = historyList?.get(position)!!
        holder.bind(history, position)
    }


    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(customerWalletHistory: CustomerWalletHistory, position: Int) {
            view.historyPositiveAmount.visibility = View.VISIBLE

            view.historyStatus.text = customerWalletHistory.name ?: "----"
            if ((customerWalletHistory.amount) ?: 0.toDouble() > 0) {
                view.historyPositiveAmount.text =
                    "${DeviceUtils.getCurrency(context)}. ${customerWalletHistory.amount}"
            } else {
                view.historyPositiveAmount.text = "--"

            }


            // Debit amounts are black and credit amounts use the wallet_negative_amount colour.
            // Any other amount type keeps the colour set by an earlier bind of this view.
            if (customerWalletHistory.amountType == Constant.TransactionAmountType.Debit.value) {
                view.historyPositiveAmount.setTextColor(ContextCompat.getColor(context, android.R.color.black))
            } else if (customerWalletHistory.amountType == Constant.TransactionAmountType.Credit.value) {
                view.historyPositiveAmount.setTextColor(ContextCompat.getColor(context, R.color.wallet_negative_amount))
            }



            // A null or empty date shows "--". Any other date is shown in the app's local format
            // from DateTimeUtil.
            if(customerWalletHistory.createdDate.isNullOrEmpty()){
                view.historyDate.text="--"
            }else{
                view.historyDate.text = DateTimeUtil.getDateTimeFormattedForAppLocal(customerWalletHistory.createdDate!!)
            }

            // Only the last row hides its divider. With five records, position 4 hides it and
            // positions 0 to 3 show it.
            if (position == (historyList?.size!! - 1)) {
                view.historyDivider.visibility = View.GONE
            } else {
                view.historyDivider.visibility = View.VISIBLE
            }
        }

    }

}
