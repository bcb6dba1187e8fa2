/*
 * Lists the chat SDK's conversations by the time of their last message, newest first. refresh
 * rebuilds the shared conversations list from EMClient and notifies the adapter, which reads that
 * same list for its rows. refresh runs at onStart, when the tab reports itself visible, and when a
 * message arrives or is recalled while the fragment is started. The SDK listener is added in
 * onStart and removed in onStop, so nothing is heard while stopped. A tapped row opens
 * ChattingActivity with the conversation's id.
 */
package app.chat.input;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The messages tab's list: each conversation with its last message, latest first, refreshed when
 * the tab comes into view and when messages arrive.
 */
public class ConversationListFragment extends ListFragment {
    private final List<EMConversation> conversations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ConversationAdapter adapter = new ConversationAdapter();

    /**
     * Each refresh is posted to mainHandler so that the list and adapter are touched only on the
     * main thread. Read, delivery, change and command events leave the list as it is.
     */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            mainHandler.post(ConversationListFragment.this::refresh);
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
            mainHandler.post(ConversationListFragment.this::refresh);
        }
    };

    public static ConversationListFragment newInstance(Bundle args) {
        ConversationListFragment fragment = new ConversationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty text shows when refresh finds no conversation with a message.
        setEmptyText(getString(R.string.conversation_list_empty));
        setListAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refresh();
    }

    @Override
    public void onStop() {
        // The listener is removed before super.onStop, so new arrivals stop posting refreshes.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onStop();
    }

    /** A tapped conversation opens its chat. */
    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        ChattingActivity.startChat(getActivity(), adapter.getItem(position).conversationId());
    }

    /** Called by the messages tab: a tab coming into view shows the conversations as they are now. */
    public void setTabVisible(boolean visible) {
        // Hiding the tab changes nothing; the list is only rebuilt when the tab shows.
        if (visible) {
            refresh();
        }
    }

    private void refresh() {
        conversations.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Conversations without a last message are left out, because both the sort and getView
            // read it.
            if (conversation.getLastMessage() != null) {
                conversations.add(conversation);
            }
        }
        // Comparing b to a sorts by descending time: last messages at 200 and 100 put the 200 one
        // first. Long.compare avoids the overflow that a subtraction cast to int could give.
        Collections.sort(conversations, (a, b) ->
                Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime()));
        adapter.notifyDataSetChanged();
    }

    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public EMConversation getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so it does not follow a conversation across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its inflated layout and only gets new text.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            EMConversation conversation = getItem(position);
            // text1 gets the conversation id. text2 gets the text of a text message, or the
            // attachment string for any other body.
            EMMessage last = conversation.getLastMessage();
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(conversation.conversationId());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(last.getBody() instanceof EMTextMessageBody
                    ? ((EMTextMessageBody) last.getBody()).getMessage() : getString(R.string.conversation_attachment));
            return convertView;
        }
    }
}
