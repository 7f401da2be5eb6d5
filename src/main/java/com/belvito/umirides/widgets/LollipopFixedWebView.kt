package com.belvito.umirides.widgets

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

/**
 * WebView that on API 21 and 22 is created with a context that uses an empty Configuration
 * instead of the configuration of the context passed in; later versions use that context as is.
 */
class LollipopFixedWebView : WebView {

    /**
     * Every constructor passes the context through getFixedContext, so on API 21 and 22 the WebView
     * is built on a derived context rather than the caller's.
     */
    constructor(context: Context) : super(getFixedContext(context)) {}

    constructor(context: Context, attrs: AttributeSet) : super(getFixedContext(context), attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        getFixedContext(context),
        attrs,
        defStyle
    ) {
    }

    /**
     * This super constructor exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int, defStyleRes: Int) : super(
        getFixedContext(context),
        attrs,
        defStyle,
        defStyleRes
    ) {
    }

    /**
     * WebView's privateBrowsing constructor is deprecated.
     */
    @Suppress("DEPRECATION")
    constructor(context: Context, attrs: AttributeSet, defStyle: Int, privateBrowsing: Boolean) : super(getFixedContext(context), attrs, defStyle, privateBrowsing) {}

    companion object {

        fun getFixedContext(context: Context): Context {
            // On API 21 and 22 a new context is created on each call, based on an empty
            // Configuration.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) context.createConfigurationContext(Configuration()) else context
        }
    }
}
