/*
 * A FrameLayout that inflates the class-management header once at construction, keeps references
 * to its sub-views and relays taps on six areas to a HeaderActionListener. setClassInfo fills in
 * the invite code and the class name and reveals the group-manage and add-member rows, which start
 * hidden. Each click handler reads the listener only when tapped, so it may be set at any time
 * after construction and taps do nothing while it is null.
 */
package com.elnoren.mobile.course.grouptask;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.ClassManageInfo;

public class GroupTaskManageHeader extends FrameLayout {

    public TextView topClassNameText;
    public TextView classQrcodeText;
    public TextView classNameText;
    public TextView classText;
    public TextView addMemberText;

    public View topContainerView;
    public View groupManageView;
    public View addMemberView;
    public View deliverView;
    public View classNameView;
    public View settingView;
    public View chatView;

    public Context context;
    public HeaderActionListener listener;

    public interface HeaderActionListener {
        void onTopContainerClick();
        void onGroupManageClick();
        void onAddMemberClick();
        void onChatClick();
        void onSettingClick();
        void onClassNameClick();
    }

    /**
     * All three constructors chain down to initViews, so the view tree exists whether the header
     * is created in code or from XML.
     */
    public GroupTaskManageHeader(@NonNull Context context) {
        this(context, null);
    }

    public GroupTaskManageHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupTaskManageHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stored before initViews runs, because the inflater there is built from this context.
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated without a parent and attached by addView at the end. The XML root's layout
        // params are not used, so the FrameLayout's default params apply instead.
        View view = LayoutInflater.from(context).inflate(R.layout.headerview_class_manage, null);
        settingView = view.findViewById(R.id.rlSetting);
        // The setting row starts hidden and setClassInfo keeps it hidden; the chat row below is
        // likewise hidden and never changed by setClassInfo.
        settingView.setVisibility(View.GONE);
        groupManageView = view.findViewById(R.id.rlGroupManage);
        addMemberView = view.findViewById(R.id.rlAddMember);
        classNameView = view.findViewById(R.id.rl_class_name);
        deliverView = view.findViewById(R.id.ivDeliver);

        topContainerView = view.findViewById(R.id.rlTopContainer);
        chatView = view.findViewById(R.id.rlChat);
        chatView.setVisibility(View.GONE);
        topClassNameText = (TextView) view.findViewById(R.id.tvTopClassName);

        classQrcodeText = (TextView) view.findViewById(R.id.tvClassQrcode);
        classNameText = (TextView) view.findViewById(R.id.tv_class_name);

        classText = (TextView) view.findViewById(R.id.tv_class);
        classText.setText(getResources().getString(R.string.group_name));

        addMemberText = (TextView) view.findViewById(R.id.tv_add_member);
        addMemberText.setText(getResources().getString(R.string.group_manager_add_member));


        topContainerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopContainerClick();
                }
            }
        });

        settingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSettingClick();
                }
            }
        });

        groupManageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroupManageClick();
                }
            }
        });

        addMemberView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddMemberClick();
                }
            }
        });

        classNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClassNameClick();
                }
            }
        });

        chatView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChatClick();
                }
            }
        });

        // Kept hidden until setClassInfo receives a non-null ClassManageInfo.
        addMemberView.setVisibility(View.GONE);
        groupManageView.setVisibility(View.GONE);
        addView(view);
    }

    /**
     * A null argument leaves every view as it was. For any non-null info, whatever the student
     * count or the getAddStudentBycouseSet value, the group-manage and add-member rows become
     * visible while deliverView and the setting row end up hidden.
     */
    public void setClassInfo(ClassManageInfo classInfo) {
        if (classInfo == null) {
            return;
        }

        if (classInfo.getStudentCount() == 0) {
            groupManageView.setVisibility(View.VISIBLE);
            deliverView.setVisibility(View.GONE);
        } else {
            deliverView.setVisibility(View.GONE);
            groupManageView.setVisibility(View.VISIBLE);
        }

        if (classInfo.getAddStudentBycouseSet() == 1) {
            addMemberView.setVisibility(View.VISIBLE);
            settingView.setVisibility(View.GONE);
        } else {
            addMemberView.setVisibility(View.VISIBLE);
            settingView.setVisibility(View.GONE);
        }

        // The top label gets a fixed string resource, not text taken from classInfo.
        topClassNameText.setText(R.string.group_task_qr_code);
        classQrcodeText.setText(classInfo.getClsInviteCode());
        classNameText.setText(classInfo.getClazzName());
    }


    /**
     * Replaces any earlier listener; passing null stops clicks from being forwarded.
     */
    public void setOnTeacherClassManagerHeadViewListener(HeaderActionListener listener) {
        this.listener = listener;
    }
}
