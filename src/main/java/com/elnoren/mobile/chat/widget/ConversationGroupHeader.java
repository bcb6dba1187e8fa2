/*
 * The top of a group's settings page, built in code: a name line plus a row holding a member count
 * and three action buttons. Every tap is forwarded to the GroupInfoHeaderListener, and nothing
 * happens until that listener is set. The rename tap also needs a group from setGroupData, because
 * the group is passed on to the listener.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMGroup;

/**
 * The head of the group chat settings: the group's name (tap to rename), the member count, and
 * the buttons that search the members, invite and edit the list.
 */
public class ConversationGroupHeader extends LinearLayout {
    public final TextView nameView;
    public final LinearLayout memberLayout;
    public final TextView memberCountView;
    private GroupInfoHeaderListener listener;
    private EMGroup group;

    public ConversationGroupHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        nameView = new TextView(context);
        // A tap does nothing until both a listener and a group are present, since the group is
        // what onEditGroupName receives.
        nameView.setOnClickListener(v -> {
            if (listener != null && group != null) {
                listener.onEditGroupName(group);
            }
        });
        addView(nameView);
        memberLayout = new LinearLayout(context);
        memberCountView = new TextView(context);
        memberLayout.addView(memberCountView);
        // These lambdas call the listener without a null check because button() runs them only
        // when a listener is set.
        memberLayout.addView(button(context, "搜索", () -> listener.openSearchMember()));
        memberLayout.addView(button(context, "邀请", () -> listener.onInviteClicked()));
        memberLayout.addView(button(context, "编辑", () -> listener.toggleEditMode()));
        addView(memberLayout);
    }

    /**
     * Builds a labelled button whose click runs the action only if a listener is present at click
     * time, so the listener may be set after construction.
     */
    private Button button(Context context, String text, final Runnable action) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) {
                action.run();
            }
        });
        return button;
    }

    public void setGroupInfoHeaderListener(GroupInfoHeaderListener listener) {
        this.listener = listener;
    }

    /**
     * Passing null clears the stored group and blanks the name, and from then on taps on the name
     * are ignored.
     */
    public void setGroupData(EMGroup group) {
        this.group = group;
        nameView.setText(group == null ? "" : group.getGroupName());
    }

    /** Told of the head's actions. */
    public interface GroupInfoHeaderListener {
        void onEditGroupName(EMGroup group);

        void onInviteClicked();

        void toggleEditMode();

        void openSearchMember();

        void openSelectMembers();
    }
}
