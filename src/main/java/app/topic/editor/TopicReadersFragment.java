/*
 * Shows a single TextView with the "read" label string followed by the readCount argument.
 */
package app.topic.editor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The readers of a topic, opened in a container screen with the topic's id, uuid and read count.
 */
public class TopicReadersFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView title = new TextView(getContext());
        // Needs an arguments bundle, since getArguments is used directly. getInt gives 0 when
        // readCount is absent, so the label then ends in 0.
        title.setText(getString(R.string.topiclist_code_Read) + getArguments().getInt("readCount"));
        return title;
    }
}
