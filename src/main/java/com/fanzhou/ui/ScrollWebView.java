/*
 * A WebView whose only addition is a public slot for one ExtractTextListener, stored by
 * setExtractTextListener; both constructors pass straight to WebView, so it can be built in code
 * or from a layout.
 */
package com.fanzhou.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view that hands the text a reader picks out of the page to a listener.
 */
public class ScrollWebView extends WebView {

    public interface ExtractTextListener {
        void onTextExtracted(String text);
    }

    public ExtractTextListener extractTextListener;

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExtractTextListener(ExtractTextListener listener) {
        extractTextListener = listener;
    }
}
