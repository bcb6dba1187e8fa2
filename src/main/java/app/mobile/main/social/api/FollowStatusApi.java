/*
 * Runs a GET of the follow-status address, with the account's uid as the query, on a background
 * AsyncTask. It hands a Result to the callback on the main thread. The status says only whether an
 * answer came back: 1 when HttpUtils returned any text, and 0 when it returned null. The JSON
 * itself is not read here.
 */
package app.mobile.main.social.api;

import android.os.AsyncTask;

import com.elnoren.study.account.model.Account;

import app.common.util.HttpUtils;
import app.net.ApiUrls;

/**
 * Asks the server whether the user and another person follow each other.
 */
public class FollowStatusApi {
    public static final String FOLLOW_STATUS_URL = ApiUrls.LEARN + "social/followStatus";

    public void queryFollowStatus(final Account account, final Callback callback) {
        new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... voids) {
                String answer = HttpUtils.get(FOLLOW_STATUS_URL + "?uid=" + account.getUid());
                // A reply of "{}" gives status 1 with rawData "{}"; a null reply gives status 0
                // with null rawData.
                return new Result(answer == null ? 0 : 1, answer);
            }

            @Override
            protected void onPostExecute(Result result) {
                // Runs on the main thread, so the callback may touch views.
                callback.onResult(result);
            }
        }.execute();
    }

    /** The answer: status 1 with the raw JSON, or 0. */
    public static class Result {
        private final int status;
        private final String rawData;

        public Result(int status, String rawData) {
            this.status = status;
            this.rawData = rawData;
        }

        public int getStatus() {
            return status;
        }

        public String getRawData() {
            return rawData;
        }
    }

    public interface Callback {
        void onResult(Result result);
    }
}
