/*
 * Feeds a ViewPager with four full-page guide images, one drawable per page. The image set is
 * picked once in the constructor from the device's default locale. instantiateItem inflates a page
 * for each position and adds it to the container, and destroyItem removes it again.
 */
package com.belvito.umirides.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.belvito.umirides.R;

import java.util.ArrayList;
import java.util.Locale;

public class GuidePagerAdapter extends PagerAdapter {

    /**
     * Holds drawable resource ids in page order; its size is the page count.
     */
    ArrayList<Integer> arrayList = new ArrayList<Integer>();

    LayoutInflater mLayoutInflater;
    Context context;

    public GuidePagerAdapter(Context context) {
        this.context = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Compares the default locale's language name as displayed; a match picks the f_ images,
        // and any other language gets the n_ images.
        if (
                Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("en") ||
                        Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("English")
        ) {
            arrayList.add(R.drawable.f_1);
            arrayList.add(R.drawable.f_2);
            arrayList.add(R.drawable.f_3);
            arrayList.add(R.drawable.f_4);
        } else {

            arrayList.add(R.drawable.n_1);
            arrayList.add(R.drawable.n_2);
            arrayList.add(R.drawable.n_3);
            arrayList.add(R.drawable.n_4);
        }


    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key object is its own root view, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.guide_row, container, false);
        ImageView mImageView = itemView.findViewById(R.id.imageView);

        // The guide image is set as the view's background, so it is scaled to the view's bounds.
        mImageView.setBackgroundResource(arrayList.get(position));

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root view of guide_row to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }
}
