// Part of the Font Awesome stand-in (info.androidhive.fontawesome is not served here): loads the
// one font the stand-in draws icons with, assets/fonts/fontawesome-standin.ttf (a copy of
// DejaVu Sans, whose symbols the icon strings use), once per process.
package info.androidhive.fontawesome;

import android.content.Context;
import android.graphics.Typeface;

final class FontCache {

    static final String FONT_ASSET = "fonts/fontawesome-standin.ttf";

    private static Typeface typeface;

    private FontCache() {
    }

    static synchronized Typeface get(Context context) {
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
        }
        return typeface;
    }
}
