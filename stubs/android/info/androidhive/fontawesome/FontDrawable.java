// Stand-in for Font Awesome's FontDrawable (info.androidhive.fontawesome is not served here): a
// Drawable that draws an icon string (a string resource such as R.string.fa_heart) centred in its
// bounds, in the stand-in icon font (FontCache) and the colour set by setTextColor. Its intrinsic
// size is 24 dp square. isSolid / isBrand change nothing: one font serves every style.
package info.androidhive.fontawesome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class FontDrawable extends Drawable {

    private static final float SIZE_DP = 24f;

    private final String icon;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public FontDrawable(Context context, int iconRes, boolean isSolid, boolean isBrand) {
        this.icon = context.getString(iconRes);
        this.size = Math.round(SIZE_DP * context.getResources().getDisplayMetrics().density);
        paint.setTypeface(FontCache.get(context));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        paint.setTextSize(Math.min(bounds.width(), bounds.height()));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(icon, bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
