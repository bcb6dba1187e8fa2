/*
 * Shows the app's downloads as a plain vertical list, one text row per DownloadTask holding its
 * file name. The rows are built once in onCreateView from DownloadHelper's task list, so tasks
 * added or finished later appear only when the view is created again.
 */
package app.common.net.download;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import app.common.mobile.download.core.DownloadHelper;

/**
 * The download center: the app's downloads, each by its file name.
 */
public class DownloadCenterFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (DownloadTask task : DownloadHelper.getInstance(getContext()).getTasks()) {
            TextView row = new TextView(getContext());
            row.setText(task.getFileName());
            // setPadding takes pixels, so the row spacing changes with screen density.
            row.setPadding(32, 24, 32, 24);
            list.addView(row);
        }
        return list;
    }
}
