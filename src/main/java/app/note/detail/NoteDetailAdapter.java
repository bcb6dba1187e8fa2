/*
 * Drives the note detail list, where header, text, image, attachment and reply rows are each drawn
 * by one of seven registered providers. The screen pushes note data, permissions, counts and
 * listeners through the setters, which fan each value out to the providers that need it.
 * getItemType picks a TYPE_ constant for each item. A second group of fields records screen-level
 * state such as mode, reply order, footer and loading, and these methods only store it. The
 * setters dereference provider fields filled by initProviders, so they only work after it has run.
 */
package app.note.detail;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteReplyItem;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.fanzhou.R;

import app.attachment.forward.DynamicActionListener;
import app.mobile.core.note.NoteContentListener;
import multitype.MultiTypeAdapter;
import viewholder.ItemViewHolder;

import java.util.List;

public class NoteDetailAdapter extends MultiTypeAdapter<Parcelable, ItemViewHolder> {
    public static final int TYPE_TEXT = 100;
    public static final int TYPE_IMAGE = 200;
    public static final int TYPE_ATTACHMENT = 300;
    public static final int TYPE_TOPIC_REPLY = 400;
    public static final int TYPE_TOPIC_SUB_REPLY = 450;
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

    /**
     * The show and expand setters each forward a flag to one provider and redraw nothing
     * themselves.
     */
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
     * The same number goes to both the header and the reply providers, so both show one count.
     */
    public void updateHeaderNumber(int number) {
        headerProvider.setNumber(number);
        replyProvider.setNumber(number);
    }

    /** Shows or hides (View.GONE) the reply count of the reply head. */
    public void updateReplyCount(int visibility) {
        replyProvider.setReplyCountVisibility(visibility);
    }

    /** Shows or hides (View.GONE) the note's like row. */
    public void updateLikeCount(int visibility) {
        replyProvider.setLikeVisibility(visibility);
    }

    public void updateViewCount(int viewCount) {
        replyProvider.setViewCount(viewCount);
    }

    /**
     * One position value serves both as the auth provider's state and as the sub-reply provider's
     * selected reply id.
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
        // A NoteDetailHeader with number 0 is the note's own header; any other number makes it the
        // header above the replies. Example: number 12 gives TYPE_REPLY_HEADER (600).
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
            // A parent_id of -1 marks a top-level reply (TYPE_TOPIC_REPLY); any other value, such
            // as 57, marks a sub-reply drawn as TYPE_TOPIC_SUB_REPLY.
            if (((TopicReply) item).getParent_id() == -1) {
                return TYPE_TOPIC_REPLY;
            } else {
                return TYPE_TOPIC_SUB_REPLY;
            }
        }
        // An item of any other class is drawn as a top-level reply.
        return TYPE_TOPIC_REPLY;
    }


    /**
     * Both reply providers share one action listener, so top-level replies and sub-replies report
     * through the same callbacks.
     */
    public void setReplyItemData(NoteReplyItem.ReplyActionListener listener) {
        userAuthProvider.setReplyListener(listener);
        operationAuthProvider.setReplyListener(listener);
    }

    /**
     * The note goes to the info and detail providers; neither call redraws rows that are already
     * bound.
     */
    public void setNoteInfo(NoteInfo noteInfo) {
        infoProvider.setNoteInfo(noteInfo);
        detailProvider.setNoteInfo(noteInfo);
    }

    public void setBodyData(ViewNoteBody.ActionListener bodyData) {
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


    /**
     * As with setUserAuth, the operation permissions go to both the user-auth and the sub-reply
     * providers, so both kinds of reply row see the same values.
     */
    public void setOperationAuth(OperationAuth operation) {
        userAuthProvider.setOperationAuth(operation);
        operationAuthProvider.setOperationAuth(operation);
    }

    @Override
    public void onViewAttachedToWindow(ItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only text rows are touched. Turning the TextView off and back on when a recycled row is
        // attached again is a common way to make its text selectable again; removing these two
        // calls can leave such rows unselectable.
        if (holder.getItemViewType() == TYPE_TEXT) {
            TextView tv = (TextView) holder.getView(R.id.tv_item);
            tv.setEnabled(false);
            tv.setEnabled(true);
        }
    }

    // What the note detail screen tells the list: its mode, order, footer and loading state.

    public NoteDetailHeaderView headerView;
    public NoteContentListener contentListener;
    public boolean clickEnabled = true;
    public boolean footerShown;
    public boolean noteHidden;
    public boolean replyEnabled = true;
    /**
     * replyOrder, mode and contentType are plain ints copied from their setters without any range
     * check.
     */
    public int replyOrder;
    public int mode;
    public int contentType;
    /** 0 idle, 1 loading more replies, 2 the last load failed. */
    public int loadState;

    /** Shows this list in the recycler view of the fragment. */
    public void bind(NoteDetailFragment fragment, RecyclerView recyclerView) {
        // context comes from the fragment at bind time, so it stays null until bind runs.
        context = fragment.getContext();
        // The adapter is set only when it differs. Setting it again would reset the recycler view,
        // discarding its recycled rows and binding every visible row again each time bind is
        // called.
        if (recyclerView.getAdapter() != this) {
            recyclerView.setAdapter(this);
        }
    }

    public void setHeaderView(NoteDetailHeaderView headerView) {
        this.headerView = headerView;
    }

    public void setContentListener(NoteContentListener contentListener) {
        this.contentListener = contentListener;
    }

    /** The screen's reply listener hears what is done on a reply row and its sub-replies. */
    public void setReplyItemListener(final NoteReplyItem.ReplyListener listener) {
        // Adapts the provider-level ReplyActionListener to the screen's ReplyListener. Positions,
        // the replyTo reply and puid are dropped along the way.
        setReplyItemData(new NoteReplyItem.ReplyActionListener() {
            @Override
            public void onReplyClick(TopicReply reply, int position) {
                listener.onReplyClicked(reply);
            }

            @Override
            public void onUserClick(String uid, String puid) {
                // The person whose name was tapped goes to the screen as a reply's author.
                TopicReply user = new TopicReply();
                // Long.parseLong throws NumberFormatException for a null or non-numeric uid. Only
                // the creator id is filled in on this reply.
                user.setCreater_id(Long.parseLong(uid));
                listener.onAvatarClicked(user);
            }

            @Override
            public void onReplyEdit(TopicReply reply, TopicReply replyTo, int position) {
                listener.onEdit(reply);
            }

            @Override
            public void onReplyDelete(TopicReply reply) {
                listener.onDelete(reply);
            }

            @Override
            public void onReplyReport(TopicReply reply) {
                listener.onReport(reply);
            }

            @Override
            public void onPopupShow(PopupWindow window) {
                listener.onPopupShown(window);
            }
        });
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public void setFooterShown(boolean footerShown) {
        this.footerShown = footerShown;
    }

    /** Hides the note's info and header rows, leaving the replies. */
    public void setNoteHidden(boolean noteHidden) {
        // Both providers receive the inverted flag, so true turns them off; as with the other
        // setters, nothing is redrawn here.
        this.noteHidden = noteHidden;
        setInfoShown(!noteHidden);
        setHeaderShown(!noteHidden);
    }

    public void setReplyEnabled(boolean replyEnabled) {
        this.replyEnabled = replyEnabled;
    }

    /** 0 the earliest reply first, 1 the latest first. */
    public void setReplyOrder(int replyOrder) {
        this.replyOrder = replyOrder;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    /**
     * The load methods only set loadState and redraw nothing.
     */
    public void showLoadingMore() {
        loadState = 1;
    }

    public void stopLoading() {
        loadState = 0;
    }

    public void showLoadFailed() {
        loadState = 2;
    }

    /**
     * Ending a refresh returns loadState to 0, exactly as stopLoading does.
     */
    public void onRefreshComplete() {
        loadState = 0;
    }
}
