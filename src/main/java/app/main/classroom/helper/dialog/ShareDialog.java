/*
 * A plain Dialog whose content is built in code. Setters fill its fields before show(), and
 * onCreate lays out the course name, the class name and, when a QR code is set, its invite code in
 * a vertical column.
 */
package app.main.classroom.helper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.CourseQrCode;

/**
 * Shows a class to share: the course and class names and the invite code of its QR code.
 */
public class ShareDialog extends Dialog {
    private CourseQrCode qrCode;
    private String clazzId;
    private String clazzName;
    private Course course;
    private String courseName;
    private boolean shareEnabled;
    private boolean editEnabled;
    private boolean saveEnabled;
    private TextView nameView;

    public ShareDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate runs on the first show(), so setQrCode and setCourseName must come before it;
        // later calls change the fields but not the views already built.
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Padding is given in raw pixels, not dp, so it looks smaller on dense screens.
        content.setPadding(48, 48, 48, 48);
        TextView courseView = new TextView(getContext());
        courseView.setText(courseName);
        content.addView(courseView);
        nameView = new TextView(getContext());
        nameView.setText(clazzName);
        content.addView(nameView);
        if (qrCode != null) {
            TextView codeView = new TextView(getContext());
            // The invite code is formatted into the class_invite_code string resource as its
            // argument.
            codeView.setText(getContext().getString(R.string.class_invite_code, qrCode.getInvitecode()));
            content.addView(codeView);
        }
        setContentView(content);
    }

    public void setQrCode(CourseQrCode qrCode) {
        this.qrCode = qrCode;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
        // nameView is null until onCreate; before then only the field is kept, and onCreate shows
        // it. Afterwards the visible text is updated as well.
        if (nameView != null) {
            nameView.setText(clazzName);
        }
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
    }

    public void setEditEnabled(boolean editEnabled) {
        this.editEnabled = editEnabled;
    }

    /** Whether the QR code may be saved to the phone. */
    public void setSaveEnabled(boolean saveEnabled) {
        this.saveEnabled = saveEnabled;
    }
}
