/*
 * Offers a picker over the video, image, document and canvas entries passed in by the launching
 * Intent, and uploads each picked entry to the server under a sync code. The adapter runs in
 * CHOOSE status with this activity as its listener, so its togglePlaying callback is what adds
 * entries to selectedItems or removes them, keyed by row position. Pressing OK walks that map and
 * starts one upload per entry, and the back button just finishes.
 */
package com.selnevio.recordereditor.activity.syncClass;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.VoiceNoteItemAdapter;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import app.data.AudioUploadTask;
import app.net.HttpCallback;
import recorder.note.core.listener.NoteActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GridSourceActivity extends Activity implements NoteActionListener{

    public RecyclerView recyclerView;
    public VoiceNoteItemAdapter adapter;
    /**
     * Holds the filtered copy of the incoming list. The adapter gets this same list, so its
     * positions are the keys used in selectedItems.
     */
    public List<VoiceNoteItem> sourceList=new ArrayList<>();
    /**
     * Maps row position to item, and the values are the same objects held in sourceList. Iteration
     * follows the HashMap's order, not the row order.
     */
    public Map<Integer,VoiceNoteItem>selectedItems;
    public AudioUploadTask syncHelper;
    public String syncCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_source);
        syncHelper=new AudioUploadTask(this);
        findViewById(R.id.top_menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.top_menu_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncSelectedItems();
            }
        });
        selectedItems=new HashMap<>();
        List<VoiceNoteItem> list = getIntent().getParcelableArrayListExtra("sourceList");
        // This is null when the extra is absent, and it is passed to every upload unchanged.
        syncCode=getIntent().getStringExtra("syncCode");
        // A missing or empty extra leaves sourceList empty, so the list shows no rows.
        if (list!=null&&list.size()>0){
            for (VoiceNoteItem item:list){
                // Keeps only the four media-like types and drops any other entry, so a row's
                // position here can differ from its index in the incoming list.
                if (item.getFileType()== VoiceNoteItem.Type.VIDEO||item.getFileType()==VoiceNoteItem.Type.IMAGE||
                        item.getFileType()== VoiceNoteItem.Type.DOCUMENT||item.getFileType()== VoiceNoteItem.Type.CANVAS){
                    sourceList.add(item);
                }
            }
        }
        recyclerView=(RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // CHOOSE status with this activity as listener routes the row callbacks, including
        // togglePlaying, back to this class.
        adapter=new VoiceNoteItemAdapter(this,sourceList, VoiceNoteItemAdapter.Status.CHOOSE,this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

    }

    /**
     * Serialises each selected item with fastjson and uploads it with syncCode. Every successful
     * reply shows a toast and calls finish, so the screen closes on the first success. With
     * nothing selected, no request is made and the screen stays open; onError is empty, so a
     * failed upload leaves it open without a message.
     */
    private void syncSelectedItems() {
        Set<Integer> keys=selectedItems.keySet();
        for (int key:keys){
            VoiceNoteItem item=selectedItems.get(key);
            syncHelper.upload(syncCode,JSONObject.toJSONString(item), new HttpCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    Toast.makeText(GridSourceActivity.this,"广播成功！",Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onError(String error) {

                }
            });
        }
    }

    /**
     * The listener callbacks from here to getLimit do nothing; only togglePlaying changes state in
     * this picker.
     */
    @Override
    public void onItemClick(VoiceNoteItem item, int position) {

    }

    @Override
    public void onViewAction(View view, int position) {

    }

    @Override
    public void onVisibilityChanged(int position, boolean visible) {

    }

    @Override
    public void onTypeAction(VoiceNoteItem.Type fromType, int fromPositon, int toType) {

    }

    @Override
    public void onCheckChanged(int position, boolean isHide) {

    }

    @Override
    public void onPositionChanged(int fromPos) {

    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

    }

    /**
     * Uses the item's playing flag as the selection mark. The first call for a position sets the
     * flag and stores the item, and the next call clears it and removes the entry. For example,
     * two calls on position 2 leave selectedItems as it was before.
     */
    @Override
    public void togglePlaying(int position) {
        if (!selectedItems.containsKey(position)){
            VoiceNoteItem item=sourceList.get(position);
            item.setPlaying(true);
            sourceList.set(position,item);
            adapter.notifyItemChanged(position);
            selectedItems.put(position,item);
        }else {
            VoiceNoteItem item=sourceList.get(position);
            item.setPlaying(false);
            sourceList.set(position,item);
            adapter.notifyItemChanged(position);
            selectedItems.remove(position);
        }
    }

    @Override
    public int getLimit() {
        return 0;
    }
}
