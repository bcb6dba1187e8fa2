/*
 * Binds ConversationFolder rows for a folder list, reusing row views through ViewHolder. Each row
 * shows the folder name, greyed when its id matches selectedFolderId, and a mute icon when the
 * folder is ignored. The first row shows no folder icon. The per-row next button is hidden but
 * still wired to FolderSelectListener, and selectedIndex is only stored and returned.
 */
package app.chat.input;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ConversationFolder;

import util.adapter.BaseListAdapter;
import app.common.util.DensityUtils;

import java.util.List;

public class ConversationFolderAdapter extends BaseListAdapter<ConversationFolder> {
    public Context context;
    /**
     * Null until set. Because isSameFolder treats null and empty as equal, a folder with an empty
     * id shows as selected in that state.
     */
    public String selectedFolderId = null;
    public FolderSelectListener folderListener;

    public int selectedIndex;

    public ConversationFolderAdapter(Context context, List<ConversationFolder> data) {
        super(context, data);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.move_conversation_folder_item_layout, null);
            holder = new ViewHolder();
            holder.iconView = convertView.findViewById(com.fanzhou.R.id.iv_icon);
            holder.nameView = convertView.findViewById(R.id.tvName);
            holder.nextButton = convertView.findViewById(com.fanzhou.R.id.btnNext);
            holder.silenceView = convertView.findViewById(R.id.ivSilence);
            // Hidden once when the row is created; the click listener below is reattached on every
            // bind.
            holder.nextButton.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == 0) {    //第一行不显示文件夹样式
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
        }

        // Captured as final for the click listener, so a recycled row's listener always refers to
        // the folder most recently bound to it.
        final ConversationFolder folder = (ConversationFolder) data.get(position);
        holder.nameView.setText(folder.getName());
        if (isSameFolder(selectedFolderId, folder.getId())) {
            holder.nameView.setTextColor(context.getResources().getColor(com.fanzhou.R.color.gray_999999));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(com.fanzhou.R.color.color_333333));
        }

        // Only the value 1 counts as muted; any other value hides the icon.
        if (folder.getIgnored() == 1) {    //已经静音
            holder.silenceView.setVisibility(View.VISIBLE);
        } else {    //未静音
            holder.silenceView.setVisibility(View.GONE);
        }
        adjustRowLayout(holder);
        holder.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderListener != null) {
                    folderListener.onFolderSelected(folder);
                }
            }
        });
        return convertView;
    }

    public void setSelectedFolderId(String folderId) {
        selectedFolderId = folderId;
    }

    public void setFolderListener(FolderSelectListener folderListener) {
        this.folderListener = folderListener;
    }

    public interface FolderSelectListener {
        void onFolderSelected(ConversationFolder folder);
    }

    /**
     * Null and "" compare equal, and otherwise TextUtils.equals decides.
     */
    private boolean isSameFolder(String folderId1, String folderId2) {
        if (TextUtils.isEmpty(folderId1) && TextUtils.isEmpty(folderId2)) { //  都为空则相同
            return true;
        }
        if (TextUtils.equals(folderId1, folderId2)) {
            return true;
        }
        return false;
    }

    public class ViewHolder {

        public ImageView iconView;

        public TextView nameView;

        public Button nextButton;

        public ImageView silenceView;
    }

    private void adjustRowLayout(ViewHolder holder) {
        // With the mute icon shown, the name gets 20dp right padding and the icon a -17dp left
        // margin, which pulls it back into that padding. Without it, padding is 3dp and the margin
        // 0. The margin is written into the existing LayoutParams without calling setLayoutParams.
        int offset = 0;
        if (holder.silenceView.getVisibility() == View.VISIBLE) {    //有静音标识
            offset = 17;
        }
        holder.nameView.setPadding(0, 0, DensityUtils.dp2px(context, offset + 3), 0); //文字间隔
        ((ViewGroup.MarginLayoutParams) holder.silenceView.getLayoutParams()).leftMargin = -DensityUtils.dp2px(context, offset);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
