/*
 * Builds the recent or favourite address list on the pick/drop screen in a RecyclerView. listType
 * 'f' marks favourites and 'r' marks recents. The first row carries the section heading, and each
 * row shows the best available address text, which home and work addresses then replace with their
 * labels. A heart icon's tag records whether the address is already a favourite. Row taps and
 * heart taps record analytics events and call back into the PickDropAddressActivity that the
 * context must be. Each position animates in only on its first bind.
 */
package com.belvito.umirides.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvito.umirides.R;
import com.belvito.umirides.TapStreamEnums;
import com.belvito.umirides.callbacks.ClickListener;
import com.belvito.umirides.model.LocationAddress;
import com.belvito.umirides.ui.location.PickDropAddressActivity;
import com.belvito.umirides.util.CommonUtil;
import com.belvito.umirides.util.Constant;
import com.belvito.umirides.util.DrawableUtil;
import com.androidquery.AQuery;

import info.androidhive.fontawesome.FontTextView;

import org.jetbrains.annotations.Nullable;

public class RecentFavouriteAdapter extends RecyclerView.Adapter<RecentFavouriteAdapter.ViewHolder> {

    LocationAddress[] recentFavouriteList;
    /**
     * Expected to be 'f' or 'r'; other values show the recent heading and set no heart icon or
     * tag.
     */
    char listType;
    Context context;
    /**
     * Rewrapped around the bound row on every bind so its find calls target that row.
     */
    AQuery aQuery;
    /**
     * Records per position whether the entry animation has already run; sized once from the
     * initial array.
     */
    boolean[] animationStates;

    public RecentFavouriteAdapter(
            LocationAddress[] recentFavouriteList,
            Context context,
            char listType
    ) {

        this.recentFavouriteList = recentFavouriteList;
        this.context = context;
        this.listType = listType;
        animationStates = new boolean[recentFavouriteList.length];
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_favourite_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        aQuery = new AQuery(holder.itemView);

        final LocationAddress address = recentFavouriteList[position];

        // Only the first row shows the heading; every other row hides it, so a recycled header row
        // loses it.
        if (position == 0) {
            holder.titleTv.setVisibility(View.VISIBLE);
            if (listType == 'f')
                holder.titleTv.setText(context.getString(R.string.tab_fav));
            else
                holder.titleTv.setText(context.getString(R.string.tab_recent));
        } else {
            holder.titleTv.setVisibility(View.GONE);
        }


        // Picks the title in order: formatted address for special locations, then street with
        // number (for example "Main 12"), then formatted address, then the empty-address text. A
        // special location with no formatted address keeps whatever text the holder had.
        if (address.getSpecialLocationId() != null) {
            if (address.getFormattedAddress() != null) {
                holder.locationTitleTv.setText(address.getFormattedAddress());
            }
        } else if (address.getStreet() != null && !address.getStreet().isEmpty()) {
            if (address.getStreetNo() != null) {
                holder.locationTitleTv.setText(address.getStreet() + " " + address.getStreetNo());
            } else {
                holder.locationTitleTv.setText(address.getStreet());
            }
        } else if (address.getFormattedAddress() != null && !address.getFormattedAddress().isEmpty()) {
            holder.locationTitleTv.setText(address.getFormattedAddress());
        } else {
            holder.locationTitleTv.setText(R.string.empty_address);
        }

        if (listType == 'f') {

            aQuery.find(R.id.fav_icon).image(DrawableUtil.INSTANCE.getAwesomeIcon(context, R.color.gradient_end,
                    R.string.fa_heart_solid, true, false));

            // A tag of "1" marks the address as a favourite and "0" as not; the heart click
            // handler reads this tag to choose between adding and removing.
            holder.favIcon.setTag("1");

        }
        if (listType == 'r') {

            aQuery.find(R.id.fav_icon).image(DrawableUtil.INSTANCE.getAwesomeIcon(context, R.color.gradient_end,
                    R.string.fa_heart, false, false));
            holder.favIcon.setTag("0");
        }

        holder.container.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Any listType value other than 'f' or 'r' records an empty event name.
                        String eventName = "";

                        if (listType == 'f') {
                            // Favourite rows compare the address type directly, so a favourite
                            // must have a non-null type.
                            if (address.getAddressType().equalsIgnoreCase(v.getContext().getString(R.string.home))) {
                                eventName = TapStreamEnums.Select_Pick_Drop_Location_Screen.Home_Location_Selected.name();
                            } else if (address.getAddressType().equalsIgnoreCase(v.getContext().getString(R.string.work))) {
                                eventName = TapStreamEnums.Select_Pick_Drop_Location_Screen.Work_Location_Selected.name();

                            } else {
                                eventName = TapStreamEnums.Select_Pick_Drop_Location_Screen.Fav_Location_Selected.name();

                            }

                        } else if (listType == 'r') {
                            eventName = TapStreamEnums.Select_Pick_Drop_Location_Screen.Recent_Location_Selected.name();
                        }
                        // Recorded before the activity callback, so the event is logged even if
                        // the callback fails.
                        ClickListener.Companion.recordEvent("", TapStreamEnums.Select_Pick_Drop_Location_Screen.class.getSimpleName(),
                                eventName);
                        CommonUtil.layoutRippleEffect(context, holder.container);
                        ((PickDropAddressActivity) context).onRecentFavouriteItemClick(address);
                    }
                }
        );

        holder.favIcon.setOnClickListener(new ClickListener("", TapStreamEnums.Select_Pick_Drop_Location_Screen.class.getSimpleName(),
                TapStreamEnums.Select_Pick_Drop_Location_Screen.Add_Location_To_Fav_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {
                // Tag "0" adds the address to favourites and tag "1" removes it; any other tag
                // does nothing.
                if (holder.favIcon.getTag().toString().equals("0")) {
                    ((PickDropAddressActivity) context).addFavoriteLocation(address, (ImageView) view);

                } else if (holder.favIcon.getTag().toString().equals("1")) {
                    ((PickDropAddressActivity) context).removeFavorite(address, (ImageView) view);

                }
            }
        });

        CommonUtil.setFontFamily((Activity) context, holder.titleTv, Constant.Roboto_Bold);
        CommonUtil.setFontFamily((Activity) context, holder.locationTitleTv, Constant.Roboto_Regular);

        // Each position animates once, delayed 100 ms per position, so row 3 starts after 300 ms.
        if (!animationStates[position]) {
            animationStates[position] = true;

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.listview_anim);
            animation.setStartOffset(position * 100);
            holder.itemView.startAnimation(animation);
        }

        // Home and work addresses override the title chosen above with their label, icon and bold
        // font.
        if (address.getAddressType() != null &&
                address.getAddressType().equalsIgnoreCase(context.getString(R.string.home))
        ) {
            holder.locationTitleTv.setText(context.getString(R.string.home));
            aQuery.find(R.id.recentFavIcon).image(R.drawable.ic_outline_home);
            CommonUtil.setFontFamily((Activity) context, holder.locationTitleTv, Constant.Roboto_Bold);
        } else if (address.getAddressType() != null &&
                address.getAddressType().equalsIgnoreCase(context.getString(R.string.work))
        ) {
            holder.locationTitleTv.setText(context.getString(R.string.work));
            aQuery.find(R.id.recentFavIcon).image(R.drawable.ic_outline_work_outline);
            CommonUtil.setFontFamily((Activity) context, holder.locationTitleTv, Constant.Roboto_Bold);
        }
    }


    @Override
    public int getItemCount() {
        return recentFavouriteList.length;
    }


    /**
     * Refreshes every row by calling notifyDataSetChanged.
     */
    public void myNotifyDataSetChanged() {
        notifyDataSetChanged();
    }


    /**
     * Caches the row's views once, when the holder is created, so binds skip repeated lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView locationTitleTv;
        ImageView favIcon;
        RelativeLayout container;
        ImageView recentFavIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            titleTv = itemView.findViewById(R.id.block_title);
            locationTitleTv = itemView.findViewById(R.id.location_title);
            favIcon = itemView.findViewById(R.id.fav_icon);
            container = itemView.findViewById(R.id.rippleContainer);
            recentFavIcon = itemView.findViewById(R.id.recentFavIcon);
        }
    }
}
