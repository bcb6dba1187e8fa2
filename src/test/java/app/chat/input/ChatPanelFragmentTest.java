/*
 * Exercises the messages tab of MainTabActivity against the Hyphenate EMClient chat manager. A
 * sent text message seeds one conversation, and the tab click shows ChatPanelFragment, whose list
 * rows rowText reads. A received message must then move its conversation to the top, and a click
 * on row 0 must start ChattingActivity for that sender. The looper is idled after the tab click
 * and after the receive, so that fragment transactions and list updates have run before rows are
 * read.
 */
package app.chat.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatPanelFragmentTest {

    @Test
    public void messagesTabListsConversationsTakesNewOnesAndOpensTheChat() {
        // The message is sent before the activity is built, so the conversation already exists
        // when the tab first loads its list.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("See you at nine", "li.lei"));
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();

        activity.findViewById(R.id.tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager manager = activity.getSupportFragmentManager();
        // The fragment is found by the tag String.valueOf(R.id.tab_message), so the tab must add
        // it under its view id as text.
        ChatPanelFragment panel = (ChatPanelFragment) manager.findFragmentByTag(String.valueOf(R.id.tab_message));
        ListAdapter list = panel.listFragment.getListAdapter();
        assertEquals("li.lei", rowText(list, 0, android.R.id.text1));
        assertEquals("See you at nine", rowText(list, 0, android.R.id.text2));

        // A message that arrives from the IM server goes to the top of the list.
        EMMessage incoming = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        incoming.setFrom("han.meimei");
        incoming.setTo("me");
        incoming.addBody(new EMTextMessageBody("Homework is due"));
        EMClient.getInstance().chatManager().receiveMessage(incoming);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("han.meimei", rowText(list, 0, android.R.id.text1));
        assertEquals("Homework is due", rowText(list, 0, android.R.id.text2));
        // At least the li.lei and han.meimei conversations must be listed.
        assertTrue(list.getCount() >= 2);

        // A tap on the conversation opens its one-to-one chat.
        panel.listFragment.getListView().performItemClick(null, 0, 0);
        // Row 0 is han.meimei after the receive above, so the chat must open with that imUsername.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("han.meimei", chat.getStringExtra("imUsername"));
    }

    private static String rowText(ListAdapter list, int position, int id) {
        // Builds a fresh view for the position with no parent, so the text reflects the adapter's
        // current data rather than a view already on screen.
        return ((TextView) list.getView(position, null, null).findViewById(id)).getText().toString();
    }
}
