/*
 * Creates the class's group through GroupChatLauncher, then redirects where the launcher
 * navigates. The group listener stores the new group id in clazz and posts the class. The
 * overridden startActivity turns the plain chat intent into a course chat intent. The redirect
 * reads clazz.chatid, the value the listener sets.
 */
package com.elnoren.mobile.course.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.study.contacts.SelPersonInfo;

import org.greenrobot.eventbus.EventBus;

import app.chat.group.GroupChatLauncher;
import app.core.ui.base.BaseActivity;
import app.mobile.main.clazz.chat.ClazzChatIdEvent;
import app.mobile.main.common.AppConstants;

/**
 * Starts the chat of a class ("clazz") of a course ("course") with one tap: the group chat is made,
 * the class takes its id (ClazzChatIdEvent), and the class's course chat opens.
 */
public class OnKeyChatActivity extends BaseActivity {
    public Button createButton;
    private Clazz clazz;
    private Course course;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are needed: onCreate reads clazz.name, and the redirect reads course fields.
        clazz = getIntent().getParcelableExtra("clazz");
        course = getIntent().getParcelableExtra("course");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(clazz.name);
        createButton = new Button(this);
        createButton.setText(R.string.class_chat_create);
        createButton.setOnClickListener(v -> createChat());
        layout.addView(title);
        layout.addView(createButton);
        setContentView(layout);
    }

    private void createChat() {
        GroupChatLauncher launcher = new GroupChatLauncher(this, new SelPersonInfo(), null);
        launcher.setGroupListener(group -> {
            // Sets the id on the same Clazz object the redirect reads, then posts that object on
            // the default EventBus.
            clazz.chatid = group.getGroupId();
            EventBus.getDefault().post(new ClazzChatIdEvent(clazz));
        });
        // The group is named after the class.
        launcher.createGroup(clazz.name, false, 0);
    }

    /**
     * The launcher opens a new group in the plain group chat; a class's group opens as its course
     * chat, as the class manager opens it.
     */
    @Override
    public void startActivity(Intent intent) {
        // Only an explicit intent for ChattingActivity is redirected. Every other intent,
        // including implicit ones with no component, starts unchanged.
        if (intent.getComponent() != null && ChattingActivity.class.getName().equals(intent.getComponent().getClassName())) {
            ChatCourseInfo info = new ChatCourseInfo();
            info.setChatid(clazz.chatid);
            info.setClassid(clazz.id);
            info.setClazzName(clazz.name);
            info.setCourseid(course.id);
            info.setIsMirror(course.isMirror);
            info.setCoursename(course.name);
            info.setTeacherfactor(course.teacherfactor);
            info.setImageUrl(course.imageurl);
            info.setClassscore(course.classscore);
            // The class's chat id serves as both the course chat's id and its IM group name.
            intent = new Intent(this, CourseChatActivity.class).putExtra("chatCourseInfo", info)
                    .putExtra("imGroupName", clazz.chatid).putExtra(AppConstants.EXTRA_SOURCE, AppConstants.SOURCE_COURSE_CHAT);
            // finish() closes this screen as the chat opens, so back from the chat does not return
            // here.
            finish();
        }
        super.startActivity(intent);
    }
}
