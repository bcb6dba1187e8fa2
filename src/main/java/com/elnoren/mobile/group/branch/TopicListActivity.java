/*
 * Shows a group's topic list: it loads the group's info from the server, then shows one of two
 * topic fragments in the R.id.fragment container. onCreate reads the group or its ids from the
 * intent extras, adds a resource list at once and calls startLoader. The DataLoader parses the
 * reply into a Group through completeListener. TopicLoaderCallbacks passes the result to
 * handleGroupResult, which picks the resource list or the sub list from the group's recommendation
 * count and add-member right. Editing the group in GroupInfoActivity comes back through
 * onActivityResult, which copies the changed fields into the current group and shows or refreshes
 * the resource list.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupInfoActivity;
import com.elnoren.mobile.group.ui.TopicSubListFragment;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import app.common.util.ToastUtils;
import app.net.ApiUrls;
import app.core.main.group.manager.TopicStateManager;
import app.core.ui.base.BackPressAware;
import app.core.ui.base.BaseActivity;

import java.lang.ref.WeakReference;

public class TopicListActivity extends BaseActivity {

    /**
     * Request code for GroupInfoActivity; 0xfaac is 64172, which fits in the lower 16 bits that
     * support-library activities accept as a request code.
     */
    public static final int REQUEST_CODE_EDIT_GROUP = 0xfaac;
    public static final int LOADER_ID_GROUP = 0x98f0;
    public static final String SUB_LIST_FRAGMENT_TAG = "TopicSubListFragment";
    public static final String RESOURCE_LIST_FRAGMENT_TAG = "ResourceTopicListFragment";

    /**
     * Created with the activity; handleGroupResult uses it only to post the fragment transaction
     * to the main thread's queue.
     */
    public ActivityHandler handler = new ActivityHandler(this);
    public Group group;

    /**
     * Read from the intent extras in onCreate and put into the bundle handed to the fragment built
     * after loading.
     */
    public String validateMsgId;

    public TopicSubListFragment subListFragment;
    public ResourceTopicListFragment resourceListFragment;

    public String groupId;
    public String bbsId;
    public String groupName;

    public View loadingView;
    public View reloadView;

    public static class ActivityHandler extends Handler {

        public WeakReference<TopicListActivity> activityRef;

        public ActivityHandler(TopicListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }


    }

    public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context mContext, int id, Result result) {
            // handleGroupResult later casts result.getData() to Group, so this parse step must run
            // for the group loader id before the result is delivered.
            if (id == LOADER_ID_GROUP) {
                DataParser.parseObject(mContext, result, Group.class);
            }
        }
    };


    /**
     * Starts a fresh load of the group info and shows the loading state; it also serves as the
     * retry action for the reload view.
     */
    private void startLoader() {
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", ApiUrls.getGroupInfoUrl(groupId, bbsId, AccountManager.getInstance().getAccount().getPuid(), 256));
        // LoaderManager.initLoader reuses an existing loader with the same id and ignores the new
        // arguments, so the old one is destroyed first to make the new URL take effect.
        getSupportLoaderManager().destroyLoader(LOADER_ID_GROUP);

        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        // Removing the retry listener while loading keeps a tap on the reload view from starting a
        // second load.
        reloadView.setOnClickListener(null);

        getSupportLoaderManager().initLoader(LOADER_ID_GROUP, bundle, new TopicLoaderCallbacks());
    }

    public final class TopicLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int loaderId = loader.getId();
            // The loader is destroyed as soon as it delivers, so the next startLoader builds a new
            // one instead of getting this cached result.
            getSupportLoaderManager().destroyLoader(loaderId);
            if (loaderId == LOADER_ID_GROUP) {
                dispatchResult(TopicListActivity.this, result);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Any id other than LOADER_ID_GROUP returns null.
            Loader<Result> loader = null;
            switch (id) {
                case LOADER_ID_GROUP:
                    loader = new DataLoader(TopicListActivity.this, args);
                    ((DataLoader) loader).setOnCompleteListener(completeListener);
                    break;
            }
            return loader;
        }
    }

    /**
     * Status 1 counts as success. On success it stores the group, sets the title and builds one
     * fragment from the intent extras. On any other status it shows the server message and turns
     * on the reload view.
     */
    private void handleGroupResult(Result result) {
        loadingView.setVisibility(View.GONE);
        if (result.getStatus() == 1) {
            group = (Group) result.getData();
            ((TextView) findViewById(R.id.tvTitle)).setText(group.getName());
            Bundle bundle = getIntent().getExtras();

            // With no intent extras the bundle is null, and the fragment is built from null
            // without the group.
            if (bundle != null) {
                bundle.putParcelable("group", group);
                bundle.putString("validateMsgId", validateMsgId);
            }
            // Groups with recommendations or member-add rights use the resource list
            final boolean canAdd = canAddMember(group);
            // Example: hasRecs 0 with addMem 1 gives the resource list, and hasRecs 0 with addMem
            // 0 gives the sub list.
            if (group.getHasRecs() > 0 || canAdd) {
                resourceListFragment = ResourceTopicListFragment.newInstance(bundle);
            } else {
                subListFragment = TopicSubListFragment.newInstance(bundle);
            }

            // The transaction runs on a later pass of the message queue, so it first checks
            // isFinishing and skips the replace if the activity is closing.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    // This is the exact negation of the test above, so the fragment placed here is
                    // always the one that was just built.
                    if (group.getHasRecs() == 0 && !canAdd) {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.fragment, subListFragment)
                                .commit();
                    } else {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.fragment, resourceListFragment)
                                .commit();
                    }
                }
            });
        } else {
            ToastUtils.show(this, result.getMessage());
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoader();
                }
            });
        }
    }

    /**
     * Each step checks for null, so a missing group or groupAuth means no add right; only an
     * addMem value of 1 grants it.
     */
    private boolean canAddMember(Group group) {
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the GroupInfoActivity request is handled; a null update
        // group returns without changing the screen.
        if (requestCode == REQUEST_CODE_EDIT_GROUP && RESULT_OK == resultCode) {
            if (data != null) {
                Group updateGroup = data.getBundleExtra("data").getParcelable("group");
                if (updateGroup == null) return;

                // Only hasRecs and topicIndex are copied into the group loaded earlier, which the
                // posted transaction in handleGroupResult also reads.
                if (group != null) {
                    group.setHasRecs(updateGroup.getHasRecs());
                    group.setTopicIndex(updateGroup.getTopicIndex());
                }
                // With no attached resource list, replace swaps out whatever sits in the container;
                // otherwise the sub list is hidden and the existing resource list is shown and
                // refreshed.
                if (resourceListFragment == null || !resourceListFragment.isAdded()) {
                    // The new fragment is tagged RESOURCE_LIST_FRAGMENT_TAG so the fragment
                    // manager can find it by tag.
                    resourceListFragment = ResourceTopicListFragment.newInstance(getIntent().getExtras());
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment, resourceListFragment,RESOURCE_LIST_FRAGMENT_TAG)
                            .commit();
                } else {
                    // Hiding and showing run as separate commits; the sub list is hidden only if
                    // handleGroupResult built one.
                    if (subListFragment != null) {
                        getSupportFragmentManager().beginTransaction().hide(subListFragment).commit();
                    }
                    getSupportFragmentManager().beginTransaction().show(resourceListFragment).commit();
                    resourceListFragment.refresh();
                }

            }
        }
    }

    /**
     * The sub list, then the resource list, each get a chance to consume back, but only when it is
     * attached and canGoBack is true. If neither consumes it, voice playback is stopped before the
     * default back handling.
     */
    @Override
    public void onBackPressed() {
        if (subListFragment != null && subListFragment.isAdded()) {
            if (subListFragment instanceof BackPressAware) {
                if (subListFragment.canGoBack()) {
                    if (subListFragment.onBackPressed()) {
                        return;
                    }
                }
            }
        }

        if (resourceListFragment != null && resourceListFragment.isAdded()) {
            if (resourceListFragment instanceof BackPressAware) {
                if (resourceListFragment.canGoBack()) {
                    if (resourceListFragment.onBackPressed()) {
                        return;
                    }
                }
            }
        }
        VoiceHelper.getInstance().stop();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list2);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A parcelled group takes priority below: its id, bbs id and name override the
            // separate groupId, bbsId and name extras.
            group = bundle.getParcelable("group");
            groupId = bundle.getString("groupId");
            bbsId = bundle.getString("bbsId");
            groupName = bundle.getString("name");
            validateMsgId = bundle.getString("validateMsgId");
        }

        if (group != null) {
            groupId = group.getId();
            bbsId = group.getBbsid();
            groupName = group.getName();
        }

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Opens TopicRecycleActivity with the same groupId and bbsId that the group-info request
        // uses.
        findViewById(R.id.btnRight).setOnClickListener(v -> startActivity(new Intent(this, TopicRecycleActivity.class)
                .putExtra("groupId", groupId).putExtra("bbsId", bbsId)));
        TextView textView = (TextView) findViewById(R.id.tvTitle);
        textView.setText(group != null ? group.getName() : groupName);
        // Opens GroupInfoActivity for a result; the group may still be null here if the load has
        // not finished.
        textView.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putParcelable("group", group);
            startActivityForResult(new Intent(this, GroupInfoActivity.class).putExtra("args", args), REQUEST_CODE_EDIT_GROUP);
        });

        loadingView = findViewById(R.id.pbWait);
        reloadView = findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        // A resource list built from the raw extras shows right away; handleGroupResult replaces
        // it once the group has loaded.
        resourceListFragment = ResourceTopicListFragment.newInstance(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment,resourceListFragment)
                .commit();
        startLoader();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared TopicStateManager singleton when this screen is destroyed.
        TopicStateManager.getInstance().clear();
    }


    /**
     * These static helpers give other code access to the private loader restart and result
     * handling, and to the activity's current state.
     */
    public static void reload(TopicListActivity activity) {
        activity.startLoader();
    }

    public static DataLoader.OnCompleteListener getCompleteListener(TopicListActivity activity) {
        return activity.completeListener;
    }

    public static Group getGroup(TopicListActivity activity) {
        return activity.group;
    }

    public static TopicSubListFragment getSubListFragment(TopicListActivity activity) {
        return activity.subListFragment;
    }

    public static ResourceTopicListFragment getResourceListFragment(TopicListActivity activity) {
        return activity.resourceListFragment;
    }

    public static void dispatchResult(TopicListActivity activity, Result result) {
        activity.handleGroupResult(result);
    }
}
