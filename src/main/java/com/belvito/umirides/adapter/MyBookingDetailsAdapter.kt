/*
 * Binds a list of bookings to a RecyclerView, one inflated my_bookings_list row per booking.
 * onBindViewHolder hands each booking to the holder's bind, which sets the row's click callback,
 * switches between the service layout and the ride layout, maps the booking status to a label and
 * a colour, fills in the addresses, and shows how long ago the booking was made. The adapter keeps
 * the list it was given rather than a copy. Item ids come from bookingId.
 */
package com.belvito.umirides.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.belvito.umirides.R
import com.belvito.umirides.model.BookingDetails
import com.belvito.umirides.util.CommonUtil
import com.belvito.umirides.util.Constant

import kotlinx.android.synthetic.main.my_bookings_list.view.*

import java.util.ArrayList
import java.util.Date

class MyBookingDetailsAdapter(
    internal var context: Context,
    private val myBookingDetails: ArrayList<BookingDetails>, private val clickListener: (BookingDetails) -> Unit
) : RecyclerView.Adapter<MyBookingDetailsAdapter.CustomViewHolder>() {

    override fun getItemCount(): Int {
        return myBookingDetails.size
    }

    override fun getItemId(position: Int): Long {
        val bookingId: Int? = myBookingDetails?.get(position)?.bookingId
        // A booking whose bookingId is null makes this throw instead of returning a fallback id.
        return bookingId?.toLong() ?: throw NullPointerException()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.my_bookings_list, parent, false)
        return CustomViewHolder(v)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        val booking = myBookingDetails?.get(position)!!
        holder.bind(booking,position)
    }

    inner class CustomViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        // Service bookings show a service date/type block instead of a destination
        fun customizeUi(isService:Boolean){
            // Both branches set all four views, so a recycled holder never keeps the visibility
            // from a booking of the other kind. The destination views become INVISIBLE and keep
            // their space, while serviceDateType becomes GONE and takes none.
            if(isService){
                view.imageView3.visibility = View.INVISIBLE
                view.imageView2.visibility = View.INVISIBLE
                view.toAddress.visibility = View.INVISIBLE
                view.serviceDateType.visibility = View.VISIBLE
            }else{
                view.imageView3.visibility = View.VISIBLE
                view.imageView2.visibility = View.VISIBLE
                view.toAddress.visibility = View.VISIBLE
                view.serviceDateType.visibility = View.GONE
            }
        }
        fun bind(bookingDetails: BookingDetails, position: Int) {
            // The listener is replaced on every bind, so a recycled row always reports the booking
            // it currently shows.
            view.setOnClickListener {
                clickListener.invoke(bookingDetails)
            }
            customizeUi(bookingDetails.tripTypeId == Constant.TripType.Services.value)

            // The font is loaded from assets again on each bind.
            val fontType = Typeface.createFromAsset(context.assets, "fonts/Roboto-Regular.ttf")
            view.fromAddress.typeface = fontType
            view.toAddress.typeface = fontType
            view.date.typeface = fontType
            view.status.typeface = fontType
            val date = CommonUtil.parseDateTime(bookingDetails.dateTime)
            val status = CommonUtil.getBookingStatus(context, bookingDetails.ITFStatus)
            // When parseDateTime returns an empty string, the row shows the pattern text itself as
            // a placeholder.
            view.serviceDate.text= if (date == "") "dd.MM.yyyy HH:mm" else date
            view.serviceName.text= bookingDetails.serviceName ?: "----"
            // The first matching branch wins, so Delivery_Note always takes the completed branch.
            // If no branch matches, both the text and the colour keep whatever they held before.
            when {
                status == context.resources.getString(R.string.order_cancelled_txt) || status == context.resources.getString(
                    R.string.order_rejected) -> {
                    view.status.setTextColor(ContextCompat.getColor(context, R.color.status_cancelled))
                    view.status?.text=context.getString(R.string.order_cancelled_txt)
                }
                status == context.resources.getString(R.string.order_completed_txt) || status == CommonUtil.Status.Delivery_Note.toString() -> {
                    view.status.setTextColor(ContextCompat.getColor(context, R.color.status_complete))
                    view.status?.text = context.getString(R.string.order_completed_txt)
                }
                status == context.resources.getString(R.string.order_active_txt) || status == CommonUtil.Status.Pickup_Confirmation.toString() || status == CommonUtil.Status.Dispatch_Confirmation.toString() -> {
                    // This colour is a hard-coded hex value rather than a colour resource.
                    view.status.setTextColor(Color.parseColor("#CDCD00"))
                    view.status?.text = context.getString(R.string.order_active_txt)
                }
                // Order_Confirmed is matched against the raw ITFStatus, ignoring case, not against
                // the mapped status string.
                status == context.resources.getString(R.string.order_scheduled_txt) || status == CommonUtil.Status.Delivery_Note.toString() || bookingDetails.ITFStatus.equals(CommonUtil.Status.Order_Confirmed.toString(),true) -> {
                    view.status.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.status_confirmed
                        )
                    )
                    view.status?.text= context.getString(R.string.text_confirm)
                }
                status == CommonUtil.Status.Pending.toString() -> {
                    view.status.setTextColor(ContextCompat.getColor(context, R.color.status_pending))
                    view.status?.text= context.getString(R.string.pending)
                }
            }
            view.fromAddress.text= bookingDetails.formattedAddress
            var title = bookingDetails.destinationFormattedAddress
            // A null or empty destination, or the literal text "null" in any case (for example
            // "NULL"), shows "N/A".
            if (title == null || title == "" || title.length == 0 || title.equals("null",true))
            {
                title = "N/A"
            }
            view.toAddress.text=title
            val now = Date()
            // The difference is taken from the booking's dateTime up to the current time.
            val dateDifference = CommonUtil.calculateDateDifference(
                CommonUtil.parseStringToDate(bookingDetails.dateTime), now
            )
            // The !! throws when bookingId is null, so logging can stop the bind.
            Log.e("BookingId", bookingDetails.bookingId!!.toString())
            // When all parts are non-negative, only the largest non-zero unit is shown. For
            // example, days=2 gives "2 day", and days=0 with hours=3 gives "3 hr". If days, hours
            // and minutes are all zero, no branch sets the text, so the view keeps what an earlier
            // bind left there. If any part is negative, the formatted date is shown instead.
            if (dateDifference.days >= 0 && dateDifference.hours >= 0 && dateDifference.minutes >= 0) {
              if (dateDifference.days != 0) view.date.text= dateDifference.days .toString() + " day"
              else if (dateDifference.hours != 0)view.date.text= dateDifference.hours .toString() + " hr"
              else if (dateDifference.minutes != 0)view.date.text=
                    dateDifference.minutes .toString() + " min"
            } else view.date.text= date
        }
    }
}
