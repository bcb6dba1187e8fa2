/*
 * Fetches the first page of presentation entries for a sync code from the server, lists them with
 * dividers, and returns the entries the user picks to the calling activity. Tapping a row goes
 * through the adapter's select listener, which toggles both the entry in selectedItems, keyed by
 * position, and its selected flag. OK packs the selection into the result Intent and finishes,
 * while back finishes without setting a result.
 */
package com.selnevio.recordereditor.activity.syncClass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.syncClass.entity.PptItem;

import recorder.note.core.ui.sync.adapter.PptListAdapter;
import app.data.AudioUploadTask;
import app.net.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PptListActivity extends Activity {

    public RecyclerView recyclerView;
    public PptListAdapter adapter;
    /**
     * Shared with the adapter and filled only by the asynchronous fetch, so it starts empty.
     */
    public List<PptItem> pptList=new ArrayList<>();
    public Map<Integer,PptItem>selectedItems;
    /**
     * Stays 0 in this class, so only the first page is ever requested.
     */
    public int pageIndex=0;
    public AudioUploadTask syncHelper;
    public String syncCode;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppt_list);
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
                submitSelection();
            }
        });
        selectedItems=new HashMap<>();
        syncCode=getIntent().getStringExtra("syncCode");
        recyclerView=(RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter=new PptListAdapter(this, pptList, new PptListAdapter.ItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                PptItem item=pptList.get(position);
                // A second tap on the same position undoes the first: position 4 is added, then
                // removed, and its selected flag follows each time.
                if (selectedItems.containsKey(position)){
                    selectedItems.remove(position);
                    item.setSelected(false);
                    pptList.set(position,item);
                }else {
                    selectedItems.put(position,item);
                    item.setSelected(true);
                    pptList.set(position,item);
                }
                // Rebinds just this row so its selected look matches the flag.
                adapter.notifyItemChanged(position);
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The fetch starts after the adapter is attached, so the notifyDataSetChanged in the reply
        // refreshes the visible list.
        syncHelper.fetchPptList(syncCode, pageIndex, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (result!=null && result.getJSONArray("infos")!=null){
                    // Reads the "infos" array of the response; a reply without that key is
                    // treated like an empty reply.
                    List<PptItem> list= JSONObject.parseArray(result.getJSONArray("infos").toJSONString(),PptItem.class);
                    pptList.addAll(list);
                    adapter.notifyDataSetChanged();
                }else {
                    // Reached when the reply is null or has no infos array.
                    Toast.makeText(PptListActivity.this,"获取的数据为空！",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(PptListActivity.this,error,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Copies the selection into a list and returns it with RESULT_OK even when nothing is picked,
     * in which case the list is empty. Entry order follows HashMap iteration, not row order. A
     * HashMap keySet is never null, so the null check always passes.
     */
    private void submitSelection() {
        Set<Integer> keys=selectedItems.keySet();
        ArrayList<PptItem> datas=new ArrayList<>();
        if (keys!=null){
            for (int key:keys){
                PptItem item=selectedItems.get(key);
                datas.add(item);
            }
        }
        Intent intent=new Intent();
        intent.putParcelableArrayListExtra("selected_ppts",datas);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }
}
