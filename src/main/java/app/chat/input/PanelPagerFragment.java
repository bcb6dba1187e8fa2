/*
 * Extends the operation fragment's item list with the chat's items and sends a chosen item's id to
 * the chat input's callback. buildOperationItems appends to what the parent builds and picks the
 * extras by the hosting activity, so it must run while the fragment is attached. setInputCallback
 * replaces the parent's operation listener with one that forwards each click.
 */
package app.chat.input;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;

import java.util.List;

import app.main.module.chat.OperationItem;
import app.note.detail.OperationFragment;
import app.study.main.group.operation.OperationItemListener;

/**
 * The paged panel of the chat input: the operation pages, whose chosen action goes to the input's
 * callback. Every chat adds a topic, a vote, a red packet, the user's resources, chat groups, a meeting, a note discussion, a micro
 * course and voice input; a one-to-one chat a voice call. A class's chat adds the class tools whose
 * pages answer the chat (sign-in, picking a person and the quick answer), the slides' sync and the
 * thesis.
 */
public class PanelPagerFragment extends OperationFragment {

    public void setInputCallback(final ChatInputCallback inputCallback) {
        // Each call replaces the listener, so only the latest callback hears clicks. With a null
        // callback, clicks go nowhere.
        setOperationListener(new OperationItemListener() {
            @Override
            public void onItemClick(int itemId) {
                if (inputCallback != null) {
                    inputCallback.onAttachmentItemClick(itemId);
                }
            }
        });
    }

    @Override
    public List<OperationItem> buildOperationItems() {
        // The parent's items come first; the nine items below are added for every chat.
        List<OperationItem> items = super.buildOperationItems();
        items.add(new OperationItem(R.string.attach_topic, R.drawable.ic_course_task_topic_discuss));
        items.add(new OperationItem(R.string.attach_vote, R.drawable.ic_course_task_vote));
        items.add(new OperationItem(R.string.attach_red_packet, R.drawable.navigation_red_packet));
        items.add(new OperationItem(R.string.attach_my, R.drawable.item_chat_my));
        items.add(new OperationItem(R.string.attach_chat_group, R.drawable.item_chat_chat_group));
        items.add(new OperationItem(R.string.attach_meeting, R.drawable.item_chat_meeting));
        items.add(new OperationItem(R.string.attach_note_discuss, R.drawable.item_chat_note_discuss));
        items.add(new OperationItem(R.string.attach_microcourse, R.drawable.item_chat_microcourse));
        items.add(new OperationItem(R.string.attach_voice_input, R.drawable.item_chat_voice_input));
        // A voice call is offered only in a ChattingActivity that is not a group chat. While the
        // fragment is detached, getActivity() is null and neither check adds anything.
        if (getActivity() instanceof ChattingActivity && !((ChattingActivity) getActivity()).isGroupChat) {
            items.add(new OperationItem(R.string.attach_voice_call, R.drawable.item_chat_voice_call));
        }
        // In a CourseChatActivity, the five class tools are added after all the other items.
        if (getActivity() instanceof CourseChatActivity) {
            items.add(new OperationItem(R.string.attach_sign_in, R.drawable.item_chat_sign_in));
            items.add(new OperationItem(R.string.attach_sel_person, R.drawable.ic_course_task_select_person));
            items.add(new OperationItem(R.string.attach_preemptive_answer, R.drawable.ic_course_task_answer));
            items.add(new OperationItem(R.string.attach_sync_ppt, R.drawable.item_chat_sync_ppt));
            items.add(new OperationItem(R.string.attach_thesis, R.drawable.item_chat_thesis));
        }
        return items;
    }
}
