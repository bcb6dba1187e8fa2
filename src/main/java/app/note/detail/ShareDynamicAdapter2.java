/*
 * Binds feed items of type DynamicDataInfo that carry a topic into one shared row layout. Each
 * bind first resets the row's views, then sets images and attachments, creator, time, read count,
 * title, folder prefix and content, the latest reply and the praise and reply counts. It then
 * wires taps to the DynamicActionListener. Rows are reused, so visibility and click listeners are
 * set on every path rather than left to defaults. The pageType values "10" and "12" switch some
 * controls on or off. Two helpers split the attachments into type 29 entries, which go to the
 * image grid, and the index of the first other entry, which goes to the forward-info layout.
 */
package app.note.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.widget.ShareDynamicItemImageLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.widget.CircleImageView;

import app.common.util.DensityUtils;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;
import app.list.adapter.BaseAdapter2;
import app.contacts.sync.FocusManager;
import app.main.mobile.topic.folder.FolderNavigator;
import app.topic.editor.TopicReadersFragment;
import app.main.module.group.util.NumberFormatUtils;
import app.attachment.forward.AttachmentForwarder;
import app.attachment.forward.DynamicActionListener;
import app.note.upload.DateFormatUtils;
import app.note.upload.TextViewHelper;
import app.common.app.ActivityLauncher;
import viewholder.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ShareDynamicAdapter2 extends BaseAdapter2<Parcelable, ItemViewHolder> {
    /**
     * Every click handler checks this for null, so taps are dropped while no callback is set.
     */
    public DynamicActionListener callback;
    public FocusManager focusManager;
    public boolean hideCircleName = false;
    public String sourceTag = "";
    public String pageType = "";
    public void setPageType(String pageType) {
        this.pageType = pageType;
    }
    @Override
    public int getViewType() {
        // A single view type, so every position reuses the same row layout.
        return DynamicRecommendAdapter.TYPE_SINGLE;
    }

    @Override
    public void onBind(ItemViewHolder holder, Parcelable p, int position) {
        // Items that are not DynamicDataInfo, or that have no topic, are left unbound.
        if (p instanceof DynamicDataInfo) {
            final DynamicDataInfo info = (DynamicDataInfo) p;
            focusManager = FocusManager.getInstance(context);
            if (info.getTopic() != null) {
                bindTopicInfo(info, holder);
            }
        }
    }

    private void bindTopicInfo(final DynamicDataInfo info, final ItemViewHolder holder) {
        final Topic4Newest topic = info.getTopic();
        final Group4Newest circle = info.getCircle();
        int recommend = info.getRecommend();
        // Resets the reused row before the bind below overrides individual views. The later
        // setVisibility calls depend on this running first.
        configureItemViews(holder);
        holder.setGone(R.id.ivAvatar, false);
        holder.setVisible(R.id.ga_avatar, true);
        holder.setVisible(R.id.tv_creator2, true);
        holder.setGone(R.id.tv_creator, false);
        CircleImageView ga_avatar = (CircleImageView) holder.getView(R.id.ga_avatar);
        TextView tv_creator2 = (TextView) holder.getView(R.id.tv_creator2);
        TextView tv_Note_Topic = (TextView) holder.getView(R.id.tv_Note_Topic);
        TextView tv_note_title = (TextView) holder.getView(R.id.tv_note_title);
        TextView tv_note_content = (TextView) holder.getView(R.id.tv_note_content);
        TextView tv_time = (TextView) holder.getView(R.id.tv_time);
        CircleImageView ivAvatar = (CircleImageView) holder.getView(R.id.ivAvatar);
        StatisUserDataView userFlowerView = (StatisUserDataView) holder.getView(R.id.userFlower);
        ShareDynamicItemImageLayout vg_images = (ShareDynamicItemImageLayout) holder.getView(R.id.vg_images);
        TextView tvReadCount = (TextView) holder.getView(R.id.tvReadCount);
        TextView tv_Folder = (TextView) holder.getView(R.id.tv_Folder);
        TextView tv_notebook = (TextView) holder.getView(R.id.tv_notebook);
        TextView tv_praise = (TextView) holder.getView(R.id.tvPraise);
        TextView tv_reply = (TextView) holder.getView(R.id.tvReply);
        ImageView iv_prise = (ImageView) holder.getView(R.id.ivPraise);
        View view = holder.getView(R.id.view);
        view.setVisibility(View.VISIBLE);
        View rlRight = holder.getView(R.id.llRight);
        rlRight.setVisibility(View.GONE);
        holder.getView(R.id.ll_Note_Topic).setVisibility(View.GONE);
        holder.getView(R.id.iv_icon_private).setVisibility(View.GONE);
        holder.getView(R.id.tvAddFriend).setVisibility(View.GONE);
        View showSendView = holder.getView(R.id.ivDown);
        holder.getView(com.fanzhou.R.id.iv_icon).setVisibility(View.GONE);
        TextView tvRecommend = (TextView) holder.getView(R.id.tvRecommend);
        tvRecommend.setVisibility(View.GONE);
        tvRecommend.setText(R.string.btn_Recommend_text);
        ((TextView) holder.getView(R.id.tv_unit)).setVisibility(View.GONE);
        View rlContent = holder.getView(com.fanzhou.R.id.rlContent);
        AttachmentViewLayout viewForwardInfo = (AttachmentViewLayout) holder.getView(R.id.view_forward_info);
        tv_notebook.setVisibility(View.GONE);
        holder.setVisible(R.id.ivAttention, false);
        showSendView.setVisibility(View.GONE);
        // ivDown is hidden by default and shown only when pageType equals "10".
        if (StringUtils2.isEqual(pageType, "10")) {
            showSendView.setVisibility(View.VISIBLE);
        }
        // The recommend button shows only for recommend == 1 outside page type "10", and only when
        // the creator's puid is not already followed.
        if (recommend == 1 && !StringUtils2.isEqual(pageType, "10")) {
            if (focusManager.isFocused(topic.getCreate_puid())) {
                tvRecommend.setVisibility(View.GONE);
            } else {
                tvRecommend.setVisibility(View.VISIBLE);
            }
            rlRight.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }
        // There are three image cases. With no content images and no attachments, the grid is
        // hidden and the text gets more lines. With attachments only, the grid shows the type 29
        // attachments if there are any. With content images, the grid shows them together with the
        // type 29 attachments, and the text limits are tighter.
        List<TopicImage> content_imgs = topic.getContent_imgs();
        List<Attachment> attachmentList = topic.getAttachment();
        final int attachmentIndex = findFirstNonImageIndex(attachmentList);
        ArrayList<Attachment> imagesList = filterImageAttachments(attachmentList);
        // 如果是图片列表和图片附件都为空的话，隐藏图片显示的相关文件
        if (content_imgs == null || content_imgs.isEmpty()) {
            if (attachmentList == null || attachmentList.isEmpty()) {
                vg_images.setVisibility(View.GONE);
                tv_note_title.setMaxLines(3);
                tv_note_content.setMaxLines(5);
                tv_Folder.setMaxLines(5);
            } else {
                if (imagesList != null && !imagesList.isEmpty()){
                    vg_images.setImages(null, imagesList, false);
                    vg_images.setVisibility(View.VISIBLE);
                } else {
                    vg_images.setVisibility(View.GONE);
                }
                tv_note_content.setMaxLines(3);
                tv_Folder.setMaxLines(3);
            }
        } else {
            vg_images.setVisibility(View.VISIBLE);
            // The overflow flag compares the topic's reported image count, not the list length.
            // For example, a size of 7 gives true and 6 gives false.
            boolean isOverCount = topic.getContent_imgs_size() > 6 ? true : false;
            if (imagesList != null && !imagesList.isEmpty()){
                vg_images.setImages(content_imgs, imagesList, isOverCount);
            } else {
                vg_images.setImages(content_imgs, null, isOverCount);
            }
            tv_note_title.setMaxLines(2);
            tv_note_content.setMaxLines(3);
            tv_Folder.setMaxLines(3);
        }

        vg_images.setOnOperateItemCallbacks(new ShareDynamicItemImageLayout.OnOperateItemCallbacks() {
            @Override
            public boolean onItemLongClick() {
                if (callback != null) {
                    callback.onImagesOperate(info, holder.getView(R.id.container));
                }
                // Returns true even without a callback, so the long press is always consumed.
                return true;
            }
        });

        if (circle != null) {
            tv_notebook.setText(circle.getName());
        }
        tv_notebook.setVisibility(View.VISIBLE);
        tv_creator2.setText(topic.getCreaterName());
        tv_creator2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Creator ids are turned into strings by concatenation, so a null id would become
                // the text "null".
                LoginInfoActivity.start(context, "" + topic.getCreaterId(), topic.getCreate_puid());
            }
        });
        tv_time.setText(DateFormatUtils.format(topic.getUpdate_time()));
        ga_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCircleClick(info);
                }
            }
        });
        // The read count is shown only when the topic's creator matches the current account, by
        // uid or by puid.
        if (StringUtils2.isEqual("" + topic.getCreaterId(), AccountManager.getInstance().getAccount().getUid()) || StringUtils2.isEqual("" + topic.getCreate_puid(), AccountManager.getInstance().getAccount().getPuid())) {
            tvReadCount.setVisibility(View.VISIBLE);
            tvReadCount.setText(context.getResources().getString(R.string.topiclist_code_Read) + NumberFormatUtils.format(topic.getReadPersonCount()));
            if (topic.getReadPersonCount() > 0) {
                // The click is wired only when someone has read the topic. The else branches clear
                // the listener so a reused row does not keep one from an earlier item.
                tvReadCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("topicId", topic.getId() + "");
                        bundle.putString("uuid", topic.getUuid() + "");
                        bundle.putInt("readCount", topic.getReadPersonCount());
                        ActivityLauncher.launch(context, TopicReadersFragment.class, bundle);
                    }
                });
            } else {
                tvReadCount.setOnClickListener(null);
            }
        } else {
            tvReadCount.setVisibility(View.GONE);
            tvReadCount.setOnClickListener(null);
        }
        userFlowerView.setVisibility(View.GONE);
        if (circle != null) {
            loadAvatar(circle.getLogo(), ga_avatar);
        }
        // Both strings pass through cleanText, so null becomes "" and runs of blank lines are
        // collapsed before any emptiness checks.
        String content = cleanText(topic.getContent());
        String title = cleanText(topic.getTitle());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlContent.getLayoutParams();
        // Without a title, the content block moves up by dropping its 10dp top margin.
        if (StringUtils2.isBlank(title)) {
            tv_note_title.setVisibility(View.GONE);
            layoutParams.topMargin = 0;
        }else{
            tv_note_title.setVisibility(View.VISIBLE);
            layoutParams.topMargin = DensityUtils.dp2px(context, 10.0F);
            TextViewHelper.setText(tv_note_title, title);
        }
        List<PrefixItem> prefixItems = topic.getPrefix();
        PrefixItem.PrefixFolder prefixFolder = null;
        String folderName = null;
        // 我们当前就取第一行的内容
        if (prefixItems != null && !prefixItems.isEmpty()) {
            PrefixItem p = prefixItems.get(0);
            if (p != null) {
                if (p.getPrefixType() == 1) {
                    prefixFolder = p.getPrefixFolder();
                    folderName = prefixFolder.folderName;
                }
            }
        }

        // 如果前缀和内容都为空 就隐藏下面的内容
        if ((prefixItems == null || prefixItems.isEmpty()) && (StringUtils2.isEmpty(content))) {
            // The content block is hidden only when there are no prefix items and the content is
            // empty. A prefix of another type keeps the block visible.
            rlContent.setVisibility(View.GONE);
        } else {
            rlContent.setVisibility(View.VISIBLE);
            if (StringUtils2.isEmpty(folderName)) {
                tv_Folder.setVisibility(View.GONE);
            } else {
                tv_Folder.setVisibility(View.VISIBLE);
                tv_Folder.setText(folderName);
                final PrefixItem.PrefixFolder folder = prefixFolder;
                tv_Folder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFolderPage(folder);
                    }
                });
            }
            // With empty content, the folder name alone, if present, fills the content view and is
            // colored over its whole length.
            if (TextUtils.isEmpty(content)) {
                tv_note_content.setVisibility(View.GONE);
                try {
                    if (StringUtils2.isEmpty(folderName) || folderName == null) {
                    } else {
                        tv_note_content.setVisibility(View.VISIBLE);
                        SpannableString spanString = new SpannableString(folderName);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FFFFFFFF"));
                        spanString.setSpan(colorSpan, 0, folderName.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_note_content.setText(spanString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                tv_note_content.setVisibility(View.VISIBLE);
                try {
                    if (StringUtils2.isEmpty(folderName) || folderName == null) {
                        tv_note_content.setText(content);
                    } else {
                        // The folder name is prepended and only its characters are colored. For
                        // example, folder "Docs" and content "hi" give "Docshi" with the span over
                        // 0–4.
                        String displayText = folderName + content;
                        SpannableString spanString = new SpannableString(displayText);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FFFFFFFF"));
                        spanString.setSpan(colorSpan, 0, folderName.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_note_content.setText(spanString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Only the long-click wiring and topic id are set here. The visibility chosen here is
        // overridden by the attachmentIndex check below.
        if (attachmentList != null && !attachmentList.isEmpty()) {
            AttachmentForwarder.bindLayoutLongClick(viewForwardInfo);
            viewForwardInfo.setCurrentId(String.valueOf(topic.getId()));
        } else {
            viewForwardInfo.setVisibility(View.GONE);
        }

        // The forward-info layout shows only when findFirstNonImageIndex returns an index, and it
        // is passed both the full list and that index.
        if (attachmentIndex != -1) {
            viewForwardInfo.setVisibility(View.VISIBLE);
            viewForwardInfo.setAttachments(attachmentList,attachmentIndex);
        } else {
            viewForwardInfo.setVisibility(View.GONE);
        }
        bindLastReply(topic.getLastReply(), holder);

        // Any non-zero isPraise value shows the praised icon.
        if (topic.getIsPraise() == 0) {
            iv_prise.setImageResource(R.drawable.dynamic_prise);
        } else {
            iv_prise.setImageResource(R.drawable.dynamic_prised);
        }
        // A count of zero or less shows the label text instead of a number, and the same rule
        // applies to replies.
        if (topic.getPraise_count() <= 0) {
            tv_praise.setText(R.string.topic_like);
        } else {
            tv_praise.setText(NumberFormatUtils.format(topic.getPraise_count()));
        }
        if (topic.getReply_count() <= 0) {
            tv_reply.setText(R.string.topic_review);
        } else {
            tv_reply.setText(NumberFormatUtils.format(topic.getReply_count()));
        }
        tv_notebook.setCompoundDrawables(null, null, null, null);
        tv_notebook.setText(topic.getCircleName());

        // When the circle name is hidden, no click listener is set on it.
        if (hideCircleName == true) {
            tv_notebook.setVisibility(View.GONE);
        } else {
            tv_notebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onCircleClick(info);
                    }
                }
            });
        }
        // Page type "12" hides the unit row and the recommend button after everything above, so it
        // overrides the earlier recommend decision.
        if(StringUtils2.isEqual(pageType,"12")) {
            holder.setGone(R.id.ll_unit, false);
            tvRecommend.setVisibility(View.GONE);
        }
        bindActionButtons(holder, info);
    }

    /**
     * Sets a baseline visibility for each view a reused row may have changed. bindTopicInfo then
     * narrows it further.
     */
    private void configureItemViews(ItemViewHolder holder) {
        holder.setGone(R.id.ivAttention, false);
        holder.setVisible(R.id.ivDown, true);
        holder.setGone(R.id.tvPrivateNote, false);
        holder.setVisible(R.id.rlReply, true);
        holder.setVisible(R.id.rlPraise, true);
        holder.setGone(com.fanzhou.R.id.iv_icon, false);
        holder.setGone(R.id.tv_notebook, false);
        holder.setGone(R.id.tv_unit, false);
        holder.setGone(R.id.tvAddFriend, false);
        holder.setGone(R.id.tvRecommend, false);

        holder.setVisible(R.id.ll_buttom_rlayout, true);
        holder.setVisible(R.id.ll_unit, true);
        holder.setVisible(R.id.rl_icon, true);
        holder.setVisible(R.id.view_forward_info, true);
        holder.setVisible(R.id.tv_time, true);
        holder.setVisible(com.fanzhou.R.id.rlContent, true);

        holder.setGone(R.id.tvReadCount, false);
    }

    private void openFolderPage(PrefixItem.PrefixFolder folder) {
        // folderId is narrowed to int by the cast, which keeps only its low 32 bits.
        FolderNavigator.open(context, folder.circleId, (int) folder.folderId, folder.folderName, null);
    }


    private void bindActionButtons(ItemViewHolder holder, final DynamicDataInfo info) {
        holder.getView(R.id.ll_Note_Topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the note creator's puid with the current account's. A match goes to
                // onOwnNoteTopicClick, and anything else to onCircleClick.
                if (StringUtils2.isEqual(info.getNote().getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                    if (callback != null) {
                        callback.onOwnNoteTopicClick(info);
                    }
                } else {
                    if (callback != null) {
                        callback.onCircleClick(info);
                    }
                }
            }
        });
        holder.getView(R.id.rlPraise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPraiseClick(info);
                }

            }
        });
        holder.getView(R.id.rlReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onReplyClick(info);
                }

            }
        });

        holder.getView(R.id.rlShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onShareClick(info);
                }
            }
        });

        holder.getView(R.id.llComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCommentClick(info);
                }
            }
        });

        holder.getView(R.id.ivDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Passes the tapped ivDown view along with the item.
                    callback.onMoreClick(info, v);
                }
            }
        });

    }

    /**
     * 返回第一个非图片附件的位置；若全是图片且超过6个则返回6，否则返回-1
     */
    private int findFirstNonImageIndex(List<Attachment> attachmentList) {
        // Types [29, 29, 5] give 2. Eight type 29 entries give 6. Three type 29 entries, null or
        // an empty list give -1.
        int index = -1;

        if (attachmentList != null && !attachmentList.isEmpty()) {
            for (int i = 0; i < attachmentList.size(); i++) {
                Attachment att = attachmentList.get(i);
                if (att.getAttachmentType() != 29) {
                    index = i;
                    return index;
                }
            }
            if (attachmentList.size() > 6) {
                index = 6;
            }
        }
        return index;
    }

    /**
     * 筛选出图片类型的附件，列表为空时返回null
     */
    private ArrayList<Attachment> filterImageAttachments(List<Attachment> attachments) {
        // Null comes back only for null or empty input. A non-empty list with no type 29 entries
        // gives an empty list, which is why callers test both.
        if (attachments != null && !attachments.isEmpty()) {
            ArrayList<Attachment> result = new ArrayList<>();
            for (int j = 0; j < attachments.size(); j++) {
                Attachment att = attachments.get(j);
                if (att.getAttachmentType() == 29) {
                    result.add(att);
                }
            }
            return result;
        }
        return null;
    }

    private void bindLastReply(final LastReply lastReply, ItemViewHolder holder) {
        // Shows the latest reply row, or hides it and its bottom line when there is no reply.
        if (lastReply != null) {
            holder.setVisible(R.id.llComment, true);
            holder.setVisible(R.id.bottomLine, true);
            TextView tvCommentName = (TextView) holder.getView(R.id.tvCommentName);
            TextView tvCommentTime = (TextView) holder.getView(R.id.tvCommentTime);
            TextView tvComment = (TextView) holder.getView(R.id.tvComment);
            tvCommentName.setText(lastReply.getName() + "：");
            tvCommentName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LoginInfoActivity.class);
                    // puid is added only when positive, while uid is always passed as a string.
                    if (lastReply.getPuid() > 0) {
                        intent.putExtra("puid", lastReply.getPuid() + "");
                    }
                    intent.putExtra("uid", lastReply.getUid() + "");
                    context.startActivity(intent);
                }
            });
            // A reply with empty text shows a fixed placeholder, and other text goes through
            // smiley conversion.
            if (StringUtils2.isEmpty(lastReply.getContent())) {
                tvComment.setText("[图片]");
            } else {
                tvComment.setText(SmileUtils.getSmiledText(context, lastReply.getContent(), true));
            }
            tvCommentTime.setText(DateFormatUtils.format(lastReply.getTime()));
        } else {
            holder.setGone(R.id.llComment, false);
            holder.setGone(R.id.bottomLine, false);
        }
    }

    private void loadAvatar(String fid, ImageView ivMore) {
        // Loads the image for the given fid into the view, with the default head portrait as the
        // fallback.
        ImageLoader2.load(context, fid, ivMore, com.fanzhou.R.drawable.icon_user_head_portrait);
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setHideCircleName(boolean hideCircleName) {
        this.hideCircleName = hideCircleName;
    }

    public void setCallback(DynamicActionListener callback) {
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_share_dynamic_new;
    }

    /**
     * 去除输入字符中的空白行
     */
    public static String cleanText(String text) {
        if (StringUtils2.isEmpty(text)) {
            return "";
        }
        Pattern blankLinePattern = Pattern.compile("(\\r?\\n(\\s*\\r?\\n)+)");
        String temp = blankLinePattern.matcher(text).replaceAll("\n");

        if (StringUtils2.isEmpty(temp.trim())) {
            return "";
        }
        if(!StringUtils2.isEmpty(temp) && temp.charAt(0) == '\n') {
            temp = temp.substring(1,temp.length());
        }
        if(!StringUtils2.isEmpty(temp) && temp.charAt(temp.length() - 1) == '\n') {
            temp = temp.substring(0,temp.length() - 1);
        }
        return temp;
    }
}
