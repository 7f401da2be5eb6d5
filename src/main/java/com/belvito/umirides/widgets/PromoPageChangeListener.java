/*
 * Recolours a row of page indicator dots when the ViewPager settles on a page. The selected index
 * gets a filled circle in the gradient_end colour and every other index gets a gray one. Only
 * onPageSelected does work. The image array must hold at least as many views as there are promos.
 */
package com.belvito.umirides.widgets;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.belvito.umirides.R;
import com.belvito.umirides.TaxiApplication;
import com.belvito.umirides.model.CustomerPromo;
import com.belvito.umirides.util.DrawableUtil;

public class PromoPageChangeListener implements ViewPager.OnPageChangeListener {

    private ImageView[] imageViews;
    CustomerPromo[]promos;

    public PromoPageChangeListener(CustomerPromo[]promos,ImageView[] imgViews){
        this.promos=promos;
        this.imageViews = imgViews;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Example: with three promos and position 1, view 1 gets gradient_end on every pass, and
        // views 0 and 2 turn gray.
        for (int i = 0; i < promos.length; i++) {
            imageViews[position].setImageDrawable(
                    DrawableUtil.INSTANCE.getAwesomeIcon(TaxiApplication.application,
                            R.color.gradient_end, R.string.fa_circle_solid, true, false)
            );
            if(position != i) {
                imageViews[i].setImageDrawable(
                        DrawableUtil.INSTANCE.getAwesomeIcon(TaxiApplication.application,
                                R.color.gray_btn_color, R.string.fa_circle_solid, true, false));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
