/*
 * Feeds an address autocomplete drop-down. The filter's background pass rereads the stored Central
 * and asks PlacesUtil for suggestions matching the typed text. publishResults then swaps
 * resultList on the UI thread and tells the hosting PickAddressActivity to show or hide its
 * suggestions. getCount, getItem and getView all read resultList, and the context is cast to
 * PickAddressActivity, so the adapter only works inside that activity.
 */
package com.belvito.umirides.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.belvito.umirides.R;
import com.belvito.umirides.model.AddressWithPlaceId;
import com.belvito.umirides.model.Central;
import com.belvito.umirides.model.Config;
import com.belvito.umirides.ui.services.PickAddressActivity;
import com.belvito.umirides.util.CommonUtil;
import com.belvito.umirides.util.PlacesUtil;
import com.belvito.umirides.util.PrefsUtil;

import java.util.ArrayList;

public class ServicesAutoCompleteAdapter extends ArrayAdapter implements Filterable
{

	Integer hostType = 0;
	private ArrayList<AddressWithPlaceId> resultList;
	Context context;
	Central central;
	Config config;

	/**
	 * The resource id goes to the superclass, but rows are drawn by getView from
	 * places_suggestion_item. The config is read from preferences once, at construction.
	 */
	public ServicesAutoCompleteAdapter(Context context, int hostType, int textViewResourceId)
	{
		super(context, textViewResourceId);
		this.context = context;
		config = PrefsUtil.getConfig(context);
		this.hostType = hostType;
	}

	/**
	 * Stays 0 until the first filter pass has published resultList.
	 */
	@Override public int getCount()
	{
		if (resultList != null) { return resultList.size(); }
		else { return 0; }
	}

	/**
	 * Only valid after a filter pass has published a non-null list.
	 */
	@Override public AddressWithPlaceId getItem(int position)
	{
		return resultList.get(position);
	}

	@Override public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ViewHolder holder = null;

		// New views get a holder stored as their tag, so recycled views skip the findViewById
		// lookup.
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.places_suggestion_item, null);

			holder = new ViewHolder();
			holder.text = view.findViewById(R.id.text);
			holder.text.setClickable(false);

			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// A failure to set the text is logged rather than thrown, and the row is still returned.
		try {
			holder.text.setText(resultList.get(position).getAddress());
		}catch (Exception ex){
			Log.e("AutoComplete execption", ex.toString());
			CommonUtil.logError("Exception: GooglePlacesAutoCompleteAdapter Line 70",ex.toString(),ex);
		}



		return view;
	}

	@Override public Filter getFilter()
	{
		Filter filter = new Filter()
		{
			@Override protected FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults filterResults = new FilterResults();
				// Reread on every pass, so a change to the stored Central applies to the next
				// query.
				central = PrefsUtil.getCentralObject(context);
				// A null constraint leaves count at 0, which publishResults treats as "hide
				// suggestions".
				if (constraint != null)
				{
					// Retrieve the autocomplete results.
					ArrayList<AddressWithPlaceId> results = PlacesUtil.autocomplete(context,central, constraint.toString(), true);

					// Assign the data to the FilterResults
					filterResults.values = results;
					filterResults.count = results.size();
				}
				return filterResults;
			}

			@Override protected void publishResults(CharSequence constraint, FilterResults results)
			{
				// The list is swapped here, on the UI thread, together with the notification.
				// Suggestions are shown only when the activity's text passes validation, but the
				// list is refreshed either way.
				resultList = results == null ? null : (ArrayList<AddressWithPlaceId>) results.values;
				if (results != null && results.count > 0)
				{
					if(((PickAddressActivity)context).validateEditText())
						((PickAddressActivity)context).showSuggestions(constraint.toString());
					notifyDataSetChanged();
				} else
				{
					((PickAddressActivity)context).hideSuggestions();
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}

	static class ViewHolder
	{
		TextView text;
	}




	/**
	 * Empties the published list in place without notifying, so the drop-down only updates on the
	 * next notify call.
	 */
	public void clearList(){
		if(resultList!=null && resultList.size()>0)
			resultList.clear();
	}

}
