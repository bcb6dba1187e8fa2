package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.group.GroupHelper;

/**
 * The settings of a group chat show the group's name and members, and offer its owner to
 * dismiss it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationGroupDetailActivityTest {

    @Test
    public void theOwnerSeesTheGroupAndMayDismissIt() {
        AccountManager.getInstance().openLoginUrl(null);
        String me = AccountManager.getInstance().getAccount().getUid();
        GroupHelper.saveGroup(new EMGroup("g-1", "Physics 101", "{}", me));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationGroupDetailActivity.class)
                .putExtra("imGroupName", "g-1");

        ConversationGroupDetailActivity activity = Robolectric
                .buildActivity(ConversationGroupDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertEquals("Physics 101", activity.groupHeader.nameView.getText().toString());
        assertEquals("Members(1人)", activity.groupHeader.memberCountView.getText().toString());
        assertEquals("解散群聊", ((android.widget.Button) activity.groupFooter.getChildAt(5)).getText().toString());
    }
}
