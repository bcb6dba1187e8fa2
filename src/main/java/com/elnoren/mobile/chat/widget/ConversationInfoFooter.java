/*
 * The bottom of a group's settings page, built in code. Its buttons forward taps to the
 * GroupInfoFooterListener. Every action is ignored until both a listener and a group (through
 * setGroupData) are set. The last button's label and the isOwner value sent with it are both
 * worked out by comparing the group's owner with the signed-in account's uid.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMGroup;

/**
 * The foot of the group chat settings: more members, the invite code, linking a course,
 * reporting, and dismissing (owner) or quitting the group.
 */
public class ConversationInfoFooter extends LinearLayout {
    public final Button loadMoreButton;
    public final TextView loadingHint;
    private final Button dismissButton;
    private GroupInfoFooterListener listener;
    private EMGroup group;

    public ConversationInfoFooter(Context context) {
        super(context);
        setOrientation(VERTICAL);
        loadMoreButton = new Button(context);
        loadMoreButton.setText("查看更多成员");
        addView(loadMoreButton);
        loadingHint = new TextView(context);
        addView(loadingHint);
        addView(button(context, "群邀请码", () -> listener.openGroupInvite()));
        addView(button(context, "关联课程", () -> listener.openCourseAssociate()));
        addView(button(context, "举报", () -> listener.openReport()));
        // isOwner is evaluated at click time, not when the button is built, so it reflects the
        // group from the latest setGroupData.
        dismissButton = button(context, "退出群聊", () -> listener.onDismissOrQuit(group, isOwner()));
        addView(dismissButton);
    }

    private Button button(Context context, String text, final Runnable action) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(v -> {
            // Both checks run before any action, so the lambdas may dereference the listener and
            // pass the group without their own null checks.
            if (listener != null && group != null) {
                action.run();
            }
        });
        return button;
    }

    /**
     * True only when the group is set and its owner string equals the current account's uid. A
     * null group yields false.
     */
    private boolean isOwner() {
        return group != null && group.getOwner().equals(AccountManager.getInstance().getAccount().getUid());
    }

    public void setGroupInfoFooterListener(GroupInfoFooterListener listener) {
        this.listener = listener;
    }

    public void setGroupData(EMGroup group) {
        this.group = group;
        // The label follows ownership: the owner sees the dismiss label and everyone else,
        // including the case of no group, sees the quit label.
        dismissButton.setText(isOwner() ? "解散群聊" : "退出群聊");
    }

    /** Told of the foot's actions. */
    public interface GroupInfoFooterListener {
        void openGroupInvite();

        void openCourseAssociate();

        void openReport();

        void onDismissOrQuit(EMGroup group, boolean isOwner);

        void onDismissGroup(EMGroup group);
    }
}
