/*
 * Checks that GroupInviteActivity posts the people held in ContactsRepository's selection to
 * group/invite, for the group given in its "args" bundle, and then finishes with RESULT_OK. The
 * selection is static state, so stopServer clears it along with the login and the server property.
 */
package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.contacts.sync.ContactsRepository;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * Inviting the chosen people into a group sends them with the invite text and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        AccountManager.getInstance().logout();
        // Without this reset the two selected contacts would carry into any later test that reads
        // the selection.
        ContactsRepository.setSelectedItems(null);
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void sendsTheChosenPeopleAndCloses() throws Exception {
        server.put("learn.example/group/invite", "{\"result\":1,\"msg\":\"Invited\"}");
        // Logged in inside the test rather than in startServer; the logout in stopServer still
        // covers it.
        AccountManager.getInstance().toLogin();
        ArrayList<ContactPersonInfo> people = new ArrayList<>();
        // The uids 11 and 12 are added in this order, which is the order expected in the uids
        // field below.
        for (String uid : new String[] {"11", "12"}) {
            ContactPersonInfo person = new ContactPersonInfo();
            person.setUid(uid);
            people.add(person);
        }
        ContactsRepository.setSelectedItems(people);
        Group group = new Group();
        group.setId("g7");
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        GroupInviteActivity activity = Robolectric.buildActivity(GroupInviteActivity.class,
                new Intent().putExtra("args", args)).setup().get();

        // The btnRight click sends the invite; the loop waits up to five seconds, idling the main
        // looper, for the activity to finish after the response.
        activity.findViewById(R.id.btnRight).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        StandInServer.Recorded sent = null;
        for (StandInServer.Recorded request : server.requests()) {
            if ("group/invite".equals(request.path)) {
                sent = request;
            }
        }
        assertEquals("g7", sent.fields.get("circleId"));
        // The uids are joined with commas and no spaces, in selection order.
        assertEquals("11,12", sent.fields.get("uids"));
        // joinDesc is compared verbatim, so this line depends on both the invite wording and the
        // logged-in name Test User.
        assertEquals("我是Test User，邀请你加入我创建的小组", sent.fields.get("joinDesc"));
    }
}
