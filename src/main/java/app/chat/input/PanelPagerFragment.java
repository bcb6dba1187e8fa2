package app.chat.input;

/**
 * The paged panel of the chat input; its first page holds the attachment items.
 */
public class PanelPagerFragment extends AttachPanelFragment {
    private int currentItem;

    /** Shows the page. */
    public void setCurrentItem(int item) {
        this.currentItem = item;
    }
}
