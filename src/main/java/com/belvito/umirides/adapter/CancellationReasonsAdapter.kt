/*
 * Shows cancellation reasons as a single-choice radio list. The selection lives in the adapter,
 * not in the views. A tap records the reason and its position, then rebinds every row so that only
 * the row whose position matches stays checked. Callers read selectReason to get the chosen
 * reason.
 */
package com.belvito.umirides.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belvito.umirides.R
import com.belvito.umirides.model.CancellationReasonsModel

import kotlinx.android.synthetic.main.cancellation_reason_row.view.*

class CancellationReasonsAdapter(val context: Activity, val list: ArrayList<CancellationReasonsModel>) : RecyclerView.Adapter<CancellationReasonsAdapter.ViewHolder>() {

    // Null until a row is tapped, and again after clearSelection.
    var selectReason: CancellationReasonsModel? = null
    var selectedPosition: Int? = null

    override fun getItemCount(): Int {
        return this.list.size
    }
    override fun onCreateViewHolder(parent: ViewGroup , viewType: Int ): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cancellation_reason_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder , position: Int ) {

        holder.bind(this.list.get(position) , position)

    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(cancellationReason: CancellationReasonsModel, position: Int) {

            // Set Name
            view.radioCancellation?.apply {
                text = cancellationReason.name
            }
            view.radioCancellation?.apply {
                // Set on every bind because recycled views keep the previous row's checked state.
                isChecked = selectedPosition == position
            }
            view.radioCancellation?.apply {
                setOnClickListener {
                    selectReason = cancellationReason
                    selectedPosition = position
                    // A full refresh is what unchecks the previously chosen row, wherever it was.
                    notifyDataSetChanged()
                }
            }
        }
    }


    // Resets state without notifying, so rows already on screen keep their check until they are
    // rebound.
    fun clearSelection() {
        selectReason = null
        selectedPosition = null
    }
}
