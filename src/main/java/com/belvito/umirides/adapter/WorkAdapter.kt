/*
 * Shows saved home and work addresses as rows built from one layout. onCreateViewHolder inflates a
 * row, and onBindViewHolder hands the address at that position to CustomViewHolder.bind. bind sets
 * the row's icon, title and address text and wires two click handlers. Tapping the delete icon
 * asks for confirmation and then reports the address id through the clickListener given by the
 * owner. Tapping the row opens AddHomeWorkActivity with the address attached, and both taps go
 * through ClickListener with a tracked event name.
 */
package com.belvito.umirides.adapter

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.belvito.umirides.R
import com.belvito.umirides.TapStreamEnums
import com.belvito.umirides.callbacks.ClickListener
import com.belvito.umirides.model.LocationAddress
import com.belvito.umirides.ui.location.AddHomeWorkActivity
import kotlinx.android.synthetic.main.layout_home_work.view.*

class WorkAdapter(
    val context: Context,
    private val addressList: ArrayList<LocationAddress>?,
    val clickListener: (Int) -> Unit,
) :
    RecyclerView.Adapter<WorkAdapter.CustomViewHolder>() {

    override fun getItemCount() = addressList?.size!!

    // Row ids are the address ids converted to Long, so two addresses with the same id get the
    // same item id.
    override fun getItemId(position: Int): Long {
        return addressList?.get(position)!!.id?.toLong()!!
    }

       override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val messageView = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_home_work, parent, false)
        return CustomViewHolder(messageView)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int){
        val address: LocationAddress = addressList?.get(position)!!
        holder.bind(address,position)

    }


    // It is an inner class so that bind can reach the adapter's context and clickListener without
    // taking them as parameters.
    inner class CustomViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(address: LocationAddress, position: Int) {

            // The type is matched ignoring case, so "home" and "HOME" both take this branch. A row
            // whose type matches neither branch gets no new icon, title or visibility here.
            if(address.addressType != null && address.addressType.equals("Home", true)){

                view.iconHome.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_outline_home
                    )
                )
                view.tv_title.text = context.resources.getString(R.string.home)

                if (address.formattedAddress  != null) {

                    view.tv_Address.text = address.formattedAddress
                    view.tv_Address.visibility = View.VISIBLE
                    view.iv_favorite.visibility = View.VISIBLE
                } else {
                    // With no saved address, the title becomes the "add" prompt and the address
                    // line and the delete icon are hidden, so an empty slot cannot be deleted.
                    view.tv_title.text = context.resources.getString(R.string.add_home)
                    view.tv_Address.visibility = View.GONE
                    view.iv_favorite.visibility = View.GONE
                }

            } else if(address.addressType != null && address.addressType.equals("Work", true)){

                // This branch works like the Home branch above, with the work icon and the work
                // strings.
                view.iconHome.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_outline_work_outline
                    )
                )
                view.tv_title.text = context.resources.getString(R.string.work)

                if (address.formattedAddress != null) {

                    view.tv_Address.text = address.formattedAddress
                    view.tv_Address.visibility = View.VISIBLE
                    view.iv_favorite.visibility = View.VISIBLE
                } else {
                    view.tv_title.text = context.resources.getString(R.string.add_work)
                    view.tv_Address.visibility = View.GONE
                    view.iv_favorite.visibility = View.GONE
                }

            }

            // The delete icon does not delete anything itself. It opens a dialog, and only the OK
            // button passes address.id to clickListener, so the owner decides what deleting means.
            // Cancel only dismisses the dialog.
            view.iv_favorite.setOnClickListener(object: ClickListener("",
                TapStreamEnums.My_Fav_Locations::class.java.simpleName, TapStreamEnums.My_Fav_Locations.Delete_Button_Tap.name){
                override fun onClickCallback(v: View?) {

                    AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.confirmation))
                        .setMessage(context.getString(R.string.delete_confirmation))
                        .setIcon(R.drawable.ic_outline_warning)
                        .setPositiveButton(R.string.ok){dialogInterface, which ->
                            dialogInterface.dismiss()
                            clickListener.invoke((address.id))
                        }
                        .setNegativeButton(R.string.cancel__txt){dialogInterface, which ->
                            dialogInterface.dismiss()
                        }
                        .show()
                }
            })

            // The tracked event tells whether a missing home/work address is being added
            view.setOnClickListener(object: ClickListener("",
                TapStreamEnums.My_Fav_Locations::class.java.simpleName,
                when {
                    // The event name is chosen once, when the row is bound. Unlike bind's
                    // branches, these checks compare case-sensitively and treat an empty address
                    // like a missing one. For example, a Work row with formattedAddress "" logs
                    // Add_Work_Button_Tap, while a Home row with a filled address falls through to
                    // Add_Fav_Button_Tap.
                    address.addressType=="Home" && address.formattedAddress.isNullOrEmpty() -> {
                        TapStreamEnums.My_Fav_Locations.Add_Home_Button_Tap.name
                    }
                    address.addressType=="Work" -> {
                        if(address.formattedAddress.isNullOrEmpty()){
                            TapStreamEnums.My_Fav_Locations.Add_Work_Button_Tap.name
                        }else{
                            TapStreamEnums.My_Fav_Locations.Add_Fav_Button_Tap.name
                        }
                    }
                    else -> {
                        TapStreamEnums.My_Fav_Locations.Add_Fav_Button_Tap.name
                    }
                }){
                override fun onClickCallback(v: View?) {
                    // The row's address, filled or not, is sent as the "addressItem" extra, so the
                    // opened screen receives its id, type and any saved address text.
                    val intent = Intent(context, AddHomeWorkActivity::class.java)
                    intent.putExtra("addressItem", address)
                    context.startActivity(intent)
                }
            })
        }
    }
}
