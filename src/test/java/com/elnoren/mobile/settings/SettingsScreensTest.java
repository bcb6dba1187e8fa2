/*
 * Checks the smaller screens reached from the settings, and the push handling, each test running
 * against a fresh StandInServer with a logged-in account. Screens that call the server get canned
 * replies and are polled until they finish or fill. The push tests drive PushManager, PushAgent
 * and the notification services directly, then follow the resulting intents from the application
 * shadow to the screen they open. Setup and teardown pair login with logout and setting with
 * clearing the server property, because both are process-wide.
 */
package com.elnoren.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.push.NotificationClickService;
import com.elnoren.mobile.push.PushNotificationActivity;
import com.elnoren.mobile.push.UmengNotificationService;
import com.elnoren.study.account.AccountManager;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import app.net.ApiUrls;
import app.push.PrefsStore;
import app.push.PushManager;
import app.push.UmengPushHelper;
import server.StandInServer;

/**
 * The screens behind the settings (feedback, the app's QR code, the feature pager, image preview,
 * the portfolio page, inviting friends) and the push that the push switch drives.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        AccountManager.getInstance().toLogin();
    }

    @After
    public void stopServer() {
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() throws Exception {
        // The account's email field is set by reflection because the feedback request is expected
        // to carry it; the assertion below looks for its local part in the query.
        ReflectionHelpers.setField(AccountManager.getInstance().getAccount(), "email", "zhou_min@school.example");
        server.put("apps.campus-app.example/feedback", "{\"result\":1}");
        SuggestionActivity activity = Robolectric.buildActivity(SuggestionActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.etSuggestionContent)).setText("Nice app");
        activity.findViewById(R.id.btnSubmit).performClick();

        // Submitting sends the request off the main thread, so the test waits for the activity to
        // finish before reading the recorded query.
        assertTrue(waitUntilFinishing(activity));
        assertTrue(lastRequest("feedback").query.contains("content=Nice"));
        assertTrue(lastRequest("feedback").query.contains("zhou_min"));
    }

    @Test
    public void qrCodeScreenShowsTheAppCode() {
        // The QR image is built from the appDownloadUrl extra; only the presence of a drawable is
        // checked.
        ShowAppQRCodeActivity activity = Robolectric.buildActivity(ShowAppQRCodeActivity.class,
                new Intent().putExtra("appDownloadUrl", "https://apps.campus-app.example/app")).setup().get();

        assertNotNull(activity.ivQRCode.getDrawable());
    }

    @Test
    public void featurePagerShowsEveryFeatureImage() {
        IntroducedFunctionActivity activity = Robolectric.buildActivity(IntroducedFunctionActivity.class).setup().get();
        // The looper is drained so the fragment tagged "newHelper" is attached before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        IntroducedFunctionActivity.IntroducedFunctionFragment fragment = (IntroducedFunctionActivity.IntroducedFunctionFragment)
                activity.getSupportFragmentManager().findFragmentByTag("newHelper");
        assertTrue(fragment.viewPager.getAdapter().getCount() > 0);
        // The page count must equal the length of the static drawable id array, which means one
        // page per image.
        assertEquals(IntroducedFunctionActivity.IntroducedFunctionFragment.getDrawableIds().length,
                fragment.viewPager.getAdapter().getCount());
    }

    @Test
    public void imagePreviewShowsAPickedImageAndHandsItBack() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        // A 4x4 PNG is written to the cache directory so ImagePreviewActivity has a real,
        // decodable file to show.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                .putExtra(ImagePreviewActivity.EXTRA_IMAGE_PATH, file.getPath());
        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();

        assertNotNull(activity.imageView.getDrawable());
        // Submit must finish with RESULT_OK, and the path handed back must equal the path that was
        // passed in.
        activity.submitButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(file.getPath(), shadowOf(activity).getResultIntent().getStringExtra(ImagePreviewActivity.EXTRA_IMAGE_PATH));
    }

    @Test
    public void learningPortfolioLoadsItsPageWithoutToolbar() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearningPortfolio.class)
                .putExtra("url", "https://learn.example/portfolio");
        LearningPortfolio activity = Robolectric.buildActivity(LearningPortfolio.class, intent).setup().get();

        // The portfolio screen hides its toolbar and loads the url extra; only the ending of the
        // loaded URL is compared.
        assertEquals(View.GONE, activity.toolbarView.getVisibility());
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().endsWith("portfolio"));
    }

    @Test
    public void inviteScreenShowsTheCodeAndTheInvitedUsers() throws Exception {
        // The reply lists two invited users, and allCount is also 2, so the label and the list
        // size below agree.
        server.put("apps.campus-app.example/invite/users",
                "{\"result\":1,\"data\":{\"allCount\":2,\"list\":[{\"uid\":\"1\",\"puid\":\"1\",\"name\":\"A\"},{\"uid\":\"2\",\"puid\":\"2\",\"name\":\"B\"}]}}");
        Bundle args = new Bundle();
        args.putString("myInviteCode", "AB123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteFriend2AppActivity.class).putExtra("args", args);
        InviteFriend2AppActivity activity = Robolectric.buildActivity(InviteFriend2AppActivity.class, intent).setup().get();

        // The code AB123 is shown with a # inserted after the second character, while the shared
        // text in the next test uses it unchanged.
        assertEquals("AB#123", activity.inviteCodeView.getText().toString());
        // The invited users arrive from the server off the main thread, so the list is polled
        // until it fills or 100 rounds of 50 ms pass.
        for (int i = 0; i < 100 && activity.invitePersons.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, activity.invitePersons.size());
        assertEquals("2人", ((TextView) activity.inviteNumView).getText().toString());
    }

    @Test
    public void theInviteSharesTheCodeAsItIsNotAsShown() throws Exception {
        Bundle args = new Bundle();
        args.putString("myInviteCode", "AB123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteFriend2AppActivity.class).putExtra("args", args);
        InviteFriend2AppActivity activity = Robolectric.buildActivity(InviteFriend2AppActivity.class, intent).setup().get();

        // The invite button starts a chooser that wraps the send intent under EXTRA_INTENT, and
        // that intent's text must end with the raw code AB123.
        activity.inviteButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("code AB123"));
    }

    @Test
    public void deviceTokenIsRegisteredAtMostOnceADay() throws Exception {
        server.put("apps.campus-app.example/push/addClient", "{\"result\":1}");
        PushManager push = PushManager.getInstance();
        // Clearing lastIdentity, and the stored token time below, makes the first updateToken call
        // go through to the server.
        push.lastIdentity = null;
        PrefsStore.clearTokenTime(RuntimeEnvironment.getApplication());

        push.updateToken(RuntimeEnvironment.getApplication(), "token-1");
        // An empty token_Time preference means the first registration has not finished yet, so the
        // test waits until it holds a value.
        for (int i = 0; i < 100 && PrefsStore.getString2(RuntimeEnvironment.getApplication(), "token_Time").isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // lastIdentity is reset again, which leaves the stored token time as the only thing that
        // can stop the second call; exactly one addClient request shows that it did.
        push.lastIdentity = null;
        push.updateToken(RuntimeEnvironment.getApplication(), "token-1");
        // A fixed 300 ms wait, followed by a looper drain, gives a second request time to appear
        // if one were sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        int sent = 0;
        for (StandInServer.Recorded request : server.requests()) {
            if (request.path.endsWith("push/addClient")) {
                sent++;
            }
        }
        assertEquals(1, sent);
        assertTrue(push.isAdded(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void notificationOpensTheApp() {
        // The message is expected to start an ACTION_MAIN intent that carries the body text under
        // "message".
        PushManager.getInstance().onPushMessage(RuntimeEnvironment.getApplication(), "News", "A new note", "");

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals("A new note", started.getStringExtra("message"));
    }

    @Test
    public void pushedMessageShowsItsNotificationThatOpensItsScreen() {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SettingsActivity.class).setup();
        UMessage message = new UMessage();
        message.title = "News";
        message.text = "Class moved";
        message.custom = "Room 101 from today";

        // receiveMessage is expected to start UmengNotificationService. The started intent is
        // taken from the application shadow, and the service is built with it and handled
        // synchronously.
        PushAgent.getInstance(app).receiveMessage(message);
        Robolectric.buildIntentService(UmengNotificationService.class, shadowOf((android.app.Application) app).getNextStartedService())
                .create().handleIntent();

        // The notification is looked up by the id 4097 under which the service posts it.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4097);
        assertEquals("Class moved", shadowOf(notification).getContentText().toString());
        // The notification's contentIntent is a PendingIntent whose saved Intent is fed to
        // NotificationClickService, which then starts PushNotificationActivity. That screen's
        // first content child must show the custom field, not the title or the text.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildIntentService(NotificationClickService.class, tapped).create().handleIntent();
        Intent opened = shadowOf((android.app.Application) app).getNextStartedActivity();
        PushNotificationActivity screen = Robolectric.buildActivity(PushNotificationActivity.class, opened).setup().get();
        TextView shown = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Room 101 from today", shown.getText().toString());
    }

    @Test
    public void pushSdkMessageIsShownToTheUser() {
        // initialize sets up the message handler that the test then calls directly, instead of
        // waiting for the SDK to deliver a message.
        UmengPushHelper.getInstance().initialize(RuntimeEnvironment.getApplication());
        UMessage message = new UMessage();
        message.custom = "Class starts at 9";

        PushAgent.getInstance(RuntimeEnvironment.getApplication()).messageHandler
                .dealWithCustomMessage(RuntimeEnvironment.getApplication(), message);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Class starts at 9", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls up to 100 rounds, each a 50 ms sleep plus a looper drain, and returns the final
     * finishing state for the caller to assert.
     */
    private boolean waitUntilFinishing(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.isFinishing();
    }

    /**
     * Scans every recorded request and keeps the last one whose path ends with the suffix. It
     * returns null when none matched, and its callers dereference the result directly.
     */
    private StandInServer.Recorded lastRequest(String path) {
        StandInServer.Recorded found = null;
        for (StandInServer.Recorded request : server.requests()) {
            if (request.path.endsWith(path)) {
                found = request;
            }
        }
        return found;
    }
}
