/*
 * Shows a topic's title and text from the body another screen put in NoteCache, and loads its
 * replies on a background thread into a plain list of "name: content" lines. search starts the
 * first load from onCreateView with the "searchContent" argument and reloads whenever it is called
 * again; a non-empty keyword turns on reply mode and has the server filter the replies. The other
 * methods answer the opening screen on leaving: where the topic was opened from, which topic to
 * hand back, and fixed answers for changes this screen never makes.
 */
package app.main.mobile.topic.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReply;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;
import app.main.mobile.cache.NoteCache;
import app.main.mobile.search.SearchResultFragment;
import app.mobile.main.common.AppConstants;
import app.study.main.UrlFactory;

/**
 * A topic as plain text: the body the screen left in NoteCache under "topicBody", and its replies
 * below, all of them or (from the topic search, "from" 14) those holding the searched words.
 */
public class PlainTopicBodyFragment extends SearchResultFragment {
    /**
     * Value of the "from" argument that marks an opening from the topic search; compared in
     * isSearchSource.
     */
    public static final int FROM_SEARCH = 14;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TopicBody body;
    private ListView replyList;
    private boolean replyMode;

    public static PlainTopicBodyFragment newInstance(Bundle args) {
        PlainTopicBodyFragment fragment = new PlainTopicBodyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plain_topic_body, container, false);
        // Read when the view is built; a missing body leaves title and text empty, and search then
        // takes the topic's id and uuid from the arguments.
        body = (TopicBody) NoteCache.getInstance().get("topicBody");
        if (body != null) {
            ((TextView) view.findViewById(R.id.tv_topic_title)).setText(body.getTitle());
            // Goes through showContent so a subclass can render the text another way.
            showContent((TextView) view.findViewById(R.id.tv_topic_content), body.getText_content());
        }
        // Looked up before search runs, since the search's answer is posted to this list.
        replyList = view.findViewById(R.id.lv_topic_replies);
        // Without arguments, or without "searchContent", the key is null and all replies are
        // loaded.
        search(getArguments() == null ? null : getArguments().getString("searchContent"));
        return view;
    }

    /** Shows the topic's text. */
    protected void showContent(TextView view, String content) {
        view.setText(content);
    }

    /** Loads the replies again, those holding key where it is not empty. */
    @Override
    public void search(final String key) {
        // Null and "" both mean all replies; the flag is set before the thread starts, so
        // isReplyModeOn already reflects this search.
        replyMode = key != null && !key.isEmpty();
        // With no body the arguments must be there; getLong gives 0 and getString gives null for a
        // missing key.
        final long topicId = body != null ? body.getId() : getArguments().getLong("topicId");
        final String uuid = body != null ? body.getUuid() : getArguments().getString("uuid");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking request, so it runs on its own thread; a null keyword asks for every
                // reply.
                String answer = HttpUtils.get(UrlFactory.topicRepliesUrl(topicId, uuid, replyMode ? key : null));
                TData<List<TopicReply>> data = null;
                try {
                    data = JsonParser.get().fromJson(answer, new TypeToken<TData<List<TopicReply>>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // A failed or unparsable answer leaves lines empty, so the list is cleared rather
                // than kept.
                final List<String> lines = new ArrayList<>();
                if (data != null && data.getData() != null) {
                    for (TopicReply reply : data.getData()) {
                        lines.add(reply.getCreater_name() + ": " + reply.getContent());
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update once the fragment has left its screen, when getContext
                        // could be null.
                        if (!isFinishing()) {
                            replyList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, lines));
                        }
                    }
                });
            }
        }).start();
    }

    /** True once the fragment has left its screen. */
    public boolean isFinishing() {
        // getActivity is checked first so the later call never runs on a detached fragment;
        // isRemoving covers a fragment being taken off an activity that stays open.
        return getActivity() == null || isRemoving() || getActivity().isFinishing();
    }

    public boolean canGoBack() {
        // Always true: this screen never holds back the back key.
        return true;
    }

    private int from() {
        // Without arguments the source is 0, so isSearchSource is false.
        return getArguments() == null ? 0 : getArguments().getInt("from");
    }

    public boolean isRecommendSource() {
        return from() == AppConstants.FROM_DYNAMIC;
    }

    public boolean isMyGroupSource() {
        return from() == AppConstants.FROM_HOME_GROUP;
    }

    public boolean isSearchSource() {
        return from() == FROM_SEARCH;
    }

    /** The topic shown, for the screen that opened it. */
    public Topic getTopicForResult() {
        // Prefers a Topic the opener cached under "topic"; otherwise builds one from the body with
        // its id, uuid, title and the body itself, and returns null when neither exists.
        Topic topic = (Topic) NoteCache.getInstance().get("topic");
        if (topic == null && body != null) {
            topic = new Topic();
            topic.setId(body.getId());
            topic.setUuid(body.getUuid());
            topic.setTitle(body.getTitle());
            topic.setTopicBody(body);
        }
        return topic;
    }

    public Intent getReturnIntent() {
        // The back and refresh intents both come from here and carry the same topic; the refresh
        // one only adds "refresh" set to true.
        return new Intent().putExtra("topic", getTopicForResult());
    }

    public Intent getBackIntent() {
        return getReturnIntent();
    }

    public Intent getRefreshIntent() {
        return getReturnIntent().putExtra("refresh", true);
    }

    /** Whether the topic was deleted here; this screen deletes nothing. */
    public boolean isLoadedOnceFlag() {
        return false;
    }

    /** Whether the topic was changed here; this screen changes nothing. */
    public boolean isShowingRepliesOn() {
        return false;
    }

    /** Whether the topic was pinned or unpinned here; this screen does neither. */
    public boolean isAutoRefreshOn() {
        return false;
    }

    /** Whether the list shows replies found by a search. */
    public boolean isReplyModeOn() {
        return replyMode;
    }

    /** The topics moved to another folder here; this screen moves none. */
    public ArrayList<Topic> getMovedTopics() {
        // A new empty list on each call, so a caller may add to it freely.
        return new ArrayList<>();
    }

    /**
     * Always false, and getFolderList always gives a new empty list, as no folder changes here.
     */
    public boolean isFolderChangedFlag() {
        return false;
    }

    public ArrayList<TopicFolder> getFolderList() {
        return new ArrayList<>();
    }
}
