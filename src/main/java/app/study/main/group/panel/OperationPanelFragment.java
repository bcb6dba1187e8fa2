/*
 * Builds a four-column grid of the attach items its host lists and forwards the name resource id
 * of a tapped item to the operation listener. It reads the items from the hosting activity each
 * time the view is created, so the grid follows the host's list at that moment.
 */
package app.study.main.group.panel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnoren.mobile.group.ui.CreateTopicActivity;

import java.util.List;

import app.chat.input.OperationGridAdapter;
import app.main.module.chat.OperationItem;
import app.study.main.group.operation.OperationItemListener;

/**
 * The attach panel of the topic editor: a grid of the attachments the host screen offers; a tap
 * tells the listener the item's name id.
 */
public class OperationPanelFragment extends Fragment {
    private OperationItemListener operationListener;
    private boolean normalGroup;
    private boolean specialGroup;
    private boolean canManage;
    private int currentItem;

    public void setOperationListener(OperationItemListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setNormalGroup(boolean normalGroup) {
        this.normalGroup = normalGroup;
    }

    public void setSpecialGroup(boolean specialGroup) {
        this.specialGroup = specialGroup;
    }

    /** Whether the user may manage the group; the host's item list follows the same rights. */
    public void setCanManage(boolean canManage) {
        this.canManage = canManage;
    }

    /** The page of the panel to show; the grid has one page. */
    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be a CreateTopicActivity; any other activity makes this cast throw a
        // ClassCastException.
        final List<OperationItem> items = ((CreateTopicActivity) getActivity()).buildAttachItems();
        GridView grid = new GridView(getContext());
        grid.setNumColumns(4);
        grid.setAdapter(new OperationGridAdapter(getContext(), 2, items));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps made before a listener is set are dropped.
                if (operationListener != null) {
                    // The same list object drives the adapter and this lookup, so a position maps
                    // straight to its item.
                    operationListener.onItemClick(items.get(position).getNameRes());
                }
            }
        });
        return grid;
    }
}
