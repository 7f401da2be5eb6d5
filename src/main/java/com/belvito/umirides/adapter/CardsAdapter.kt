/*
 * Lists a customer's saved payment cards and routes taps back to the caller. Each bind reads the
 * stored payment preference, so a row's check mark, and whether it reacts to taps, follow that
 * preference and the card's isDefaultCard flag. Plain taps go to the clickListener lambda. Long
 * presses and the delete icon go to PaymentActivity, so the adapter must be created with that
 * activity as its context.
 */
package com.belvito.umirides.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.belvito.umirides.R
import com.belvito.umirides.TapStreamEnums
import com.belvito.umirides.callbacks.ClickListener
import com.belvito.umirides.model.response_model.CustomerCardsModel
import com.belvito.umirides.ui.payment.PaymentActivity
import com.belvito.umirides.util.Constant
import com.belvito.umirides.util.PrefsUtil

import kotlinx.android.synthetic.main.card_list_layout.view.*

class CardsAdapter(val context: Context, private val cardsList: ArrayList<CustomerCardsModel>?, val clickListener: (CustomerCardsModel) -> Unit) : RecyclerView.Adapter<CardsAdapter.CustomViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        return CustomViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_list_layout, parent, false))
    }

    override fun getItemCount(): Int {
        // cardsList is nullable but must be non-null here and when binding; a null list throws.
        return cardsList!!.size
    }

    override fun getItemId(position: Int): Long {
        // Stable ids come from the card id, which must be non-null; RecyclerView uses this only
        // when stable ids are enabled.
        val model = cardsList!![position]
        return model.id!!.toLong()
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        val model: CustomerCardsModel = cardsList!![position]
        holder.bind(model,position)
    }

    inner class CustomViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(card: CustomerCardsModel, position: Int) {
            val paymentPreference: Int? = PrefsUtil.getPaymentPreference(context)

            view.card_type.text = card.fundingType

            // A null or empty cardName hides the title row entirely.
            if(card.cardName!=null && card.cardName != ""){
                view.card_title.visibility = View.VISIBLE
                view.card_title.text = card.cardName
            }else{
                view.card_title.visibility = View.GONE
            }

            // Shows only the last digits; for example, lastDigit 4242 gives •••• •••• •••• 4242.
            view.card_number.text = "••••" + " ••••" + " ••••" + " " + card.lastDigit

            // The comparison is case-sensitive, so a brand of "visa" or a null brand falls through
            // to the generic icon.
            if(card.brand.equals("Visa",false)){
                view.card_number.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.visa),null,null, null)
            }else if(card.brand.equals("Master",false)){
                view.card_number.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.master),null,null, null)
            }else{
                view.card_number.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.generic_card),null,null, null)
            }

            // The check appears only on the default card, and only while credit card is the saved
            // payment preference.
            if(card.isDefaultCard && paymentPreference != null && paymentPreference == Constant.PaymentTypes.CREDIT_CARD.value){
                view.checkCard.visibility = View.VISIBLE
            }else{
                view.checkCard.visibility = View.GONE
            }

            view.setOnClickListener(object : ClickListener("", TapStreamEnums.Payment_Methods_Screen::class.java.simpleName, TapStreamEnums.Payment_Methods_Screen.Card_Selected.name) {
                override fun onClickCallback(v: View?) {
                    // Tapping the card that is already active does nothing; the lambda fires for
                    // any other card.
                    if (!(card.isDefaultCard && paymentPreference != null && paymentPreference == Constant.PaymentTypes.CREDIT_CARD.value)) {
                        clickListener.invoke(card)
                    }
                }
            })
            // The cast fails unless the context is a PaymentActivity; returning true consumes the
            // long press so no plain click follows.
            view.setOnLongClickListener {
                (context as PaymentActivity).longClickListener(card)
                true
            }
            // The delete icon may be absent from the layout; when present, it shares the
            // long-press handler.
            view.deleteCard?.setOnClickListener{
                (context as PaymentActivity).longClickListener(card)
            }
        }
    }

    // Empties the caller's own list, since the adapter holds that same reference, then redraws.
    fun clearList(){
        cardsList?.clear()
        notifyDataSetChanged()
    }
}
