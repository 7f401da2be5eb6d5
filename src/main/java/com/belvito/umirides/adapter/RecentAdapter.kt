/*
 * Lists recent addresses in a RecyclerView, one recent_row per LocationAddress, showing its
 * formattedAddress. Tapping a row passes that address to the click callback. Although the array
 * parameter is nullable, the count and bind both use !!, so a null array throws as soon as the
 * list is laid out.
 */
package com.belvito.umirides.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belvito.umirides.R
import com.belvito.umirides.model.LocationAddress

import kotlinx.android.synthetic.main.recent_row.view.*

class RecentAdapter(
    private val context: Context,
    private val addressList: Array<LocationAddress>?, private val clickListener: (LocationAddress) -> Unit
) : RecyclerView.Adapter<RecentAdapter.CustomViewHolder>() {

    override fun getItemCount(): Int {
        // A null addressList throws here rather than giving an empty list.
        return addressList!!.size
    }

    override fun getItemId(position: Int): Long {
        // Both a null array and an address with a null id throw.
        return addressList?.get(position)!!.id!!.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recent_row, parent, false)
        return CustomViewHolder(v)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        val itemAddress = addressList!![position]
        holder.bind(itemAddress,position)
    }

    inner class CustomViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(address: LocationAddress, position: Int) {
            view.location_title.text=address.formattedAddress
            // The listener is reset on each bind so that a recycled row reports its current
            // address.
            view.setOnClickListener{
                clickListener.invoke(address)
            }
        }
    }
}
