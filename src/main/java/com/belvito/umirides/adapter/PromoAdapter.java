/*
 * Pages through a customer's promotions in a ViewPager, one page per promo with its title, its
 * description and a copy button. instantiateItem builds a page, and the button copies that promo's
 * code to the clipboard. Each tap also records an analytics event through ClickListener and
 * confirms with a toast.
 */
package com.belvito.umirides.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belvito.umirides.R;
import com.belvito.umirides.TapStreamEnums;
import com.belvito.umirides.callbacks.ClickListener;
import com.belvito.umirides.model.CustomerPromo;
import com.belvito.umirides.util.CommonUtil;

import org.jetbrains.annotations.Nullable;

public class PromoAdapter extends PagerAdapter {

    LayoutInflater layoutInflater;
    Activity activity;
    CustomerPromo[] customerPromo;

    public PromoAdapter(
            Activity activity,
            CustomerPromo[] customerPromo
    ) {
        this.activity = activity;
        this.customerPromo = customerPromo;
    }

    @Override
    public int getCount() {
        // A null promo array gives zero pages instead of failing.
        return customerPromo != null ? customerPromo.length : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their root view, which instantiateItem returns.
        return view == object;
    }


    /**
     * Removes the view added by instantiateItem; the container passed in must be a ViewPager for
     * the cast.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is fetched again for every page.
        layoutInflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = layoutInflater.inflate(R.layout.fragment_promo, container, false);

        TextView promoTitle = itemView.findViewById(R.id.promo_title);
        TextView promoText = itemView.findViewById(R.id.promo_text);
        TextView btnShare = itemView.findViewById(R.id.btn_share1);

        // The anonymous listener below captures this promo, so each page copies its own code.
        CustomerPromo promo = customerPromo[position];

        promoTitle.setText(promo.getTitle());
        promoText.setText(promo.getDescription());
        btnShare.setText(activity.getString(R.string.copy_promo_code));

        btnShare.setOnClickListener(new ClickListener("", TapStreamEnums.Promo_Screen.class.getSimpleName(),
                TapStreamEnums.Promo_Screen.Copy_Button_Tap.name()) {
            @Override
            public void onClickCallback(@Nullable View view) {
                ClipboardManager clipBoard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the promo's name, which serves as the code, with an empty clip label.
                ClipData clip = ClipData.newPlainText("", promo.getName());
                clipBoard.setPrimaryClip(clip);
                CommonUtil.showToast(activity, activity.getString(R.string.copy), true);
            }
        });

        container.addView(itemView);
        return itemView;
    }
}
