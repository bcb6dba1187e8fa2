package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.resource.flower.UserFlower;

import java.util.List;

/**
 * The rows of a class's management list: its groups first, then its students (the first student
 * row, type 1, is the title that sorts them). Taps go to the listener; a long tap on a student
 * gives points.
 */
public class TeacherClassManageAdapter extends RecyclerView.Adapter<TeacherClassManageAdapter.RowHolder> {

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
        return position < groups.size() ? groups.get(position) : students.get(position - groups.size());
    }

    @Override
    public int getItemCount() {
        return groups.size() + students.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        row.setPadding(32, 24, 32, 24);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(row);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        TextView row = (TextView) holder.itemView;
        Object item = getItem(position);
        if (item instanceof ClassManageGroup) {
            final ClassManageGroup group = (ClassManageGroup) item;
            row.setText(group.getGroupName() + " (" + group.getGroupStudentCount() + ")");
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onGroupClick(group);
                }
            });
        } else {
            final ClassManageStudent student = (ClassManageStudent) item;
            if (student.getType() == 1) {
                row.setText(null);
                row.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onSortClick();
                    }
                });
            } else {
                row.setText(student.getName() + "  " + student.getIntegral());
                row.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onStudentClick(student);
                    }
                });
                row.setOnLongClickListener(v -> {
                    if (listener != null) {
                        listener.onScoreClick(student);
                    }
                    return true;
                });
            }
        }
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(TextView itemView) {
            super(itemView);
        }
    }
}
