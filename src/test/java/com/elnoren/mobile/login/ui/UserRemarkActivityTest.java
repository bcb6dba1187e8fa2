/*
 * Exercises UserRemarkActivity, which edits a remark name and friend group names for another user
 * and posts them to the updateFriendGroup path. The first test enters from LoginInfoActivity, so
 * it also covers how the profile opens the editor and takes back its result. The other tests build
 * the editor directly from remarkIntent. A StandInServer answers the requests, its URL published
 * through ApiUrls.SERVER_PROPERTY, and teardown signs out and clears the property.
 */
package com.elnoren.mobile.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * A remark name given to a followed person from their profile is sent to the server and handed
 * back to the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class UserRemarkActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void aRemarkIsSentAndHandedBack() throws Exception {
        server.put("learn.example/apis/friend/updateFriendGroup", "{\"result\":1,\"msg\":\"ok\",\"data\":{\"list\":[]}}");
        // Replies to the profile screen's own loading of the user's info and follow status.
        server.put("learn.example/user/info", "{\"result\":1,\"data\":{\"uid\":\"2\",\"puid\":\"20002\",\"name\":\"Wang\"}}");
        server.put("learn.example/social/followStatus", "{\"result\":1,\"data\":{\"isFollower\":true,\"isFollowed\":false}}");
        AccountManager.getInstance().toLogin();
        Intent info = new Intent(RuntimeEnvironment.getApplication(), LoginInfoActivity.class).putExtra("puid", "20002");
        LoginInfoActivity profile = Robolectric.buildActivity(LoginInfoActivity.class, info).setup().get();
        // The loop waits for the remark button to become visible rather than for a finish, since
        // the button appears only after the profile has loaded.
        for (int i = 0; i < 100 && profile.remarkButton.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        profile.remarkButton.performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        UserRemarkActivity activity = Robolectric.buildActivity(UserRemarkActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.editRemark)).setText("Teacher Wang");
        activity.findViewById(R.id.btnRight).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            // idleFor also moves the looper clock forward 50 ms in each round, so delayed posts
            // run as well as queued ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The remark comes back inside the args bundle of the result intent.
        assertEquals("Teacher Wang", shadowOf(activity).getResultIntent().getBundleExtra("args").getString("remark"));
        StandInServer.Recorded update = server.request("learn.example/apis/friend/updateFriendGroup");
        assertEquals("apis/friend/updateFriendGroup", update.path);
        assertEquals("Teacher Wang", update.fields.get("alias"));
        // The uid sent is the signed-in user's own uid, taken from the account singleton.
        assertEquals(AccountManager.getInstance().getAccount().getUid(), update.fields.get("uid"));
        // The editor's result is handed to the profile by hand, and afterwards the button text
        // must end with the new remark.
        shadowOf(profile).receiveResult(intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertTrue(profile.remarkButton.getText().toString().endsWith("Teacher Wang"));
    }

    @Test
    public void aNewGroupNameIsSentOnceWhenSaveIsTappedAgainAfterAFailure() throws Exception {
        AccountManager.getInstance().toLogin();
        // The editor opens with an empty remark.
        UserRemarkActivity activity = Robolectric.buildActivity(UserRemarkActivity.class, remarkIntent("")).setup().get();
        // The last child of selectedLabelView is taken as the text field for a new group name.
        EditText groupName = (EditText) activity.selectedLabelView.getChildAt(activity.selectedLabelView.getChildCount() - 1);
        groupName.setText("Classmates");

        activity.findViewById(R.id.btnRight).performClick();
        // The first save goes out before any reply is put for the path. The loop waits until the
        // server has recorded that request and the wait view is hidden again.
        for (int i = 0; i < 100 && (server.request("learn.example/apis/friend/updateFriendGroup") == null
                || activity.waitView.getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The path gets a good reply only now, so the second tap must succeed. gnames must list
        // the new group exactly once as a JSON array.
        server.put("learn.example/apis/friend/updateFriendGroup", "{\"result\":1,\"msg\":\"ok\",\"data\":{\"list\":[]}}");
        activity.findViewById(R.id.btnRight).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        assertTrue(activity.isFinishing());
        assertEquals("[\"Classmates\"]", server.request("learn.example/apis/friend/updateFriendGroup").fields.get("gnames"));
    }

    @Test
    public void aRemarkLongerThanTheFieldOpensCut() {
        AccountManager.getInstance().toLogin();
        // Builds MAX_REMARK_LENGTH + 10 'a' characters: a new char array starts filled with zero
        // chars, and replace turns each into 'a'.
        String remark = new String(new char[UserRemarkActivity.MAX_REMARK_LENGTH + 10]).replace('\0', 'a');
        UserRemarkActivity activity = Robolectric.buildActivity(UserRemarkActivity.class, remarkIntent(remark)).setup().get();

        // The field opens cut to MAX_REMARK_LENGTH, dropping the ten extra characters, with the
        // cursor at its end.
        assertEquals(UserRemarkActivity.MAX_REMARK_LENGTH, activity.remarkEdit.getText().length());
        assertEquals(UserRemarkActivity.MAX_REMARK_LENGTH, activity.remarkEdit.getSelectionEnd());
    }

    /**
     * userInfo is a UserProfile parsed by Gson and stored as Serializable, friendMark is the
     * starting remark, and isMyAttent is set to true.
     */
    private static Intent remarkIntent(String remark) {
        Bundle args = new Bundle();
        args.putSerializable("userInfo", new Gson().fromJson("{\"uid\":\"2\",\"puid\":\"20002\",\"name\":\"Wang\"}", UserProfile.class));
        args.putString("friendMark", remark);
        args.putBoolean("isMyAttent", true);
        return new Intent(RuntimeEnvironment.getApplication(), UserRemarkActivity.class).putExtra("args", args);
    }
}
