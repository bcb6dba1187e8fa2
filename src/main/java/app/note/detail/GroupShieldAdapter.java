/*
 * Backs an AdapterView with a list of groups. Each row shows the group's avatar and name, plus a
 * tappable view that reports the group to a GroupClickListener. getView reuses rows through a
 * ShieldViewHolder kept in the view's tag, and bindAvatar chooses which images the avatar shows.
 */
package app.note.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;

import java.util.ArrayList;
import java.util.List;

public class GroupShieldAdapter extends BaseAdapter {
    public Context context;
    public List<Group> groups;

    public GroupClickListener listener;

    public GroupShieldAdapter(List<Group> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups == null ? null : groups.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ShieldViewHolder viewHolder;
        // Inflation and the findViewById lookups run only for a fresh row; a recycled row gets its
        // holder back through getTag.
        if (convertView == null) {
            viewHolder = new ShieldViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_shield, null);
            viewHolder.avatar = (GroupAvatar) convertView.findViewById(R.id.ga_avatar);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_GroupName);
            viewHolder.attentionView = (TextView) convertView.findViewById(R.id.tv_attention);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ShieldViewHolder) convertView.getTag();
        }

        // The click listener below captures this group, so each tap reports the group bound to
        // that row at its most recent bind.
        final Group group = groups.get(position);
        bindAvatar(group, viewHolder.avatar);
        viewHolder.nameView.setText(group.getName());
        viewHolder.attentionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is read when the tap happens, so calling setListener after binding
                // still takes effect, and taps made before it are ignored.
                if (listener != null) {
                    listener.onGroupClick(group);
                }

            }
        });
        return convertView;

    }


    public class ShieldViewHolder {
        public GroupAvatar avatar;
        public TextView nameView;
        public TextView attentionView;

    }

    private void bindAvatar(Group data, GroupAvatar mGroupAvatar) {

        // A null group clears the avatar with an empty image list, so a recycled row does not keep
        // its old pictures.
        if (data == null) {
            mGroupAvatar.setImage(new ArrayList<>());
            return;
        }
        // When a logo is set, the logo's small image is used instead of the photo list.
        if (data.getLogo_img() != null) {
            mGroupAvatar.setImage(data.getLogo_img().getLitimg());
        } else {
            mGroupAvatar.setImage(data.getPhotoList());
        }
    }

    public void setListener(GroupClickListener listener) {
        this.listener = listener;
    }

    public interface GroupClickListener {
        void onGroupClick(Group group);
    }
}
