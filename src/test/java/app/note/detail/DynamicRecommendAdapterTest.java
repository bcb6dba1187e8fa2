/*
 * Builds the feed adapter around one parsed entry, lays it out in a real RecyclerView inside a
 * Robolectric activity, and reads the first row's views. The first test passes a dynamic proxy as
 * the action listener, so a tap on the praise area can be checked against the exact entry object
 * the adapter was given. The second test signs in and stores a local note under the entry's cid
 * before the adapter is built, so the row can find that record. Both tests go through firstRow,
 * which measures and lays out the list by hand.
 */
package app.note.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.elnoren.mobile.note.Note;
import com.elnoren.study.account.AccountManager;

import org.robolectric.Shadows;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.attachment.forward.DynamicActionListener;
import app.common.json.JsonParser;
import app.note.db.NoteDbHelper;

/**
 * The dynamic feed draws a shared topic as a card with its title, circle and counts, and a tap on
 * its praise button reaches the screen's listener with that entry; the user's own note whose local
 * record is not synced yet is labelled so.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicRecommendAdapterTest {

    /**
     * Set by the proxy listener to the first argument of onPraiseClick. It stays null until that
     * call arrives, so the final assertSame fails if the tap never reaches the listener.
     */
    private Object praised;

    @Test
    public void aSharedTopicShowsAndItsPraiseTapReachesTheListener() {
        DynamicDataInfo info = JsonParser.get().fromJson("{\"type\":1,\"topic\":{\"id\":5,"
                + "\"title\":\"Week 3 plan\",\"content\":\"Read chapter two\",\"circleName\":\"Physics 101\","
                + "\"praise_count\":3,\"reply_count\":0},\"circle\":{\"name\":\"Physics 101\"}}", DynamicDataInfo.class);
        List<Parcelable> entries = new ArrayList<>();
        entries.add(info);
        DynamicRecommendAdapter adapter = new DynamicRecommendAdapter(entries);
        // A Proxy stands in for DynamicActionListener, so the test needs no class of its own.
        // Every call returns null, which works only while the methods invoked through it return
        // void or an object; a primitive return type would throw.
        adapter.setTopicData((DynamicActionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DynamicActionListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onPraiseClick")) {
                        praised = args[0];
                    }
                    return null;
                }));
        View card = firstRow(adapter);
        assertEquals("Week 3 plan", ((TextView) card.findViewById(R.id.tv_note_title)).getText().toString());
        assertEquals("Read chapter two", ((TextView) card.findViewById(R.id.tv_note_content)).getText().toString());
        assertEquals("Physics 101", ((TextView) card.findViewById(R.id.tv_notebook)).getText().toString());
        assertEquals("3", ((TextView) card.findViewById(R.id.tvPraise)).getText().toString());
        card.findViewById(R.id.rlPraise).performClick();
        // assertSame rather than assertEquals: the listener must receive the very entry object
        // held in the list.
        assertSame(info, praised);
    }

    @Test
    public void ownNoteNotYetSyncedIsLabelledSo() {
        // Signs the account in before the row is built, because the entry names 10001 as its
        // creator and the row must treat it as the user's own note.
        AccountManager.getInstance().openLoginUrl(null);
        Note local = new Note();
        local.setCid("n-7");
        local.setEditStatus(1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The local record shares the feed entry's cid n-7 and carries the edit status set above.
        // It must be stored before the row binds.
        NoteDbHelper.getInstance(activity).saveNote(local);
        DynamicDataInfo info = JsonParser.get().fromJson("{\"type\":2,\"note\":{\"cid\":\"n-7\","
                + "\"title\":\"Lab notes\",\"createrPuid\":\"10001\",\"createrName\":\"Test User\"}}",
                DynamicDataInfo.class);
        List<Parcelable> entries = new ArrayList<>();
        entries.add(info);
        // Makes ShareDynamicAdapter's executor run each task on the calling thread, so the lookup
        // finishes during layout. The field is static, so this setting stays in place for later
        // tests in the same process.
        ShareDynamicAdapter.executor = Runnable::run;

        View row = firstRow(new DynamicRecommendAdapter(entries));
        // Drains the main looper so any update posted by the lookup reaches the label before it is
        // checked.
        Shadows.shadowOf(activity.getMainLooper()).idle();

        TextView label = row.findViewById(R.id.tvUploading);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("未同步", label.getText().toString());
    }

    /**
     * Returns the list's first child, or null if the adapter produced no row. 720 by 2000 pixels
     * is room enough for one card.
     */
    private View firstRow(DynamicRecommendAdapter adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // RecyclerView creates and binds rows only during layout, so measure and layout are called
        // here with exact sizes.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list.getChildAt(0);
    }
}
