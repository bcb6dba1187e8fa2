/*
 * Toggles a tapped list row in and out of the owning activity's selection map, keyed by the item's
 * resource id. It also swaps which of the row's two radio-button views is visible to match the new
 * state.
 */
package com.selnevio.recordereditor.activity;

import android.view.View;
import android.widget.AdapterView;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.SubjectResource;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

public  class ResourceItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Supplies both the loaded rows and the activity whose selection map is edited.
     */
    public final ResourceSearchCallback callback;
    public ResourceItemClickListener(final ResourceSearchCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The tapped position indexes straight into the shared resources list that the adapter
        // displays, so row positions and list indices line up.
        SubjectResource rs = (SubjectResource) callback.resources.get(i);
        VoiceNoteItem item = SubjectResource.subjectToMakeItem(rs);
        View enabledView = view.findViewById(R.id.radioButton);
        View disableView = view.findViewById(R.id.radioButton1);
        // A key already present means the row was selected, so it is removed and radioButton is
        // shown; otherwise the converted item is stored and radioButton1 is shown instead.
        if(SubjectResourceActivity.getSelectedItems(callback.owner).containsKey(item.getResId())){
            String message = "resource remove:"+rs.getBasicTitle();
            SubjectResourceActivity.getSelectedItems(callback.owner).remove(item.getResId());
            enabledView.setVisibility(View.VISIBLE);
            disableView.setVisibility(View.GONE);

        }else{
            String message = "resource save:"+rs.getBasicTitle();
            SubjectResourceActivity.getSelectedItems(callback.owner).put(item.getResId(), item);
            disableView.setVisibility(View.VISIBLE);
            enabledView.setVisibility(View.GONE);
        }
    }
}
