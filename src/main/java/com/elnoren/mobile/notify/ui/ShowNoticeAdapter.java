/*
 * Backs a notice detail list that mixes three row kinds: the notice's own reply items, one
 * sort/action bar, and the reply rows held by the superclass. Rows are laid out as reply items
 * first, then the bar at index replyCount, then superclass rows shifted by replyCount + 1.
 * getCount, getItem and getItemViewType each work out replyCount the same way, and all three set
 * it to zero for rich-text notices. The bar view is created in getView and kept in secondItem; the
 * update methods do nothing until that row has been bound once. updateViews recomputes bar and
 * praise-row visibility from notice, showReplies and the superclass count, then tells
 * visibilityListener.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.widget.NoticeBaseItem;
import com.elnoren.mobile.notify.widget.NoticeBodySecondItem;
import com.elnoren.mobile.notify.widget.ViewNoticeBody;

import app.core.main.notice.adapter.PhotoDirectory;

import java.util.List;

public class ShowNoticeAdapter extends PhotoDirectory {
    /**
     * Source of the order list handed to the bar on every bind; it is used without a null check,
     * so setReplyOrder must run before the bar row is drawn.
     */
    public TopicReplyOrder replyOrder;
    /**
     * Forwarded to the bar each time it is bound, so a listener set later takes effect from the
     * next getView.
     */
    public ViewNoticeBody.BodyListener noticeBodyListener;
    /**
     * Shared bar view, null until getView first builds the bar row; every public update method
     * checks it before use.
     */
    public NoticeBodySecondItem secondItem;
    public ShowNoticeAdapter.ContentVisibilityListener visibilityListener;
    /**
     * When false, superclass rows drop out of getCount, and the sort-toggle and praise-row
     * conditions treat them as absent.
     */
    public boolean showReplies = true;

    /**
     * The ordinals 0, 1 and 2 are the view type ids returned by getItemViewType, which keeps them
     * inside getViewTypeCount.
     */
    public enum ItemType {
        TYPE_NOTICE,
        TYPE_SORT_BAR,
        TYPE_REPLY
    }

    /**
     * Told, after each updateViews, whether the bar area has anything to show.
     */
    public interface ContentVisibilityListener {
        void onContentVisibilityChanged(boolean hasContent);
    }

    public ShowNoticeAdapter(Context context, List<TopicReply> data, OperationAuth operationAuth) {
        super(context, data, operationAuth);
    }

    /**
     * The reply bar is hidden only for source type 1000 with replies off. The praise-user row is
     * hidden for source types 4000, 4001 and 4002. Otherwise it shows when the notice has praises,
     * or when replies are on and the superclass holds more than one row. For example, praise_count
     * 0 with two superclass rows gives VISIBLE. secondItem is used unchecked, so each caller
     * guards it first.
     */
    private void updateViews() {
        if (notice != null && notice.getSourceType() == 1000 && !showReplies) {
            secondItem.setReplyBarVisible(View.GONE);
        } else {
            secondItem.setReplyBarVisible(View.VISIBLE);
        }

        if (notice != null && (notice.getSourceType() == 4000 || notice.getSourceType() == 4001 || notice.getSourceType() == 4002)) {
            setPraiseUserVisibility(View.GONE);
        } else if ((notice != null && notice.getPraise_count() > 0) || (showReplies && super.getCount() > 1)) {
            setPraiseUserVisibility(View.VISIBLE);
        } else {
            setPraiseUserVisibility(View.GONE);
        }
        notifyVisibilityListener();
    }

    @Override
    public void setNoticeInfo(NoticeInfo notice) {
        super.setNoticeInfo(notice);
        // Before the bar exists, only the superclass gets the notice; the bar picks it up later in
        // getView.
        if(secondItem != null) {
            secondItem.setData(notice);
            updateViews();
        }
    }

    public void updateLoadAllVisibility(int visibility) {
        if(secondItem != null) {
            secondItem.setLoadAllVisibility(visibility);
        }
    }

    /**
     * Rerunning updateViews afterwards keeps the reply bar and the praise-user row in step with
     * the new panel state.
     */
    public void updatePraisePanel(int visibility) {
        if(secondItem != null) {
            secondItem.setPraisePanelVisiable(visibility);
            updateViews();
        }
    }

    /**
     * Only stores the flag and refreshes nothing, so the caller must trigger a redraw for counts
     * and bars to change.
     */
    public void setShowReplies(boolean showReplies) {
        this.showReplies = showReplies;
    }

    /**
     * The next updateViews sets this row again, replacing whatever was set here.
     */
    public void setPraiseUserVisibility(int visibility) {
        if (secondItem != null) {
            secondItem.setRlPraiseUserVisibility(visibility);
        }
    }

    /**
     * One row is always counted for the bar. With two notice replies, three superclass rows and
     * replies on, the count is 1 + 2 + 3 = 6. A rich-text notice with the same data gives 1 + 3 =
     * 4. With replies off, the two cases give 3 and 1.
     */
    @Override
    public int getCount() {
        int replyCount = 0;
        if(notice != null && notice.getIsRtf() == 1) {
            replyCount = showReplies ? super.getCount() : replyCount;
            return 1 + replyCount;
        }
        if(notice != null && notice.getReply() != null) {
            replyCount = notice.getReply().size();
        }
        return 1 + replyCount + (showReplies ? super.getCount() : 0);
    }

    @Override
    public Object getItem(int position) {
        int replyCount = 0;
        if(notice != null && notice.getReply() != null) {
            replyCount = notice.getReply().size();
        }
        // Rich-text notices show no reply items, so the bar moves to position 0 and superclass
        // rows start at position 1.
        if(notice != null && notice.getIsRtf() == 1) {
            replyCount = 0;
        }
        Object item;
        if(position < replyCount) {
            item = notice.getReply().get(position);
        } else if(position == replyCount) {
            // Placeholder for the bar row, which takes its data from notice rather than from this
            // item.
            item = "";
        } else {
            // With replyCount 2, position 3 maps to superclass item 0.
            item = super.getItem(position - replyCount - 1);
        }
        return item;
    }

    @Override
    public int getItemViewType(int position) {
        int replyCount = 0;
        if (notice != null && notice.getReply() != null) {
            replyCount = notice.getReply().size();
        }
        if (notice != null && notice.getIsRtf() == 1) {
            replyCount = 0;
        }
        if (position < replyCount) {
            return ShowNoticeAdapter.ItemType.TYPE_NOTICE.ordinal();
        } else if (position == replyCount) {
            return ShowNoticeAdapter.ItemType.TYPE_SORT_BAR.ordinal();
        } else {
            return ShowNoticeAdapter.ItemType.TYPE_REPLY.ordinal();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if(type == ShowNoticeAdapter.ItemType.TYPE_NOTICE.ordinal()) {
            convertView = getNoticeView(position,convertView);
        } else if(type == ShowNoticeAdapter.ItemType.TYPE_SORT_BAR.ordinal()) {
            // When a view is recycled, secondItem is rebound as it is and convertView is returned
            // unchanged.
            if(convertView == null) {
                secondItem = new NoticeBodySecondItem(parent.getContext());
                convertView = secondItem;
            }
            secondItem.setData(notice);
            secondItem.setReplyOrder(replyOrder.getOrders());
            secondItem.setNoticeBodyListener(noticeBodyListener);
            // The sort toggle is enabled and shown only when replies are on and the superclass has
            // at least two rows; otherwise it is hidden.
            if (showReplies && super.getCount() > 1) {
                setReplyOrderEnabled(true);
                updateReplyOrderVisibility(View.VISIBLE);
            } else {
                updateReplyOrderVisibility(View.GONE);
            }
            updateViews();
        } else if(type == ShowNoticeAdapter.ItemType.TYPE_REPLY.ordinal()) {
            // Reply rows are drawn entirely by the superclass and skip the convertView return
            // below.
            return super.getView(position, convertView, parent);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Three types, matching the enum ordinals, so list recycling hands each row kind only
        // views of its own kind.
        return ShowNoticeAdapter.ItemType.values().length;
    }

    private void notifyVisibilityListener(){
        if(visibilityListener != null){
            // Content counts as present when the notice has praises, or when replies are on and
            // the superclass holds any row at all.
            if((notice != null && notice.getPraise_count() > 0) || (showReplies && super.getCount() > 0)){
                visibilityListener.onContentVisibilityChanged(true);
            }else{
                visibilityListener.onContentVisibilityChanged(false);
            }
        }
    }

    public void setReplyOrder(TopicReplyOrder replyOrder) {
        this.replyOrder = replyOrder;
    }

    public void setNoticeBodyListener(ViewNoticeBody.BodyListener listener) {
        this.noticeBodyListener = listener;
    }

    public void updateReplyOrderVisibility(int visibility) {
        if(secondItem != null) {
            secondItem.setReplyOrderVisiable(visibility);
            updateViews();
        }
    }

    /**
     * convertView is reused only if it is already a notice row. The item is cast to NoticeInfo, so
     * the notice's reply list must hold NoticeInfo objects.
     */
    public View getNoticeView(int position,View convertView) {
        NoticeBaseItem noticeBaseItem;
        if(convertView instanceof  NoticeBaseItem) {
            noticeBaseItem = (NoticeBaseItem)convertView;
        } else{
            noticeBaseItem = new NoticeBaseItem(context);
        }
        NoticeInfo item = (NoticeInfo) getItem(position);
        if(item != null) {
            noticeBaseItem.setData(item);
        }
        return noticeBaseItem;
    }

    /**
     * Changes only the order the bar shows; unlike updateReplyOrderVisibility, it does not rerun
     * updateViews.
     */
    public void updateReplyOrder(int order) {
        if(secondItem != null) {
            secondItem.setReplyOrder(order);
        }
    }

    public void setVisibilityListener(ShowNoticeAdapter.ContentVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public void setReplyOrderEnabled(boolean enabled) {
        if(secondItem != null) {
            secondItem.setReplyOrderEnable(enabled);
        }
    }
}
