/*
 * Binds one sub-reply per list row, turning each reply into styled text, a thumbnail grid and an
 * attachment list. onBind drives bindReply, which sets row chrome and click listeners and then
 * calls bindReplyText, bindImages and bindAttachments in turn. Long-pressing the text, a thumbnail
 * or an attachment opens the same popup, whose items depend on the current account and the reply
 * permissions. Delete goes through a confirmation dialog first. Every user action is passed to
 * replyListener, and the inflater that the popup needs is only set once onBind has run.
 */
package app.note.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.widget.NoteReplyItem;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.PreviewConfig;

import viewholder.ItemViewHolder;
import app.base.common.input.DialogHelper;
import app.mobile.ui.dialog.AlertDialogBuilder;
import app.core.mobile.common.ThreadPools;
import app.core.main.web.UserProfileOpener;
import app.core.main.widget.TimeBadgeDrawable;
import app.core.graphics.DrawableUtils;
import common.app.ui.util.ImageUrlBuilder;
import app.list.adapter.BaseAdapter2;
import app.common.util.DensityUtils;
import app.common.util.ImageLoader2;
import app.common.util.LinkHelper;
import app.common.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class TopicSubReplyAdapter extends BaseAdapter2<Parcelable, ItemViewHolder> {
    /**
     * Six minutes, or 360000 ms. A reply whose create time falls within this window of now gets a
     * red time badge instead of a grey one.
     */
    public static final long EDIT_WINDOW_MS = 6 * 60 * 1000;
    public static Executor EXECUTOR = ThreadPools.getExecutor();
    /**
     * Receives every click, edit, delete, report and popup event. Each call is null-checked, so
     * rows still bind and show the menu when no listener is set.
     */
    public NoteReplyItem.ReplyActionListener replyListener;
    public OperationAuth operationAuth;
    public UserAuth userAuth;
    /**
     * Read by showPopupMenu for delete and update rights. It is overwritten from userAuth each
     * time the menu opens if userAuth is set.
     */
    public ReplyAuth replyAuth;
    /**
     * Reassigned on every bind. showPopupMenu inflates its menu with it, so that method fails if
     * called before any row has been bound.
     */
    public LayoutInflater inflater;
    /**
     * Text highlighted in red inside each reply's rendered text.
     */
    public String sourceId;
    /**
     * The row whose reply id equals this value gets a grey background. The field starts at 0, so a
     * reply with id 0 counts as selected until it is set.
     */
    public int selectedReplyId;

    @Override
    public int getViewType() {
        return 450;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_topic_sub_reply;
    }


    @Override
    public void onBind(ItemViewHolder viewHolder, Parcelable item, int position) {
        // Rebuilt from the adapter context on every bind.
        inflater = LayoutInflater.from(context);
        // Every item must be a TopicReply; any other Parcelable fails this cast.
        bindReply((TopicReply) item, viewHolder, position);
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public void setOperationAuth(OperationAuth operationAuth) {
        this.operationAuth = operationAuth;
    }

    public void setReplyListener(NoteReplyItem.ReplyActionListener replyListener) {
        this.replyListener = replyListener;
    }

    /**
     * For every mentioned user and every display name of that user, it marks each occurrence of
     * the name in the text with a blue clickable span that reports that user's uid and puid.
     */
    private void linkAtMentions(SpannableStringBuilder spannable, List<AtToInfo> atToInfo) {
        for (final AtToInfo atTo : atToInfo) {
            String[] displayNames = atTo.getDisplayNames();
            for (int j = 0; j < displayNames.length; j++) {
                String name = displayNames[j];
                for (int i = 0; i < spannable.length(); ) {
                    // Spans do not change the characters, so found offsets stay valid while later
                    // spans are added.
                    String text = spannable.toString();
                    int k = text.indexOf(name, i);
                    if (k < 0) {
                        break;
                    }
                    spannable.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            // A long-press sets this tag before the finger lifts, and the movement
                            // method then still delivers a click. The check swallows that click,
                            // and the tag is cleared so the next real tap works.
                            if (textView.getTag(R.id.tag_on_long_clicked) == null
                                    && replyListener != null) {
                                replyListener.onUserClick(atTo.getUid(), atTo.getPuid());
                            }
                            textView.setTag(R.id.tag_on_long_clicked, null);
                        }

                        @Override
                        public void updateDrawState(TextPaint textPaint) {
                            textPaint.setColor(0xFF0099FF);
                        }
                    }, k, k + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Resumes the search just past the match. For example, "Ann" found at 4
                    // resumes at 7, so matches never overlap.
                    i = k + name.length() - 1 + 1;
                }
            }
        }

        if (spannable != null) {
            // Adds a zero-width space so the text no longer ends inside the last span.
            spannable.append("\u200B");
        }
    }

    /**
     * Scans the adapter data linearly. It returns null for a negative id or empty data, and with
     * duplicate ids the last match wins because the loop does not break.
     */
    private TopicReply findReplyById(int replyId) {
        if (replyId < 0) {
            return null;
        }
        if (data == null || data.isEmpty()) {
            return null;
        }
        TopicReply replyTo = null;
        for (Parcelable p : data) {
            if (p instanceof TopicReply) {
                TopicReply reply = (TopicReply) p;
                if (reply.getId() == replyId) {
                    replyTo = reply;
                }
            }
        }
        return replyTo;
    }

    private void bindReply(final TopicReply r, ItemViewHolder holder, final int position) {
        // Rows are recycled, so the separator is reset before deciding.
        holder.setVisible(R.id.bottomline, false);

        // The bottom line is shown only when this reply's id equals that of the last item in the
        // data.
        if (data != null && !data.isEmpty()) {
            Object last = data.get(data.size() - 1);
            if (last instanceof TopicReply) {
                TopicReply topicReply = (TopicReply) last;
                if (topicReply != null && topicReply.getId() == r.getId()) {
                    holder.setVisible(R.id.bottomline, true);
                } else {
                    holder.setVisible(R.id.bottomline, false);
                }
            }
        }

        View vRoot = holder.getView(R.id.rl_sub);
        // Both branches set a colour so a recycled row never keeps an old highlight.
        if (r.getId() == selectedReplyId) {
            vRoot.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        } else {
            vRoot.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
        vRoot.setOnClickListener(view -> {
            if (replyListener != null)
                replyListener.onReplyClick(r, position);
        });

        final TextView tvReply1 = (TextView) holder.getView(R.id.tvReply);
        // The cover is shown by showPopupMenu and hidden again on dismiss. Hiding it here clears
        // it from recycled rows.
        holder.setVisible(R.id.viewCover, false);
        final TextView tvReplyEditTip = (TextView) holder.getView(R.id.tvReplyEditTip);
        bindReplyText(holder, r);
        tvReply1.setOnClickListener(view -> {
            if (replyListener != null) {
                replyListener.onReplyClick(r, position);
            }
        });
        // The parent is looked up among the adapter's own items, so it is null when the parent is
        // not in this list. It is handed to the edit callback.
        final TopicReply replyTo = findReplyById(r.getParent_id());
        tvReply1.setOnLongClickListener(view -> {
            showPopupMenu(r, replyTo, holder, position);
            // Set after the popup opens so the click delivered on release is ignored by the name
            // and mention spans.
            view.setTag(R.id.tag_on_long_clicked, true);
            return true;
        });

        // The edit tip is visible only when the update text is not blank.
        if (StringUtils2.isBlank(r.getUpdateText())) {
            tvReplyEditTip.setVisibility(View.GONE);
        } else {
            tvReplyEditTip.setText(r.getUpdateText());
            tvReplyEditTip.setVisibility(View.VISIBLE);
        }
        bindImages(r, replyTo, holder, position);
        bindAttachments(r, replyTo, holder, position);
    }


    /**
     * Builds "name [reply word repliedName]：content" plus two spaces, then the time. It colours
     * and links each segment by character offsets, turns the time into a badge image and applies
     * highlight, link and mention spans.
     */
    private void bindReplyText(ItemViewHolder holder, final TopicReply r) {
        TextView tvReply = (TextView) holder.getView(R.id.tvReply);
        String name = r.getCreater_name();
        if (StringUtils2.isEmpty(name)) {
            // Two spaces keep the name's clickable span from being zero-length.
            name = "  ";
        }
        String repliedName = "";
        String atText = "";

        final TopicReply replyTo = r.getReplyTo();
        // The reply-to segment appears only when a target exists and both its uid and puid differ
        // from the author's.
        if (replyTo != null
                && r.getCreater_id() != replyTo.getReplyToUid()
                && r.getCreaterPuid() != replyTo.getReplyToPuid()) {
            repliedName = replyTo.getReplyToName();
            if (StringUtils2.isEmpty(repliedName)) {
                repliedName = "  ";
            }
            atText = " " + context.getString(R.string.pcenter_letter_reply) + " ";
        }

        // With name "Li", a three-character atText " R ", repliedName "Wu" and content "hi", the
        // text is "Li R Wu：hi  ". The name spans 0-2, atText 2-5, repliedName 5-7, the colon 7-8
        // and text.length() is 12, where the time begins.
        String text = name + atText + repliedName + "：" + r.getContent() + "  ";
        String timeText = ImageLoader2.formatTime(r.getCreate_time());

        // Create time is compared with currentTimeMillis, so it is treated as epoch milliseconds.
        boolean isJustEdited = (System.currentTimeMillis() - r.getCreate_time()) <= EDIT_WINDOW_MS;
        SpannableStringBuilder spannable = new SpannableStringBuilder(text + timeText);

        // Tapping the author's name reports the author's uid and puid as strings.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if (textView.getTag(R.id.tag_on_long_clicked) == null
                        && replyListener != null) {
                    replyListener.onUserClick("" + r.getCreater_id(), "" + r.getCreaterPuid());
                }
                textView.setTag(R.id.tag_on_long_clicked, null);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setUnderlineText(false);
                // A transparent background removes the tap highlight on this span.
                textPaint.bgColor = Color.parseColor("#00000000");
            }
        }, 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Covers only repliedName. Without a reply target, atText and repliedName are empty, so
        // both offsets equal name.length() and the range is empty.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if (textView.getTag(R.id.tag_on_long_clicked) == null
                        && replyListener != null) {
                    replyListener.onUserClick("" + replyTo.getReplyToUid(), "" + replyTo.getReplyToPuid());
                }
                textView.setTag(R.id.tag_on_long_clicked, null);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setUnderlineText(false);
                textPaint.bgColor = Color.parseColor("#00000000");
            }
        }, (name + atText).length(), (name + atText + repliedName).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


        // The name is blue, the reply word grey, the target name and colon blue, and the content
        // plus trailing spaces grey.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(
                new ForegroundColorSpan(Color.parseColor("#FF666666")),
                name.length(),
                (name + atText).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(
                new ForegroundColorSpan(Color.parseColor("#FF0099FF")),
                (name + atText).length(),
                (name + atText + repliedName + "：").length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(
                new ForegroundColorSpan(Color.parseColor("#FF666666")),
                (name + atText + repliedName + "：").length(),
                text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // The time is drawn as a badge, converted to a bitmap and shown through an ImageSpan in
        // place of the time characters.
        TimeBadgeDrawable d = new TimeBadgeDrawable(context);
        d.setTextSize(12.0F);
        if (isJustEdited) {
            d.setColor(Color.parseColor("#FFFF3333"));
        } else {
            d.setColor(Color.parseColor("#FFCCCCCC"));
        }
        d.setText(timeText);
        // The 3dp added to the height acts as a gap between the text line and the badge.
        int betweenTextAndTimeHeight = DensityUtils.dp2px(context, 3.0F);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight() + betweenTextAndTimeHeight);
        Bitmap bitmap = DrawableUtils.toBitmap(d);
        ImageSpan imageSpan = new ImageSpan(context, bitmap);
        spannable.setSpan(imageSpan, text.length(), (text + timeText).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // The builder is reassigned because highlight returns the spannable that later steps must
        // use.
        spannable = StringUtils2.highlight(spannable, sourceId, Color.parseColor("#FFFF0000"));

        // Only URLs act when tapped, opening through UserProfileOpener. Phone and email taps do
        // nothing.
        LinkHelper.addLinks(spannable, new LinkHelper.LinkClickListener() {
            @Override
            public void onPhoneClick(String s) {
            }

            @Override
            public void onUrlClick(String s) {
                UserProfileOpener.open(context, s);
            }

            @Override
            public void onEmailClick(String s) {
            }
        }, null);
        // Mention spans are added after links, onto the same builder.
        if (r.getAtTo() != null && !r.getAtTo().isEmpty()) {
            linkAtMentions(spannable, r.getAtTo());
        }
        tvReply.setText(SmileUtils.getSmiledText(context, spannable));
        // The movement method lets the ClickableSpans receive taps.
        tvReply.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds a focusable popup that starts with Copy, then adds Edit, Delete and Report as
     * allowed. It places the popup above the row and dims the row with viewCover while it is open.
     */
    public void showPopupMenu(final TopicReply r, final TopicReply replyToR, ItemViewHolder holder, final int position) {
        View menuView = inflater.inflate(R.layout.pw_toolbar_1, null);
        final View viewCover = holder.getView(R.id.viewCover);
        final View llSub = holder.getView(R.id.ll_sub);

        LinearLayout llItems = (LinearLayout) menuView.findViewById(R.id.llItems);

        // The popup is focusable and outside-touchable with a background set, so tapping outside
        // or pressing back dismisses it.
        PopupWindow pw = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        pw.setOutsideTouchable(true);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                viewCover.setVisibility(View.GONE);
            }
        });

        boolean showCopyItem = false;
        // Copy is offered only for non-empty content, and it reuses the button already in
        // pw_toolbar_1.
        if (!StringUtils2.isEmpty(r.getContent())) {
            showCopyItem = true;
            View item = menuView.findViewById(R.id.btn);
            Button btn = (Button) item;
            btn.setText(R.string.topiclist_code_Copy);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                    if (r == null) {
                        return;
                    }
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(r.getContent());
                }
            });
        }
        // Permissions are refreshed from userAuth each time, replacing anything set through
        // setOperationAuth.
        if (userAuth != null) {
            replyAuth = userAuth.getReplyAuth();
            operationAuth = userAuth.getOperationAuth();
        }
        // The current account may delete a reply it wrote, matched by uid or puid, or any reply
        // when its delete right equals 1.
        boolean canDelete =
                StringUtils2.isEqual("" + r.getCreater_id(), AccountManager.getInstance().getAccount().getUid()) ||
                        StringUtils2.isEqual("" + r.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid()) ||
                        (replyAuth != null && replyAuth.getDelete() == 1);
        // Edit follows the same rule, using the update right instead.
        boolean canEdit =
                StringUtils2.isEqual("" + r.getCreater_id(), AccountManager.getInstance().getAccount().getUid()) ||
                        StringUtils2.isEqual("" + r.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid()) ||
                        (replyAuth != null && replyAuth.getUpdate() == 1);
        if (canEdit) {
            View itemEditView = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn1 = (Button) itemEditView.findViewById(R.id.btn1);
            View show_divler = itemEditView.findViewById(R.id.show_divler);
            // Dividers separate items, so the first item in the row hides its own. For example,
            // with no Copy, Edit hides its divider.
            if (!showCopyItem) {
                show_divler.setVisibility(View.GONE);
            }
            llItems.addView(itemEditView);
            btn1.setText(R.string.topiclist_code_Edit);
            btn1.setOnClickListener(view -> {
                pw.dismiss();
                if (replyListener != null) {
                    replyListener.onReplyEdit(r, replyToR, position);
                }
            });
        }
        if (canDelete) {
            View itemDeleteView = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button btn1 = (Button) itemDeleteView.findViewById(R.id.btn1);
            View show_divler = itemDeleteView.findViewById(R.id.show_divler);
            // Delete hides its divider only when neither Copy nor Edit came before it.
            if (!showCopyItem && !canEdit) {
                show_divler.setVisibility(View.GONE);
            }
            llItems.addView(itemDeleteView);
            btn1.setText(R.string.common_delete);
            btn1.setOnClickListener(view -> {
                pw.dismiss();
                confirmDelete(r);
            });
        }

        View itemReportView = inflater.inflate(R.layout.pw_toolbar_item, null);
        Button btn1Report = (Button) itemReportView.findViewById(R.id.btn1);
        btn1Report.setText(context.getString(R.string.topic_Report));
        View show_divler = itemReportView.findViewById(R.id.show_divler);
        if (!showCopyItem && !canEdit && !canDelete) {
            show_divler.setVisibility(View.GONE);
        }
        btn1Report.setOnClickListener(view -> {
            pw.dismiss();
            if (replyListener != null) {
                replyListener.onReplyReport(r);
            }
        });
        // Report is added only for replies written by someone else. Its divider is set above
        // either way.
        if (!(StringUtils2.isEqual("" + r.getCreater_id(), AccountManager.getInstance().getAccount().getUid()) ||
                StringUtils2.isEqual("" + r.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid()))) {
            llItems.addView(itemReportView);
        }


        // Measuring with UNSPECIFIED gives the popup's height before it is shown, so it can be
        // placed above the row.
        menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        menuView.getMeasuredWidth();
        int pw_height = menuView.getMeasuredHeight();

        Rect rect = new Rect();
        // With no ll_sub view, nothing is shown and the cover stays hidden.
        if (llSub == null)
            return;
        llSub.getGlobalVisibleRect(rect);
        // Places the popup's bottom at the row's top edge, clamped to at least 30dp. For example,
        // a row top of 200 px and a popup height of 120 gives 80, while a result of 40 becomes 90
        // at density 3.
        int y = -pw_height + rect.top;
        int lowestTop = DensityUtils.dp2px(context, 30.0F);
        if (y < lowestTop) {
            y = lowestTop;
        }
        pw.showAtLocation(llSub, Gravity.TOP, 0, y);
        viewCover.setVisibility(View.VISIBLE);
        // The popup is registered with DialogHelper and passed to the listener, so other code can
        // reach it while it is open.
        DialogHelper.getInstance().register(pw);
        if (replyListener != null) {
            replyListener.onPopupShow(pw);
        }
    }


    /**
     * The positive button only notifies the listener. Removing the reply from the data is left to
     * the listener.
     */
    public void confirmDelete(final TopicReply r) {
        final AlertDialogBuilder dialog = new AlertDialogBuilder(context);
        dialog.setMessage(context.getString(R.string.note_delete_reply));
        dialog.setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (replyListener != null) {
                    replyListener.onReplyDelete(r);
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows up to three square thumbnails plus a "more" mark when there are over three. Each
     * thumbnail opens the viewer at its index, and the whole block supports tap and long-press.
     */
    private void bindImages(final TopicReply r, final TopicReply replyTo, ItemViewHolder holder, final int position) {
        final RelativeLayout rlImage = (RelativeLayout) holder.getView(R.id.rlImage);
        // Hidden first so a recycled row with no images shows no grid.
        rlImage.setVisibility(View.GONE);
        final List<TopicImage> images = r.getImg_data();
        if (images == null || images.isEmpty()) {
            return;
        }
        ImageView ivImage1 = (ImageView) holder.getView(R.id.ivImage0);
        ivImage1.setVisibility(View.GONE);
        ImageView ivImage2 = (ImageView) holder.getView(R.id.ivImage1);
        ivImage2.setVisibility(View.GONE);
        ImageView ivImage3 = (ImageView) holder.getView(R.id.ivImage2);
        ivImage3.setVisibility(View.GONE);
        ImageView ivMore = (ImageView) holder.getView(R.id.ivMore);
        ivMore.setVisibility(View.GONE);

        // The side is a third of the screen width minus 74dp. For example, 1080 px at density 3
        // gives (1080 - 222) / 3 = 286 px.
        int imageWHSize = (DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 74.0F)) / 3;
        for (int i = 0; i < images.size() && i < 3; i++) {
            TopicImage img = images.get(i);

            ImageView ivImg = i == 0 ? ivImage1 : (i == 1 ? ivImage2 : (i == 2 ? ivImage3 : null));
            if (ivImg == null) {
                break;
            }

            ivImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            setImageSize(ivImg, imageWHSize, imageWHSize);

            // Loads the small image through a URL built from its size and 320, with a default
            // drawable shown meanwhile.
            ImageLoader2.load(context, ImageUrlBuilder.build(img.getLitimg(), img.getWidth(), img.getHeight(), 320), ivImg, R.drawable.bg_img_default);


            // 图片查看
            final int index = i;
            ivImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImageViewer(images, index);
                }
            });

            ivImg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showPopupMenu(r, replyTo, holder, position);
                    return true;
                }
            });
            ivImg.setVisibility(View.VISIBLE);
        }

        rlImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewCover) {
                if (replyListener != null) {
                    replyListener.onReplyClick(r, position);
                }
            }
        });

        rlImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showPopupMenu(r, replyTo, holder, position);
                return true;
            }
        });
        // With more than three images only the first three show, and ivMore signals the rest.
        if (images.size() > 3) {
            ((ImageView) rlImage.findViewById(R.id.ivMore)).setVisibility(View.VISIBLE);
        }
        rlImage.setVisibility(View.VISIBLE);
    }

    private void bindAttachments(final TopicReply topicReply, final TopicReply replyTo, final ItemViewHolder holder, final int position) {
        AttachmentViewLayout attachmentListView = (AttachmentViewLayout) holder.getView(R.id.attachmentLayout);
        if (topicReply.getAttachment() != null && !topicReply.getAttachment().isEmpty()) {
            final List<Attachment> attachments = topicReply.getAttachment();
            // Returning false from the long-click callback leaves the event unconsumed after
            // opening the menu.
            attachmentListView.setShowTailView(false);
            attachmentListView.setAttachmentList(attachments);
            attachmentListView.setOnItemLongClickListener(new AttachmentViewLayout.AttachmentLongClickListener() {
                @Override
                public boolean onItemLongClick(boolean b, AttachmentView attachmentView) {
                    showPopupMenu(topicReply, replyTo, holder, position);
                    return false;
                }
            });
            attachmentListView.setVisibility(View.VISIBLE);
        } else {
            // Hidden for a reply without attachments so recycled rows show none.
            attachmentListView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets a preview config with edit and option flags on each image in the caller's list, which
     * changes those objects. It then starts the viewer on an ArrayList copy at the tapped index.
     */
    private void openImageViewer(List<TopicImage> topicImages, int index) {
        for (TopicImage topicImage : topicImages) {
            PreviewConfig config = new PreviewConfig();
            config.setEdit(1);
            config.setShowOpt(1);
            topicImage.setConfig(config);
        }

        ArrayList<TopicImage> images = new ArrayList<TopicImage>(topicImages);
        TopicImageViewerActivity.startViewerWithAnim(context, images, index, true);
    }

    /**
     * Writes the size into the view's existing layout params, which must not be null, and
     * reapplies them.
     */
    private void setImageSize(ImageView iv, int width, int height) {
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        params.width = width;
        params.height = height;
        iv.setLayoutParams(params);
    }

    /**
     * Used by the next bindReplyText call; already bound rows keep their old highlight until
     * rebound.
     */
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Like setSourceId, this takes effect only when rows are bound again.
     */
    public void setSelectedReplyId(int replyId) {
        this.selectedReplyId = replyId;
    }
}
