/*
 * Builds Font Awesome icons for image buttons, grays them out when disabled, and turns drawables
 * into bitmaps. setImageButtonEnabled makes a solid, black icon through getAwesomeIcon and, when
 * the view is disabled, passes it through convertDrawableToGrayScale before setting it on the
 * view. drawableToBitmap returns a BitmapDrawable's own bitmap when it has one, and otherwise
 * renders the drawable onto a new ARGB bitmap.
 */
package com.belvito.umirides.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.core.content.ContextCompat

import info.androidhive.fontawesome.FontDrawable

object DrawableUtil {
    fun setImageButtonEnabled(ctxt: Context, enabled: Boolean, item: ImageView?, iconResId: Int) {
        item?.isEnabled = enabled
        var icon: Drawable? = getAwesomeIcon(ctxt, android.R.color.black, iconResId, true, false)
        if (!enabled) {
            icon = convertDrawableToGrayScale(icon)
        }

        item?.setImageDrawable(icon)
    }

    fun convertDrawableToGrayScale(drawable: Drawable?): Drawable? {
        drawable ?: return null

        var wrappedDrawable = drawable
        // mutate gives this drawable its own state, so the gray filter does not spread to other
        // drawables that share the same constant state.
        wrappedDrawable = wrappedDrawable.mutate()

        // SRC_IN keeps the icon's alpha and paints every visible pixel gray.
        wrappedDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN)

        return wrappedDrawable
    }

    fun getAwesomeIcon(context: Context, color: Int, icon: Int, isSolid: Boolean, isBrand: Boolean): FontDrawable {
        val drawable = FontDrawable(context, icon, isSolid, isBrand)
        // color is a color resource id, such as android.R.color.black, and is resolved here to an
        // ARGB int.
        drawable.setTextColor(ContextCompat.getColor(context, color))
        return drawable
    }

    fun drawableToBitmap(drawable: Drawable): Bitmap? {
        if (drawable is BitmapDrawable)
            if (drawable.bitmap != null) {
                return drawable.bitmap
            }

        var bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            Bitmap.createBitmap(
                1,
                1,
                Bitmap.Config.ARGB_8888
            ) // Single color bitmap will be created of 1x1 pixel
        } else {
            Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        }

        val canvas = Canvas(bitmap)
        // The bounds cover the whole canvas, so a drawable with no intrinsic size is squeezed into
        // the single pixel of the 1x1 bitmap.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
