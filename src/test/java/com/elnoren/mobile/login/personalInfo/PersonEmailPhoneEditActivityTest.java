/*
 * Checks PersonEmailPhoneEditActivity when it is opened with the signed-in account in its args
 * bundle. It must send the entered phone and SMS code to the server. Once the server answers with
 * success, it must finish with the phone stored on the account. Setup points the app at a fresh
 * StandInServer through ApiUrls.SERVER_PROPERTY, and teardown signs out, clears the property and
 * stops the server.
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
 * A free phone number, sent with its SMS code, becomes the account's phone.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonEmailPhoneEditActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port, which url() reports for the property.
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
    public void aFreeNumberBecomesTheAccountsPhone() throws Exception {
        server.put("passport2-api.example/api/update-phone", "{\"result\":1,\"type\":1}");
        // Signing in must come before getAccount, whose account is parcelled as userInfo into the
        // args bundle that the activity reads.
        AccountManager.getInstance().toLogin();
        Bundle args = new Bundle();
        args.putParcelable("userInfo", AccountManager.getInstance().getAccount());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonEmailPhoneEditActivity.class).putExtra("args", args);
        PersonEmailPhoneEditActivity activity = Robolectric.buildActivity(PersonEmailPhoneEditActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.etEmail_phone)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.etValid_code)).setText("1234");
        activity.findViewById(R.id.btnOk).performClick();
        // The change completes asynchronously: the loop polls up to 100 times, 50 ms apart,
        // draining the main looper until the activity finishes.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        // Both sides are checked: the account holds the new phone, and the recorded request
        // carried phone and code as separate form fields.
        assertEquals("13800000001", AccountManager.getInstance().getAccount().getPhone());
        StandInServer.Recorded change = server.request("passport2-api.example/api/update-phone");
        assertEquals("13800000001", change.fields.get("phone"));
        assertEquals("1234", change.fields.get("code"));
    }
}
