package com.elnoren.mobile.group.branch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.main.mobile.topic.folder.FolderNavigator;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * The group home opens its recycle bin, which lists the deleted folders and topics from the
 * server; a long press puts one back, Share forwards one.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicRecycleActivityTest {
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
    public void listsTheDeletedTopicsAndRestoresOne() throws Exception {
        // Rows follow the list order: the folder Openings, then Old news, then Lost cat. Restores
        // are matched by the dId values 30 and 70, not by the ids.
        server.put("learn.example/topic/recycle/list", "{\"result\":1,\"data\":{\"list\":["
                + "{\"dataType\":\"folder\",\"folder\":{\"id\":3,\"dId\":30,\"name\":\"Openings\"}},"
                + "{\"dataType\":\"topic\",\"topic\":{\"id\":7,\"dId\":70,\"title\":\"Old news\",\"content\":\"gone\"}},"
                + "{\"dataType\":\"topic\",\"topic\":{\"id\":8,\"dId\":80,\"title\":\"Lost cat\",\"content\":\"found\"}}]}}");
        // One canned reply serves both restores.
        server.put("learn.example/topic/recycle/restore", "{\"result\":1,\"data\":\"\"}");
        Intent intent = FolderNavigator.navigate(RuntimeEnvironment.getApplication(), "g1", "b1", "Chess club", 0);
        TopicListActivity home = Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();
        // The home's right button starts the bin, which is built from that started intent.
        home.findViewById(R.id.btnRight).performClick();
        TopicRecycleActivity bin = Robolectric.buildActivity(TopicRecycleActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = bin.findViewById(R.id.recycler_view);
        await(list, 3);
        assertEquals("Openings", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // The folder row takes the long press on its mainView child, while the topic row below
        // takes it on the row itself.
        list.getChildAt(0).findViewById(R.id.mainView).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(list, 2);
        assertEquals("Old news", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Lost cat", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());

        // Row 0 is now Old news, so this restore sends dataId=70 and leaves Lost cat as the only
        // row.
        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(list, 1);

        assertEquals(1, list.getChildCount());
        assertEquals("Lost cat", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // Exactly one request per item, so a repeated restore would count 2.
        assertEquals(1, server.requests().stream().filter(r -> r.path.equals("topic/recycle/restore")
                && r.query.contains("dataId=70")).count());
        assertEquals(1, server.requests().stream().filter(r -> r.path.equals("topic/recycle/restore")
                && r.query.contains("dataId=30")).count());

        // Share hands the topic to the forward screen, delivered as a device does, and the chat tapped gets it.
        EMClient.getInstance().chatManager().getConversation("u-90", EMConversation.EMConversationType.Chat, true);
        // The conversation u-90 was created just above with the create flag, so the forward screen
        // has a chat to offer at position 0.
        list.getChildAt(0).findViewById(R.id.flShare).performClick();
        // Writing the intent to a Parcel and reading it back puts the extras through parcelling as
        // on a device, instead of handing over the same objects.
        Parcel parcel = Parcel.obtain();
        shadowOf(bin).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        ((ListView) ((ViewGroup) forward.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        // The forwarded topic travels as a JSON string in the message's attachment attribute. With
        // the empty default, the JSONObject constructor would throw.
        JSONObject sent = new JSONObject(EMClient.getInstance().chatManager()
                .getConversation("u-90").getLastMessage().getStringAttribute("attachment", ""));
        assertEquals(3, sent.getInt("attachmentType"));
        // The title must be that of the remaining row, Lost cat.
        assertEquals("Lost cat", sent.getJSONObject("att_topic").getString("title"));
    }

    /** Waits until the list shows count rows. */
    private void await(RecyclerView list, int count) throws InterruptedException {
        // At most 100 rounds of 50 ms. It returns without failing on timeout, so the caller's next
        // assertion is what fails.
        for (int i = 0; i < 100 && list.getChildCount() != count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
