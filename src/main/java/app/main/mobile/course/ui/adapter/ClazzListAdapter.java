/*
 * Binds a list of TeacherAssignClazz to RecyclerView rows, each a padded, full-width TextView
 * showing the class name.
 */
package app.main.mobile.course.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.course.bean.TeacherAssignClazz;

import java.util.List;

/**
 * The classes of a course, each row its name.
 */
public class ClazzListAdapter extends RecyclerView.Adapter<ClazzListAdapter.ViewHolder> {
    private final Context context;
    private final List<TeacherAssignClazz> clazzList;

    public ClazzListAdapter(Context context, List<TeacherAssignClazz> clazzList) {
        this.context = context;
        // Keeps the caller's own list, so after changing it the caller must call a notify method
        // for the rows to follow.
        this.clazzList = clazzList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setPadding(32, 32, 32, 32);
        // Layout params are set by hand because the view is made in code, not inflated into a
        // parent.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    /**
     * Shows the class name at this position; the holder's view is always the TextView made in
     * onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(clazzList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return clazzList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(TextView itemView) {
            super(itemView);
        }
    }
}
