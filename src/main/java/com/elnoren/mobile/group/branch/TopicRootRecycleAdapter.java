/*
 * Backs a RecyclerView that shows topic folders first, then topics, then footer views, all in one
 * position space. getItemViewType takes each view type from the dataType of recycleInfos, while
 * getItem picks the data from folders, topics and footerViews by offset, so recycleInfos must stay
 * aligned with those lists. Binding a topic fills a TopicViewHolder through bindTopicItem and its
 * helpers: header, title and text, image grid, attachment list, last reply and action buttons.
 * Most clicks and long clicks are forwarded to the OnTopicActionListener passed to setListener,
 * which must be set before rows are clicked. A folder link inside the text opens FolderNavigator
 * directly instead.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicRecycleInfo;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.widget.TopicRootItemView;
import com.elnoren.mobile.note.widget.ShareDynamicItemImageLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.fanzhou.widget.CircleImageView;
import com.fanzhou.widget.ListFooter;

import app.contacts.sync.FocusManager;
import common.app.ui.util.ImageUrlBuilder;
import app.mobile.main.footer.ListFooterHolder;
import app.note.upload.DateFormatUtils;
import app.core.mobile.forward.ForwardHelper;
import app.main.module.group.util.NumberFormatUtils;
import app.main.mobile.topic.folder.FolderNavigator;
import app.core.study.resource.DataSourceHolder;
import app.common.util.ImageLoader2;
import app.common.util.DensityUtils;
import app.common.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class TopicRootRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    /**
     * Read by onCreateViewHolder and bindCheckBox only; folder rows ask listener.isChoiceMode()
     * instead, so the two can disagree if only one is updated.
     */
    public boolean choiceMode;
    public OnTopicActionListener listener;
    public FocusManager imageLoader;
    public Group group;
    /**
     * Set once in the constructor from the screen width at that time; it is not recomputed if the
     * width changes later.
     */
    public int itemWidth;
    /**
     * When true, the bottom divider of the last topic row is hidden; folder and footer rows are
     * not affected.
     */
    public boolean hideLastDivider;
    /**
     * Fill the positions after all topics and are appended by addFooterView.
     */
    public List<View> footerViews = new ArrayList<>();
    public DataSourceHolder callbackHelper;
    public TopicBody topicBody;//评论的主题
    /**
     * Needs one entry per folder and per topic, in display order, because its dataType alone
     * decides each position's view type.
     */
    public List<TopicRecycleInfo> recycleInfos;
    public List<TopicFolder> folders;
    public List<Topic> topics;

    public TopicRootRecycleAdapter(Context context, List<TopicFolder> folders, List<Topic> topics,
            List<TopicRecycleInfo> recycleInfos) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.recycleInfos = recycleInfos;
        this.folders = folders;
        this.topics = topics;

        // Splits the screen width minus 100dp into three columns, e.g. 1080px at density 3: (1080
        // - 300) / 3 = 260px.
        itemWidth = (DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 100.0F)) / 3;
        imageLoader = FocusManager.getInstance(context);
    }

    /**
     * Index of the first attachment that is not of type 29; when all are of type 29,
     * 6 if there are more than six of them, else -1.
     */
    private int findFirstNonImageIndex(List<Attachment> attachments) {
        if (attachments == null || attachments.isEmpty()) return -1;
        // Example: types [29, 29, non-29] give 2; seven type-29 items give 6; three type-29 items
        // give -1, and bindAttachments then hides the attachment list.
        for (int i = 0; i < attachments.size(); i++) {
            if (attachments.get(i).getAttachmentType() != 29) {
                return i;
            }
        }
        // All attachments are of type 29
        return attachments.size() > 6 ? 6 : -1;
    }

    /**
     * Filter attachments to keep only type 29 (shown in the image grid).
     */
    private ArrayList<Attachment> filterImageAttachments(List<Attachment> attachments) {
        // Returns null for a null or empty list, but an empty list when nothing has type 29, so
        // callers must check for both.
        if (attachments == null || attachments.isEmpty()) return null;
        ArrayList<Attachment> images = new ArrayList<>();
        for (int i = 0; i < attachments.size(); i++) {
            Attachment att = attachments.get(i);
            if (att.getAttachmentType() == 29) {
                images.add(att);
            }
        }
        return images;
    }

    /**
     * Receives the user actions the adapter forwards and answers its queries about choice mode,
     * selection state and the class item that folder links open with.
     */
    public interface OnTopicActionListener {

        boolean isLoading();

        boolean isEmpty2();

        void onItemClick(Topic topic, boolean resultFeedback, View view);

        boolean onTopicLongClick(View touchview, View view, View view2, Topic topic);

        void onAttachmentLongClick(View touchview, View view, Topic topic, Attachment attachment);

        boolean onFolderLongClick(View view, TopicFolder topicFolder);

        void onTopicClick(Topic topic, boolean z);

        void onFolderClick(TopicFolder topicFolder, View view);

        void onCheckChanged(Topic topic, TopicFolder topicFolder, boolean isChecked);

        /**
         * 重命名文件夹
         */
        void onFolderRename(TopicFolder topicFolder);

        /**
         * 移动文件夹
         */
        void onFolderMove(TopicFolder topicFolder);

        /**
         * 删除文件夹
         */
        void onFolderDelete(TopicFolder topicFolder);

        boolean isSelected(Topic topic, TopicFolder topicFolder);

        boolean isTopicSelected(Topic topic);

        boolean isFolderSelected(TopicFolder topicFolder);

        boolean isChoiceMode();

        void onReplierClick(String puid);

        void onReplyClick(Topic topic);

        void onPraiseClick(Topic topic);

        void onShareClick(Topic topic);
        /**
         * 跳转到回帖列表
         */
        void onReplyListClick(Topic topic);

        UserFlower getUserFlower(Topic topic);

        void onAttentionClick(Topic topic);

        CourseGroupClassItem getClassItem();
    }

    /**
     * Replaces only the reference. recycleInfos must be updated to match, and the caller must
     * notify the RecyclerView because nothing here does.
     */
    public void setTopics(List<Topic> topics){
        this.topics = topics;
    }

    public List<TopicRecycleInfo> getRecycleInfos() {
        return recycleInfos;
    }

    public boolean isChoiceMode() {
        return choiceMode;
    }

    /**
     * Positions map in three bands. With 2 folders, 3 topics and 1 footer, positions 0-1 are
     * folders, 2-4 are topics.get(position - 2), and 5 is footerViews.get(0).
     */
    public Object getItem(int position) {
        if (position < folders.size()) {
            return folders.get(position);
        } else if (position < folders.size() + topics.size()) {
            return topics.get(position - folders.size());
        } else {
            return footerViews.get(position - folders.size() - topics.size());
        }
    }

    @Override
    public int getItemCount() {
        // Counts every footer view, even though onCreateViewHolder builds every footer holder from
        // footerViews.get(0).
        return folders.size() + topics.size() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        String type = "";
        // When recycleInfos is null, or the position is at or past its size, type stays "" and the
        // position is treated as a footer.
        if (getRecycleInfos() != null && position < getRecycleInfos().size()) {
            type = getRecycleInfos().get(position).getDataType();
        }
        // Any dataType other than "folder" or "topic" also maps to FOOTER.
        if (type.equals("folder")) {
            return ItemType.FOLDER.ordinal();
        } else if (type.equals("topic")) {
            return ItemType.TOPIC.ordinal();
        } else {
            return ItemType.FOOTER.ordinal();
        }
    }

    public boolean getHideLastDivider() {
        return hideLastDivider;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // Uses the same view-type decision as onCreateViewHolder, so the cast below matches the
        // holder class that was created for this type.
        int type = getItemViewType(position);
        if (type == ItemType.FOLDER.ordinal()) {
            final FolderViewHolder holder = (FolderViewHolder) vh;
            final TopicFolder folder = (TopicFolder) getItem(position);
            holder.nameText.setText(folder.getName());
            holder.itemRoot.setTag(holder);
            holder.mainLayout.setTag(holder);
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onFolderClick(folder, v);
                }
            });
            // The listener is looked up when the long click happens, so calling setListener later
            // still takes effect on rows already bound.
            holder.mainLayout.setOnLongClickListener(new FolderLongClickListener(this, folder));
            //查看是否有未读的文件夹，有则显示小红点
            if (folder.getUnReadCount() > 0) {
                holder.redTag.setVisibility(View.VISIBLE);
            } else {
                holder.redTag.setVisibility(View.GONE);
            }
            // Folder rows read choice mode from the listener, defaulting to false when no listener
            // is set, rather than from the choiceMode field.
            boolean choiceMode = listener != null ? listener.isChoiceMode() : false;
            int count = folder.getCount();
            if (choiceMode) {
                holder.countText.setVisibility(View.GONE);
            } else {
                // A zero or negative count is shown as "0", so the count text is never empty
                // outside choice mode.
                if (count > 0) {
                    holder.countText.setText(count + "");
                } else {
                    holder.countText.setText("0");
                }
                holder.countText.setVisibility(View.VISIBLE);
            }

            // Only the last folder hides its separator; with 3 folders that is position 2.
            if (position + 1 == folders.size()) {
                holder.deliverView.setVisibility(View.GONE);
            } else {
                holder.deliverView.setVisibility(View.VISIBLE);
            }
        } else if (type == ItemType.TOPIC.ordinal()) {
            final TopicViewHolder holder = (TopicViewHolder) vh;
            final Topic topic = (Topic) getItem(position);
            // Only the first topic, at position folders.size(), shows the top divider, which sits
            // between the folders and the topics.
            if (position == folders.size()) {
                holder.topDivider.setVisibility(View.VISIBLE);
            } else {
                holder.topDivider.setVisibility(View.GONE);
            }
            // With 2 folders and 3 topics, only position 4 loses its bottom divider, and only
            // while hideLastDivider is true.
            if (hideLastDivider && position == (folders.size() + topics.size() - 1)) {
                holder.bottomDivider.setVisibility(View.GONE);
            } else {
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }
            // Content is bound before the click listeners are attached; the listeners capture this
            // topic, so they are replaced on every rebind.
            bindTopicItem(holder, topic);
            holder.itemRoot.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onItemClick(topic, false, v);
                }
            });
            holder.itemRoot.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The item view and both cover views are passed on so the listener can act on
                    // the whole row and its overlays.
                    boolean ok = listener.onTopicLongClick(holder.itemView, holder.viewCover, holder.attachmentCover, topic);

                    return ok;
                }
            });
            // Long presses inside the image grid are routed to the same topic long-click handler
            // as the row itself.
            holder.imagesLayout.setOnOperateItemCallbacks(new ShareDynamicItemImageLayout.OnOperateItemCallbacks() {
                @Override
                public boolean onItemLongClick() {
                    boolean b = listener.onTopicLongClick(holder.itemView, holder.viewCover, holder.attachmentCover, topic);
                    return b;
                }
            });
        } else if (type == ItemType.FOOTER.ordinal()) {
            Object o = getItem(position);
            // Only footer views that are ListFooter instances reload on bind; other footer views
            // are shown as they are.
            if (o instanceof ListFooter) {
                ((ListFooter) o).reload();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == ItemType.FOLDER.ordinal()) {
            View folderView = inflater.inflate(R.layout.item_topic_folder, viewGroup, false);
            folderView.setTag(new FolderViewHolder(folderView));
            return new FolderViewHolder(folderView);
        } else if (type == ItemType.TOPIC.ordinal()) {
            TopicRootItemView root = (TopicRootItemView) inflater.inflate(R.layout.item_root_topic, viewGroup, false);
            root.setTag(new TopicViewHolder(root));
            // Choice mode is applied only when the view is created, from the field; binding does
            // not apply it again.
            root.setChoiceModel(choiceMode);
            return new TopicViewHolder(root);
        } else {
            //直接从内部结构中取出， 不重新new对象
            return new ListFooterHolder(footerViews.get(0));
        }
    }


    private void bindTopicItem(TopicViewHolder holder, final Topic topic) {

        // Both covers are reset on every bind, so a background set on a recycled holder does not
        // carry over to another topic.
        holder.contentCover.setBackgroundColor(Color.TRANSPARENT);
        holder.attachmentCover.setBackgroundColor(Color.TRANSPARENT);
        // Requests the avatar at size 120 and shows the default head portrait until, or unless, it
        // loads.
        ImageLoader2.load(this.context, ImageUrlBuilder.build(topic.getPhoto(), 120),
                holder.avatarImage, R.drawable.icon_user_head_portrait);
        holder.avatarImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Avatar and author name both report the creator's puid through onReplierClick.
                listener.onReplierClick(topic.getCreate_puid());
            }
        });
        holder.authorName.setText(topic.getCreaterName());
        holder.authorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplierClick(topic.getCreate_puid());
            }
        });

        // The flower view and the attention button are hidden on every bind, whatever the topic
        // holds.
        hideFlower(holder, topic);
        hideAttentionButton(holder, topic);
        bindUnreadTag(holder.unreadTag, topic);

        holder.unitName.setText(topic.getCreaterFacility());
        // The unit name is filled in but stays hidden.
        holder.unitName.setVisibility(View.GONE);

        bindTopicText(holder, topic);
        bindImages(holder, topic);
        bindAttachments(holder, topic);
        bindLastReply(holder, topic);
        bindActionButtons(holder, topic);
    }

    private void hideFlower(TopicViewHolder holder, Topic topic) {
        holder.flowerView.setVisibility(View.GONE);
    }

    private void bindActionButtons(TopicViewHolder holder, final Topic topic) {
        // A creation time of zero or less hides the time text instead of formatting it.
        long publishTime = topic.getCreate_time();
        if (publishTime > 0) {
            holder.publishTimeText.setText(DateFormatUtils.format(publishTime));
            holder.publishTimeText.setVisibility(View.VISIBLE);
        } else {
            holder.publishTimeText.setVisibility(View.GONE);
        }

        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareClick(topic);
            }
        });
        holder.shareButton.setText(R.string.topic_share);

        // A count of zero or less shows the "like" label; a positive count shows the formatted
        // number instead.
        if (topic.getPraise_count() <= 0) {
            holder.praiseButton.setText(R.string.topic_like);
        } else {
            holder.praiseButton.setText(NumberFormatUtils.format(topic.getPraise_count()));
        }
        // isPraise 0 selects the unpraised icon; any other value selects the praised icon.
        if (topic.getIsPraise() == 0) {
            holder.praiseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dynamic_prise, 0, 0, 0);
        } else {
            holder.praiseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dynamic_prised, 0, 0, 0);
        }
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPraiseClick(topic);
            }
        });

        // As with praise, a count of zero or less shows the label and a positive count shows the
        // number.
        if (topic.getReply_count() <= 0) {
            holder.replyButton.setText(context.getString(R.string.topic_review));
        } else {
            holder.replyButton.setText(NumberFormatUtils.format(topic.getReply_count()));

        }


        holder.replyButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplyClick(topic);
            }
        });
    }

    private void bindTopicText(TopicViewHolder holder, Topic topic) {
        // getTopicType decides the line limits: type 1 (title and text, no media) allows 5 text
        // lines, and type 2 (media) cuts the title to 2 lines.
        int topicType = getTopicType(topic);
        if (topicType == 0) {//无图片附件，且非标题加文字
            holder.contentText.setMaxLines(3);
            holder.titleText.setMaxLines(3);
        } else if (topicType == 1) {//有标题有文字（不含图片附件）
            holder.contentText.setMaxLines(5);
            holder.titleText.setMaxLines(3);
        } else if (topicType == 2) {//有图片或附件
            holder.contentText.setMaxLines(3);
            holder.titleText.setMaxLines(2);
        } else {
            holder.contentText.setMaxLines(4);
            holder.titleText.setMaxLines(4);
        }
        String content = topic.getContent();
        // Sets the trimmed plain content here; setTextWithFolderLink at the end replaces it with
        // the prefixed, tagged and linked version.
        holder.contentText.setText(content.trim());
        String title = topic.getTitle();
        // A title made only of blank lines becomes "", which hides the title layout below.
        title = trimBlankLines(title);
        if (StringUtils2.isBlank(title)) {
            title = "";
        }
        holder.titleText.setText(title);

        // Active topics hide both the title and the text layouts, whatever they contain.
        if (StringUtils2.isEmpty(title) || topic.isActiveTopic()) {
            holder.titleLayout.setVisibility(View.GONE);
        } else {
            holder.titleLayout.setVisibility(View.VISIBLE);
        }
        PrefixItem.PrefixFolder prefixFolder = null;
        // Only the first prefix counts, and only when its prefixType is 1 and it has a folder. The
        // folder name is put before the content so setTextWithFolderLink can find it and turn it
        // into a link.
        if (topic.getPrefix() != null && !topic.getPrefix().isEmpty()) {
            PrefixItem pre = topic.getPrefix().get(0);
            if (pre != null && pre.getPrefixType() == 1 && pre.getPrefixFolder() != null) {
                prefixFolder = pre.getPrefixFolder();
                content = prefixFolder.folderName + content;
            }
        }
        // The check comes after the prefix is added, so a topic with empty content but a folder
        // prefix still shows the text layout.
        if (StringUtils2.isEmpty(content) || topic.isActiveTopic()) {
            holder.textLayout.setVisibility(View.GONE);
        } else {
            holder.textLayout.setVisibility(View.VISIBLE);
        }

        int titleRow = 0;
        if (holder.titleLayout.getVisibility() == View.VISIBLE) {
            // Measures with no size limits, so only the text and the max lines set above decide
            // the height.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.titleText.measure(widthMeasureSpec, heightMeasureSpec);
            // Rows are estimated as height divided by 18sp in pixels, e.g. 220px / 54px (density
            // 3) = 4, which hides the body text below.
            titleRow = holder.titleText.getMeasuredHeight() / DensityUtils.sp2px(context, 18.0F);
        }

        if (titleRow >= 4) {
            holder.textLayout.setVisibility(View.GONE);
        }
        holder.titleTag.setVisibility(View.GONE);
        holder.contentTag.setVisibility(View.GONE);
        // Topics with choice 1 get a tag: on the title when the title is visible or both layouts
        // are hidden (the title layout is then forced visible), otherwise on the visible text.
        if (topic.getChoice() == 1) {
            if (holder.titleLayout.getVisibility() == View.VISIBLE || (holder.titleLayout.getVisibility() == View.GONE && holder.textLayout.getVisibility() == View.GONE)) {
                holder.titleTag.setVisibility(View.VISIBLE);
                holder.contentTag.setVisibility(View.GONE);
                // Six no-break spaces are put before the text; String.trim() in
                // setTextWithFolderLink keeps them because U+00A0 is above U+0020.
                title = "\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0" + title;
                holder.titleLayout.setVisibility(View.VISIBLE);
            } else if (holder.textLayout.getVisibility() == View.VISIBLE) {
                holder.contentTag.setVisibility(View.VISIBLE);
                content = "\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0" + content;
            }
        }
        // The title is never linked; only the content can carry the folder link.
        setTextWithFolderLink(title, holder.titleText, null);
        setTextWithFolderLink(content, holder.contentText, prefixFolder);
    }

    /**
     * 绑定图片数据
     */
    private void bindImages(TopicViewHolder holder, Topic topic) {
        List<TopicImage> topicImages = topic.getContent_imgs();
        List<Attachment> attachments = topic.getAttachment();
        // Computed from the same attachments as bindAttachments, but only attachmentImages is used
        // in this method.
        int indentIndex = findFirstNonImageIndex(attachments);
        ArrayList<Attachment> attachmentImages = filterImageAttachments(attachments);

        if (topicImages != null && !topicImages.isEmpty()) {
            // TopicImage display path
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.imagesLayout.setVisibility(View.VISIBLE);
            // More than six content images set the grid's indent flag; type-29 attachments are
            // added to the grid after them when there are any.
            boolean needIndent = topicImages.size() > 6;
            if (attachmentImages != null && !attachmentImages.isEmpty()) {
                holder.imagesLayout.setImages(topicImages, attachmentImages, needIndent);
            } else {
                holder.imagesLayout.setImages(topicImages, null, needIndent);
            }
        } else if (attachments != null && !attachments.isEmpty()) {
            // No TopicImage — check all attachments for images
            if (attachmentImages != null && !attachmentImages.isEmpty()) {
                // Render type-29 attachments as images
                holder.imagesLayout.setImages(null, attachmentImages, false);
                // Without content images, the grid shows only the type-29 attachments, with no
                // indent.
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.imagesLayout.setVisibility(View.VISIBLE);
            } else {
                // No images at all — hide image area
                holder.imageLayout.setVisibility(View.GONE);
                holder.imagesLayout.setVisibility(View.GONE);
            }
        } else {
            holder.imageLayout.setVisibility(View.GONE);
            holder.imagesLayout.setVisibility(View.GONE);
        }
    }

    private void bindAttachments(final TopicViewHolder holder, final Topic topic) {
        // The long-click listener is replaced on every bind so that it refers to this holder's
        // topic.
        if (topic.getAttachment() != null && !topic.getAttachment().isEmpty()) {
            holder.attachmentLayout.setOnItemLongClickListener(new AttachmentViewLayout.AttachmentLongClickListener() {
                @Override
                public boolean onItemLongClick(boolean isLongClicked, AttachmentView attView) {
                    // Returning false when no listener is set leaves the long press unconsumed;
                    // otherwise the press is reported with the attachment under it.
                    if (listener == null) return false;
                    listener.onAttachmentLongClick(holder.attachmentLayout, holder.attachmentCover, topic, attView.getAttachment());
                    return true;
                }
            });
            List<Attachment> attachments = topic.getAttachment();
            int indentIdx = findFirstNonImageIndex(attachments);
            // -1 means every attachment has type 29 and there are at most six, so the grid in
            // bindImages shows them all and the list is hidden.
            if (indentIdx != -1) {
                holder.attachmentLayout.setVisibility(View.VISIBLE);
                holder.attachmentLayout.setAttachments(attachments, indentIdx);
            } else {
                // All attachments are of type 29 and at most six
                holder.attachmentLayout.setVisibility(View.GONE);
            }
        } else {
            holder.attachmentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every child of the topic item layout once per holder, so binding does not repeat
     * findViewById.
     */
    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        public View itemRoot;
        public CircleImageView avatarImage;
        public TextView authorName;
        public StatisUserDataView flowerView;
        public Button attentionButton;
        public TextView unitName;

        public View titleLayout;
        public TextView titleText;
        public TextView titleTag;
        public View textLayout;
        public TextView contentText;
        public TextView contentTag;
        public View imageLayout;
        public ShareDynamicItemImageLayout imagesLayout;
        public AttachmentViewLayout attachmentLayout;
        public View replyLayout;
        public TextView replierName;
        public TextView replyText;

        public View topDivider;
        public View bottomDivider;
        public View contentCover;//内容底层
        public View attachmentCover;//附件覆盖层
        public ImageView unreadTag;//未读标识
        public TextView publishTimeText;
        public TextView shareButton;
        public TextView praiseButton;
        public TextView replyButton;

        public FrameLayout praiseLayout;
        public FrameLayout shareLayout;
        public FrameLayout replyButtonLayout;

        public View viewCover;

        public CheckBox selectBox;

        public TopicViewHolder(View view) {
            super(view);
            itemRoot = view;
            avatarImage = (CircleImageView) view.findViewById(R.id.iv_avatar);
            authorName = (TextView) view.findViewById(R.id.tv_author);
            flowerView = (StatisUserDataView) view.findViewById(R.id.flower);
            attentionButton = (Button) view.findViewById(R.id.btn_attention);
            unitName = (TextView) view.findViewById(R.id.tv_unit);

            titleLayout = view.findViewById(R.id.title);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            titleTag = (TextView) view.findViewById(R.id.tv_title_tag);
            textLayout = view.findViewById(R.id.text);
            contentText = (TextView) view.findViewById(R.id.tv_text);
            contentTag = (TextView) view.findViewById(R.id.tv_text_tag);
            imageLayout = view.findViewById(R.id.image);
            imagesLayout = (ShareDynamicItemImageLayout) view.findViewById(R.id.vg_images);
            attachmentLayout = (AttachmentViewLayout) view.findViewById(R.id.attachment);
            replyLayout = view.findViewById(R.id.reply);
            replierName = (TextView) view.findViewById(R.id.tv_replier);
            replyText = (TextView) view.findViewById(R.id.tv_reply_text);

            publishTimeText = (TextView) view.findViewById(R.id.tv_publish_time);
            shareButton = (TextView) view.findViewById(R.id.btn_share);
            praiseButton = (TextView) view.findViewById(R.id.btn_praise);
            replyButton = (TextView) view.findViewById(R.id.btn_reply);

            contentCover = view.findViewById(R.id.content_cover);
            attachmentCover = view.findViewById(R.id.attachment_cover);
            unreadTag = (ImageView) view.findViewById(R.id.ivUnreadTag);
            praiseLayout = (FrameLayout) view.findViewById(R.id.flPraise);
            shareLayout = (FrameLayout) view.findViewById(R.id.flShare);
            replyButtonLayout = (FrameLayout) view.findViewById(R.id.flReply);
            topDivider = view.findViewById(R.id.dliver);
            bottomDivider = view.findViewById(R.id.bottom_dliver);
            viewCover = view.findViewById(R.id.view_cover);
            selectBox = (CheckBox) view.findViewById(R.id.cb_selector);
        }
    }

    /**
     * Looks up the folder row's children once per holder. mainLayout carries the click and
     * long-click handlers set in onBindViewHolder.
     */
    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public View itemRoot;
        public TextView nameText;
        public TextView countText;
        public View coverView;
        public ImageView redTag;
        public View mainLayout;
        public View deliverView;
        public TextView moveButton;
        public TextView deleteButton;
        public TextView updateButton;

        public CheckBox selectBox;
        public ImageView iconImage;

        public FolderViewHolder(View view) {
            super(view);
            itemRoot = view;
            nameText = (TextView) view.findViewById(R.id.tv_name);
            coverView = view.findViewById(R.id.cover);
            redTag = (ImageView) view.findViewById(R.id.ivRedTag);
            deliverView = view.findViewById(R.id.view_deliver);
            moveButton = (TextView) view.findViewById(R.id.tv_topicfolder_move);
            deleteButton = (TextView) view.findViewById(R.id.tv_topicfolder_delete);
            updateButton = (TextView) view.findViewById(R.id.tv_topicfolder_updata);
            mainLayout = (LinearLayout) view.findViewById(R.id.mainView);
            countText = (TextView) view.findViewById(R.id.tv_group_count);
            selectBox = (CheckBox) view.findViewById(R.id.cb_selector);
            iconImage = (ImageView) view.findViewById(R.id.iv_icon);
        }
    }

    /**
     * The ordinals are the view-type ints shared by getItemViewType, onBindViewHolder and
     * onCreateViewHolder, so all three stay in step whatever the order.
     */
    public enum ItemType {
        FOLDER,
        TOPIC,
        FOOTER
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setHideLastDivider(boolean hide) {
        this.hideLastDivider = hide;
    }

    public void setTopicBody(TopicBody topicBody) {
        this.topicBody = topicBody;
    }

    /**
     * Replaces only the reference; recycleInfos must be updated to match, as with setTopics.
     */
    public void setFolders(List<TopicFolder> folders) {
        this.folders = folders;
    }

    /**
     * 获取主题的样式
     * 0：无图片附件，且不是标题加文字
     * 1：有标题有文字（不包含图片附件）
     * 2：有图片或附件
     */
    private int getTopicType(Topic topic) {
        // A null topic gives type 0. Null attachment and image lists count as empty.
        int type = 0;
        if (topic == null) return type;
        List<Attachment> attachments = (topic.getAttachment() == null ? new ArrayList<Attachment>() :
                topic.getAttachment());
        List<TopicImage> imgs = (topic.getContent_imgs() == null ? new ArrayList<TopicImage>() :
                topic.getContent_imgs());

        //有标题有文字（不包含图片附件）
        if (!TextUtils.isEmpty(topic.getTitle()) && !TextUtils.isEmpty(topic.getContent())
                && attachments.isEmpty() && imgs.isEmpty()) {
            type = 1;
        }

        //有图片或附件
        if (!attachments.isEmpty() || !imgs.isEmpty()) {
            // Checked after type 1 and overrides it. For example, a title with text and one image
            // gives 2, not 1.
            type = 2;
        }
        return type;
    }

    public void setRecycleInfos(List<TopicRecycleInfo> recycleInfos) {
        this.recycleInfos = recycleInfos;
    }

    /**
     * Rows already created keep the choice mode they were created with until they are recreated.
     */
    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    /**
     * 绑定选择信息
     */
    private void bindCheckBox(CheckBox selectBox, final Topic topic, final TopicFolder folder) {
        // 不触发点击事件
        selectBox.setOnCheckedChangeListener(null);

        // The previous change listener was removed first, so the setChecked calls below do not
        // report a change for whatever item this box showed before.
        boolean selectMode = choiceMode;
        if (selectMode) {
            selectBox.setVisibility(View.VISIBLE);
        } else {
            selectBox.setVisibility(View.GONE);
        }
        // Asks isSelected first and falls back to isTopicSelected or isFolderSelected, so the box
        // is checked if either answer is true.
        boolean isCurrentGroupItem = false;
        if (topic != null && topic instanceof Topic) {
            isCurrentGroupItem = listener.isSelected(topic, null);
        } else if (folder != null && folder instanceof TopicFolder) {
            isCurrentGroupItem = listener.isSelected(null, folder);
        }
        if (isCurrentGroupItem) {
            selectBox.setChecked(true);
        } else {
            boolean ok = false;
            if (topic != null && topic instanceof Topic) {
                ok = listener.isTopicSelected(topic);
            } else if (folder != null && folder instanceof TopicFolder) {
                ok = listener.isFolderSelected(folder);
            }
            selectBox.setChecked(ok);
        }

        // Only an enabled box reports changes. A disabled one gets the disabled drawable and keeps
        // no listener, because the listener was cleared above.
        if (selectBox.isEnabled()) {
            selectBox.setButtonDrawable(R.drawable.checkbox_group_member);
            selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean ischeck) {
                    if (listener != null) {
                        listener.onCheckChanged(topic, folder, ischeck);
                    }
                }
            });
        } else {
            selectBox.setButtonDrawable(R.drawable.checkbox_unnable);
        }
    }

    private void bindLastReply(TopicViewHolder holder, final Topic topic) {
        final LastReply lastReply = topic.getLastReply();
        // A uid of 0 is treated the same as having no last reply, and the reply area is hidden.
        if (lastReply == null || lastReply.getUid() == 0) {
            holder.replyLayout.setVisibility(View.GONE);
        } else {
            String name = lastReply.getName();
            // Shows the name, or the nick when the name is empty, or nothing, followed by a
            // full-width colon.
            if (StringUtils2.isEmpty(name)) {
                name = lastReply.getNick();
            }
            if (name == null) {
                name = "";
            }
            name += "：";
            holder.replierName.setText(name);
            holder.replierName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The puid is turned into a string by concatenation before it is passed on.
                    listener.onReplierClick(lastReply.getPuid() + "");
                }
            });

            String lastReplyContent = lastReply.getContent();
            if (lastReplyContent == null) {
                lastReplyContent = "";
            }
            String content = lastReplyContent;
            // Emoticon codes are turned into images; when that result is null or blank, the plain
            // content is shown instead.
            Spannable spannable = SmileUtils.getSmiledText(context, content, true);
            // 设置内容
            if (spannable != null && !StringUtils2.isBlank(spannable + "")) {
                holder.replyText.setText(spannable);
            } else {
                holder.replyText.setText(content);
            }
            holder.itemRoot.setTag(holder);
            holder.replyText.setTag(holder);
            // Taps on the reply text go to onTopicClick, while taps elsewhere in the reply area go
            // to onReplyListClick.
            holder.replyText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onTopicClick(topic, false);
                }
            });
            holder.replyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onReplyListClick(topic);
                }
            });
            holder.replyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindUnreadTag(ImageView ivUnreadTag, Topic topic) {
        int alreadRead = topic.getAlreadlyRead();
        // Only the value 1 shows the tag; every other value hides it.
        if (alreadRead == 1) {
            ivUnreadTag.setVisibility(View.VISIBLE);
        } else {
            ivUnreadTag.setVisibility(View.GONE);
        }
    }

    private void hideAttentionButton(TopicViewHolder holder, Topic topic) {
        holder.attentionButton.setVisibility(View.GONE);
    }

    /**
     * 去掉空行
     */
    private String trimBlankLines(String str) {
        // Null or empty input gives "". Example: "a\n\nb\n" splits to [a, , b], builds "\na\nb",
        // and returns "a\nb".
        String newStr = "";
        if (TextUtils.isEmpty(str)) {
            return newStr;
        }
        if (str.contains("\n")) {
            int i;
            String spStr[] = str.split("\n");
            for (i = 0; i < spStr.length; i++) {
                // Only zero-length pieces are dropped, so lines holding just spaces or "\r" are
                // kept.
                if (!TextUtils.isEmpty(spStr[i])) {
                    newStr += "\n" + spStr[i];
                }
            }
            if (!TextUtils.isEmpty(newStr)) {
                // Removes the leading "\n" that the loop puts before the first kept line.
                newStr = newStr.substring(1, newStr.length());
            }
        } else {
            newStr = str;
        }
        return newStr;
    }

    public List<View> getFooterViews() {
        return footerViews;
    }

    private void setTextWithFolderLink(String string, final TextView textView, final PrefixItem.PrefixFolder prefixFolder) {
        if (StringUtils2.isEmpty(string)) {
            string = "";
        }
        try {
            // Without a usable prefix folder, the text is simply trimmed and shown, with no link.
            if (prefixFolder == null || StringUtils2.isBlank(prefixFolder.folderName)) {
                textView.setText(string.trim());
                return;
            }
            string = string.trim();
            int start = string.indexOf(prefixFolder.folderName);
            // When the folder name is not in the text, the method returns before setText, so the
            // view keeps the text it had.
            if (start < 0) return;
            SpannableString spannSring = new SpannableString(string);
            spannSring.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Opens the folder directly rather than through the listener, casting folderId
                    // to int; listener must be set when the link is tapped.
                    FolderNavigator.open(TopicRootRecycleAdapter.this.context, prefixFolder.circleId,
                            (int) prefixFolder.folderId, prefixFolder.folderName, listener.getClassItem());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Draws the link in blue with no underline.
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#0099FF"));
                }
            }, start, start + prefixFolder.folderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod, taps on the ClickableSpan would not reach onClick.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // The spannable is set as is, so the link stays clickable in what is shown.
            textView.setText(spannSring);
        } catch (Exception e) {
            // Any exception is only printed, so the TextView may be left showing earlier text.
            e.printStackTrace();
        }
    }

    void forwardTopic(Topic topic) {
        // Wraps the topic as source type 1 and hands it to ForwardHelper, which opens the forward
        // flow from this adapter's context.
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(1);
        sourceData.setTopic(topic);
        ForwardHelper.forward(context, sourceData);
    }

    public void setListener(OnTopicActionListener listener) {
        this.listener = listener;
    }

    public void setCallbackHelper(DataSourceHolder callbackHelper) {
        this.callbackHelper = callbackHelper;
    }

    public void addFooterView(View footerView) {
        // Each added view adds one position at the end of the list; the caller must notify the
        // RecyclerView.
        footerViews.add(footerView);
    }
}
