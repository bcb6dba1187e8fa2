/*
 * A TextView that shows a chat's title, and clears itself when given null.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elnoren.mobile.chat.ConversationInfo;

/**
 * The label of a class's chat: the chat's title.
 */
public class CourseGroupChatLabel extends TextView {

    public CourseGroupChatLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConversation(ConversationInfo conversation) {
        setText(conversation == null ? null : conversation.getTitle());
    }
}
