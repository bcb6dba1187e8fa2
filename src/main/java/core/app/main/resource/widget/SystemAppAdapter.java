/*
 * Builds one list row per Resource: the app's name on the left and an edit label on the right. The
 * name comes from the resource's content object when that object is an AppInfo; otherwise the
 * resource key is shown. A tap on the edit label passes that row's Resource to the OnEditListener,
 * if one is set. The adapter keeps the caller's list itself, so changes made to it show once the
 * caller asks the list to redraw.
 */
package core.app.main.resource.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;

import java.util.List;

/**
 * The rows of the app shortcuts: each app's name and an edit button that tells the listener.
 */
public class SystemAppAdapter extends BaseAdapter {
    private final Context context;
    private final List<Resource> resources;
    /**
     * Read at click time rather than when the row is built, so a listener set after the rows exist
     * still receives taps; while it is null, edit taps do nothing.
     */
    private OnEditListener onEditListener;

    public interface OnEditListener {
        void onEdit(Resource resource);
    }

    public SystemAppAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    public void setOnEditListener(OnEditListener onEditListener) {
        this.onEditListener = onEditListener;
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Resource getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are only stable while the list order stays the
        // same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built on every call, and convertView is not reused.
        final Resource resource = resources.get(position);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView name = new TextView(context);
        Object app = ResourceClassBridge.getContentObject(resource);
        // A content object that is missing or of another type falls back to the key, so the row
        // never goes without a label.
        name.setText(app instanceof AppInfo ? ((AppInfo) app).getName() : resource.getKey());
        // Width 0 with weight 1 makes the name fill whatever width the edit label leaves, which
        // keeps the label at the right end.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView edit = new TextView(context);
        edit.setText(R.string.edit);
        // The edit button takes its own clicks, so the row still opens the app.
        edit.setFocusable(false);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEditListener != null) {
                    // The Resource captured for this row is passed, not a position, so the
                    // listener gets the right item even if the list changes afterwards.
                    onEditListener.onEdit(resource);
                }
            }
        });
        row.addView(edit);
        return row;
    }
}
