/*
 * Drives the account screens under Robolectric against a StandInServer whose URL reaches the app
 * through the ApiUrls.SERVER_PROPERTY system property. Every test starts signed in through
 * AccountManager.toLogin and is signed out afterwards, so the singleton account does not carry
 * over between tests. Each test puts canned JSON replies on server paths and clicks through the
 * real activities. It then pumps the main looper until the screen finishes or a polling limit
 * passes, and checks both the local account and the fields the server recorded.
 */
package com.elnoren.mobile.login.personalInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.PersonProfileActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.net.ApiUrls;
import server.StandInServer;

/**
 * The account screens: changing the sex on the account server, and the profile that the me tab
 * opens with the profile it loaded, which opens the edits of the account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The server URL is published through the system property before any screen is built, and
        // toLogin gives every test a signed-in account.
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().toLogin();
    }

    @After
    public void stopServer() {
        // Teardown undoes setup: logout clears the shared account singleton, and the property is
        // cleared before the server stops.
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void savesTheOtherSex() throws Exception {
        server.put("passport2-api.example/api/update-user", "{\"result\":1}");
        // Reads the current sex, taking any value other than 0 as 1, so the expected new value is
        // 1 - sex: 0 becomes 1 and 1 becomes 0.
        int sex = AccountManager.getInstance().getAccount().getSex() == 0 ? 0 : 1;
        Bundle args = new Bundle();
        // The screen takes the account from a bundle under the key userInfo, nested in the intent
        // extra args.
        args.putParcelable("userInfo", AccountManager.getInstance().getAccount());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonSexEditActivity.class).putExtra("args", args);
        PersonSexEditActivity activity = Robolectric.buildActivity(PersonSexEditActivity.class, intent).setup().get();

        // Clicks the row for the other sex: female when the account holds 1 and male when it holds
        // 0, so female is expected to save 0 and male 1.
        activity.findViewById(sex == 1 ? R.id.rlFemale : R.id.rlMale).performClick();
        activity.toolbar.getRightAction().performClick();
        // The save completes asynchronously, so this loop sleeps and drains the main looper up to
        // 100 rounds of 50 ms, about five seconds. It stops as soon as the activity finishes.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        // Both the local account and the recorded request must hold the new value, and the request
        // sends it as a string.
        assertEquals(1 - sex, AccountManager.getInstance().getAccount().getSex());
        assertEquals(String.valueOf(1 - sex), server.request("passport2-api.example/api/update-user").fields.get("sex"));
    }

    @Test
    public void meTabOpensTheProfileItLoaded() throws Exception {
        server.put("learn.example/profile/me", "{\"result\":1,\"data\":{\"puid\":\"10001\",\"name\":\"Test User\",\"inviteCode\":\"AB123\"}}");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        // There is no finishing condition to wait on, so the loop pumps a fixed 40 rounds of 50
        // ms, about two seconds, while the profile loads.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        main.findViewById(R.id.rlTop).performClick();
        // The click only records the started intent; building PersonProfileActivity from that
        // intent checks that the loaded name and invite code travel with it.
        Intent opened = shadowOf(main).getNextStartedActivity();
        PersonProfileActivity profile = Robolectric.buildActivity(PersonProfileActivity.class, opened).setup().get();

        assertEquals("Test User", ((TextView) profile.findViewById(R.id.tvName)).getText().toString());
        assertEquals("AB123", ((TextView) profile.findViewById(R.id.tvInviteCode)).getText().toString());
    }

    @Test
    public void profileOpensTheEditsOfTheAccount() throws Exception {
        server.put("passport2-api.example/api/update-user", "{\"result\":1}");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        // Only one idle is run here, because this test checks the edit screens opened from the
        // profile and not the loaded profile data.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rlTop).performClick();
        ActivityController<PersonProfileActivity> profile = Robolectric.buildActivity(PersonProfileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();

        // Each editor is built from the intent the profile recorded, so the editor sees exactly
        // the extras the profile passes.
        profile.get().findViewById(R.id.tvName).performClick();
        PersonNameEditActivity nameEdit = Robolectric.buildActivity(PersonNameEditActivity.class,
                shadowOf(profile.get()).getNextStartedActivity()).setup().get();
        ((EditText) nameEdit.findViewById(R.id.editName)).setText("Li Lei");
        nameEdit.toolbar.getRightAction().performClick();
        for (int i = 0; i < 100 && !nameEdit.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Pausing and then resuming the profile must redisplay the name saved by the editor.
        profile.pause().resume();
        assertEquals("Li Lei", ((TextView) profile.get().findViewById(R.id.tvName)).getText().toString());
        assertEquals("Li Lei", server.request("passport2-api.example/api/update-user").fields.get("name"));

        profile.get().findViewById(R.id.tvPhone).performClick();
        PersonEmailPhoneEditActivity phoneEdit = Robolectric.buildActivity(PersonEmailPhoneEditActivity.class,
                shadowOf(profile.get()).getNextStartedActivity()).setup().get();
        // Pressing OK with the phone field left empty must show the input_phone toast.
        phoneEdit.findViewById(R.id.btnOk).performClick();
        assertEquals(phoneEdit.getString(R.string.input_phone), ShadowToast.getTextOfLatestToast());

        profile.get().findViewById(R.id.tvSex).performClick();
        // The sex row only has to start PersonSexEditActivity, because savesTheOtherSex covers
        // saving from that screen.
        assertEquals(PersonSexEditActivity.class.getName(), shadowOf(profile.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theProfileRestoredOnRotationKeepsItsState() throws Exception {
        ActivityController<PersonProfileActivity> profile = Robolectric.buildActivity(PersonProfileActivity.class).setup();
        // The profile is built without an intent and still places a fragment in container; its
        // visibility hint is set to false before recreation.
        profile.get().getSupportFragmentManager().findFragmentById(R.id.container).setUserVisibleHint(false);

        // recreate destroys the activity and rebuilds it from saved state, so the hint set above
        // must survive in the restored fragment.
        profile.recreate();

        assertFalse(profile.get().getSupportFragmentManager().findFragmentById(R.id.container).getUserVisibleHint());
    }
}
