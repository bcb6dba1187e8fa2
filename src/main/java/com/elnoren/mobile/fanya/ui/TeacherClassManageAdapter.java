/*
 * Presents two lists, groups then students, as one RecyclerView sequence. Positions below
 * groups.size() are groups, and the rest index into students, shifted down by that size. Both
 * lists are held by reference, so the owner changes them and must notify the adapter itself. Every
 * row uses the same avatar-and-text layout. Binding hides or shows the avatar and swaps click
 * handlers by item kind, and each handler forwards to the GroupActionListener only when one is
 * set.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.resource.flower.UserFlower;

import java.util.List;

/**
 * The rows of a class's management list: its groups first, then its students (the first student
 * row, type 1, is the title that sorts them). A student row shows the student's avatar before
 * the name. Taps go to the listener (a tap on the avatar opens the student's profile); a long tap
 * on a student gives points.
 */
public class TeacherClassManageAdapter extends RecyclerView.Adapter<TeacherClassManageAdapter.RowHolder> {

    /**
     * Of these methods, the adapter calls only onGroupClick, onSortClick, onStudentClick,
     * onScoreClick and onAvatarClick.
     */
    public interface GroupActionListener {
        void onGroupClick(ClassManageGroup group);

        void onGroupEdit(ClassManageGroup group);

        void onGroupDismiss(ClassManageGroup group);

        void onStudentClick(ClassManageStudent student);

        ClassManageInfo getClassInfo();

        void onScoreClick(ClassManageStudent student);

        UserFlower getFlower(ClassManageStudent student);

        void onAvatarClick(ClassManageStudent student);

        void onSortClick();
    }

    private final Context context;
    private final List<ClassManageGroup> groups;
    private final List<ClassManageStudent> students;
    private GroupActionListener listener;
    private int mode;

    public TeacherClassManageAdapter(Context context, List<ClassManageGroup> groups, List<ClassManageStudent> students) {
        this.context = context;
        this.groups = groups;
        this.students = students;
    }

    public void setGroupActionListener(GroupActionListener listener) {
        this.listener = listener;
    }

    /** How the students are sorted (by number, by score ...). */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The group or student at position. */
    public Object getItem(int position) {
        // With 3 groups, for example, position 2 is the last group and position 3 is
        // students.get(0). A position at or past getItemCount throws from the student list.
        return position < groups.size() ? groups.get(position) : students.get(position - groups.size());
    }

    @Override
    public int getItemCount() {
        return groups.size() + students.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every row kind, so there is a single view type and any holder can be
        // rebound to either a group or a student.
        LinearLayout row = new LinearLayout(context);
        row.setPadding(32, 24, 32, 24);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView avatar = new ImageView(context);
        avatar.setImageResource(R.drawable.icon_user_head_portrait);
        // The avatar is a fixed 96 by 96 pixel box showing the default head image until a student
        // row replaces nothing and just reveals it.
        row.addView(avatar, new LinearLayout.LayoutParams(96, 96));
        TextView text = new TextView(context);
        text.setPadding(24, 0, 0, 0);
        row.addView(text);
        return new RowHolder(row);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        View row = holder.itemView;
        // Both are reset on every bind because holders are recycled. Without the reset, a group
        // row could keep a student's visible avatar or long-press handler.
        holder.avatar.setVisibility(View.GONE);
        row.setOnLongClickListener(null);
        Object item = getItem(position);
        if (item instanceof ClassManageGroup) {
            final ClassManageGroup group = (ClassManageGroup) item;
            holder.text.setText(group.getGroupName() + " (" + group.getGroupStudentCount() + ")");
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onGroupClick(group);
                }
            });
        } else {
            final ClassManageStudent student = (ClassManageStudent) item;
            // A type-1 student is the sort header: it shows no text and no avatar, and a tap asks
            // the listener to sort.
            if (student.getType() == 1) {
                holder.text.setText(null);
                row.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onSortClick();
                    }
                });
            } else {
                // The text is the name, two spaces, then the points, so a student with 12 points
                // reads as the name followed by "  12".
                holder.text.setText(student.getName() + "  " + student.getIntegral());
                holder.avatar.setVisibility(View.VISIBLE);
                holder.avatar.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onAvatarClick(student);
                    }
                });
                row.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onStudentClick(student);
                    }
                });
                row.setOnLongClickListener(v -> {
                    if (listener != null) {
                        listener.onScoreClick(student);
                    }
                    // It returns true even without a listener, so the long press is consumed and
                    // no ordinary click follows it.
                    return true;
                });
            }
        }
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView text;

        RowHolder(LinearLayout itemView) {
            super(itemView);
            // This relies on onCreateViewHolder adding the avatar first and the text second.
            avatar = (ImageView) itemView.getChildAt(0);
            text = (TextView) itemView.getChildAt(1);
        }
    }
}
