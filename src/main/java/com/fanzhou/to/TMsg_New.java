/*
 * Models a paged answer whose payload sits under "msg", together with the time of reading and a
 * PagesOffset cursor. generateErrorResult builds a failed instance locally.
 */
package com.fanzhou.to;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.common.util.ToastUtils;

/**
 * A paged server answer: the payload under "msg", the time of the reading and the cursor of the
 * next page.
 */
public class TMsg_New<T> {
    private int result;
    private T msg;
    private String errorMsg;
    private long lastGetTime;
    private PagesOffset pagesOffset;

    public int getResult() {
        return result;
    }

    public T getMsg() {
        return msg;
    }

    public long getLastGetTime() {
        return lastGetTime;
    }

    public PagesOffset getPagesOffset() {
        return pagesOffset;
    }

    /** A failed answer with the message, which is shown on the main thread (callers may be on a sync thread). */
    public static <T> TMsg_New<T> generateErrorResult(Context context, Exception cause, String message) {
        TMsg_New<T> error = new TMsg_New<>();
        // Result stays 0 and msg stays null, so callers that check result see a failure.
        error.errorMsg = message;
        // The toast is posted to the main looper, so this works from any thread and returns before
        // the toast shows.
        new Handler(Looper.getMainLooper()).post(() -> ToastUtils.show(context, message));
        return error;
    }

    /** Where the next page starts, and whether this page is the last (1). */
    public static class PagesOffset {
        private long lastValue;
        private int lastPage;

        public long getLastValue() {
            return lastValue;
        }

        public int getLastPage() {
            return lastPage;
        }
    }
}
