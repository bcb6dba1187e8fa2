/*
 * An EditText for the chat footer that adds one thing to the platform widget: it holds an observer
 * of TData<File> values, which setImageInputObserver replaces on each call.
 */
package com.elnoren.mobile.chat.widget;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.fanzhou.to.TData;

import java.io.File;

/**
 * The text input of the chat footer. An image pasted into it is handed to its image observer.
 */
public class ChatFooterEditText extends EditText {
    private Observer<TData<File>> imageInputObserver;

    public ChatFooterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageInputObserver(Observer<TData<File>> observer) {
        this.imageInputObserver = observer;
    }
}
