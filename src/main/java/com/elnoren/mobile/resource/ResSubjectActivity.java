/*
 * Builds its list in code: a title header, a create header, then one row per subject. The subjects
 * field and the adapter's names are rebuilt together in onResume, so the list is fresh after
 * CreateSubjectActivity returns. A tap on a row maps the list position back to a subject and hands
 * its JSON to open.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.CreateSubjectActivity;
import com.elnoren.study.account.AccountManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.common.util.StringUtils2;
import app.mobile.main.resource.db.ResourceNoteDbHelper;

/**
 * The user's subjects: the resources of the local store that CreateSubjectActivity keeps, those
 * whose content names "aid" and "appname". A tap opens the subject's editor, as a new subject opens;
 * the create item opens CreateSubjectActivity, and the list is read again on return.
 */
public class ResSubjectActivity extends AppCompatActivity {
    /**
     * Kept in step with the adapter's names: entry i here is row i below the headers, so both are
     * filled in the same pass.
     */
    private final List<JSONObject> subjects = new ArrayList<>();
    private ListView list;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ResSubjectActivity.class));
    }

    /** Opened by a page; from and mode are kept as the extras "from" and "mode". */
    public static void launch(Activity activity, String from, int mode) {
        activity.startActivity(new Intent(activity, ResSubjectActivity.class).putExtra("from", from).putExtra("mode", mode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.my_subjects);
        TextView create = new TextView(this);
        create.setText(R.string.mine_create_subject);
        list = new ListView(this);
        // The title header is passed as not selectable, so taps land only on the create header or
        // a subject row.
        list.addHeaderView(title, null, false);
        list.addHeaderView(create);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (view == create) {
                startActivity(new Intent(this, CreateSubjectActivity.class).putExtra("type", CreateSubjectActivity.TYPE_NEW_SUBJECT));
            } else {
                // Two headers sit above the rows, so position 2 maps to subjects index 0.
                open(subjects.get(position - list.getHeaderViewsCount()));
            }
        });
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so that coming back from another screen does not list every subject twice.
        subjects.clear();
        List<String> names = new ArrayList<>();
        for (Resource resource : ResourceNoteDbHelper.getInstance(this).queryByOwner(AccountManager.getInstance().getAccount().getUid())) {
            try {
                // Empty or missing content reads as "{}", which has no "aid" and is skipped;
                // unreadable JSON is logged and skipped.
                JSONObject content = new JSONObject(StringUtils2.isEmpty(resource.getContent()) ? "{}" : resource.getContent());
                if (content.has("aid")) {
                    subjects.add(content);
                    // optString gives "" when "appname" is missing, so names stays aligned with
                    // subjects.
                    names.add(content.optString("appname"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    /** Opens EditSubjectActivity with the subject's name and its id ("aid" without "mooc_"). */
    private void open(JSONObject subject) {
        // replaceAll removes every "mooc_" in the id, so "mooc_123" is sent as "123".
        startActivity(new Intent(this, EditSubjectActivity.class).putExtra("title", subject.optString("appname"))
                .putExtra("id", subject.optString("aid").replaceAll("mooc_", "")));
    }
}
