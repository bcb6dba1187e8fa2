/*
 * Checks that PersonNameEditActivity posts a typed name to the update-user path of a StandInServer
 * and then finishes, whether or not it was opened with the account. Setup publishes the server URL
 * through ApiUrls.SERVER_PROPERTY. Each test signs in on its own, and teardown signs out and
 * clears the property before stopping the server.
 */
package com.elnoren.mobile.login.personalInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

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
 * A new name is saved on the account server and the signed-in account takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonNameEditActivityTest {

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
    public void savesTheNewName() throws Exception {
        server.put("passport2-api.example/api/update-user", "{\"result\":1}");
        // The account must exist before the bundle is built, because getAccount supplies the
        // userInfo placed in args.
        AccountManager.getInstance().toLogin();
        Bundle args = new Bundle();
        args.putParcelable("userInfo", AccountManager.getInstance().getAccount());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonNameEditActivity.class).putExtra("args", args);
        PersonNameEditActivity activity = Robolectric.buildActivity(PersonNameEditActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.editName)).setText("Li Lei");
        activity.toolbar.getRightAction().performClick();
        // Polls up to 100 rounds of 50 ms, about five seconds, draining the main looper until the
        // screen finishes after the save.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        // The signed-in account singleton must hold the new name as well as the server request.
        assertEquals("Li Lei", AccountManager.getInstance().getAccount().getName());
        assertEquals("Li Lei", server.request("passport2-api.example/api/update-user").fields.get("name"));
    }

    @Test
    public void savesANameTypedOnAScreenOpenedWithoutTheAccount() throws Exception {
        server.put("passport2-api.example/api/update-user", "{\"result\":1}");
        AccountManager.getInstance().toLogin();
        // No intent is given, so args is absent, yet the typed name must still reach the server;
        // this test checks only the request and not the local account.
        PersonNameEditActivity activity = Robolectric.buildActivity(PersonNameEditActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.editName)).setText("Li Lei");
        activity.toolbar.getRightAction().performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertEquals("Li Lei", server.request("passport2-api.example/api/update-user").fields.get("name"));
    }
}
