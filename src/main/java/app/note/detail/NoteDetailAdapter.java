package app.note.detail;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.mobile.note.widget.NoteReplyItem;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.fanzhou.R;

import app.attachment.forward.DynamicActionListener;
import multitype.MultiTypeAdapter;
import viewholder.ItemViewHolder;

import java.util.List;

/**
 * Note detail list. Each item type is drawn by its own provider, and the setters below pass state
 * on to those providers.
 */
public class NoteDetailAdapter extends MultiTypeAdapter<Parcelable, ItemViewHolder> {
    public static final int TYPE_TEXT = 100;
    public static final int TYPE_IMAGE = 200;
    public static final int TYPE_ATTACHMENT = 300;
    public static final int TYPE_TOPIC_REPLY = 400;
    /**
     * Child replies, those whose parent id is not -1, use this type rather than TYPE_TOPIC_REPLY.
     */
    public static final int TYPE_TOPIC_SUB_REPLY = 450;
    /**
     * A header with number 0 is the detail header. Any other number makes it a reply header.
     */
    public static final int TYPE_DETAIL_HEADER = 500;
    public static final int TYPE_REPLY_HEADER = 600;

    public NoteDetailHeaderProvider headerProvider;
    public NoteTopicProvider topicProvider;
    public NoteInfoProvider infoProvider;
    public NoteDetailProvider detailProvider;
    public NoteReplyProvider replyProvider;
    public ReplyUserAuthProvider userAuthProvider;
    public TopicSubReplyAdapter operationAuthProvider;

    public Context context;
    public boolean showEmpty;
    public List<Parcelable> items;
    public TopicReplyListener replyListener;

    public interface TopicReplyListener {
        void onReplyClick(TopicReply reply);
    }

    public NoteDetailAdapter(@Nullable List<Parcelable> data) {
        super(data);
        init();
    }

    @Override
    public void initProviders() {
        headerProvider = new NoteDetailHeaderProvider();
        providers.register(headerProvider);
        topicProvider = new NoteTopicProvider();
        providers.register(topicProvider);
        infoProvider = new NoteInfoProvider();
        providers.register(infoProvider);
        detailProvider = new NoteDetailProvider();
        providers.register(detailProvider);
        replyProvider = new NoteReplyProvider();
        providers.register(replyProvider);
        userAuthProvider = new ReplyUserAuthProvider();
        providers.register(userAuthProvider);
        operationAuthProvider = new TopicSubReplyAdapter();
        providers.register(operationAuthProvider);
    }


    public void setReplyListener(TopicReplyListener listener) {
        this.replyListener = listener;
    }


    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setInfoShown(boolean isShown) {
        infoProvider.setShown(isShown);
    }

    public void setReplyShown(boolean isShown) {
        replyProvider.setShown(isShown);
    }

    public void setHeaderShown(boolean isShown) {
        headerProvider.setShown(isShown);
    }

    public void setReplyExpanded(boolean isExpanded) {
        replyProvider.setExpanded(isExpanded);
    }

    /**
     * The header and reply providers both show this number, so they are updated together.
     */
    public void updateHeaderNumber(int number) {
        headerProvider.setNumber(number);
        replyProvider.setNumber(number);
    }

    public void updateReplyCount(int replyCount) {
        replyProvider.setReplyCount(replyCount);
    }

    public void updateLikeCount(int likeCount) {
        replyProvider.setLikeCount(likeCount);
    }

    public void updateViewCount(int viewCount) {
        replyProvider.setViewCount(viewCount);
    }

    /**
     * One position goes to both auth providers, so their selected states stay in line.
     */
    public void updateAuthState(int position) {
        userAuthProvider.setState(position);
        operationAuthProvider.setSelectedReplyId(position);
    }

    public void updateReplyState(int position) {
        replyProvider.setState(position);
    }

    @Override
    public int getItemType(Parcelable item) {
        if (item instanceof NoteDetailHeader) {
            if (((NoteDetailHeader) item).getNumber() == 0) {
                return TYPE_DETAIL_HEADER;
            } else {
                return TYPE_REPLY_HEADER;
            }
        } else if (item instanceof NoteText) {
            return TYPE_TEXT;
        } else if (item instanceof NoteImage) {
            return TYPE_IMAGE;
        } else if (item instanceof AttachmentList) {
            return TYPE_ATTACHMENT;
        } else if (item instanceof TopicReply) {
            if (((TopicReply) item).getParent_id() == -1) {
                return TYPE_TOPIC_REPLY;
            } else {
                return TYPE_TOPIC_SUB_REPLY;
            }
        }
        return TYPE_TOPIC_REPLY;
    }


    public void setReplyItemData(NoteReplyItem.ReplyActionListener listener) {
        userAuthProvider.setReplyListener(listener);
        operationAuthProvider.setReplyListener(listener);
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        infoProvider.setNoteInfo(noteInfo);
        detailProvider.setNoteInfo(noteInfo);
    }

    public void setBodyData(ViewNoteBody.BodyCallback bodyData) {
        headerProvider.setBodyData(bodyData);
        replyProvider.setBodyData(bodyData);
    }

    public void setReplyPosition(String cid, int position) {
        replyProvider.setPosition(cid, position);
    }

    public void setTopicData(DynamicActionListener listener) {
        topicProvider.setListener(listener);
        infoProvider.setListener(listener);
    }


    public void setUserAuth(UserAuth userAuth) {
        userAuthProvider.setUserAuth(userAuth);
        operationAuthProvider.setUserAuth(userAuth);
    }


    public void setOperationAuth(OperationAuth operation) {
        userAuthProvider.setOperationAuth(operation);
        operationAuthProvider.setOperationAuth(operation);
    }

    @Override
    public void onViewAttachedToWindow(ItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Toggling enabled when the view is reattached resets the TextView's state. Only text rows
        // get this.
        if (holder.getItemViewType() == TYPE_TEXT) {
            TextView tv = (TextView) holder.getView(R.id.tv_item);
            tv.setEnabled(false);
            tv.setEnabled(true);
        }
    }
}
