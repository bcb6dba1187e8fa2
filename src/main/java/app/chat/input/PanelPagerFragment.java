package app.chat.input;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.CourseChatActivity;

import java.util.List;

import app.main.module.chat.OperationItem;
import app.note.detail.OperationFragment;
import app.study.main.group.operation.OperationItemListener;

/**
 * The paged panel of the chat input: the operation pages, whose chosen action goes to the input's
 * callback. A class's chat adds the class tools whose pages answer the chat: sign-in, picking a
 * person and the quick answer.
 */
public class PanelPagerFragment extends OperationFragment {

    public void setInputCallback(final ChatInputCallback inputCallback) {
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
        List<OperationItem> items = super.buildOperationItems();
        if (getActivity() instanceof CourseChatActivity) {
            items.add(new OperationItem(R.string.attach_sign_in, R.drawable.item_chat_sign_in));
            items.add(new OperationItem(R.string.attach_sel_person, R.drawable.ic_course_task_select_person));
            items.add(new OperationItem(R.string.attach_preemptive_answer, R.drawable.ic_course_task_answer));
        }
        return items;
    }
}
