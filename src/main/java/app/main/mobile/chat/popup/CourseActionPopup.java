/*
 * Builds a vertical menu of buttons in a focusable popup window and sends each tap to one method
 * of the ActionCallback set on the popup. The callback is read when a button is tapped, not when
 * the window is built, so it may be set or replaced after createWindow; with none set, a tap only
 * closes the menu.
 */
package app.main.mobile.chat.popup;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * The menu of a class chat's course: course, introduction, records, more, materials, members,
 * notices, discussions, exams and resources.
 */
public class CourseActionPopup {
    private ActionCallback callback;

    public void setActionCallback(ActionCallback callback) {
        this.callback = callback;
    }

    /** The menu's window; type tells the kind of chat. */
    public PopupWindow createWindow(Context context, int type) {
        // Buttons appear in the order of the add calls below, so the first one is the topmost
        // item.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Sized to its buttons in both directions.
        final PopupWindow window = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        add(context, layout, window, "课程", () -> callback.onCourseClick());
        add(context, layout, window, "简介", () -> callback.onIntroClick());
        add(context, layout, window, "学习记录", () -> callback.onRecordClick());
        add(context, layout, window, "更多", () -> callback.onExtraClick());
        add(context, layout, window, "资料", () -> callback.onMaterialClick());
        add(context, layout, window, "成员", () -> callback.onMemberClick());
        add(context, layout, window, "通知", () -> callback.onNoticeClick());
        add(context, layout, window, "讨论", () -> callback.onDiscussClick());
        add(context, layout, window, "考试", () -> callback.onExamClick());
        add(context, layout, window, "资源", () -> callback.onResourceClick());
        return window;
    }

    /**
     * Adds one button that closes the window first and then runs the action; the null check here
     * covers the lambdas above, which call the callback field directly.
     */
    private void add(Context context, LinearLayout layout, final PopupWindow window, String text, final Runnable action) {
        Button item = new Button(context);
        item.setText(text);
        item.setOnClickListener(v -> {
            window.dismiss();
            if (callback != null) {
                action.run();
            }
        });
        layout.addView(item);
    }

    public interface ActionCallback {
        void onCourseClick();

        void onIntroClick();

        void onRecordClick();

        void onExtraClick();

        void onMaterialClick();

        void onMemberClick();

        void onNoticeClick();

        void onDiscussClick();

        void onExamClick();

        void onResourceClick();
    }
}
