/*
 * Lists the current user's built-in app shortcuts (bookmarks, courses, cloud disk, download
 * center), stored as Resource rows in a local database. A loader fills the list: its background
 * callback reads the user's rows, seeds four defaults on first use, and keeps only rows whose cfid
 * is 0. Tapping an item opens the matching feature by its appid. The swipe edit action opens
 * SystemAppEditActivity. Its result is written to the database on a worker thread, and a broadcast
 * then makes the registered receiver restart the loader so the list reloads.
 */
package com.elnoren.mobile.resource.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.clouddisk.bean.CloudParams;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.widget.SwipeListView;

import com.alibaba.android.arouter.launcher.ARouter;
import app.core.base.BaseActivity2;
import app.study.main.util.PermissionHelper;
import core.app.main.bookmark.BookmarkFragment;
import core.app.main.fragment.FragmentLauncher;
import app.main.mobile.chat.activity.CourseResourceActivity;
import app.mobile.main.resource.db.ResourceNoteDbHelper;
import core.app.main.resource.widget.SystemAppAdapter;
import app.common.util.StringUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemAppActivity extends BaseActivity2
        implements View.OnClickListener, SystemAppAdapter.OnEditListener, AdapterView.OnItemClickListener, DataLoader.OnLoadingListener {
    private static final int LOADER_ID = 60960;
    /**
     * Request code matched in onActivityResult for the edit screen.
     */
    private static final int REQUEST_EDIT = 65313;
    /**
     * Used only as the broadcast action string that triggers a reload.
     */
    private static final String ACTION_EDIT_APP = "com.elnoren.mobile.resource.ui.SystemAppEditActivity";

    /**
     * Stored as the string key of each default resource; onActivityResult matches edited items
     * against the list by this key.
     */
    private static final int KEY_BOOKMARK = 65535;
    private static final int KEY_COURSE = 65534;
    private static final int KEY_CLOUD = 65533;
    private static final int KEY_DOWNLOAD = 65532;

    private Button leftButton;
    private TextView titleView;
    private SwipeListView listView;

    private ResourceNoteDbHelper resourceDao;
    private List<Resource> resources = new ArrayList<>();
    private SystemAppAdapter adapter;
    private EditReceiver editReceiver;

    /**
     * 执行数据刷新，控制loader开始读取异步数据
     */
    private void restartLoader() {
        // Destroying first makes initLoader create a new loader instead of reusing the existing
        // one, so each call reloads from the database.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        getSupportLoaderManager().initLoader(LOADER_ID, null, new AppLoaderCallbacks());
    }

    private class AppLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(SystemAppActivity.this, args);
            // The activity serves as the loading listener, so the actual query runs in
            // onLoadingInBackground.
            loader.setOnLoadingListener(SystemAppActivity.this);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroyed once delivered, so the same result is not handed back again and the next
            // restartLoader starts clean.
            getSupportLoaderManager().destroyLoader(loader.getId());
            applyLoadResult(data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getResources().getString(R.string.system_app));
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);

        listView = (SwipeListView) findViewById(R.id.listView);
        listView.setPullEnabled(false);
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        listView.setOnItemClickListener(this);
        adapter = new SystemAppAdapter(this, resources);
        adapter.setOnEditListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Each default has cfid 0, so it passes the filter in onLoadingInBackground; its JSON appid is
     * what onItemClick compares against the site id strings.
     */
    private Resource createBookmarkResource() {
        Resource resource = new Resource();
        try {
            resource.setCfid(0L);
            resource.setOwner(AccountManager.getInstance().getAccount().getUid());
            resource.setCataid("100000009");
            resource.setCataName(getString(R.string.app));
            resource.setKey(String.valueOf(KEY_BOOKMARK));
            JSONObject content = new JSONObject();
            content.put("appid", getString(R.string.site_id_res_book_mark));
            content.put("cataid", "100000009");
            content.put("appname", getString(R.string.bookCollections_Bookmarks));
            content.put("isWebapp", 0);
            resource.setContent(content.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resource;
    }

    private Resource createCloudResource() {
        Resource resource = new Resource();
        try {
            resource.setCfid(0L);
            resource.setOwner(AccountManager.getInstance().getAccount().getUid());
            resource.setCataid("100000009");
            resource.setCataName(getString(R.string.app));
            resource.setKey(String.valueOf(KEY_CLOUD));
            JSONObject content = new JSONObject();
            content.put("appid", getString(R.string.site_id_res_cloud));
            content.put("cataid", "100000009");
            content.put("appname", getString(R.string.bookCollections_PCSyncCloudDrive));
            content.put("isWebapp", 0);
            resource.setContent(content.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resource;
    }

    private Resource createCourseResource() {
        Resource resource = new Resource();
        try {
            resource.setCfid(0L);
            resource.setOwner(AccountManager.getInstance().getAccount().getUid());
            resource.setCataid("100000009");
            resource.setCataName(getString(R.string.app));
            resource.setKey(String.valueOf(KEY_COURSE));
            JSONObject content = new JSONObject();
            content.put("appid", getString(R.string.site_id_res_course));
            content.put("cataid", "100000009");
            content.put("appname", getString(R.string.bookCollections_myCourse));
            content.put("isWebapp", 0);
            resource.setContent(content.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resource;
    }

    private Resource createDownloadResource() {
        Resource resource = new Resource();
        try {
            resource.setCfid(0L);
            resource.setOwner(AccountManager.getInstance().getAccount().getUid());
            resource.setCataid("100000009");
            resource.setCataName(getString(R.string.app));
            resource.setKey(String.valueOf(KEY_DOWNLOAD));
            JSONObject content = new JSONObject();
            content.put("appid", getString(R.string.site_id_res_down));
            content.put("cataid", "100000009");
            content.put("appname", getString(R.string.downloadcenter_title));
            content.put("isWebapp", 0);
            resource.setContent(content.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resource;
    }

    /**
     * Inserted in this order on first use: bookmark, course, cloud disk, download center.
     */
    private List<Resource> createDefaultResources() {
        List<Resource> resources = new ArrayList<>();
        resources.add(createBookmarkResource());
        resources.add(createCourseResource());
        resources.add(createCloudResource());
        resources.add(createDownloadResource());
        return resources;
    }

    private void applyLoadResult(Result result) {
        // Status 1 is set only by onLoadingInBackground; other results leave the list as it was.
        if (result.getStatus() == 1) {
            List<Resource> list = (List<Resource>) result.getData();
            // Cleared and refilled in place because the adapter was built around this same list
            // instance.
            resources.clear();
            resources.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_app);

        // Database helper used by the loader query and by saving edits.
        resourceDao = ResourceNoteDbHelper.getInstance(this);
        restartLoader();
        initViews();
        registerEditReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerEditReceiver in onCreate.
        unregisterReceiver(editReceiver);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnLeft) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only items whose content converts to AppInfo react, and only when the appid equals one
        // of the four site id strings; any other item does nothing.
        Object o = ResourceClassBridge.getContentObject(resources.get(position));
        if (o instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) o;
            if (StringUtils2.isEqual(appInfo.getAppId(), getString(R.string.site_id_res_book_mark))) {
                openBookmarks();
            } else if (StringUtils2.isEqual(appInfo.getAppId(), getString(R.string.site_id_res_course))) {
                openCourses();
            } else if (StringUtils2.isEqual(appInfo.getAppId(), getString(R.string.site_id_res_cloud))) {
                openCloudDisk();
            } else if (StringUtils2.isEqual(appInfo.getAppId(), getString(R.string.site_id_res_down))) {
                openDownloadCenter();
            }
        }
    }

    private void openBookmarks() {
        Intent intent = new Intent(this, BookmarkFragment.class);
        // BookmarkFragment is opened through an Intent handed to startFragment, not as a regular
        // activity.
        startFragment(intent);
    }

    private void openCourses() {
        Intent intent = new Intent(this, CourseResourceActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("toolBar", 1);
        bundle.putInt("mode", 26928);
        intent.putExtras(bundle);

        FragmentLauncher.start(SystemAppActivity.this, intent);
    }

    private void openCloudDisk() {
        CloudParams params = new CloudParams();
        params.setFolderEnable(1);
        params.setTitleClickAble(0);
        params.setCloudType(0);
        ARouter.getInstance().navigation(ICloudDiskService.class).openCloudDisk(this, params);
    }

    private void openDownloadCenter() {
        BookShelf.launch(this);
    }

    private void openEditor(Resource resource) {
        Intent intent = new Intent(this, SystemAppEditActivity.class);
        intent.putExtra("resource", resource);
        // The edited resource comes back through onActivityResult with this request code.
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    public void onEdit(Resource resource) {
        // Swiped-open rows are closed first so none stays open after returning from the editor.
        listView.closeOpenedItems();
        openEditor(resource);
    }

    private void registerEditReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_EDIT_APP);
        editReceiver = new EditReceiver();
        // Listens for the action that onActivityResult sends after an edit, so the list reloads.
        registerReceiver(editReceiver, filter, PermissionHelper.getBroadcastPermission(this), null);
    }

    private class EditReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because onReceive is reached only through the filter set
            // up in registerEditReceiver.
            if (StringUtils2.isEqual(ACTION_EDIT_APP, intent.getAction())) {
                restartLoader();
            }
        }
    }

    @Override
    public void onLoadingInBackground(DataLoader dataLoader, Result inBackgroundResult) {
        // With no stored rows, the four defaults are inserted and read back, so the first visit
        // seeds the database. Otherwise only rows with cfid 0 are kept, e.g. stored cfids 0, -1, 0
        // yield two items.
        List<Resource> list = resourceDao.queryByOwner(AccountManager.getInstance().getAccount().getUid());
        if (list.isEmpty()) {
            List<Resource> defaultResources = createDefaultResources();
            resourceDao.insert(defaultResources);
            list = resourceDao.queryByOwner(AccountManager.getInstance().getAccount().getUid());
        } else {
            Iterator<Resource> iterator = list.iterator();
            while (iterator.hasNext()) {
                Resource next = iterator.next();
                if (next.getCfid() != 0) {
                    iterator.remove();
                }
            }
        }
        inBackgroundResult.setData(list);
        // Status 1 is the flag applyLoadResult checks before replacing the list.
        inBackgroundResult.setStatus(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EDIT
                && resultCode == RESULT_OK
                && data != null) {
            // Read from the "data" bundle that SystemAppEditActivity.saveMove fills.
            Bundle bundle = data.getBundleExtra("data");
            final Resource resource = bundle.getParcelable("resource");
            // The update and the reload broadcast run off the main thread; the broadcast reaches
            // EditReceiver, which restarts the loader.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    resourceDao.update(resource);
                    Intent intent = new Intent();
                    intent.setAction(ACTION_EDIT_APP);
                    sendBroadcast(intent);
                }
            }).start();
            // cfid -1 is what the editor sets when moving an item out of the root, so every list
            // entry with that key is removed at once, before the reload finishes.
            if (resource.getCfid() == -1) {
                Iterator<Resource> iterator = resources.iterator();
                while (iterator.hasNext()) {
                    Resource next = iterator.next();
                    if (StringUtils2.isEqual(resource.getKey(), next.getKey())) {
                        iterator.remove();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
