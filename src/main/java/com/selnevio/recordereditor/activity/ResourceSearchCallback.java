/*
 * Handles the first page of search results. On success, each entry of the response's
 * documentcontent array becomes a SubjectResource appended to the shared list. It then builds a
 * new adapter over that list and wires item-click and scroll listeners onto the list view. An
 * empty, unsuccessful or index-less response, and any request error, set the activity's pageIndex
 * to -1 so the scroll listener requests no further pages. Later pages are loaded by the activity
 * itself into the adapter created here.
 */
package com.selnevio.recordereditor.activity;

import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.SubjectResource;

import java.util.List;

import app.common.json.JsonHelper;
import shared.core.editor.adapter.ResourceAdapter;
import app.common.util.StringUtils2;

public  class ResourceSearchCallback implements Callback.CommonCallback<String>{
    public final SubjectResourceActivity owner;
    /**
     * Raw list shared with the adapter and both listeners; rows are appended here and read by
     * position on click.
     */
    public final List resources;
    public final int listViewId;
    /**
     * Passed on to later page requests so each page asks for the same number of rows.
     */
    public final int pageSize;

    public ResourceSearchCallback(final SubjectResourceActivity activity , final List resources, final int listViewId, final int pageSize) {
        this.owner = activity;
        this.resources = resources;
        this.listViewId = listViewId;
        this.pageSize = pageSize;
    }


    @Override
    public void onSuccess(String s) {
        if (!StringUtils2.isEmpty(s)) {
            JSONObject jbo = JsonHelper.parseObject(s);
            // A false statu stops paging; results sit under data and then under the queried index
            // name.
            if (jbo.getBoolean("statu")) {
                JSONObject dataObj = jbo.getJSONObject("data");
                JSONObject tiKuObj = dataObj.getJSONObject("gsd_baidutiku");
                if(tiKuObj != null){
                    JSONArray jaz = tiKuObj.getJSONArray("documentcontent");
                    SubjectResource rs;
                    for (int idx = 0; idx < jaz.size(); idx++) {
                        JSONObject jbo_tmp = jaz.getJSONObject(idx);
                        String basic_title = jbo_tmp.getString("basic_title");
                        rs = new SubjectResource(jbo_tmp.getString("documentId"), basic_title,
                                jbo_tmp.getString("basic_keyword"), jbo_tmp.getString("basic_contributor"),
                                jbo_tmp.getString("basic_category_no"));
                        resources.add(rs);
                    }
                    ResourceAdapter dataAdapter = new ResourceAdapter(owner,
                            R.layout.subject_resource_item, resources);
                    final ListView listView = (ListView) owner.findViewById(listViewId);
                    // Both listeners receive this callback so they reach the same list, page size
                    // and activity.
                    listView.setOnItemClickListener(new ResourceItemClickListener(this));
                    listView.setOnScrollListener(new ResourceScrollListener(this,listView,dataAdapter));
                    listView.setAdapter(dataAdapter);
                }else{
                    owner.pageIndex = -1;
                }
            }else{
                owner.pageIndex = -1;
            }
        } else {
            owner.pageIndex = -1;
            Toast.makeText(owner, owner.getString(R.string.subject_data_is_null), Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onError(Throwable throwable, boolean b) {
        // A failed request is handled like an empty response: paging stops and the same message is
        // shown.
        owner.pageIndex = -1;
        Toast.makeText(owner, owner.getString(R.string.subject_data_is_null), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancelled(Callback.CancelledException e) {

    }

    @Override
    public void onFinished() {

    }
}
