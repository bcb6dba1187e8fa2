package app.chat.input;

import app.note.detail.OperationFragment;
import app.study.main.group.operation.OperationItemListener;

/**
 * The paged panel of the chat input: the operation pages, whose chosen action goes to the input's
 * callback.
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
}
