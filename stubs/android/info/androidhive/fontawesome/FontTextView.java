// Stand-in for Font Awesome's FontTextView (info.androidhive.fontawesome is not served here): a
// TextView that draws its text, an icon string such as @string/fa_heart, in the stand-in icon font
// (FontCache).
package info.androidhive.fontawesome;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontCache.get(context));
    }
}
