/*
 * Shows a multi-choice list of the user's resources, fetched in the background from the resource
 * search address for the account's puid. show fills both the rows and the resources array, and
 * pick maps checked rows back onto that array by index after the header row. picked collects the
 * parsed beans that are handed on. finish always reports picked to the three listeners, so a back
 * press reports an empty list.
 */
package com.elnoren.mobile.resource;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.app.main.resource.ResourceChangeNotifier;
import com.elnoren.library.data.DataSelector;
import com.elnoren.study.account.AccountManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.common.util.HttpUtils;
import app.core.main.resource.ResourceSelectHub;
import app.core.mobile.resource.ResourcePicker;
import app.core.base.util.TaskRunner;
import app.net.ApiUrls;
import app.net.resource.ResourceParser;
import app.study.main.resource.ResourceSelectHelper;

/**
 * The user's subscribed resources, as the server lists them; opened for a result, taps check those
 * to pick and Done hands them back as "data" (the JSON of one as the server gave it, an array of
 * several) and to the listener that the opener set: the chat's (ResourceSelectHub), the topic
 * editor's (ResourceSelectHelper), the class task hub's (ResourcePicker), or the data selector of
 * "selector_id", whose screen ResourceChangeNotifier then tells.
 */
public class ResourceActivity extends AppCompatActivity {
    /**
     * Raw server items in row order; show replaces it, and it is null when the answer has no
     * "data" array.
     */
    private JSONArray resources = new JSONArray();
    /**
     * Beans of the confirmed pick; stays empty unless Done confirms one, and finish reports
     * whatever it holds.
     */
    private final ArrayList<Resource> picked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.mine_title);
        final ListView list = new ListView(this);
        list.addHeaderView(title, null, false);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setContentView(list);
        Button done = new Button(this);
        done.setText(R.string.comment_done);
        done.setOnClickListener(v -> pick(list));
        // Added as a second content view, laid over the list in the top end corner.
        addContentView(done, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        final String url = ApiUrls.getResourceSearchUrl(AccountManager.getInstance().getAccount().getPuid(), null);
        // The request runs off the main thread; the answer is posted back to the UI thread because
        // views can only change there.
        TaskRunner.runInBackground(() -> {
            final String answer = HttpUtils.get(url);
            runOnUiThread(() -> show(list, answer));
        });
    }

    private void show(ListView list, String answer) {
        List<String> titles = new ArrayList<>();
        try {
            // A null answer reads as "{}", which leaves resources null and the list empty; a
            // malformed answer is logged, and the list shows whatever titles were read before the
            // error.
            resources = new JSONObject(answer == null ? "{}" : answer).optJSONArray("data");
            for (int i = 0; resources != null && i < resources.length(); i++) {
                // getJSONObject throws on an item that is not an object, which ends the loop at
                // that item.
                titles.add(ResourceParser.getTitle(ResourceParser.parse(resources.getJSONObject(i))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, titles));
    }

    private void pick(ListView list) {
        JSONArray chosen = new JSONArray();
        for (int i = 0; resources != null && i < resources.length(); i++) {
            // Checked state is kept by list position, and positions count the header row, so item
            // i sits at position i + 1.
            if (list.isItemChecked(i + list.getHeaderViewsCount())) {
                chosen.put(resources.optJSONObject(i));
            }
        }
        // With no calling activity, or with nothing checked, Done does nothing and the screen
        // stays open.
        if (getCallingActivity() != null && chosen.length() > 0) {
            for (int i = 0; i < chosen.length(); i++) {
                picked.add(ResourceParser.parse(chosen.optJSONObject(i)));
            }
            // One item is returned as an object's JSON text and several as an array's, so readers
            // of "data" handle both shapes.
            String data = chosen.length() == 1 ? chosen.optJSONObject(0).toString() : chosen.toString();
            setResult(RESULT_OK, new Intent().putExtra("data", data));
            // The beans are added and ResourceChangeNotifier is told only when a selector is found
            // for the "selector_id" extra.
            DataSelector<Object> selector = DataSelector.obtain(getIntent().getStringExtra("selector_id"), Object.class);
            if (selector != null) {
                selector.addAll(new ArrayList<Object>(picked), null);
                ResourceChangeNotifier.getInstance().notifyChanged(picked);
            }
            finish();
        }
    }

    @Override
    public void finish() {
        // The listener set by the screen that opened the chooser hears of the pick once (of none on
        // a cancel), so that a later chooser's pick reaches no other screen.
        ResourceSelectHub.getInstance().onSelected(picked);
        ResourceSelectHelper.getInstance().onSelected(picked);
        ResourcePicker.getInstance().onSelected(picked);
        super.finish();
    }
}
