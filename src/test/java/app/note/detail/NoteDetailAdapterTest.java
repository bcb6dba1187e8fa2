package app.note.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.widget.NoteReplyItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;

/**
 * The note detail list draws the note's head, its text, the replies' head and each reply with its
 * author and content; a tap on a reply reaches the screen's reply listener with that reply.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteDetailAdapterTest {

    private Object clicked;

    @Test
    public void repliesShowUnderTheNoteAndATapReachesTheListener() {
        NoteInfo note = JsonParser.get().fromJson("{\"cid\":\"n-1\",\"title\":\"Week 3\",\"createrName\":\"Ann\"}",
                NoteInfo.class);
        TopicReply reply = JsonParser.get().fromJson("{\"id\":7,\"parent_id\":-1,\"creater_id\":2,"
                + "\"creater_name\":\"Bob\",\"content\":\"Nice notes\"}", TopicReply.class);
        TopicReply subReply = JsonParser.get().fromJson("{\"id\":8,\"parent_id\":7,\"creater_id\":3,"
                + "\"creater_name\":\"Cy\",\"content\":\"Agreed\"}", TopicReply.class);
        NoteDetailHeader head = new NoteDetailHeader(0);
        head.setmNote(note);
        NoteText text = new NoteText();
        text.setText("Read chapter two");
        List<Parcelable> items = new ArrayList<>();
        items.add(head);
        items.add(text);
        items.add(new NoteDetailHeader(1));
        items.add(reply);
        items.add(subReply);
        NoteDetailAdapter adapter = new NoteDetailAdapter(items);
        adapter.setNoteInfo(note);
        adapter.updateHeaderNumber(2);
        adapter.setReplyItemData((NoteReplyItem.ReplyActionListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{NoteReplyItem.ReplyActionListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onReplyClick")) {
                        clicked = args[0];
                    }
                    return null;
                }));

        RecyclerView list = show(adapter);

        assertEquals("Week 3", text(list.getChildAt(0), R.id.tv_note_title));
        assertEquals("Read chapter two", text(list.getChildAt(1), R.id.tv_item));
        assertEquals("2 replies", text(list.getChildAt(2), R.id.tv_reply_title));
        assertTrue(text(list.getChildAt(3), R.id.tvReply).startsWith("Bob：Nice notes"));
        assertTrue(text(list.getChildAt(4), R.id.tvReply).startsWith("Cy：Agreed"));
        list.getChildAt(4).findViewById(R.id.tvReply).performClick();
        assertSame(subReply, clicked);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static RecyclerView show(NoteDetailAdapter adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }
}
