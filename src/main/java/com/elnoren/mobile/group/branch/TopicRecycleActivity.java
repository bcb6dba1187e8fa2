/*
 * Shows a group's recycle bin. A ViewModel loads the deleted entries, show splits them into
 * folders and topics that the adapter shares by reference, and restore asks the ViewModel to put
 * one entry back, then drops it from all three lists. Most adapter callbacks are empty or return
 * fixed values because the bin offers only reading, restoring and sharing.
 */
package com.elnoren.mobile.group.branch;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicRecycleInfo;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.viewmodel.TopicRecycleViewModel;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.fanzhou.to.TData;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ToastUtils;
import app.core.ui.base.BaseActivity;
import app.main.mobile.cache.NoteCache;

/**
 * The recycle bin of the group in "groupId" and "bbsId": its deleted folders and topics. A tap
 * reads a deleted topic; a long press puts the topic or folder back in the group.
 */
public class TopicRecycleActivity extends BaseActivity implements TopicRootRecycleAdapter.OnTopicActionListener {

    private TopicRecycleViewModel viewModel;
    private TopicRootRecycleAdapter adapter;
    /**
     * folders, topics and recycleInfos are handed to the adapter as the same list objects, so
     * changing them and calling notifyDataSetChanged is how the screen updates.
     */
    private final List<TopicFolder> folders = new ArrayList<>();
    private final List<Topic> topics = new ArrayList<>();
    /**
     * Ordered as all folder entries, then all topic entries. Index i below folders.size() is
     * folders[i], and any later index is topics[i - folders.size()].
     */
    private final List<TopicRecycleInfo> recycleInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_recycle);
        findViewById(R.id.btnLeft).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.topic_recycle_bin);
        // The adapter receives the three lists themselves, so it sees every later add and remove.
        adapter = new TopicRootRecycleAdapter(this, folders, topics, recycleInfos);
        adapter.setListener(this);
        RecyclerView list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        viewModel = ViewModelProviders.of(this).get(TopicRecycleViewModel.class);
        // The observer is tied to this activity, so it stops receiving updates once the activity
        // is destroyed.
        viewModel.getRecycleList(getIntent().getStringExtra("groupId"), getIntent().getStringExtra("bbsId"))
                .observe(this, new Observer<TData<TopicRecycleList>>() {
                    @Override
                    public void onChanged(@Nullable TData<TopicRecycleList> data) {
                        // A result other than 1, or a missing payload or list, shows the server's
                        // error message and leaves the lists as they are.
                        if (data.getResult() != 1 || data.getData() == null || data.getData().getList() == null) {
                            ToastUtils.show(TopicRecycleActivity.this, data.getErrorMsg());
                            return;
                        }
                        show(data.getData().getList());
                    }
                });
    }

    /** Lists the folders first and the topics after them, as the adapter lays them out. */
    private void show(List<TopicRecycleInfo> infos) {
        // Topic entries wait here so that every folder entry lands in recycleInfos before any
        // topic entry. For example, the infos [topic A, folder F, topic B] give folders [F],
        // topics [A, B] and recycleInfos [F, A, B]. Entries of any other data type, or with a null
        // payload, are dropped. The lists are added to, not cleared.
        List<TopicRecycleInfo> topicInfos = new ArrayList<>();
        for (TopicRecycleInfo info : infos) {
            if ("folder".equals(info.getDataType()) && info.getFolder() != null) {
                folders.add(info.getFolder());
                recycleInfos.add(info);
            } else if ("topic".equals(info.getDataType()) && info.getTopic() != null) {
                topics.add(info.getTopic());
                topicInfos.add(info);
            }
        }
        recycleInfos.addAll(topicInfos);
        adapter.notifyDataSetChanged();
    }

    /** Asks whether to put the entry holding item back, and puts it back. */
    private void askRestore(final Object item, final long dataId) {
        // Cancel closes the dialog and does nothing else.
        new AlertDialog.Builder(this).setMessage(R.string.topic_recycle_restore_ask)
                .setPositiveButton(R.string.topic_recycle_restore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restore(item, dataId);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    private void restore(final Object item, long dataId) {
        // Each restore observes its own LiveData from the ViewModel.
        viewModel.restore(dataId).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> data) {
                if (data.getResult() != 1) {
                    ToastUtils.show(TopicRecycleActivity.this, data.getErrorMsg());
                    return;
                }
                // Finds item's slot in recycleInfos before item leaves the other lists. With
                // folders [F] and topics [A, B], restoring B gives -1 from folders, so the slot is
                // 1 + 1 = 2. This must run before the removals below, or the indexes shift.
                // indexOf matches by equals.
                int index = folders.indexOf(item) >= 0 ? folders.indexOf(item) : folders.size() + topics.indexOf(item);
                recycleInfos.remove(index);
                // Only one of these two removals can find the item, since an item is either a
                // folder or a topic; the other removal changes nothing.
                folders.remove(item);
                topics.remove(item);
                adapter.notifyDataSetChanged();
                ToastUtils.show(TopicRecycleActivity.this, R.string.topic_recycle_restored);
            }
        });
    }

    @Override
    public void onItemClick(Topic topic, boolean resultFeedback, View view) {
        onTopicClick(topic, resultFeedback);
    }

    /** Reads the deleted topic: TopicBodyActivity loads it by its data id (from 18). */
    @Override
    public void onTopicClick(Topic topic, boolean z) {
        // The topic is placed in NoteCache under "topic" before the body screen starts. The args
        // carry topic.getId(), while restoring uses getdId().
        NoteCache.getInstance().put("topic", topic);
        Bundle args = new Bundle();
        args.putLong("topicId", topic.getId());
        args.putInt("from", 18);
        startActivity(new Intent(this, TopicBodyActivity.class).putExtra(TopicBodyActivity.EXTRA_ARGS, args));
    }

    @Override
    public boolean onTopicLongClick(View touchview, View view, View view2, Topic topic) {
        // Returning true consumes the long press, so no other long-press handling runs after the
        // dialog.
        askRestore(topic, topic.getdId());
        return true;
    }

    @Override
    public boolean onFolderLongClick(View view, TopicFolder topicFolder) {
        askRestore(topicFolder, topicFolder.getdId());
        return true;
    }

    @Override
    public boolean isLoading() {
        // The bin never reports a loading state to the adapter.
        return false;
    }

    @Override
    public boolean isEmpty2() {
        // True only when both folders and topics are empty.
        return topics.isEmpty() && folders.isEmpty();
    }

    /**
     * This and the other empty callbacks below do nothing in the bin.
     */
    @Override
    public void onAttachmentLongClick(View touchview, View view, Topic topic, Attachment attachment) {
    }

    @Override
    public void onFolderClick(TopicFolder topicFolder, View view) {
    }

    @Override
    public void onCheckChanged(Topic topic, TopicFolder topicFolder, boolean isChecked) {
    }

    @Override
    public void onFolderRename(TopicFolder topicFolder) {
    }

    @Override
    public void onFolderMove(TopicFolder topicFolder) {
    }

    @Override
    public void onFolderDelete(TopicFolder topicFolder) {
    }

    /**
     * No entry is ever selected and choice mode is always off, so the adapter shows no selection
     * state.
     */
    @Override
    public boolean isSelected(Topic topic, TopicFolder topicFolder) {
        return false;
    }

    @Override
    public boolean isTopicSelected(Topic topic) {
        return false;
    }

    @Override
    public boolean isFolderSelected(TopicFolder topicFolder) {
        return false;
    }

    @Override
    public boolean isChoiceMode() {
        return false;
    }

    @Override
    public void onReplierClick(String puid) {
    }

    @Override
    public void onReplyClick(Topic topic) {
    }

    @Override
    public void onPraiseClick(Topic topic) {
    }

    @Override
    public void onShareClick(Topic topic) {
        // Sharing is passed back to the adapter's own forwardTopic.
        adapter.forwardTopic(topic);
    }

    @Override
    public void onReplyListClick(Topic topic) {
    }

    @Override
    public UserFlower getUserFlower(Topic topic) {
        // No flower or class data exists for deleted topics, so these return null.
        return null;
    }

    @Override
    public void onAttentionClick(Topic topic) {
    }

    @Override
    public CourseGroupClassItem getClassItem() {
        return null;
    }
}
