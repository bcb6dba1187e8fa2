/*
 * Checks two BaseSearchActivity screens against a StandInServer: the resource chooser, which
 * queries resource/search, and a user's subscription search, which queries subscription/search.
 * Both tests set the keyword and fire the IME search action. They then poll the tree under
 * fragment_search for a ListView with enough rows and read each row as its adapter item's string
 * form. The recorded query shows the keyword or uid actually sent. Before points
 * ApiUrls.SERVER_PROPERTY at the server and signs in; After undoes both.
 */
package com.elnoren.mobile.resource.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.common.search.base.BaseSearchActivity;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * The resource searches list what the server finds: the chooser's search, where a tap chooses a
 * resource, and the search of a user's subscriptions.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceSearchTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().toLogin();
    }

    @After
    public void stopServer() {
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void theChooserListsTheFoundResourcesAndCountsTheChosen() throws Exception {
        server.put("mooc1-api.example/resource/search", "{\"result\":1,\"data\":["
                + "{\"cataid\":\"100000015\",\"key\":\"r1\",\"content\":{\"name\":\"Algebra notes\"}},"
                + "{\"cataid\":\"100000015\",\"key\":\"r2\",\"content\":{\"name\":\"Algebra slides\"}}]}");
        // openMode 0 is the mode under test, and in it a tap on a found item counts as a choice.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceSelectSearcherActivity.class)
                .putExtra("openMode", 0);
        ResourceSelectSearcherActivity activity = Robolectric.buildActivity(ResourceSelectSearcherActivity.class, intent)
                .setup().get();

        search(activity, "Algebra");
        ListView list = waitForList(activity, 2);
        assertEquals("[Algebra notes, Algebra slides]", texts(list).toString());
        // contains is used instead of equality so the query may carry other parameters besides
        // keyword.
        assertTrue(server.request("mooc1-api.example/resource/search").query.contains("keyword=Algebra"));

        // Position 1 is the second found resource. After this single tap, the done label must show
        // the chosen count as (1).
        list.performItemClick(null, 1, 1);
        // The expected label is built from the comment_done string resource, so it matches the
        // app's resources whatever their text.
        assertEquals(getString(R.string.comment_done) + "(1)", activity.rightTextView.getText().toString());
    }

    @Test
    public void theSubscriptionSearchListsTheFoundSubscriptions() throws Exception {
        server.put("mooc1-api.example/subscription/search", "{\"result\":1,\"data\":["
                + "{\"cataid\":\"100000005\",\"key\":\"s1\",\"content\":{\"name\":\"Campus radio\"}}]}");
        Bundle args = new Bundle();
        // The uid given in args must reach the request as the uid parameter, which the last
        // assertion checks.
        args.putString("uid", "u7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchHisSubscripeActivity.class)
                .putExtra("args", args);
        SearchHisSubscripeActivity activity = Robolectric.buildActivity(SearchHisSubscripeActivity.class, intent)
                .setup().get();

        search(activity, "radio");
        assertEquals("[Campus radio]", texts(waitForList(activity, 1)).toString());
        assertTrue(server.request("mooc1-api.example/subscription/search").query.contains("uid=u7"));
    }

    private static void search(BaseSearchActivity activity, String keyword) {
        activity.searchEdit.setText(keyword);
        // onEditorAction with IME_ACTION_SEARCH delivers the same action as the keyboard's search
        // key. The idle then runs the work it posts.
        activity.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView waitForList(BaseSearchActivity activity, int count) throws InterruptedException {
        // Up to 100 rounds of 50 ms. The list is looked up again each round, because it may appear
        // only after the results arrive.
        for (int i = 0; i < 100; i++) {
            ListView list = findList(activity.findViewById(R.id.fragment_search));
            // The helper returns as soon as at least count rows exist. Any extra rows then surface
            // as a failure of the joined-texts assertion.
            if (list != null && list.getAdapter().getCount() >= count) {
                return list;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("nothing listed");
    }

    /**
     * Depth-first search that returns the first ListView, starting with the view itself. It
     * returns null when the subtree holds none, and also when the start view is null, since both
     * instanceof tests fail.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        // String.valueOf turns a null item into the text null instead of throwing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return texts;
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
