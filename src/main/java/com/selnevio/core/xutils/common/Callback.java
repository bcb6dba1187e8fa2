/*
 * Declares the callbacks a request reports through. CommonCallback hears one outcome (a result, an
 * error or a cancellation) and then onFinished, and ProgressCallback adds the waiting, starting
 * and loading steps before that. Cancelable is the handle that stops a running request, and
 * CancelledException carries the stop's message to onCancelled.
 */
package com.selnevio.core.xutils.common;

/**
 * The callbacks of a request of {@link app.common.core.http.HttpClientHelper}.
 */
public interface Callback {

    /** Told the answer or the error of a request, and then that it finished. */
    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    /** Told besides when a request waits, starts and how far it has come. */
    interface ProgressCallback<ResultType> extends CommonCallback<ResultType> {
        void onWaiting();

        void onStarted();

        void onLoading(long total, long current, boolean isUploading);
    }

    /** A request that is running and can be stopped. */
    interface Cancelable {
        void cancel();

        boolean isCancelled();
    }

    /** Handed to onCancelled when a request was stopped. */
    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
