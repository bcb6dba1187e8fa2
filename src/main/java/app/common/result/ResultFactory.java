/*
 * Builds the failed TDataList results that background tasks hand back.
 */
package app.common.result;

import android.content.Context;

import com.fanzhou.to.TDataList;

/**
 * Builds the failed results of background tasks.
 */
public final class ResultFactory {

    private ResultFactory() {
    }

    /** A result 0 with message, or with the error's message when message is null. */
    public static <T> TDataList<T> createError(Context context, Throwable error, String message) {
        TDataList<T> result = new TDataList<>();
        result.setResult(0);
        // The given message wins over the error's. With both null, the message stays null.
        result.setErrorMsg(message != null ? message : error != null ? error.getMessage() : null);
        return result;
    }
}
