/*
 * Binds a folder's CloudDiskFile1 entries into rows with a name and a check box. Which entries are
 * chosen is held by the SelectionListener, not the adapter: binding asks it isSelected, and a
 * ticked box or a long press is reported back to it. editMode and folderEnable are read only while
 * binding, so rows already on screen keep their old look until the caller refreshes the adapter
 * after changing them.
 */
package com.app.main.cloud.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

import java.util.List;

/**
 * The rows of a cloud disk folder: each entry's name and, while choosing (edit mode 1), a check
 * box for the files, and for the folders when folders may be chosen. A long press asks for the
 * batch edit.
 */
public class CloudAdapter extends RecyclerView.Adapter<CloudAdapter.ViewHolder> {
    private final Context context;
    private final List<CloudDiskFile1> files;
    private SelectionListener selectionListener;
    private int editMode;
    private int folderEnable;
    private int comeFrom;
    private int chooseSuKe;
    private boolean superAdmin;
    private String keyword;
    private List<String> supportExp;
    private List<String> cloudSupportExp;
    private CloudDiskFile1 folder;

    public CloudAdapter(Context context, List<CloudDiskFile1> files) {
        this.context = context;
        // The caller's list is held by reference, so changes to it show once the adapter is
        // notified.
        this.files = files;
    }

    public CloudDiskFile1 getItem(int position) {
        return files.get(position);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cloud_file, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CloudDiskFile1 file = files.get(position);
        holder.name.setText(file.getName());
        // Recycled holders keep the previous row's listener. It is removed before setChecked so
        // that setting the box does not report the previous file as checked or unchecked.
        holder.selector.setOnCheckedChangeListener(null);
        // For example, with editMode 1 and folderEnable 0 a file gets a box and a folder does not.
        // With folderEnable 1 both get one, and any other edit mode hides every box.
        boolean selectable = editMode == 1 && (file.isIsfile() || folderEnable == 1);
        holder.selector.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // A hidden box is always unchecked, so it cannot show a stale tick if the row is later
        // bound as selectable.
        holder.selector.setChecked(selectable && selectionListener != null && selectionListener.isSelected(file));
        holder.selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (selectionListener != null) {
                    selectionListener.onCheckedChanged(isChecked, file);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (selectionListener != null) {
                    selectionListener.onRequestBatchEdit(file);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Takes effect only when rows are bound again.
     */
    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public void setFolderEnable(int folderEnable) {
        this.folderEnable = folderEnable;
    }

    public void setComeFrom(int comeFrom) {
        this.comeFrom = comeFrom;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setChooseSuKe(int chooseSuKe) {
        this.chooseSuKe = chooseSuKe;
    }

    public void setSuperAdmin(boolean superAdmin) {
        this.superAdmin = superAdmin;
    }

    public void setSupportExp(List<String> supportExp) {
        this.supportExp = supportExp;
    }

    public void setCloudSupportExp(List<String> cloudSupportExp) {
        this.cloudSupportExp = cloudSupportExp;
    }

    public void setFolder(CloudDiskFile1 folder) {
        this.folder = folder;
    }

    /** Hears the choosing of rows. */
    public interface SelectionListener {
        boolean isSelected(CloudDiskFile1 file);

        void onRequestBatchEdit(CloudDiskFile1 file);

        void onOpenFolder(CloudDiskFile1 file);

        void onCheckedChanged(boolean checked, CloudDiskFile1 file);
    }

    /**
     * Looks up the name and check box once per row view, so binding does not search the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox selector;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            selector = itemView.findViewById(R.id.cb_selector);
        }
    }
}
