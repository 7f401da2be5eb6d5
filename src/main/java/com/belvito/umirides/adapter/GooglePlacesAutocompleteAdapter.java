/*
 * Supplies address suggestions for a text field that autocompletes places as the user types. The
 * filter built in getFilter fetches suggestions for the typed text through PlacesUtil and then
 * swaps them into resultList. It then tells the hosting activity to show or hide its suggestion
 * panel. getCount, getItem and getView read that same list, so the rows always reflect the latest
 * published result. hostType chooses which activity the context is cast to, so the context must be
 * that activity.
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
import com.belvito.umirides.ui.location.AddHomeWorkActivity;
import com.belvito.umirides.ui.location.PickDropAddressActivity;
import com.belvito.umirides.util.CommonUtil;
import com.belvito.umirides.util.PlacesUtil;
import com.belvito.umirides.util.PrefsUtil;

import java.util.ArrayList;

/*
 * Adapter for showing place suggestions while an address is typed
 */


public class GooglePlacesAutocompleteAdapter extends ArrayAdapter implements Filterable {

    /**
     * Null until the first non-null constraint is published; getCount treats null as zero rows.
     */
    private ArrayList<AddressWithPlaceId> resultList;
    Central central;
    /**
     * 0 means the host is a PickDropAddressActivity, and any other value means an
     * AddHomeWorkActivity; publishResults casts the context on that basis.
     */
    Integer hostType = 0;
    Context context;
    Config config;

    public GooglePlacesAutocompleteAdapter(Context context, int hostType, int resourceId) {
        super(context, resourceId);
        this.context = context;
        this.config = PrefsUtil.getConfig(context);
        this.hostType = hostType;
    }

    @Override
    public int getCount() {
        return resultList != null ? resultList.size() : 0;
    }

    @Override
    public AddressWithPlaceId getItem(int position) {
        // Expects position to be below getCount, so it is never reached while the list is null.
        return resultList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;

        // A new row is inflated only when there is no recycled view; the holder is kept in the
        // view's tag so reused rows skip the findViewById lookup.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.places_suggestion_item, null);
            viewHolder = new ViewHolder();

            viewHolder.text = convertView.findViewById(R.id.text);
            viewHolder.text.setClickable(false);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A failure to read the suggestion is logged and the row keeps its previous text.
        try {
            viewHolder.text.setText(resultList.get(position).getAddress());
        } catch (Exception e) {
            Log.e("AutoComplete execption", e.toString());
            CommonUtil.logError("Exception: GooglePlacesAutoCompleteAdapter Line 70", e.toString(), e);
        }

        return convertView;
    }


    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                // Runs on Filter's worker thread; a null constraint yields count 0 and no values.
                Filter.FilterResults filterResults = new Filter.FilterResults();

                // The central object is re-read from preferences on every query, so a changed
                // setting applies to the next keystroke.
                central = PrefsUtil.getCentralObject(context);
                if (constraint != null) {
                    // The pick-up flag comes from a static field on PickDropAddressActivity and is
                    // passed even when the host is an AddHomeWorkActivity.
                    ArrayList<AddressWithPlaceId> places = PlacesUtil.autocomplete(context, central, constraint.toString(), PickDropAddressActivity.isPickUp);
                    filterResults.values = places;
                    filterResults.count = places.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // The list is replaced here, on the UI thread that getCount and getView read it on.
                if (constraint != null) {
                    resultList = (ArrayList<AddressWithPlaceId>) results.values;
                }
                // A count above zero implies the constraint was non-null, so constraint.toString()
                // below cannot see null; an empty result hides the panel and invalidates the list.
                if (results != null && results.count > 0) {
                    if (hostType == 0) {
                        PickDropAddressActivity activity = (PickDropAddressActivity) context;
                        // For the pick/drop host, suggestions are shown only if the activity still
                        // accepts its edit text input.
                        if (activity.validateEditText()) {
                            ((PickDropAddressActivity) context).showSuggestions(constraint.toString());
                        }
                    } else {

                        ((AddHomeWorkActivity) context).showSuggestions(constraint.toString());
                    }
                    notifyDataSetChanged();
                } else {
                    if (hostType == 0) {
                        ((PickDropAddressActivity) context).hideSuggestions();
                    } else {

                        ((AddHomeWorkActivity) context).hideSuggestions();
                    }
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /** Clears the current suggestion list **/
    public void clearList() {
        // Empties the list in place and sends no change notification, so getCount returns 0 on its
        // next call.
        if (resultList != null && resultList.size() > 0) {
            resultList.clear();
        }
    }

    static class ViewHolder {
        TextView text;

    }
}
