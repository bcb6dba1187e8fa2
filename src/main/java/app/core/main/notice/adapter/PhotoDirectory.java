/*
 * Serves two roles in one class: a static singleton holding folder names and the app's photo
 * folder path, and a list adapter that shows each TopicReply as one TextView row. The singleton is
 * built with the private constructor, so its data stays null and, as an adapter, it reports no
 * rows.
 */
package app.core.main.notice.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.notify.NoticeInfo;

import java.util.ArrayList;
import java.util.List;

import app.main.config.AppPaths;

/**
 * The photo folders of the album read so far; as an adapter, the topic replies under a notice
 * (one row each: author and text).
 */
public class PhotoDirectory extends BaseAdapter {
    private static final PhotoDirectory INSTANCE = new PhotoDirectory();
    private final List<String> directories = new ArrayList<>();
    protected Context context;
    protected List<TopicReply> data;
    protected OperationAuth operationAuth;
    protected NoticeInfo notice;

    private PhotoDirectory() {
    }

    public PhotoDirectory(Context context, List<TopicReply> data, OperationAuth operationAuth) {
        this.context = context;
        this.data = data;
        this.operationAuth = operationAuth;
    }

    /** The folder where the photos taken in the app are kept. */
    public static String getPath() {
        // Built by plain concatenation, so AppPaths.rootPath must end with a separator for the
        // result to name a sub-folder.
        return AppPaths.rootPath + "photo/";
    }

    public static PhotoDirectory getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        directories.clear();
    }

    public void setNoticeInfo(NoticeInfo notice) {
        this.notice = notice;
        // Redraws the rows so views built before the notice was set are refreshed.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never asks getItem or getView for a row.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row only when it is a TextView, otherwise makes a new one; creator A
        // with content hi shows "A: hi".
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        TopicReply reply = (TopicReply) getItem(position);
        view.setText(reply.getCreater_name() + ": " + reply.getContent());
        return view;
    }
}
