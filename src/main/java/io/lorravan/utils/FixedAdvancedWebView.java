/*
 * AdvancedWebView subclass that adds nothing; its only constructor is the one XML inflation uses.
 */
package io.lorravan.utils;

import android.content.Context;
import android.util.AttributeSet;

import im.delight.android.webview.AdvancedWebView;

public class FixedAdvancedWebView extends AdvancedWebView {

    public FixedAdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
