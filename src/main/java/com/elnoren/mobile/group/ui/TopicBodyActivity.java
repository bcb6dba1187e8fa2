/*
 * Loads one topic's body and shows it in a rich-text or plain fragment. onCreate reads the args
 * bundle, lets a Topic cached under "topic" in NoteCache override the ids, then picks one load
 * path from `from`: by dataId, reply position then fetch, offline cache, or network fetch. Each
 * successful path sets rtfType, puts the TopicBody under "topicBody" in NoteCache and ends in
 * showContentFragment, which uses rtfType to choose the fragment. The from == 3 path first runs
 * ReplyPositionCallbacks, whose record, allCount and rootId are copied into the shared arguments
 * bundle before the fragment is built. onBackPressed clears both NoteCache entries and builds the
 * caller's result from the fragment's state.
 */
package com.elnoren.mobile.group.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import common.util.NetworkUtils2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.bean.GroupInTopicCache;
import com.elnoren.mobile.group.branch.TopicRecycleList;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.group.viewmodel.TopicRecycleViewModel;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;

import app.net.ApiUrls;
import app.main.mobile.cache.NoteCache;
import app.core.lib.base.BaseFragment;
import app.topic.editor.TopicBodyFragment;
import app.main.mobile.topic.detail.PlainTopicBodyFragment;
import app.main.mobile.topic.db.GroupTopicCacheDao;
import app.core.ui.base.BaseActivity;
import app.common.json.JsonParser;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;

import java.util.HashMap;

/**
 * The activity keeps no state of its own across recreation; every field is rebuilt in onCreate
 * from the intent and NoteCache.
 */
public class TopicBodyActivity extends BaseActivity {
    /**
     * One id is used to init and destroy the reply-position loader and is checked in
     * onCreateLoader; other ids get no loader.
     */
    public static final int LOADER_ID = 12;
    /**
     * Key of the intent's Bundle extra; that same bundle is later handed to the chosen fragment's
     * newInstance.
     */
    public final static String EXTRA_ARGS = "args";

    //接口请求
    public TopicDetailViewModel detailViewModel;
    public TopicRecycleViewModel recycleViewModel;
    public long                  topicId;//话题id
    public int                   msgId;//提醒Id
    public int                   replyId;//触发的回复Id
    public int                   from;
    public long                  dataId;
    public LiveData<TData<TopicBody>>        topicBodyLiveData;
    public LiveData<TData<TopicBody>>        topicBodyByIdLiveData;
    public LiveData<TData<TopicRecycleList>> recycleListLiveData;
    public String                uuid;//标识
    /**
     * Sent as the page size of the topic-body request in fetchTopicBody.
     */
    public int                   pageSize = 1080;
    /**
     * Any value other than 1, including the default 0, selects PlainTopicBodyFragment;
     * onBackPressed casts contentFragment by this same value.
     */
    public int                   rtfType;//1 表示富文本
    //参数
    public Bundle                arguments;
    public BaseFragment          contentFragment;//根据 rtfType 分为 TopicBodyFragment 和 PlainTopicBodyFragment
    public LoaderManager         loaderManager;
    /**
     * record, allCount and rootId stay 0 unless ReplyPositionCallbacks receives result 1.
     */
    public int                   record;
    public int                   allCount;
    public long                  rootId;
    public Group                 group;
    public GroupTopicCacheDao groupCache;//本地缓存数据
    public View loadingView;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_topicfragment);
        loadingView = findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.VISIBLE);
        groupCache = GroupTopicCacheDao.getInstance(this);
        detailViewModel = ViewModelProviders.of(this).get(TopicDetailViewModel.class);
        recycleViewModel = ViewModelProviders.of(this).get(TopicRecycleViewModel.class);
        arguments = getIntent().getBundleExtra(EXTRA_ARGS);
        loaderManager = getSupportLoaderManager();
        // A Topic left in NoteCache wins over the intent: it replaces topicId and uuid, and it is
        // the only source of dataId, which otherwise stays 0.
        Topic topic = null;
        Object cacheObj = NoteCache.getInstance().get("topic");
        if (cacheObj != null) {
            topic = (Topic) cacheObj;
        }
        // Requires the intent to carry the EXTRA_ARGS bundle; every read below goes through it.
        topicId = arguments.getLong("topicId");
        uuid = arguments.getString("uuid");
        from = arguments.getInt("from");
        replyId = arguments.getInt("replyId");
        msgId = arguments.getInt("msgId");
        group = arguments.getParcelable("groupInfo");
        if (topic != null) {
            topicId = topic.getId();
            uuid = topic.getUuid();
            dataId = topic.getdId();
        }

        // from 18 and 3 are tested before the network check, so they always request from the
        // server; the local cache is tried only when offline and a group was passed.
        if (from == 18) {
            loadTopicBodyById();
        } else if (from == 3) {
            loadReplyPosition();
        } else if (!NetworkUtils2.isNetworkAvailable(this) && group != null
                && !TextUtils.isEmpty(String.valueOf(topicId))) {
            //无网络时读取本地缓存
            GroupInTopicCache tCache = groupCache
                    .getCache(AccountManager.getInstance().getAccount().getPuid(), group.getId(), String.valueOf(topicId));
            if (tCache != null) {
                restoreTopicBody(tCache.getCacheContent());
            } else {
                // No network and no cache: nothing can be shown, so the screen closes after a
                // toast.
                loadingView.setVisibility(View.GONE);
                ToastUtils.show(this, "当前网络不可用，暂无缓存数据");
                finish();
            }
        } else {
            fetchTopicBody();
        }
    }

    /**
     * 恢复详情缓存数据
     */
    private void restoreTopicBody(String cache) {
        // A null parse leaves rtfType unchanged (0 on a fresh create), so the plain fragment is
        // shown and null is stored as the body.
        TopicBody body = JsonParser.getInstance().fromJson(cache, TopicBody.class);
        if (body != null)
            rtfType = body.getIsRtf();
        NoteCache.getInstance().put("topicBody", body);
        showContentFragment();
    }

    /**
     * 根据 dataId 加载话题详情
     */
    private void loadTopicBodyById() {
        if (TextUtils.isEmpty("" + dataId)) {
            return;
        }
        // Unlike fetchTopicBody, this observer is never removed in showContentFragment.
        topicBodyByIdLiveData = recycleViewModel.getTopicBodyById("" + dataId);
        topicBodyByIdLiveData.observe(this, new Observer<TData<TopicBody>>() {
            @Override
            public void onChanged(@Nullable TData<TopicBody> body) {
                // Result 1 means success; on failure the error is toasted but the activity stays
                // open with the loading view hidden.
                if (body.getResult() == 1) {
                    loadingView.setVisibility(View.GONE);
                    if (body.getData() != null) {
                        rtfType = body.getData().getIsRtf();
                    }
                    NoteCache.getInstance().put("topicBody", body.getData());
                    if (from == 3) {
                        arguments.putInt("allCount", allCount);
                        arguments.putInt("record", record);
                        arguments.putLong("root_id", rootId);
                    }
                    showContentFragment();
                } else {
                    loadingView.setVisibility(View.GONE);
                    ToastUtils.show(TopicBodyActivity.this, body.getErrorMsg());
                }
            }
        });
    }

    /**
     * 加载回复的定位数据
     */
    private void loadReplyPosition() {
        // initLoader reuses an existing loader with the same id and ignores new args, so
        // destroying first makes the loader start with this url.
        loaderManager.destroyLoader(LOADER_ID);
        // The url from the account uid and replyId travels to DepDataLoader under the "url" key.
        String url = ApiUrls.getReplyPositionUrl(AccountManager.getInstance().getAccount().getUid(), replyId);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_ID, bundle, new ReplyPositionCallbacks());
    }

    /**
     * 业务数据加载
     */
    private void fetchTopicBody() {
        // No extra request parameters are sent.
        HashMap<String, Object> map = new HashMap<>();
        topicBodyLiveData = detailViewModel.loadTopicBody(String.valueOf(topicId), uuid, pageSize, map);
        topicBodyLiveData.observe(this, bodyObserver);
    }

    /**
     * Kept as a field so showContentFragment can remove exactly this observer.
     */
    public Observer<TData<TopicBody>> bodyObserver = new Observer<TData<TopicBody>>() {
        @Override
        public void onChanged(@Nullable TData<TopicBody> body) {
            if (body.getResult() == 1) {
                if (body.getData() != null) {
                    rtfType = body.getData().getIsRtf();
                }
                NoteCache.getInstance().put("topicBody", body.getData());
                //缓存话题详情到本地
                if (body.getData() != null  && group!=null) {
                    String gJson = JsonParser.getInstance().toJson(body.getData());
                    groupCache.saveCache(group.getId(), group.getId(), 1, AccountManager.getInstance().getAccount().getPuid(),gJson,String.valueOf(topicId));
                }
                // Reply-position values were set by ReplyPositionCallbacks before this fetch, so
                // they must be written into arguments before the fragment is created from it.
                if (from == 3) {
                    arguments.putInt("allCount", allCount);
                    arguments.putInt("record", record);
                    arguments.putLong("root_id", rootId);
                }
                showContentFragment();
            } else {
                // Any non-1 result closes the screen, in contrast to loadTopicBodyById, which
                // stays open.
                ToastUtils.show(TopicBodyActivity.this, body.getErrorMsg() + "");
                finish();
            }
        }
    };

    /**
     * fragment展示
     */
    private void showContentFragment() {
        // replace swaps whatever is in flContainer, so a second call switches fragments instead of
        // stacking them.
        loadingView.setVisibility(View.GONE);
        if (rtfType == 1) {//rtf
            contentFragment = TopicBodyFragment.newInstance(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flContainer, contentFragment).commit();
        } else {
            contentFragment = PlainTopicBodyFragment.newInstance(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flContainer, contentFragment).commit();
        }
        //移除观察
        if (topicBodyLiveData != null)
            topicBodyLiveData.removeObserver(bodyObserver);
    }

    public final class ReplyPositionCallbacks
            implements LoaderManager.LoaderCallbacks<TData<ReplyPosition>> {

        @Override
        public Loader<TData<ReplyPosition>> onCreateLoader(int id, Bundle args) {
            // args carries the "url" key set in loadReplyPosition; DepDataLoader parses the
            // response as ReplyPosition.
            if (id == LOADER_ID) {
                return new DepDataLoader<>(TopicBodyActivity.this, args, ReplyPosition.class);
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onLoadFinished(Loader<TData<ReplyPosition>> loader,
                                   TData<ReplyPosition> data) {
            // Destroyed at once so the result is not delivered again on recreation and a later
            // loadReplyPosition starts fresh.
            loaderManager.destroyLoader(LOADER_ID);
            // Result 1 stores the position and fetches the body; -1 returns RESULT_OK with
            // isDelete, replyId and msgId, using "加载失败" when there is no message; any other result
            // closes without setting a result.
            if (data.getResult() == 1) {
                record = data.getData().getRecord();
                allCount = data.getData().getAllCount();
                rootId = data.getData().getRoot_id();
                fetchTopicBody();
            } else if (data.getResult() == -1) {
                loadingView.setVisibility(View.GONE);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDelete", true);
                bundle.putInt("replyId", replyId);
                bundle.putInt("msgId", msgId);
                intent.putExtras(bundle);
                String error = data.getErrorMsg();
                if (StringUtils2.isEmpty(error)) {
                    error = "加载失败";
                }
                ToastUtils.show(TopicBodyActivity.this, error + "");
                setResult(RESULT_OK, intent);
                finish();
            } else {
                loadingView.setVisibility(View.GONE);
                finish();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyPosition>> loader) {
        }
    }

    @Override
    public void onBackPressed() {
        // The cache entries are removed first, so even when the fragment vetoes back below and the
        // screen stays open, "topicBody" and "topic" are already gone.
        try {
            NoteCache.getInstance().remove("topicBody");
            NoteCache.getInstance().remove("topic");
            if (rtfType == 1) {
                TopicBodyFragment f = (TopicBodyFragment) contentFragment;
                if (f != null) {
                    if (!f.canGoBack())
                        return;
                    // The fragment can consume back itself; a false return keeps the activity
                    // open.
                    if (!contentFragment.onBackPressed())
                        return;
                    // Result choice order: recommend source, my-group source, search source, then
                    // the default bundle.
                    if (f.isRecommendSource()) {
                        setResult(RESULT_OK, f.getReturnIntent());
                    } else if (f.isMyGroupSource() || f.isSearchSource()) {
                        if (f.isMyGroupSource()) {
                            setResult(RESULT_OK, f.getBackIntent());
                        } else {
                            setResult(RESULT_OK, f.getRefreshIntent());
                        }
                    } else {
                        // The default result carries a Topic holding only the id, plus the
                        // fragment's flags and topic lists under the "args" extra.
                        Bundle bundle = new Bundle();
                        if (f.getTopicForResult() != null) {
                            Topic mTopic = new Topic();
                            mTopic.setId(f.getTopicForResult().getId());
                            bundle.putParcelable("topic", mTopic);
                        }
                        bundle.putBoolean("isDeleted", f.isLoadedOnceFlag());
                        bundle.putBoolean("isUpdate", f.isShowingRepliesOn());
                        bundle.putBoolean("isStrik", f.isAutoRefreshOn());
                        bundle.putParcelableArrayList("moveList", f.getMovedTopics());
                        bundle.putBoolean("isFulash", f.isFolderChangedFlag());
                        bundle.putParcelableArrayList("folderList", f.getFolderList());
                        Intent i = new Intent();
                        i.putExtra("args", bundle);
                        setResult(RESULT_OK, i);
                    }
                } else {
                    // A null fragment means loading never finished; default back handling runs,
                    // then finish below.
                    super.onBackPressed();
                }
            } else {
                PlainTopicBodyFragment g = (PlainTopicBodyFragment) contentFragment;
                if (g != null) {
                    if (!g.canGoBack())
                        return;
                    if (!contentFragment.onBackPressed())
                        return;
                    if (g.isRecommendSource()) {
                        setResult(RESULT_OK, g.getReturnIntent());
                    } else if (g.isMyGroupSource()) {
                        setResult(RESULT_OK, g.getBackIntent());
                    } else if (g.isSearchSource()) {
                        setResult(RESULT_OK, g.getRefreshIntent());
                    } else {
                        Bundle bundle = new Bundle();
                        if (g.getTopicForResult() != null) {
                            Topic mTopic = new Topic();
                            mTopic.setId(g.getTopicForResult().getId());
                            bundle.putParcelable("topic", mTopic);
                        }
                        bundle.putBoolean("isDeleted", g.isLoadedOnceFlag());
                        bundle.putBoolean("isUpdate", g.isShowingRepliesOn());
                        bundle.putBoolean("isStrik", g.isAutoRefreshOn());
                        bundle.putParcelableArrayList("moveList", g.getMovedTopics());
                        bundle.putBoolean("isFulash", g.isFolderChangedFlag());
                        bundle.putParcelableArrayList("folderList", g.getFolderList());
                        Intent i = new Intent();
                        i.putExtra("args", bundle);
                        setResult(RESULT_OK, i);
                    }
                } else {
                    super.onBackPressed();
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Runs on every path that did not return early, including a null fragment.
        VoiceHelper.getInstance().stop();
        finish();
    }
}
