/*
 * Sets up a non-cancelable loading overlay in the NewDialog style, centred horizontally. Its
 * loading_dialog_view layout shows the waiting GIF, which Glide loads into the loadingGif view.
 * All setup runs in the constructor, so an instance is ready to show once built.
 */
package com.belvito.umirides.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belvito.umirides.R;
import com.bumptech.glide.Glide;

public class TransparentProgressDialog extends Dialog {

    private ImageView iv;
    private Context mContext;

    public TransparentProgressDialog(Context outerContext) {
        super(outerContext, R.style.NewDialog);
        this.mContext=outerContext;
        WindowManager.LayoutParams wlmp = getWindow().getAttributes();
        wlmp.gravity = Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wlmp);
        setTitle(null);
        setCancelable(false);
        setOnCancelListener(null);
        // The layout must be set before findViewById, or loadingBar would be null.
        setContentView(R.layout.loading_dialog_view);
        final ImageView loadingBar = findViewById(R.id.loadingGif);
        Glide.with(mContext)
                .asGif()
                .load(R.drawable.waiting)
                .into(loadingBar);

    }

    @Override
    public void show() {
        super.show();
    }

}
