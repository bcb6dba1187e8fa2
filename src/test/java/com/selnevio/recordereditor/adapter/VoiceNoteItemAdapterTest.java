/*
 * Builds a RecyclerView with VoiceNoteItemAdapter in DRAGING_EDITING status over one text item and
 * two videos, lays it out so that view holders exist, and calls ItemDragCallback.onMove directly
 * instead of performing a touch gesture. The list given to the adapter is the one asserted on, so
 * a move must reorder it in place.
 */
package com.selnevio.recordereditor.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoren.mobile.R;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import recorder.touch.ItemDragCallback;

/**
 * While the note's items are rearranged, the video rows show their drag handle and a drag moves
 * the item in the note's list; the first row stays in place.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceNoteItemAdapterTest {

    @Test
    public void dragMovesTheItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<VoiceNoteItem> items = new ArrayList<>();
        items.add(item("title", VoiceNoteItem.Type.TEXT));
        items.add(item("first.mp4", VoiceNoteItem.Type.VIDEO));
        items.add(item("second.mp4", VoiceNoteItem.Type.VIDEO));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new VoiceNoteItemAdapter(activity, items, VoiceNoteItemAdapter.Status.DRAGING_EDITING, null));
        activity.setContentView(list);
        list.measure(0, 0);
        // Without this layout pass findViewHolderForAdapterPosition would return null.
        list.layout(0, 0, 480, 800);

        RecyclerView.ViewHolder video = list.findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, video.itemView.findViewById(R.id.drag_btn).getVisibility());
        // Moving the video at position 1 onto position 2 swaps the two videos, leaving first.mp4
        // at index 2.
        new ItemDragCallback().onMove(list, video, list.findViewHolderForAdapterPosition(2));
        // Trying to move the first row onto a video changes nothing: the title stays at index 0
        // and the videos keep their swapped order.
        new ItemDragCallback().onMove(list, list.findViewHolderForAdapterPosition(0), video);

        assertEquals("second.mp4", items.get(1).getFileName());
        assertEquals("first.mp4", items.get(2).getFileName());
        assertEquals("title", items.get(0).getFileName());
    }

    private static VoiceNoteItem item(String name, VoiceNoteItem.Type type) {
        VoiceNoteItem item = new VoiceNoteItem();
        item.setFileName(name);
        item.setFileType(type);
        return item;
    }
}
