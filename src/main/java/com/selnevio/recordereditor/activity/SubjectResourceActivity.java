/*
 * Shows a pageable list of subject resources fetched from a search service and lets the user pick
 * several to return to the caller. onCreate requests page 0 with ten rows through startSearch,
 * whose ResourceSearchCallback builds the adapter and attaches the list listeners. Later pages
 * arrive through loadPage and fetchPage, which append to the same resources list and refresh that
 * adapter. The static accessors give the listener classes access to the scroll state and selection
 * map held here. Submitting packs the selected items as JSON into the launching intent and returns
 * RESULT_OK; going back discards the selection.
 */
package com.selnevio.recordereditor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.SubjectResource;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.common.json.JsonHelper;
import app.common.core.http.HttpClientHelper;
import app.common.core.http.request.UploadRequest;
import app.core.ui.base.BaseActivity;
import shared.core.editor.adapter.ResourceAdapter;
import app.common.util.StringUtils2;

@Route(path = "/recordereditor/activity/SubjectResourceActivity")
public class SubjectResourceActivity extends BaseActivity {
    public SharedPreferences prefs;
    public String tag = "SubjectResourceActivity";
    /**
     * Shared with the callback, adapter and listeners; the rows of every page are appended to this
     * one list.
     */
    public List<SubjectResource> resources = new ArrayList<SubjectResource>();
    /**
     * Next page to request; -1 means paging has stopped, set after an empty, failed or final
     * response.
     */
    public int pageIndex = 0;
    /**
     * Holds the most recent request handle; each new request overwrites it.
     */
    public Callback.Cancelable searchCall;
    public int lastScrollPos = 0;// 上次滚动位置
    public boolean scrolling = false;
    /**
     * Selected items keyed by resource id, so tapping the same row twice selects and then
     * deselects it.
     */
    public Map<String, VoiceNoteItem> selectedItems = new HashMap<String, VoiceNoteItem>();

    /**
     * Returns the live map, so the click listener's put and remove change the selection directly.
     */
    public static Map getSelectedItems(SubjectResourceActivity activity) {
        return activity.selectedItems;
    }

    public static String getTag(SubjectResourceActivity activity) {
        return activity.tag;
    }

    public static boolean isScrolling(SubjectResourceActivity activity) {
        return activity.scrolling;
    }

    public static int getLastScrollPos(SubjectResourceActivity activity) {
        return activity.lastScrollPos;
    }

    /**
     * Returns the value it was given, so it can be used inline.
     */
    public static boolean setScrolling(SubjectResourceActivity activity, boolean scrolling) {
        activity.scrolling = scrolling;
        return scrolling;
    }

    /**
     * Lets the scroll listener reach the private fetchPage.
     */
    public static void loadPage(SubjectResourceActivity activity, int currentPageIndex, int pageSize, List resources,
                                ResourceAdapter dataAdapter) {
        activity.fetchPage(currentPageIndex, pageSize, resources, dataAdapter);
    }

    public static int setLastScrollPos(SubjectResourceActivity activity, int position) {
        activity.lastScrollPos = position;
        return position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subject_rs_select_layout);
        // Page 0 with ten rows; the callback uses the list view id to attach its adapter once
        // results arrive.
        startSearch(0, 10, R.id.subject_res_listview_all, resources);
        findViewById(R.id.subject_select_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItems.clear();
                finish();
            }
        });
        findViewById(R.id.subject_select_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A HashMap does not keep insertion order, so the submitted list may not follow
                // the order of the taps.
                Iterator<String> it = selectedItems.keySet().iterator();
                List<VoiceNoteItem> submitSelectedItems = new ArrayList<>();
                String searchId;
                while (it.hasNext()){
                     searchId = it.next();
                    String message = "rrrr:"+selectedItems.get(searchId).getFileName();
                    submitSelectedItems.add(selectedItems.get(searchId));
                }
                Intent intent = SubjectResourceActivity.this.getIntent();
                Bundle bundle = new Bundle();
                // All selected items travel as one JSON array string under the key 1101, added to
                // the intent that started this screen.
                bundle.putString("1101", JsonHelper.toJSONString(submitSelectedItems));
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                // Cleared only after the items have been serialized, so the result already holds
                // them.
                selectedItems.clear();
                finish();
            }
        });
    }

    /**
     * Sends the first request; apart from the page number and size, the query parameters are left
     * empty.
     */
    private void startSearch(int currentPageIndex, int pageSize, int view_id, List<SubjectResource> resources) {
        UploadRequest textRecognise = new UploadRequest("http://search.example/newnote/search2");
        textRecognise.addParameter("indexnames", "gsd_baidutiku");
        textRecognise.addParameter("content", "");
        textRecognise.addParameter("field", "");
        textRecognise.addParameter("pagenum", String.valueOf(currentPageIndex));
        textRecognise.addParameter("pagesize", String.valueOf(pageSize));
        textRecognise.toString();
        searchCall = HttpClientHelper.getInstance().send(textRecognise,
                new ResourceSearchCallback(this, resources, view_id, pageSize));
    }

    private void fetchPage(int currentPageIndex, int pageSize, List<SubjectResource> resources, ResourceAdapter dataAdapter) {
        // A -1 page index means an earlier response ended paging, so no request is made.
        if (-1 == currentPageIndex) {
            return;
        }
        UploadRequest textRecognise = new UploadRequest("http://search.example/newnote/search2");
        textRecognise.addParameter("indexnames", "gsd_baidutiku");
        textRecognise.addParameter("content", "");
        textRecognise.addParameter("field", "");
        textRecognise.addParameter("pagenum", String.valueOf(currentPageIndex));
        textRecognise.addParameter("pagesize", String.valueOf(pageSize));
        textRecognise.toString();
        searchCall = HttpClientHelper.getInstance().send(textRecognise, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                if (!StringUtils2.isEmpty(s)) {
                    JSONObject jbo = JsonHelper.parseObject(s);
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
                            // New rows were appended to the list the adapter already holds, so
                            // notifying it is enough to show them.
                            dataAdapter.notifyDataSetChanged();
                        }else{
                            // A response without results for the index is taken as the end of the
                            // data: pageIndex -1 stops further scroll requests, and a toast
                            // reports it.
                            pageIndex = -1;
                            Toast.makeText(SubjectResourceActivity.this, getString(R.string.subject_data_is_all), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        pageIndex = -1;
                    }

                } else {
                    pageIndex = -1;
                    Toast.makeText(SubjectResourceActivity.this, getString(R.string.subject_data_is_null), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Unlike the first-page callback, an error here leaves pageIndex unchanged and
                // shows no message.
                throwable.toString();
            }
            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
