/*
 * Shows the group categories fetched from the server as a list and opens a category's page when a
 * row is tapped. CategoryLoadTask downloads and parses the category JSON off the main thread, then
 * hands each parsed category to the activity, which acts as its TaskCallback. The activity appends
 * each category to the list it shares with CategoryAdapter and refreshes the rows. The task's
 * final flag hides the progress view and, on failure of the first page, shows the reload button.
 * When the opened category page reports that a group was created, this screen closes too.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupCate;
import com.fanzhou.task.MyAsyncTask;
import com.fanzhou.widget.CircleImageView;

import common.log.Logger;
import app.net.ApiUrls;
import common.app.mobile.group.ui.GroupBaseActivity;
import app.topic.editor.GroupCategoryFragment;
import app.common.util.ImageLoader2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.common.task.TaskCallback;
import app.common.util.HttpUtils;
import app.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.common.util.StringUtils2;

/**
 * 小组分类界面
 */
public class GroupClassifyActivity extends GroupBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, TaskCallback {

    /**
     * Request code passed to startActivityForResult in onItemClick and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CREATE_GROUP = 983;


    public ImageView backButton;
    public ListView listView;
    public View searchLayout;
    public CategoryAdapter adapter;
    public ImageView reloadButton;
    public View progressBar;
    /**
     * Paging state read by onScroll, onPreExecute and onPostExecute; page 1 is the first load, and
     * failures or the progress view are handled differently there.
     */
    public int page = 1;
    public int totalPages;
    public boolean loadingMore;

    public Context context = this;

    public View footerView;
    /**
     * Stays false here, so initViews inflates the footer but does not attach it to the list.
     */
    public boolean hasFooter = false;

    /**
     * The same list instance is given to CategoryAdapter in initList, so adding to it and calling
     * notifyDataSetChanged is enough to update the rows; assigning a new list here would leave the
     * adapter on the old one.
     */
    public List<GroupCate> cates;
    /**
     * At most one load is kept; it is replaced by each loadCategories call and cancelled on
     * destroy.
     */
    public CategoryLoadTask loadTask;

    public ImageLoader imageLoader;



    /**
     * Skips tasks already cancelled; cancel(true) also allows the worker thread to be interrupted
     * during the HTTP call.
     */
    private void cancelLoadTask() {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    private void initViews() {
        searchLayout = findViewById(R.id.ll_search);
        listView = (ListView) findViewById(R.id.lv_classify);
        progressBar = findViewById(R.id.pbWait);

        TextView titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("小组");
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        backButton = (ImageView) findViewById(R.id.btnLeft);
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.navigation_img_back);

        // Inflates against the list so the footer gets list layout params, without attaching it
        // yet.
        footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer_more, listView, false);
        if (hasFooter) {
            listView.addFooterView(footerView);
            listView.setFooterDividersEnabled(false);
        } else {
            listView.setFooterDividersEnabled(true);
        }

        // Kept hidden until onScroll starts a next-page load.
        footerView.setVisibility(View.GONE);

        reloadButton = (ImageView) findViewById(R.id.ivLoad);

        backButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
    }

    private void loadCategories() {
        // Cancels the running load first, because both tasks would report to this activity and
        // append the same categories to cates twice.
        cancelLoadTask();
        loadTask = new CategoryLoadTask(this);
        loadTask.execute(ApiUrls.getGroupCategoryUrl(getApplicationContext()));
    }

    /**
     * Returns the server's "result" flag as its result and sends each parsed category as a
     * progress value.
     */
    public class CategoryLoadTask extends MyAsyncTask<String, GroupCate, Boolean> {

        public TaskCallback callback;

        public CategoryLoadTask(TaskCallback callback) {
            this.callback = callback;
        }

        @Override
        public Boolean doInBackground(String... params) {
            // Stays false when the response is null or cannot be parsed as JSON.
            boolean result = false;
            String url = params[0];

            List<GroupCate> dataList = new ArrayList<>();
            String response = HttpUtils.get(url);
            if (response != null) {
                try {
                    JSONObject jo = new JSONObject(response);
                    result = jo.optBoolean("result");
                    // A true flag with a missing or empty "data" array still yields true, with no
                    // categories published.
                    if (result) {
                        JSONArray data = jo.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            int len = data.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject jobj = data.optJSONObject(i);
                                GroupCate category = new GroupCate();
                                category.setCateName(jobj.optString("label"));
                                category.setIspublic(jobj.optInt("ispublic"));
                                category.setLogoPath(jobj.optString("logo"));
                                dataList.add(category);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Categories are published only after the whole response is parsed; each one reaches
            // onProgressUpdate on the main thread.
            for (GroupCate v : dataList) {
                publishProgress(v);
            }

            return result;

        }

        @Override
        public void onPostExecute(Boolean result) {
            if (callback != null) {
                callback.onPostExecute(result);
            }
        }

        @Override
        public void onProgressUpdate(GroupCate... values) {
            if (callback != null) {
                callback.onUpdateProgress(values[0]);
            }
        }
    }

    public class CategoryAdapter extends BaseAdapter {

        public Context context;

        public List<GroupCate> cates;

        public CategoryAdapter(Context context, List<GroupCate> cates) {
            this.context = context;
            this.cates = cates;
        }

        @Override
        public int getCount() {
            return cates.size();
        }

        @Override
        public Object getItem(int position) {
            return cates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored in the row's tag so findViewById runs only when a row is
            // first inflated.
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.classify_item, null);
                holder = new ViewHolder();
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.imageView);
                holder.nameView = (TextView) convertView.findViewById(R.id.tvName);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GroupCate item = cates.get(position);
            if (item != null) {
                holder.nameView.setText(item.getCateName());
                // Resets to the default image before loading, so a recycled row does not keep the
                // previous category's logo while the new one loads.
                holder.avatar.setImageResource(R.drawable.ic_elnoren_default);
                imageLoader.displayImage(item.getLogoPath(), holder.avatar);
            }

            return convertView;
        }

        public class ViewHolder {
            public CircleImageView avatar;
            public TextView nameView;
        }
    }

    /**
     * Must run after initViews, which sets listView.
     */
    private void initList() {
        cates = new ArrayList<>();
        adapter = new CategoryAdapter(context, cates);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        loadCategories();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen only when the category page returned the "createGropuSuccess" extra
        // as true.
        if (requestCode == REQUEST_CREATE_GROUP && data != null && data.getBooleanExtra("createGropuSuccess", false)) {
            finish();
            overridePendingTransition(R.anim.hold, R.anim.alpha_out);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(reloadButton)) {
            // Swaps the reload button for the progress view before loading again.
            reloadButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            loadCategories();
        } else if (v.equals(searchLayout)) {
            startActivity(new Intent(this, SearchGroupActivity.class));
            overridePendingTransition(R.anim.alpha_in, R.anim.hold);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes cates directly, matching CategoryAdapter.getItem.
        GroupCate item = cates.get(position);
        if (item != null) {
            Intent intent = new Intent(context, FragmentContainerActivity.class);
            intent.putExtra(FragmentContainerActivity.EXTRA_FRAGMENT, GroupCategoryFragment.class.getName());
            Bundle data = new Bundle();
            data.putSerializable("cate", item);
            intent.putExtras(data);
            startActivityForResult(intent, REQUEST_CREATE_GROUP);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_classify);


        imageLoader = ImageLoader2.getInstance();

        initViews();
        initList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelLoadTask();
    }

    @Override
    public void onPostExecute(Object result) {
        progressBar.setVisibility(View.GONE);
        // Result arrives as the Boolean from CategoryLoadTask and is unboxed here.
        if ((boolean) result) {
            adapter.notifyDataSetChanged();
            // Detaches the footer only if one was added, since removeFooterView is only meaningful
            // for an attached footer.
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
        } else {
            // Only a first-page failure shows the reload button and a toast; on later pages
            // nothing is shown.
            if (page == 1) {
                reloadButton.setVisibility(View.VISIBLE);
                ToastUtils.show(context, "获取分类数据失败");
            }
        }
    }

    @Override
    public void onPreExecute() {
        if (page == 1) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Ignores an empty list or a lone row.
        if (totalItemCount <= 1) {
            return;
        }
        if (page < totalPages) {
            // True when the last item is visible, e.g. 20 items, first visible 14 and 6 visible:
            // 14 + 6 = 20 starts a load of the next page.
            if (totalItemCount == firstVisibleItem + visibleItemCount) {
                // loadingMore blocks repeated loads while the bottom stays visible through several
                // scroll events.
                if (!loadingMore) {
                    Logger.debug("totalPage：" + totalPages);
                    loadingMore = true;
                    page += 1;
                    footerView.setVisibility(View.VISIBLE);
                    listView.setFooterDividersEnabled(true);
                    loadCategories();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onUpdateProgress(Object values) {
        GroupCate category = (GroupCate) values;
        // Adds to the list the adapter holds and tells the adapter right away.
        cates.add(category);
        adapter.notifyDataSetChanged();
        loadLogo(category);
    }

    /**
     * Fetches the logo into the image loader's cache in the background and refreshes the rows when
     * it arrives, so getView's displayImage can show it.
     */
    private void loadLogo(final GroupCate item) {
        if (item != null && !StringUtils2.isEmpty(item.getLogoPath())) {
            imageLoader.loadImage(item.getLogoPath(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }
}
