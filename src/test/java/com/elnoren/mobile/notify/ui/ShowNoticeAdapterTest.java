/*
 * Builds a ShowNoticeAdapter with no network, holding a notice with two replies and three topic
 * replies. It checks how list positions map to the three kinds of row.
 */
package com.elnoren.mobile.notify.ui;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.widget.NoticeBaseItem;
import com.elnoren.mobile.notify.widget.NoticeBodySecondItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The reply list under a notice: the notice's own replies, the sort bar, then the topic replies.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowNoticeAdapterTest {

    @Test
    public void listsNoticeRepliesThenSortBarThenTopicReplies() {
        NoticeInfo notice = new NoticeInfo();
        NoticeInfo reply = new NoticeInfo();
        reply.setCreaterName("Ann");
        reply.setContent("Got it");
        // The lists are wrapped in ArrayList because Arrays.asList alone gives a fixed-size list
        // that throws on add or remove.
        notice.setReply(new ArrayList<>(Arrays.asList(reply, new NoticeInfo())));
        TopicReply topicReply = new TopicReply();
        topicReply.setContent("See you there");
        List<TopicReply> topicReplies = new ArrayList<>(Arrays.asList(topicReply, new TopicReply(), new TopicReply()));
        ShowNoticeAdapter adapter = new ShowNoticeAdapter(RuntimeEnvironment.getApplication(), topicReplies, new OperationAuth());
        adapter.setNoticeInfo(notice);
        adapter.setReplyOrder(new TopicReplyOrder());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // 6 = 2 notice replies + 1 sort bar + 3 topic replies. The empty notice reply and the
        // empty topic replies still count.
        assertEquals(6, adapter.getCount());
        // A notice reply row reads createrName, a colon and a space, then the content.
        assertEquals("Ann: Got it", ((NoticeBaseItem) adapter.getView(0, null, parent)).getText().toString());
        assertEquals(true, adapter.getView(2, null, parent) instanceof NoticeBodySecondItem);
        // Topic replies start after the bar: position 3 maps to 3 - 2 - 1 = index 0, the first
        // topic reply.
        assertEquals(topicReply, adapter.getItem(3));
    }
}
