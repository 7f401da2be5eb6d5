package com.belvito.umirides.fragment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.belvito.umirides.R
import com.belvito.umirides.ui.services.BookServiceActivity
import com.belvito.umirides.util.PrefsUtil

/**
 * Shown by BookServiceActivity once a service order is accepted. It repeats the order's service,
 * time, address and details from the booking the activity just sent, and OK closes the booking
 * screen, back to the services home.
 */
class ServiceOrderConfirm : DialogFragment() {

    companion object {
        fun getInstance(): ServiceOrderConfirm {
            return ServiceOrderConfirm()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_service_order_confirm, container, false)
        // Only OK closes it, so the booking screen is always left afterwards.
        isCancelable = false
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val booking = (activity as? BookServiceActivity)?.myBookingObject
        if (booking != null) {
            val serviceName = PrefsUtil.getCentralObject(requireContext())?.getCarTypes()
                ?.firstOrNull { it.id?.toLong() == booking.carTypeId }?.name
            view.findViewById<TextView>(R.id.orderServiceName).text = serviceName ?: ""
            view.findViewById<TextView>(R.id.orderServiceTime).text = booking.scheduledTime ?: ""
            view.findViewById<TextView>(R.id.orderServiceAddress).text = booking.pickupInfo?.formattedAddress ?: ""
            view.findViewById<TextView>(R.id.orderServiceDetails).text = booking.comments ?: ""
        }
        view.findViewById<TextView>(R.id.btnOrderOk).setOnClickListener {
            dismiss()
            activity?.finish()
        }
    }
}
