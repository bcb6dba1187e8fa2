package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * In a one-to-one chat, the text typed and sent shows in the list, and so does a message that
 * arrives from the other person.
 */
@RunWith(RobolectricTestRunner.class)
public class ChattingActivityTest {

    @Test
    public void aSentAndAReceivedMessageShowInTheList() {
        AccountManager.getInstance().openLoginUrl(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("imUsername", "u-2").putExtra("showUsername", "Wang Fang");
        ActivityController<ChattingActivity> controller = Robolectric.buildActivity(ChattingActivity.class, intent).setup();
        ChattingActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.et_message)).setText("See you at the library");
        activity.findViewById(R.id.chatting_send_btn).performClick();
        EMMessage reply = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        reply.addBody(new EMTextMessageBody("On my way"));
        reply.setFrom("u-2");
        reply.setTo(AccountManager.getInstance().getAccount().getUid());
        EMClient.getInstance().chatManager().receiveMessage(reply);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.lv_chat_his);
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());
        String first = ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
        String second = ((TextView) list.getAdapter().getView(1, null, list)).getText().toString();
        assertTrue(first, first.endsWith("See you at the library"));
        assertTrue(second, second.endsWith("On my way"));
    }
}
