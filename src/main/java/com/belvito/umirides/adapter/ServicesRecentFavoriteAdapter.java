/*
 * Lists saved favorite or recent addresses on the pick-address screen. Each bind writes the
 * section header (first row only), the address text, and the heart icon with a "1"/"0" tag
 * recording favorite state. It also sets click handlers that record TapStream events and call back
 * into PickAddressActivity to select, favorite or unfavorite an address, and starts a one-time
 * staggered entry animation. The context is cast to both Activity and PickAddressActivity, so the
 * adapter must be hosted by that activity.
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
import com.belvito.umirides.ui.services.PickAddressActivity;
import com.belvito.umirides.util.CommonUtil;
import com.belvito.umirides.util.Constant;
import com.belvito.umirides.util.DrawableUtil;
import com.androidquery.AQuery;

import org.jetbrains.annotations.Nullable;

/**
 * listType selects the mode: 'f' for favorites, 'r' for recents. Any other value leaves the
 * heart icon and its tag as they were.
 */
public class ServicesRecentFavoriteAdapter extends RecyclerView.Adapter<ServicesRecentFavoriteAdapter.ViewHolder> {

    LocationAddress[] recentFavouriteList;
    Context context;
    char listType;
    AQuery aQuery;
    /**
     * Holds one flag per position, set on the first bind so the entry animation plays once per
     * row. It is sized from the array at construction, so the list it indexes must keep that
     * length.
     */
    boolean[] animationStates;

    public ServicesRecentFavoriteAdapter(LocationAddress[] recentFavouriteList, Context context, char listType) {
        this.recentFavouriteList = recentFavouriteList;
        this.context = context;
        this.listType = listType;
        animationStates= new boolean[recentFavouriteList.length];
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_favourite_row,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // Rebuilt on each bind around this row's itemView, so find() only searches the current
        // row.
        aQuery = new AQuery(holder.itemView);
        final LocationAddress address = recentFavouriteList[position];
        // Only the first row carries the section heading, and its text depends on whether the list
        // holds favorites or recents.
        if (position == 0){
            holder.titleTv.setVisibility(View.VISIBLE);
            if (listType == 'f'){
                holder.titleTv.setText(context.getString(R.string.tab_fav));
            }else {
                holder.titleTv.setText(context.getString(R.string.tab_recent));
            }
        }else {
            holder.titleTv.setVisibility(View.GONE);
        }

        // Special locations show their formatted address. Other addresses show the street followed
        // by the number when there is one, e.g. "Main" and "12" give "Main 12".
        if(address.getSpecialLocationId()!=null) {
            if(address.getFormattedAddress()!=null)
                holder.locationTitleTv.setText(address.getFormattedAddress());
        }else{
            if(address.getStreetNo()!=null)
                holder.locationTitleTv.setText(address.getStreet() + " " + address.getStreetNo());
            else
                holder.locationTitleTv.setText(address.getStreet());
        }

        // The tag, not the icon, is what the heart's click handler reads to decide between adding
        // and removing a favorite.
        if (listType == 'f'){
            aQuery.find(R.id.fav_icon).image(DrawableUtil.INSTANCE.getAwesomeIcon(context,R.color.gradient_end, R.string.fa_heart_solid,true,false));
            holder.favIcon.setTag("1");
        }

        if (listType == 'r'){
            aQuery.find(R.id.fav_icon).image(DrawableUtil.INSTANCE.getAwesomeIcon(context,R.color.gradient_end, R.string.fa_heart,false,false));
            holder.favIcon.setTag("0");
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Favorites map to a home, work or generic favorite event by address type, and
                // recents to the recent event. Any other list type records an empty event name.
                String tapStreamEvent = "";
                if (listType == 'f')
                    if(address.getAddressType().equalsIgnoreCase(view.getContext().getString(R.string.home)))
                        tapStreamEvent = TapStreamEnums.Select_Pick_Drop_Location_Screen.Home_Location_Selected.name();
                    else if(address.getAddressType().equalsIgnoreCase(view.getContext().getString(R.string.work)))
                        tapStreamEvent = TapStreamEnums.Select_Pick_Drop_Location_Screen.Work_Location_Selected.name();
                    else
                        tapStreamEvent = TapStreamEnums.Select_Pick_Drop_Location_Screen.Fav_Location_Selected.name();
                else if (listType == 'r')
                    tapStreamEvent = TapStreamEnums.Select_Pick_Drop_Location_Screen.Recent_Location_Selected.name();
                ClickListener.Companion.recordEvent(
                        "",
                        TapStreamEnums.Select_Pick_Drop_Location_Screen.class.getSimpleName(),
                        tapStreamEvent
                );

                // Plays the ripple on the row, then hands the chosen address to the activity.
                CommonUtil.layoutRippleEffect(context,holder.container);
                ((PickAddressActivity)context).onRecentFavouriteItemClick(address);
            }
        });
        holder.favIcon.setOnClickListener(new ClickListener(
                "",
                TapStreamEnums.Select_Pick_Drop_Location_Screen.class.getSimpleName(),
                TapStreamEnums.Select_Pick_Drop_Location_Screen.Add_Location_To_Fav_Button_Tap.name()
        ) {
            @Override
            public void onClickCallback(@Nullable View view) {
                // A tag of "0" adds the address to favorites and "1" removes it. The tapped
                // ImageView is passed along with the address.
                if (holder.favIcon.getTag().toString().equals("0")){
                    ((PickAddressActivity)context).addFavoriteLocation(address, (ImageView) view);
                }else if (holder.favIcon.getTag().toString().equals("1")){
                    ((PickAddressActivity)context).removeFavorite(address, (ImageView) view);
                }
            }
        });
        CommonUtil.setFontFamily((Activity) context, holder.titleTv, Constant.Roboto_Bold);
        CommonUtil.setFontFamily((Activity) context, holder.locationTitleTv, Constant.Roboto_Regular);

        // Each row's start is delayed by position times 100 ms, so row 3 begins 300 ms after row 0
        // and the list cascades in.
        if(!animationStates[position]) {
            animationStates[position] = true;
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.listview_anim);

            animation.setStartOffset(position * 100);

            holder.itemView.startAnimation(animation);
        }

        // Home and work addresses replace the text set above with the localized label, their icon
        // and a bold font; other rows get the layout's icon back. The match ignores case against
        // the localized strings.
        aQuery.find(R.id.recentFavIcon).image(R.drawable.from_address_route);
        if(address.getAddressType()!=null){
            if(address.getAddressType().equalsIgnoreCase(context.getString(R.string.home))) {
                holder.locationTitleTv.setText(context.getString(R.string.home));
                aQuery.find(R.id.recentFavIcon).image(R.drawable.ic_outline_home);
                CommonUtil.setFontFamily((Activity) context, holder.locationTitleTv, Constant.Roboto_Bold);
            }
            else if(address.getAddressType().equalsIgnoreCase(context.getString(R.string.work))) {
                holder.locationTitleTv.setText(context.getString(R.string.work));
                aQuery.find(R.id.recentFavIcon).image(R.drawable.ic_outline_work_outline);
                CommonUtil.setFontFamily((Activity) context, holder.locationTitleTv, Constant.Roboto_Bold);
            }
        }
    }

    @Override
    public int getItemCount() {
        return recentFavouriteList.length;
    }

    /**
     * Public wrapper that rebinds every row. The animation flags stay set, so rebound rows do not
     * animate again.
     */
    public void myNotifyDataSetChanged(){
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once per inflated layout, so each bind reuses these references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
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
            container=itemView.findViewById(R.id.rippleContainer);
            recentFavIcon=itemView.findViewById(R.id.recentFavIcon);
        }
    }
}
