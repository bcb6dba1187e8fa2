/*
 * A WebView that adds only one paste flag, false until setPasteHtml changes it; the field is
 * public, so it can also be set directly without the accessors.
 */
package com.elnoren.libhtmleditor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the note editor; it says whether a paste keeps the copied HTML.
 */
public class EditorWebView extends WebView {
    public boolean pasteHtml;

    public EditorWebView(Context context) {
        super(context);
    }

    public EditorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPasteHtml() {
        return pasteHtml;
    }

    public void setPasteHtml(boolean pasteHtml) {
        this.pasteHtml = pasteHtml;
    }
}
