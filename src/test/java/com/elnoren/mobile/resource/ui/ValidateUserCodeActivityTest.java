/*
 * Drives ValidateUserCodeActivity against a StandInServer bound to a free port. Each test
 * registers a canned JSON reply for the invite-code endpoint, opens the activity with the code
 * inside an "args" Bundle, and pumps the main looper until the activity finishes. The system
 * property set before each test points the app's API URLs at that server. Afterwards the recorded
 * requests are searched to check the query that was sent.
 */
package com.elnoren.mobile.resource.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.elnoren.mobile.login.ui.LoginInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * An invitation code handed to the screen is checked on the server; a code of a user leads on to
 * that user's login info, a refused one shows the server's message and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidateUserCodeActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and url() then reports the address actually
        // bound.
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        // The property is process-wide, so it is cleared when the server stops; otherwise later
        // tests would resolve URLs against a closed port.
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void validCodeOpensTheLoginInfoOfItsUser() throws Exception {
        // This reply has bizType 1 and uid 42 in its params, and the test expects it to lead to
        // the login info screen with "42" as a string extra.
        server.put("learn.example/group/validateInviteCode",
                "{\"result\":6,\"data\":{\"bizType\":1,\"params\":{\"uid\":42,\"puid\":7}}}");
        ValidateUserCodeActivity activity = open("AB12CD");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("42", started.getStringExtra("uid"));
        assertTrue(activity.isFinishing());
        StandInServer.Recorded request = findRequest("group/validateInviteCode");
        // contains is used instead of an exact comparison because the query also holds other
        // parameters besides these two.
        assertTrue(request.query.contains("invitecode=AB12CD"));
        assertTrue(request.query.contains("version=android"));
    }

    @Test
    public void refusedCodeShowsTheServerMessageAndCloses() throws Exception {
        // A reply with result 0 and an errorMsg is the refused case, and the toast must show
        // errorMsg verbatim.
        server.put("learn.example/group/validateInviteCode", "{\"result\":0,\"errorMsg\":\"Code expired\"}");
        ValidateUserCodeActivity activity = open("OLD1");

        assertEquals("Code expired", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * The server call completes off the main thread. The loop therefore alternates a 50 ms sleep
     * with draining the main looper, for up to 100 rounds (about 5 s), and stops early once the
     * activity is finishing. Callers assert on whatever state it leaves.
     */
    private ValidateUserCodeActivity open(String code) throws Exception {
        Bundle args = new Bundle();
        args.putString("inviteCode", code);
        Intent intent = new Intent().putExtra("args", args);
        ValidateUserCodeActivity activity = Robolectric.buildActivity(ValidateUserCodeActivity.class, intent)
                .setup().get();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /**
     * Returns the first recorded request whose path ends with the given suffix. When none does, it
     * fails the test with an AssertionError, so callers never receive null.
     */
    private StandInServer.Recorded findRequest(String path) {
        for (StandInServer.Recorded request : server.requests()) {
            if (request.path.endsWith(path)) {
                return request;
            }
        }
        throw new AssertionError("no request to " + path);
    }
}
