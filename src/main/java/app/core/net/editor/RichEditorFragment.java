/*
 * Shows an edit box with a send button and posts its text, with the aid, stuId, from, mode and
 * editType arguments, to the course server off the main thread. A non-null answer counts as
 * success and closes the host activity with RESULT_OK; a null answer shows a toast and leaves the
 * screen open.
 */
package app.core.net.editor;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.Arrays;

import app.common.util.HttpUtils;
import app.common.util.ToastUtils;
import app.core.config.network.SchedulerConfig;

/**
 * The native editor of an activity's (aid) text: a student's answer ("from" 1, with stuId) or the
 * teacher's edit ("from" 0, editType). Sending it to the course server closes the screen with
 * RESULT_OK.
 */
public class RichEditorFragment extends Fragment {
    public static final String SUBMIT_PATH = "gas/active/richtext/submit";

    private EditText contentEdit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        contentEdit = new EditText(getContext());
        // Height 0 with weight 1 makes the box take all the height the button leaves.
        root.addView(contentEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button send = new Button(getContext());
        send.setText("提交");
        send.setOnClickListener(v -> submit());
        root.addView(send);
        return root;
    }

    private void submit() {
        // Without arguments an empty Bundle is used: the string fields are then sent as null and
        // the int fields as "0", since getInt defaults to 0.
        final Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // The text is read here on the main thread; the background task only gets this copy.
        final String content = contentEdit.getText().toString();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return HttpUtils.post(SchedulerConfig.BASE_URL + SUBMIT_PATH, Arrays.<NameValuePair>asList(
                        new BasicNameValuePair("aid", args.getString("aid")),
                        new BasicNameValuePair("stuId", args.getString("stuId")),
                        new BasicNameValuePair("from", String.valueOf(args.getInt("from"))),
                        new BasicNameValuePair("mode", String.valueOf(args.getInt("mode"))),
                        new BasicNameValuePair("editType", String.valueOf(args.getInt("editType"))),
                        new BasicNameValuePair("content", content)));
            }

            @Override
            protected void onPostExecute(String answer) {
                // onPostExecute runs on the main thread; if the fragment was detached while the
                // post ran, getActivity is null and the result is dropped.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                if (answer == null) {
                    ToastUtils.show(activity, "提交失败");
                } else {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        }.execute();
    }
}
