// Stand-in for SimpleDialog (com.brouding.simpledialog, not served here): a small dialog built in
// code on android.app.Dialog, with an optional title, the content text and up to two buttons
// (cancel on the left, confirm on the right). Each button calls its BtnCallback with the dialog;
// the callback decides whether to dismiss it.
package com.brouding.simpledialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SimpleDialog extends android.app.Dialog {

    public enum BtnAction {
        CONFIRM,
        CANCEL
    }

    public interface BtnCallback {
        void onClick(SimpleDialog dialog, BtnAction which);
    }

    private SimpleDialog(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);
        Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(20 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        root.setBackgroundColor(Color.WHITE);

        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextColor(Color.BLACK);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, 0, 0, pad / 2);
            root.addView(title);
        }

        TextView content = new TextView(context);
        content.setText(builder.content);
        content.setTextColor(Color.DKGRAY);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        content.setLineSpacing(builder.contentLineSpacing * density, 1f);
        root.addView(content);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, pad / 2, 0, 0);
        if (builder.cancelText != null) {
            buttons.addView(button(context, builder.cancelText, builder.cancelBold, builder.cancelColor,
                    builder.onCancel, BtnAction.CANCEL));
        }
        if (builder.confirmText != null) {
            buttons.addView(button(context, builder.confirmText, builder.confirmBold, builder.confirmColor,
                    builder.onConfirm, BtnAction.CONFIRM));
        }
        root.addView(buttons);
        setContentView(root);
    }

    private Button button(Context context, String text, boolean bold, Integer color,
                          final BtnCallback callback, final BtnAction action) {
        Button button = new Button(context);
        button.setText(text);
        button.setAllCaps(false);
        button.setBackgroundColor(Color.TRANSPARENT);
        if (bold) {
            button.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (color != null) {
            button.setTextColor(color);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick(SimpleDialog.this, action);
                } else {
                    dismiss();
                }
            }
        });
        return button;
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String content;
        private float contentLineSpacing;
        private boolean cancelable = true;
        private String confirmText;
        private boolean confirmBold;
        private Integer confirmColor;
        private BtnCallback onConfirm;
        private String cancelText;
        private boolean cancelBold;
        private Integer cancelColor;
        private BtnCallback onCancel;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /** The content text, with extra space in dp between its lines. */
        public Builder setContent(String content, int lineSpacingDp) {
            this.content = content;
            this.contentLineSpacing = lineSpacingDp;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setBtnConfirmText(String text) {
            return setBtnConfirmText(text, false);
        }

        /** The confirm button's text, in bold when asked. */
        public Builder setBtnConfirmText(String text, boolean bold) {
            this.confirmText = text;
            this.confirmBold = bold;
            return this;
        }

        /** A colour such as "#000000". */
        public Builder setBtnConfirmTextColor(String color) {
            this.confirmColor = Color.parseColor(color);
            return this;
        }

        public Builder onConfirm(BtnCallback callback) {
            this.onConfirm = callback;
            return this;
        }

        /** The cancel button's text, in bold when asked. */
        public Builder setBtnCancelText(String text, boolean bold) {
            this.cancelText = text;
            this.cancelBold = bold;
            return this;
        }

        /** A colour such as "#808080". */
        public Builder setBtnCancelTextColor(String color) {
            this.cancelColor = Color.parseColor(color);
            return this;
        }

        public Builder onCancel(BtnCallback callback) {
            this.onCancel = callback;
            return this;
        }

        public SimpleDialog show() {
            SimpleDialog dialog = new SimpleDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
