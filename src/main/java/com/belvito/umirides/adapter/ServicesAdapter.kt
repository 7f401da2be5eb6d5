/*
 * Shows car types as rows of icon and name and tracks which row is selected. The selected position
 * lives in itemPosition. Each bind compares its row's position with it, gives the match the
 * selected icon and the other rows the plain one, and stores the match's car type in the shared
 * selectedService. A tap stores the row's position and rebinds every row, so the highlight moves.
 */
package com.belvito.umirides.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belvito.umirides.R
import com.belvito.umirides.TapStreamEnums
import com.belvito.umirides.model.CarType
import com.belvito.umirides.util.BuildUtils
import com.belvito.umirides.util.Constant
import com.belvito.umirides.callbacks.ClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlinx.android.synthetic.main.service_row.view.*

import java.util.ArrayList

class ServicesAdapter(val context: Context, val carTypeList: ArrayList<CarType>?) :
    RecyclerView.Adapter<ServicesAdapter.ViewHolder>() {
    /**
     * Starts at 0, so the first row is selected until a tap changes it.
     */
    var itemPosition: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServicesAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.service_row, parent, false)

        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return carTypeList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ServicesAdapter.ViewHolder, position: Int) {
        holder.bind(carTypeList?.get(position), position)
    }


    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * This function is called with model - <code>CarType</code>
         * Loads icon, name if available
         * Preloads the selectedIcon into the cache and shows it for the selected item.
         */
        fun bind(carType: CarType?, position: Int) {
            // A null car type or icon leaves the base URL alone as the address. The placeholder
            // shows while the image loads.
            val completeIconUrl = BuildUtils.getBaseUrl() + (carType?.icon ?: "")
            Glide
                    .with(context)
                    .load(completeIconUrl)
                    .placeholder(R.drawable.car_placeholder)
                    .into(view.serviceIcon)
            view.serviceName.text = carType?.name ?: "****"

            /** Preloads the selected icon so it can be shown at once when the item is selected.*/
            val completeSelectedIconUrl =
                BuildUtils.getBaseUrl() + (carType?.selectedIcon ?: "")
            Glide
                .with(context)
                .load(completeSelectedIconUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .preload()

            // The matching row loads its selected icon into the same view, replacing the plain
            // icon load started above, and its car type becomes selectedService.
            if (position == 0 && itemPosition == 0) {
                selectedService = carType
                Glide.with(context).load(completeSelectedIconUrl)
                    .placeholder(R.drawable.car_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view.serviceIcon)
            } else if (itemPosition == position) {
                selectedService = carType
                Glide.with(context).load(completeSelectedIconUrl)
                    .placeholder(R.drawable.car_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view.serviceIcon)
            } else {
                // Unselected rows load the plain icon again, which also replaces a selected icon
                // left in a recycled view.
                Glide.with(context).load(completeIconUrl)
                    .placeholder(R.drawable.car_placeholder)
                    .into(view.serviceIcon)
            }
            /** Tracks the selection event and marks this item as selected on click */
            view.setOnClickListener(object : ClickListener(
                "",
                TapStreamEnums.Select_Services_Screen::class.java.simpleName,
                if (carType?.tripTypeId != null && carType.tripTypeId == Constant.TripType.Services.value) TapStreamEnums.Select_Services_Screen.Service_Type_Selected.name else TapStreamEnums.Select_Services_Screen.Taxi_Type_Selected.name
            ) {
                // The tracked event is Service_Type_Selected when the trip type id equals the
                // Services value, and Taxi_Type_Selected otherwise, including when the id is null.
                override fun onClickCallback(v: View?) {

                    itemPosition = position
                    // Rebinding every row moves the selection. After a tap on row 2, itemPosition
                    // is 2, row 2 shows its selected icon and the row selected before returns to
                    // its plain icon.
                    notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * Kept in the companion, so one value is shared by every ServicesAdapter and can be read
     * without an instance.
     */
    companion object {
        /** The service currently selected in the list. */
        var selectedService: CarType? = null
    }
}
