/*
 * Helpers that move a test from screen to screen as the app would, without a real activity stack:
 * open builds the activity an intent names and idles the main looper, openConversation goes from
 * the main tab's messages list to a conversation, and tapPanelItem finds an item of the "more"
 * panel by its name resource. delivered sends an intent through a Parcel so the extras arrive
 * rebuilt, as on a device, and forwardTo opens the forward screen that way and taps a chat.
 */
package com.elnoren.mobile.chat.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.hyphenate.chat.EMConversation;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import app.chat.input.ChatPanelFragment;
import app.main.module.chat.OperationItem;

/**
 * Opens a conversation as a user does: the main tab screen, its messages tab, a tap on the conversation; taps an
 * item of the chat's "more" panel.
 */
final class MessagesTab {

    /**
     * Static helpers only.
     */
    private MessagesTab() {
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T openConversation(String id) {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Clicking the tab and idling adds the fragment, which is then found by the tab's id as a
        // string tag.
        main.findViewById(R.id.tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChatPanelFragment panel = (ChatPanelFragment) main.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.tab_message));
        ListView list = panel.listFragment.getListView();
        // Every row with the id is clicked; with no match no activity is started.
        for (int i = 0; i < list.getCount(); i++) {
            if (id.equals(((EMConversation) list.getItemAtPosition(i)).conversationId())) {
                list.performItemClick(null, i, i);
            }
        }
        return (T) open(shadowOf(main).getNextStartedActivity());
    }

    /** Opens the chat's "more" panel, unless it shows, and taps its item named nameRes. */
    static void tapPanelItem(ChattingActivity activity, int nameRes) {
        // The panel is opened only when its pager is not added, so a panel that already shows is
        // not clicked again.
        if (!activity.inputMenu.panelPager.isAdded()) {
            activity.inputMenu.operationButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each page is a grid; the first item whose name resource matches is clicked, and the
        // looper is idled so its action runs.
        for (View page : activity.inputMenu.panelPager.pageViews) {
            GridView grid = (GridView) page;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (((OperationItem) grid.getAdapter().getItem(i)).getNameRes() == nameRes) {
                    grid.performItemClick(null, i, i);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("the panel offers no " + activity.getString(nameRes));
    }

    /** The intent as a device hands it to the screen it starts: written to a parcel and read back. */
    static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start so the intent is read from the first byte written.
        parcel.setDataPosition(0);
        Intent read = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }

    /** Opens the forward screen that the intent starts, as delivered, and taps the chat. */
    static void forwardTo(Intent intent, String chat) {
        Activity forward = open(delivered(intent));
        // The forward screen's list is the first child of its content view.
        ListView list = (ListView) ((ViewGroup) forward.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (chat.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
    }

    /** Builds the screen that the intent starts, as the system would. */
    static Activity open(Intent intent) {
        // Loads the screen's class by the component name through this class's loader, so the
        // intent must name an explicit component.
        Class<? extends Activity> screen = ReflectionHelpers.loadClass(MessagesTab.class.getClassLoader(),
                intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume before the looper is idled.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
