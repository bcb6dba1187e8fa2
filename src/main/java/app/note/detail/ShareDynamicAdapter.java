/*
 * Binds DynamicDataInfo items that carry a note into item_share_dynamic_new rows. onBind hands
 * each such item to bindNote, which first resets the row's views to defaults. It then fills in
 * author, time, title, content, images, attachments, last reply and praise and reply counts, and
 * chooses which header views show from note ownership, sourceType and tabType. The sync label is
 * settled last: a status from NoteUploadManager is applied at once, while the user's own notes
 * with no queued status go to a NoteSyncTask on the shared executor, which reports back through
 * handler. Most clicks are forwarded to the DynamicActionListener given to setListener, and
 * setSourceType and setTabType take effect only on rows bound after they are called.
 */
package app.note.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.ShareDynamicItemImageLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.widget.CircleImageView;

import viewholder.ItemViewHolder;
import app.core.mobile.common.ThreadPools;
import app.mobile.main.common.AppConstants;
import app.attachment.forward.AttachmentForwarder;
import app.attachment.forward.DynamicActionListener;
import app.contacts.sync.FocusManager;
import app.chat.group.NoteUploadManager;
import app.note.upload.DateFormatUtils;
import app.note.upload.TextViewHelper;
import app.main.module.group.util.NumberFormatUtils;
import app.common.app.ActivityLauncher;
import app.list.adapter.BaseAdapter2;
import app.common.util.DensityUtils;
import app.common.util.StringUtils2;
import app.common.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareDynamicAdapter extends BaseAdapter2<Parcelable, ItemViewHolder> {
    /**
     * Static, so every adapter instance submits its NoteSyncTask jobs to the same ThreadPools
     * executor.
     */
    public static Executor executor = ThreadPools.getExecutor();
    public DynamicActionListener listener;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that created
     * the adapter; NoteSyncTask hands its results back through it so SyncStatusRunnable can change
     * the views.
     */
    public Handler handler = new Handler();
    /**
     * Empty by default; bindNote gives extra header handling only to "note_topic", "note" and
     * "topic".
     */
    public String sourceType = "";
    /**
     * Empty by default; bindNote checks for "10" and "12", and each of these changes which header
     * and footer views show.
     */
    public String tabType = "";
    /**
     * Reassigned from FocusManager.getInstance on every onBind, then read in bindNote to hide the
     * recommend label for creators the user already follows.
     */
    public FocusManager focusManager;


    // 去除字符串中的2个以上连续的\n
    public static String trimExtraNewlines(String input) {
        if (StringUtils2.isEmpty(input)) {
            return "";
        }
        // The pattern matches a line break followed by one or more further line breaks, each of
        // which may have whitespace before it, so blank and whitespace-only lines collapse into
        // one "\n": "a\n \r\n\nb" becomes "a\nb", while a single "a\nb" is left unchanged.
        Pattern pattern = Pattern.compile("(\r?\n(\\s*\r?\n)+)");
        Matcher matcher = pattern.matcher(input);
        String textCache = matcher.replaceAll("\n");
        // Text that is only whitespace after collapsing, such as "\n \n", returns "", which
        // callers use to hide the view.
        if (StringUtils2.isEmpty(textCache.trim())) {
            return "";
        }
        // One line break is removed from each end: "\n\nhi\n\n" collapses to "\nhi\n" and then
        // becomes "hi". Leading or trailing spaces and a leading "\r" are kept.
        if (!StringUtils2.isEmpty(textCache) && textCache.charAt(0) == '\n') {
            textCache = textCache.substring(1, textCache.length());
        }
        if (!StringUtils2.isEmpty(textCache) && textCache.charAt(textCache.length() - 1) == '\n') {
            textCache = textCache.substring(0, textCache.length() - 1);
        }
        return textCache;
    }

    @Override
    public int getViewType() {
        return DynamicRecommendAdapter.TYPE_DEFAULT;
    }


    @Override
    public int getLayoutId() {
        return R.layout.item_share_dynamic_new;
    }


    /**
     * Only DynamicDataInfo items with a non-null note are bound. Any other Parcelable, or an info
     * without a note, leaves the row's views as the previous bind set them.
     */
    @Override
    public void onBind(ItemViewHolder helper, Parcelable item, int position) {

        if (item instanceof DynamicDataInfo) {
            final DynamicDataInfo info = (DynamicDataInfo) item;
            focusManager = FocusManager.getInstance(context);
            if (null != info.getNote()) {
                bindNote(info, helper);
            }
        }
    }

    private void bindNote(final DynamicDataInfo info, ItemViewHolder helper) {
        final NoteInfo note = info.getNote();

        int recommend = info.getRecommend();

        // The reset has to come first because later steps show some views only in certain
        // branches, such as the unit name in tab "10" or the recommend label. Without the reset,
        // those views would stay visible from an earlier item bound to this row.
        resetItemViews(helper);

        helper.setVisible(R.id.ivAvatar, true);
        helper.setVisibleOrGone(R.id.ga_avatar, false);
        helper.setVisibleOrGone(R.id.tv_creator2, false);

        TextView tvCreator = (TextView) helper.getView(R.id.tv_creator);
        TextView tvParentName = (TextView) helper.getView(R.id.tv_Note_Topic);
        TextView tvTitle = (TextView) helper.getView(R.id.tv_note_title);
        TextView tvText = (TextView) helper.getView(R.id.tv_note_content);
        TextView tvTime = (TextView) helper.getView(R.id.tv_time);
        ImageView ivAvatar = (CircleImageView) helper.getView(R.id.ivAvatar);
        StatisUserDataView userDataView = (StatisUserDataView) helper.getView(R.id.userFlower);
        ShareDynamicItemImageLayout imgContentLayout = (ShareDynamicItemImageLayout) helper.getView(R.id.vg_images);
        final TextView tvReadCount = (TextView) helper.getView(R.id.tvReadCount);
        TextView tv_Folder = (TextView) helper.getView(R.id.tv_Folder);
        TextView tv_notebook = (TextView) helper.getView(R.id.tv_notebook);

        TextView tvPraise = (TextView) helper.getView(R.id.tvPraise);
        TextView tvReply = (TextView) helper.getView(R.id.tvReply);
        ImageView ivPraise = (ImageView) helper.getView(R.id.ivPraise);
        View llRight = helper.getView(R.id.llRight);
        View view = helper.getView(R.id.view);
        View llParent = helper.getView(R.id.ll_Note_Topic);
        View privateNote = helper.getView(R.id.iv_icon_private);
        View ivAddFriend = helper.getView(R.id.tvAddFriend);
        View ivDown = helper.getView(R.id.ivDown);
        View ivIcon = helper.getView(com.fanzhou.R.id.iv_icon);
        TextView recommendView = (TextView) helper.getView(R.id.tvRecommend);
        recommendView.setVisibility(View.GONE);
        recommendView.setText(R.string.btn_Recommend_text);
        TextView schoolname = (TextView) helper.getView(R.id.tv_unit);
        View rlContent = helper.getView(com.fanzhou.R.id.rlContent);
        AttachmentViewLayout viewForwardInfo = (AttachmentViewLayout) helper.getView(R.id.view_forward_info);
        tv_notebook.setVisibility(View.GONE);
        tvCreator.setVisibility(View.VISIBLE);
        tvCreator.setMaxEms(6);
        helper.setVisibleOrGone(R.id.ivAttention, false);
        ivDown.setVisibility(View.GONE);
        // For these three source types the right-hand block shows, the divider and icon hide, and
        // the topic row gets the notebook name; later steps in this method may set these same
        // views again.
        if (!StringUtils2.isEmpty(sourceType) && (sourceType.equals("note_topic") || sourceType.equals("note")
                || sourceType.equals("topic"))) {
            helper.setVisible(R.id.llRight, true);
            helper.setVisibleOrGone(R.id.view, false);
            helper.setVisibleOrGone(com.fanzhou.R.id.iv_icon, false);
            tvParentName.setText(note.getNotebookName());
            helper.getView(R.id.ll_Note_Topic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onNoteTopicClick(info);
                    }
                }
            });
        }

        // imgs is the note's image list; medias holds only the attachments of type 29 or 51, and
        // is null when the note has no attachments; first is the index the forward view starts
        // from.
        List imgs = note.getImgs();
        ArrayList<Attachment> attachments = note.getAttachment();
        int first = findFirstNonMediaIndex(attachments);
        final ArrayList<Attachment> medias = filterAttachments(attachments);

        // Line limits depend on what else the row shows: with images, or with any attachment, the
        // title gets 2 lines and the text 3; with neither, the title gets 3 and the text 5.
        if (null != imgs && !imgs.isEmpty()) {
            imgContentLayout.setVisibility(View.VISIBLE);
            boolean showMore = false;
            // showMore comes from getImgs_size being above 6, not from imgs.size().
            if (note.getImgs_size() > 6) {
                showMore = true;
            }
            // Type 29 and 51 attachments share the grid with the images; an empty medias list is
            // passed as null.
            if (null != medias && !medias.isEmpty()) {
                imgContentLayout.setImages(imgs, medias, showMore);
            } else {
                imgContentLayout.setImages(imgs, null, showMore);
            }
            tvTitle.setMaxLines(2);
            tvText.setMaxLines(3);
        } else if (null != attachments && !attachments.isEmpty()) {
            if (null != medias && !medias.isEmpty()) {
                imgContentLayout.setImages(null, medias, false);
                imgContentLayout.setVisibility(View.VISIBLE);
            } else {
                imgContentLayout.setVisibility(View.GONE);
            }
            tvTitle.setMaxLines(2);
            tvText.setMaxLines(3);
        } else {
            imgContentLayout.setVisibility(View.GONE);
            tvTitle.setMaxLines(3);
            tvText.setMaxLines(5);
        }
        // Returning true marks the long click as handled; the listener receives the whole
        // container view, not the pressed image.
        imgContentLayout.setOnOperateItemCallbacks(new ShareDynamicItemImageLayout.OnOperateItemCallbacks() {
            @Override
            public boolean onItemLongClick() {
                if (listener != null) {
                    listener.onImagesOperate(info, helper.getView(R.id.container));

                }
                return true;
            }
        });

        tvCreator.setText(note.getCreaterName());
        // The creator name and the avatar both open LoginInfoActivity with the creator puid under
        // "puid", whether or not a listener is set.
        tvCreator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginInfoActivity.class);
                intent.putExtra("puid", note.getCreaterPuid());
                context.startActivity(intent);
            }
        });

        tvTime.setText(DateFormatUtils.format(note.getUpdateTime()));
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginInfoActivity.class);
                intent.putExtra("puid", note.getCreaterPuid());
                context.startActivity(intent);
            }
        });

        if (null != note.getFlowerData()) {
            Account account = new Account();
            account.setUid(note.getCreaterId());
            account.setName(note.getCreaterName());
            account.setPuid(note.getFlowerData().getPuid());
            account.setSex(-1);
            userDataView.setUserData(note.getFlowerData().getCount(), account);
            userDataView.setVisibility(View.VISIBLE);
        } else {
            userDataView.setVisibility(View.GONE);
        }
        // 始终隐藏
        userDataView.setVisibility(View.GONE);
        String puid_ = note.getCreaterPuid();
        // String concatenation turns a null creator puid into the text "null" before the
        // comparison.
        String user_puid = "" + puid_;
        String account_puid = AccountManager.getInstance().getAccount().getPuid();
        // The read count shows only on the signed-in user's own notes. A click opens
        // NoteReadListActivity with the note cid and the total, but only when that count is above
        // zero.
        if (StringUtils2.isEqual(user_puid, account_puid)) {
            tvReadCount.setVisibility(View.VISIBLE);
            String readLabel = context.getResources().getString(R.string.topiclist_code_Read);
            String count = NumberFormatUtils.format(note.getReadPersonCount());
            tvReadCount.setText(readLabel + count);
            if (note.getReadPersonCount() > 0) {
                tvReadCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("noteId", note.getCid());
                        bundle.putInt("readCount", note.getReadPersonCount());//  跳转详情传递阅读总数
                        ActivityLauncher.launch(context, NoteReadListActivity.class, bundle);
                    }
                });
            } else {
                // Setting the listener to null removes a click handler that an earlier bind of
                // this row may have left on the same view.
                tvReadCount.setOnClickListener(null);
            }
        } else {
            tvReadCount.setVisibility(View.GONE);
            tvReadCount.setOnClickListener(null);
        }
        loadAvatar(note.getCreaterPic(), ivAvatar);

        String content = note.getContent();
        // Only the title is trimmed here; the content is first checked raw for emptiness and
        // trimmed further down.
        String title = trimExtraNewlines(note.getTitle());

        LinearLayout.LayoutParams rlContentLP = (LinearLayout.LayoutParams) rlContent.getLayoutParams();
        // A blank title hides the title view and sets rlContent's top margin to 0. Otherwise the
        // margin is 10 dp, converted to pixels for the screen density.
        if (StringUtils2.isBlank(title)) {
            tvTitle.setVisibility(View.GONE);
            rlContentLP.topMargin = 0;
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            rlContentLP.topMargin = DensityUtils.dp2px(context, 10);
            TextViewHelper.setText(tvTitle, title);
        }

        // Content that is empty, or becomes empty after trimExtraNewlines (for example only spaces
        // and line breaks), hides both the text view and its rlContent container.
        if (TextUtils.isEmpty(content)) {
            tvText.setVisibility(View.GONE);
            rlContent.setVisibility(View.GONE);
        } else {
            tvText.setVisibility(View.VISIBLE);
            tv_Folder.setVisibility(View.GONE);
            String textString = trimExtraNewlines(content);

            if (StringUtils2.isEmpty(textString)) {
                tvText.setVisibility(View.GONE);
                rlContent.setVisibility(View.GONE);
            } else {
                TextViewHelper.setText(tvText, textString);
            }
        }

        // The forward view gets its long click, note cid and FROM_DYNAMIC source only when
        // attachments exist; whether it actually shows is decided by first alone.
        if (null != attachments && !attachments.isEmpty()) {
            AttachmentForwarder.bindLayoutLongClick(viewForwardInfo);
            viewForwardInfo.setCurrentId(note.getCid());
            viewForwardInfo.setFrom(AppConstants.FROM_DYNAMIC);
        } else {
            viewForwardInfo.setVisibility(View.GONE);
        }

        // Example: attachment types [29, 51, 7] give first 2, so the view shows from index 2.
        // Eight attachments that are all type 29 or 51 give first 6. Three such attachments give
        // -1, and the view is hidden.
        if (-1 != first) {
            viewForwardInfo.setVisibility(View.VISIBLE);
            viewForwardInfo.setAttachments(attachments, first);
        } else {
            viewForwardInfo.setVisibility(View.GONE);
        }

        bindLastReply(note.getLastReply(), helper);

        //设置是否点赞
        if (note.getIsPraise() == 0) {
            ivPraise.setImageResource(R.drawable.dynamic_prise);
        } else {
            ivPraise.setImageResource(R.drawable.dynamic_prised);
        }
        //设置点赞数量
        if (note.getPraise_count() <= 0) {
            // A praise count of zero or less shows the topic_like label in place of a number;
            // positive counts are formatted by NumberFormatUtils.
            tvPraise.setText(R.string.topic_like);
        } else {
            tvPraise.setText(NumberFormatUtils.format(note.getPraise_count()));
        }

        //设置评论数量
        if (note.getReply_count() <= 0) {
            tvReply.setText(R.string.topic_review);
        } else {
            tvReply.setText(NumberFormatUtils.format(note.getReply_count()));
        }

        // For own notes, tab "10" hides the right-hand block and shows the divider, and every
        // other tab does the reverse. The private icon shows only for openedState 0; 2 and every
        // other value hide it.
        if (StringUtils2.isEqual(note.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            if (StringUtils2.isEqual(tabType, "10")) {
                llRight.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            } else {
                llRight.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            }
            llParent.setVisibility(View.VISIBLE);
            ivIcon.setVisibility(View.GONE);
            if (note.getOpenedState() == 0) {
                privateNote.setVisibility(View.VISIBLE);
            } else if (note.getOpenedState() == 2) {
                privateNote.setVisibility(View.GONE);
            } else {
                privateNote.setVisibility(View.GONE);
            }
            String textParentName;
            // 如果是根目录，显示 根目录
            if (StringUtils2.isEmpty(note.getNotebookCid())) {
                textParentName = "根目录";
            } else {
                textParentName = note.getNotebookName();
            }
            tvParentName.setText(textParentName);
        } else {

            // Other users' notes never show the private icon or the add-friend view; tab "10" also
            // shows the more button and, when it qualifies, the unit name.
            ivAddFriend.setVisibility(View.GONE);
            if (StringUtils2.isEqual(tabType, "10")) {
                llRight.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                if (!StringUtils2.isEqual(note.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                    ivDown.setVisibility(View.VISIBLE);
                }
                String unitName = note.getSchoolname();
                // The unit name stays hidden, as resetItemViews left it, when it is empty or
                // equals the fixed "示例机构" text.
                if (!StringUtils2.isEmpty(unitName) && !StringUtils2.isEqual(unitName, "示例机构")) {
                    schoolname.setVisibility(View.VISIBLE);
                    schoolname.setText(unitName);
                }
            } else {
                llRight.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            }
            privateNote.setVisibility(View.GONE);
            llParent.setVisibility(View.VISIBLE);
            String name = "";
            if (StringUtils2.isEmpty(note.getNotebookName())) {
                name = "";
            } else {
                name = note.getNotebookName();
            }
            tvParentName.setText(name);

        }
        // hasLabel becomes false only in tab "12" when the topic row has no text. It tells the
        // sync-status code whether it may show that row again.
        boolean hasLabel = true;
        // A recommended item outside tab "10" swaps the right-hand block for the divider. The
        // recommend label shows only when focusManager reports that the creator is not already
        // followed.
        if (recommend == 1
                && !StringUtils2.isEqual(tabType, "10")) {
            if (focusManager.isFocused(note.getCreaterPuid())) {
                recommendView.setVisibility(View.GONE);
            } else {
                recommendView.setVisibility(View.VISIBLE);
            }
            llRight.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }

        // Tab "12" hides the unit row and the recommend label, and keeps the topic row only if the
        // text set on it above is non-empty.
        if (StringUtils2.isEqual(tabType, "12")) {
            helper.setVisibleOrGone(R.id.ll_unit, false);
            if (!StringUtils2.isEmpty(tvParentName.getText().toString())) {
                llParent.setVisibility(View.VISIBLE);
            } else {
                llParent.setVisibility(View.GONE);
                hasLabel = false;
            }
            recommendView.setVisibility(View.GONE);
        }

        // The status is looked up by note cid and then passed to updateUploadState, which decides
        // which label to show.
        int uploadStatus = NoteUploadManager.getInstance().getUploadStatus(info.getNote().getCid());
        if (uploadStatus == -1){
            // 上传队列中没有状态时，从数据库检查同步状态
            checkSyncStatus(helper, info, hasLabel);
        } else {
            updateUploadState(helper, uploadStatus, info.getNote().getOpenedState(), hasLabel);
        }
        bindClickListeners(helper, info);
    }

    /**
     * tabType is read only while binding, so a new value applies to rows bound afterwards; rows
     * already on screen keep their layout until they are bound again.
     */
    public void setTabType(String type) {
        tabType = type;
    }

    /**
     * Status 0 or 3 shows "同步中" and status 2 shows "未同步"; in both cases the label replaces the
     * topic row (when showTopic is true) and the private icon. Any other status hides the label,
     * restores the topic row when showTopic is true, and shows the private icon when openedState
     * is 0. Example: status 1 with openedState 0 hides the label and shows the icon.
     */
    private void updateUploadState(ItemViewHolder helper, int uploadStatus, int openedState, boolean showTopic) {
        if (uploadStatus == 0 || uploadStatus == 3) {
            if (showTopic) {
                helper.setVisibleOrGone(R.id.ll_Note_Topic, false);
            }
            helper.setVisible(R.id.tvUploading, true);
            helper.setVisibleOrGone(R.id.iv_icon_private, false);
            helper.setText(R.id.tvUploading, "同步中");
        } else if (uploadStatus == 2) {
            if (showTopic) {
                helper.setVisibleOrGone(R.id.ll_Note_Topic, false);
            }
            helper.setVisible(R.id.tvUploading, true);
            helper.setVisibleOrGone(R.id.iv_icon_private, false);
            helper.setText(R.id.tvUploading, "未同步");
        } else {
            // Only visibility is restored here; with openedState other than 0, the private icon is
            // left as bindNote set it.
            helper.setVisibleOrGone(R.id.tvUploading, false);

            if (showTopic) {
                helper.setVisible(R.id.ll_Note_Topic, true);
            }

            if (openedState == 0) {
                helper.setVisible(R.id.iv_icon_private, true);
            }
        }
    }

    /**
     * With no listener set, topic, praise, reply, share, comment, more and image long-click
     * actions do nothing.
     */
    public void setListener(DynamicActionListener listener) {
        this.listener = listener;
    }

    /**
     * Defaults: the action rows, bottom bar, unit row, icon row, forward view, time and content
     * are visible; the attention, private label, notebook, unit name, add-friend, recommend and
     * read-count views are gone. ivDown is made visible here, and bindNote hides it again right
     * after.
     */
    private void resetItemViews(ItemViewHolder holder) {
        holder.setVisibleOrGone(R.id.ivAttention, false);
        holder.setVisible(R.id.ivDown, true);
        holder.setVisibleOrGone(R.id.tvPrivateNote, false);
        holder.setVisible(R.id.rlReply, true);
        holder.setVisible(R.id.rlPraise, true);
        holder.setVisibleOrGone(com.fanzhou.R.id.iv_icon, false);
        holder.setVisibleOrGone(R.id.tv_notebook, false);
        holder.setVisibleOrGone(R.id.tv_unit, false);
        holder.setVisibleOrGone(R.id.tvAddFriend, false);
        holder.setVisibleOrGone(R.id.tvRecommend, false);
        holder.setVisible(R.id.ll_buttom_rlayout, true);
        holder.setVisible(R.id.ll_unit, true);
        holder.setVisible(R.id.rl_icon, true);
        holder.setVisible(R.id.view_forward_info, true);
        holder.setVisible(R.id.tv_time, true);
        holder.setVisible(com.fanzhou.R.id.rlContent, true);
        holder.setVisibleOrGone(R.id.tvReadCount, false);
    }

    /**
     * Like tabType, sourceType is read only while binding.
     */
    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Only the signed-in user's own notes need the database lookup, which runs on executor through
     * NoteSyncTask; the label changes later, when SyncStatusRunnable runs on handler. Other notes
     * get their final state at once: no label, the topic row when hasLabel is true, and the
     * private icon for openedState 0.
     */
    private void checkSyncStatus(ItemViewHolder helper, DynamicDataInfo info,
                                 boolean hasLabel) {
        // 如果是自己的，需要判断操作状态
        int openedState = info.getNote().getOpenedState();

        String puid_ = info.getNote().getCreaterPuid();
        String account_puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils2.isEqual(puid_, account_puid)) {
            // openedState is read now and stored in the task, so the later update uses the value
            // from this bind.
            executor.execute(new NoteSyncTask(this, info, hasLabel, helper, openedState));
        } else {
            helper.setVisibleOrGone(R.id.tvUploading, false);
            if (hasLabel) {
                helper.setVisible(R.id.ll_Note_Topic, true);
            }
            if (openedState == 0) {
                helper.setVisible(R.id.iv_icon_private, true);
            }
        }
    }

    /**
     * The topic row chooses between onOwnNoteTopicClick and onNoteTopicClick by comparing the
     * creator puid with the signed-in account when it is clicked, not when the row is bound.
     */
    private void bindClickListeners(ItemViewHolder helper, DynamicDataInfo info) {
        helper.getView(R.id.ll_Note_Topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 区分自己的笔记和其他人的笔记
                if (StringUtils2.isEqual(info.getNote().getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                    if (listener != null) {
                        listener.onOwnNoteTopicClick(info);
                    }
                } else {
                    if (listener != null) {
                        listener.onNoteTopicClick(info);
                    }
                }
            }
        });

        helper.getView(R.id.rlPraise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPraiseClick(info);
                }
            }
        });

        helper.getView(R.id.rlReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onReplyClick(info);
                }
            }
        });

        helper.getView(R.id.rlShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onShareClick(info);
                }
            }
        });
        helper.getView(R.id.llComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCommentClick(info);
                }
            }
        });
        //更多按钮
        helper.getView(R.id.ivDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick(info, v);
                }
            }
        });
    }

    // index of the first attachment that is neither type 29 nor type 51
    private int findFirstNonMediaIndex(List<Attachment> list) {
        if (null != list && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                Attachment attachment = list.get(i);
                if (attachment.getAttachmentType() != 29
                        && attachment.getAttachmentType() != 51) {
                    return i;
                }
            }

            // When every attachment is type 29 or 51, a list longer than 6 still returns 6, so the
            // forward view shows from index 6; shorter lists return -1, the same as null or empty
            // ones.
            if (list.size() > 6) {
                return 6;
            }
            return -1;
        }
        return -1;
    }

    /**
     * A null reply hides the comment row and its bottom line. Otherwise both show, with the
     * replier name followed by a full-width colon, the formatted reply time and the reply content.
     */
    private void bindLastReply(final LastReply reply, ItemViewHolder holder) {
        if (null != reply) {
            holder.setVisible(R.id.llComment, true);
            holder.setVisible(R.id.bottomLine, true);
            TextView tvCommentName = (TextView) holder.getView(R.id.tvCommentName);
            TextView tvCommentTime = (TextView) holder.getView(R.id.tvCommentTime);
            TextView tvComment = (TextView) holder.getView(R.id.tvComment);
            tvCommentName.setText(reply.getName() + "：");
            tvCommentName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LoginInfoActivity.class);
                    // The puid extra is added only when the puid is positive; uid is always sent.
                    // Both are sent as strings.
                    if (reply.getPuid() > 0) {
                        intent.putExtra("puid", "" + reply.getPuid());
                    }
                    intent.putExtra("uid", "" + reply.getUid());
                    context.startActivity(intent);
                }
            });

            // Empty reply content shows the "[图片]" text; otherwise the content goes through
            // SmileUtils.getSmiledText before it is displayed.
            if (StringUtils2.isEmpty(reply.getContent())) {
                tvComment.setText("[图片]");
            } else {
                tvComment.setText(SmileUtils.getSmiledText(context, reply.getContent(), true));
            }
            tvCommentTime.setText(DateFormatUtils.format(reply.getTime()));
        } else {
            holder.setVisibleOrGone(R.id.llComment, false);
            holder.setVisibleOrGone(R.id.bottomLine, false);
        }
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns a new list, possibly empty, of
     * the type 29 and type 51 attachments in their original order; bindNote treats null and empty
     * alike.
     */
    private ArrayList<Attachment> filterAttachments(List<Attachment> attachments) {
        if (null == attachments || attachments.isEmpty()) {
            return null;
        }
        ArrayList<Attachment> medias = new ArrayList<>();
        for (int i = 0; i < attachments.size(); i++) {
            Attachment atm = attachments.get(i);
            if (atm.getAttachmentType() == 29) {
                medias.add(atm);
            } else if (atm.getAttachmentType() == 51) {
                medias.add(atm);
            }
        }
        return medias;
    }


    /**
     * Passes the URL to ImageLoader2 as given, together with the default head-portrait drawable.
     */
    private void loadAvatar(String url, ImageView ivAvater) {
        ImageLoader2.load(context,
                url,
                ivAvater,
                com.fanzhou.R.drawable.icon_user_head_portrait);

    }


}
