/*
 * Shows saved favourite addresses as list rows, each with a street line, a postal/location line
 * and a solid heart icon. getCount and getItem are served from the caller's list rather than
 * ArrayAdapter's own storage. getView reuses rows through a tagged ViewHolder and slides each
 * newly inflated row in from the direction of scrolling. The hosting activity is used only to
 * apply fonts.
 */
package com.belvito.umirides.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvito.umirides.R;
import com.belvito.umirides.model.LocationAddress;
import com.belvito.umirides.util.CommonUtil;
import com.belvito.umirides.util.Constant;
import com.belvito.umirides.util.DrawableUtil;
import com.androidquery.AQuery;

import java.util.ArrayList;

public class MyFavoriteLocationAdapter extends ArrayAdapter<LocationAddress> {
    /**
     * The same list object the caller passed in, so the caller's later edits show once the adapter
     * is notified.
     */
    ArrayList<LocationAddress> resultList;

    /**
     * Position of the last newly inflated row, used to pick the slide direction; it starts at -1,
     * so the first row slides up.
     */
    private int lastPosition = -1;

    boolean[] animationStates;
    Context context;
    Activity activity;
    int customerId;

    public MyFavoriteLocationAdapter(
            Context context,
            Activity activity,
            int resourceId,
            ArrayList<LocationAddress> arrayList,
            int customerId
    ) {
        // No list is handed to ArrayAdapter; the overridden getCount and getItem serve resultList
        // instead.
        super(context, resourceId);

        this.context = context;
        this.activity = activity;
        this.resultList = arrayList;
        this.customerId = customerId;
        // Sizing from arrayList means the constructor needs a non-null list.
        animationStates = new boolean[arrayList.size()];
    }

    @Override
    public int getCount() {
        return resultList != null ? resultList.size() : 0;
    }

    @Override
    public LocationAddress getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        LocationAddress favoriteItem = resultList.get(position);
        final ViewHolder viewHolder;


        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.layout_item_recent_favorite, null);
            viewHolder = new ViewHolder();

            viewHolder.tvStreetAddress = convertView.findViewById(R.id.tv_street_address);
            viewHolder.tvPostalLocation = convertView.findViewById(R.id.tv_postal_location);
            viewHolder.ivFavorite = convertView.findViewById(R.id.iv_favorite);

            // The animation runs only for freshly inflated rows. For example, with lastPosition 3,
            // a new row at 7 slides up and a new row at 2 slides down.
            convertView.setTag(viewHolder);
            //animate list view items
            Animation animation = AnimationUtils.loadAnimation(getContext(),
                    (position > lastPosition) ? R.anim.slide_up : R.anim.slide_down);
            convertView.startAnimation(animation);
            lastPosition = position;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        // A null address sets null text, an empty line, so a recycled row keeps no other item's.
        viewHolder.tvStreetAddress.setText(favoriteItem.getFormattedAddress());

        // Both parts present gives "1000 City". When the postal number is null the location alone
        // is used, even if it is also null, which leaves the line empty.
        if (favoriteItem.getPostalNo() != null && favoriteItem.getLocation() != null) {
            viewHolder.tvPostalLocation.setText(favoriteItem.getPostalNo()
                    + " " + favoriteItem.getLocation());
        } else if (favoriteItem.getPostalNo() == null) {
            viewHolder.tvPostalLocation.setText(favoriteItem.getLocation());
        } else if (favoriteItem.getLocation() == null) {
            viewHolder.tvPostalLocation.setText(favoriteItem.getPostalNo());
        }


        // Fonts and the heart icon are reapplied on every bind, so recycled rows never keep
        // another style.
        CommonUtil.setFontFamily(activity, viewHolder.tvStreetAddress, Constant.Roboto_Medium);
        CommonUtil.setFontFamily(activity, viewHolder.tvPostalLocation, Constant.Roboto_Medium);

        AQuery query = new AQuery(convertView);
        query.find(R.id.iv_favorite).image(DrawableUtil.INSTANCE.getAwesomeIcon(context, R.color.gradient_end, R.string.fa_heart_solid,
                true, false));

        return convertView;
    }

    static class ViewHolder {
        TextView tvStreetAddress;
        TextView tvPostalLocation;
        ImageView ivFavorite;

    }
}
