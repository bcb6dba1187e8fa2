/*
 * Tests MyChatGroupsActivity against a group manager whose server call blocks on a latch, to show
 * that the screen opens before the joined-group answer arrives. The test swaps that manager into
 * EMClient by reflection and builds the screen in choice mode. It checks the call has not
 * returned, then releases the latch and idles the main looper until the list shows the one joined
 * group by name.
 */
package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.exceptions.HyphenateException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The group chats the user has joined, as the IM server answers them, listed to be picked.
 */
@RunWith(RobolectricTestRunner.class)
public class MyChatGroupsActivityTest {

    @Test
    public void theScreenOpensWhileTheServerIsStillAnsweringAndThenListsTheGroups() throws Exception {
        final CountDownLatch answer = new CountDownLatch(1);
        final AtomicBoolean answered = new AtomicBoolean();
        // The override waits on the latch for at most 2 seconds, records through answered that it
        // returned, then returns the groups the base manager holds.
        EMGroupManager slowServer = new EMGroupManager() {
            @Override
            public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
                try {
                    answer.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag instead of dropping it; the method still goes on
                    // to answer.
                    Thread.currentThread().interrupt();
                }
                answered.set(true);
                return super.getJoinedGroupsFromServer();
            }
        };
        // Replaces EMClient's groupManager field so the screen's call reaches the blocking
        // override.
        ReflectionHelpers.setField(EMClient.getInstance(), "groupManager", slowServer);
        // The group is created and joined on the same manager whose base method answers, so that
        // answer lists it.
        slowServer.createGroup(new EMGroup("g-1", "Chess", "", "t-1"));
        slowServer.joinGroup("g-1");

        MyChatGroupsActivity screen = Robolectric.buildActivity(MyChatGroupsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyChatGroupsActivity.class).putExtra("choiceModel", true))
                .setup().get();
        // The server has not answered yet, and the screen is open all the same.
        assertFalse(answered.get());

        // Had setup waited on the call itself, the latch would have timed out after 2 seconds and
        // answered would already be true; releasing it now lets the answer through.
        answer.countDown();
        // The list is the first child of the first child of the content view.
        ListView list = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup)
                screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Waits up to about two seconds for the adapter to exist and hold a row.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        // The adapter's rows are the group names as strings.
        assertEquals("Chess", list.getAdapter().getItem(0));
    }
}
