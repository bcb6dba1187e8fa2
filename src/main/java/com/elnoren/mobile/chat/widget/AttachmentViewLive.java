/*
 * Renders a live-broadcast chat attachment as a card and decides what a tap on it does. bindData
 * reads the attachment's AttChatCourse and fills the title, subtitle and host text, then calls
 * setCardStatus to style the card from a LiveStatus. When the bound data has no status, the view
 * registers itself with the shared AttachmentCache as a LiveStatusListener, and later statuses
 * arrive through updateLiveStatus. onWindowVisibilityChanged adds or removes that registration as
 * the window is shown or hidden. The liveStatus field is shared by the styling code, the click
 * handler built in setupClick, and canForward/canReward, so a card only reacts to taps once a
 * status has been applied.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.group.widget.BadgeView;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;

import app.core.common.AppContexts;
import app.mobile.ui.dialog.AlertDialogBuilder;
import common.log.Logger;
import app.mobile.main.common.AppConstants;
import app.net.ApiUrls;
import app.core.mobile.live.LivePlayerLauncher;
import app.core.main.live.LiveSessionHelper;
import app.client.mobile.live.LiveStatusListener;
import base.study.module.player.LiveSessionManager;
import app.core.main.live.VideoLauncher;
import app.chat.live.LiveMessageEvent;
import app.chat.group.AttachmentCache;
import app.main.media.recorder.RecordingManager;
import app.common.json.JsonParser;
import app.common.util.DensityUtils;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 直播，显示形式和回放相同。
 */
public class AttachmentViewLive extends AttachmentView implements LiveStatusListener {
    
    /**
     * Root of the inflated layout's rlcontainer view, exposed through getRlcontainer.
     */
    public View rlContainer;
    public View rootView;
    public TextView tipView;
    public LayoutInflater inflater;
    public ImageView iconView;
    public TextView contentView;
    public TextView anchorView;
    public TextView titleView;
    public TextView timeView;
    public View seeDetailsView;
    public ViewGroup mainContent;
    public ViewGroup imageContainer;        // 封面的容器
    public RelativeLayout bottomBackground;
    public ImageView removeButton;
    /**
     * Shared cache instance fetched in init; this view subscribes to it for live status updates of
     * its LiveParams.
     */
    public AttachmentCache attachmentCache;
    /**
     * Last status applied by setCardStatus, which also copies it onto attChatCourse; null until
     * the first bind, and taps are ignored while it is null.
     */
    public LiveStatus liveStatus;
    public AttChatCourse attChatCourse;
    public boolean initialFlag = true;
    public Context context;
    /**
     * Created lazily on the first successful bindData and attached to this view, then reused on
     * every later bind.
     */
    public BadgeView badgeView;
    /**
     * Set when a bind finds no live status in the course; while true, this view subscribes to the
     * cache for status updates.
     */
    public boolean needsLiveParams = false;

    public AttachmentViewLive(Context context) {
        super(context);
        // Both constructors go through init, so the layout, view references and cache are ready
        // before any bindData call.
        init(context);
    }

    public AttachmentViewLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent, so its root's own layout params are not
        // applied; the next line adds it with explicit MATCH_PARENT width and WRAP_CONTENT height
        // instead.
        rootView = inflater.inflate(R.layout.view_attachment_live, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(rootView, lp);
        bindViews(rootView);
        // The cache is needed by bindData and onWindowVisibilityChanged to register this view as a
        // listener.
        attachmentCache = AttachmentCache.getInstance(context);
    }

    private void bindViews(View view) {
        iconView = (ImageView) view.findViewById(R.id.ivImage);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        contentView = (TextView) view.findViewById(R.id.tvContent);
        imageContainer = (ViewGroup) view.findViewById(R.id.llImage);
        seeDetailsView = view.findViewById(R.id.llSeeDetails);
        tipView = (TextView) view.findViewById(R.id.tvTip);
        mainContent = (ViewGroup) view.findViewById(R.id.vMainContent);
        timeView = (TextView) view.findViewById(R.id.tvTime);
        anchorView = (TextView) view.findViewById(R.id.tvAnchor);
        rlContainer = view.findViewById(R.id.rlcontainer);
        bottomBackground = (RelativeLayout) view.findViewById(R.id.rlBottomBackgroud);
        // This lookup runs on this view rather than on the inflated root, but rootView has already
        // been added as a child in init, so the search still reaches it.
        removeButton = (ImageView) findViewById(R.id.iv_remove);
    }

    /**
     * 设置卡片的点击事件。
     *
     * @param attChatCourse
     */
    private void setupClick(final AttChatCourse attChatCourse) {
        // bindData calls setClickable(true) just before this, so the listener is attached on every
        // successful bind.
        if (isClickable()) {
            // The external listener is cleared here and only read at click time, so it takes over
            // routing only if it is set again after bindData.
            onAttachmentClickListener = null;
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a status the card cannot tell which route to take, so the tap does
                    // nothing.
                    if (liveStatus == null)
                        return;
                    
                    // 直播未开始且是本账号的直播时，检查当前是否有录音在进行
                    if(liveStatus.getLivestatus() == 0){
                        LiveParams liveParams = attChatCourse.getLiveParams();
                        // The broadcast's puid is turned into text so it can be compared with the
                        // signed-in account's puid; the recording check below only applies to the
                        // user's own broadcast that has not started yet.
                        if(liveParams != null && TextUtils.equals(liveParams.getPuid() + "" ,  AccountManager.getInstance().getAccount().getPuid()) ){
                            // 如果有录音正在进行，提示并且直接返回。
                            if( RecordingManager.getInstance() != null && RecordingManager.getInstance().getState() == 1){
                                ToastUtils.show(getContext() , "有录音正在进行，请稍后再试");
                                return ;
                            }
                        }
                    }
                    
                    
                    // A listener supplied by the host screen replaces all routing below; in that
                    // case the badge is left as it is.
                    if (onAttachmentClickListener != null) {
                        onAttachmentClickListener.onAttachmentClick(attachment);
                    } else {
                        // The course description map is serialized back to JSON, which the
                        // launchers and the chat event receive; if the map or its JSON is null,
                        // nothing opens and only the badge is hidden.
                        HashMap description = attChatCourse.getDescription();
                        if (description != null) {
                            String json = JsonParser.getInstance().toJson(description);
                            if (json != null) {
                                // An existing player session changes the routing: a finished
                                // broadcast or a session in any state other than 1 is restored
                                // instead of starting something new.
                                if (LiveSessionHelper.hasLive()) {
                                    // 当前有会话存在
                                    if (liveStatus.getLivestatus() == 4) {
                                        // 直播已经结束
                                        LiveSessionHelper.restoreLive(context);
                                        return;
                                    } else {
                                        // 直播正常进行
                                        int status = LiveSessionHelper.getState();
                                        if(status != 1){
                                            LiveSessionHelper.restoreLive(context);
                                            return;
                                        }
                                        // 如果要打开的直播正在观看，就不再打开
                                        LiveParams curParams = attChatCourse.getLiveParams();
                                        // With a running session and no params on this card, the
                                        // tap ends here without hiding the badge.
                                        if (curParams == null) return;
                                        // Tapping the broadcast that is already playing only shows
                                        // an informational dialog; the player is not restarted.
                                        if (curParams.equals(LiveSessionManager.getInstance().getPlayer().getLiveParams())) {
                                            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getContext());
                                            dialogBuilder.setMessage("此直播正在观看")
                                                    .setPositiveButton(AppContexts.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            dialogBuilder.show();
                                            return;
                                        }
                                        try {
                                            // Otherwise the running player switches to this card's
                                            // broadcast; a LiveException is only logged, so a
                                            // failed switch gives the user no visible feedback.
                                            LiveSessionManager.getInstance().getPlayer().play(curParams, attChatCourse.getSubTitle());
                                        } catch (LiveException e) {
                                            Logger.debug("live_tag", e.getMessage());
                                        }
                                    }
                                } else {
                                    // With no session, a deleted broadcast is checked first, so it
                                    // shows the deleted dialog whatever its live status is.
                                    if (liveStatus.getIsDelete() == 1) {
                                        // 已删除
                                        showDeletedDialog();
                                        return;
                                    }
                                    // 直播已经结束，只能看录像
                                    if (liveStatus.getLivestatus() == 4) {
                                        // 直播已结束，ifreview是否设置不能看录像
                                        if (liveStatus.getIfreview() == 1) {
                                            // 不支持回看，弹窗提示
                                            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getContext());
                                            dialogBuilder.setMessage("此直播不支持回看")
                                                    .setPositiveButton(AppContexts.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            dialogBuilder.show();
                                        } else { // 可以回看
                                            // 如果设置有回看次数
                                            if (liveStatus.getReviewCount() == 1) {
                                                String m3u8Url = null;
                                                if (attChatCourse.getLiveParams() != null) {
                                                    if (attChatCourse.getLiveParams().getDownUrl() != null) {
                                                        // 直播回放的播放地址
                                                        m3u8Url = attChatCourse.getLiveParams().getDownUrl().getM3u8Url();
                                                    }
                                                }
                                                // An empty or missing m3u8 URL means no in-app
                                                // replay is possible, so a dialog is shown and the
                                                // tap ends.
                                                if (StringUtils2.isEmpty(m3u8Url)){
                                                    // 空路径说明不能回看直播
                                                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
                                                    dialogBuilder.setMessage("此直播不支持回看")
                                                            .setPositiveButton(AppContexts.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                    dialogBuilder.show();
                                                    return;
                                                }
                                                JSONObject json_ob;
                                                try {
                                                    // The JSON is parsed into a JSONObject and written
                                                    // back out before being mapped to LiveParams; a
                                                    // malformed string throws, is caught below and only
                                                    // printed, so nothing opens.
                                                    json_ob = new JSONObject(json);
                                                    final LiveParams liveParams = JsonParser.getInstance().fromJson(json_ob.toString(), LiveParams.class);
                                                    if (liveParams == null) return;
                                                    // getIsYunShi() equal to 1 chooses
                                                    // LivePlayerLauncher with the parsed params; any
                                                    // other value hands the raw JSON to VideoLauncher.
                                                    if (liveParams.getIsYunShi() == 1) {
                                                        // 支持云视界的直播回放
                                                        LivePlayerLauncher.launchPlayback(context, liveParams, attChatCourse.getSubTitle());
                                                    } else {
                                                        // 普通直播回放
                                                        VideoLauncher.launchReview(context, json, attChatCourse.getSubTitle());
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // This return also runs after a parse failure, so
                                                // the web review page is never tried as a fallback
                                                // from this path.
                                                return;
                                            }
                                            String url = null;
                                            // 弹出网页，可以播放录像
                                            LiveParams tempParams = attChatCourse.getLiveParams();
                                            if (tempParams != null) {
                                                // Example: a finished broadcast with ifreview 0 and
                                                // review count 0 opens the review page built from
                                                // its stream name; if the card has no params,
                                                // nothing opens but the tap still ends at the return
                                                // below.
                                                url = ApiUrls.getLiveReviewUrl(tempParams.getStreamName());
                                                WebViewerParams webViewerParams = new WebViewerParams();
                                                webViewerParams.setUrl(url);
                                                webViewerParams.setToolbarType(attChatCourse.getToolbarType());
                                                Intent intent = new Intent(context, WebAppCommonViewer.class);
                                                intent.putExtra("webViewerParams", webViewerParams);
                                                // This extra tells the web viewer that it is showing
                                                // a live review video.
                                                intent.putExtra(AppConstants.b_video, AppConstants.b_video_webLiveReview);
                                                context.startActivity(intent);
                                            }
                                        }
                                        return;
                                    }
                                    // 本账号在其他设备上开启的直播，不能在此访问
                                    LiveParams params = attChatCourse.getLiveParams();
                                    // These own-broadcast checks come after the finished case, so
                                    // the user can still review their own ended broadcasts; here a
                                    // nonzero status in the params, mode type 1 and a matching
                                    // puid block access with a dialog.
                                    if(params != null && params.getLivestatus() != 0 && params.getModeType() == 1 && StringUtils2.isEqual(params.getPuid()+"", AccountManager.getInstance().getAccount().getPuid())){
                                            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getContext());
                                            dialogBuilder.setMessage("你正在其他设备开启直播")
                                                    .setPositiveButton(AppContexts.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            dialogBuilder.show();
                                            return ;
                                    }
                                    // 本账号的直播正在进行，不能在此访问
                                    if(liveStatus.getLivestatus() == 1 && params != null && StringUtils2.isEqual(params.getPuid()+"", AccountManager.getInstance().getAccount().getPuid())){
                                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getContext());
                                        dialogBuilder.setMessage("你正在其他设备开启直播")
                                                .setPositiveButton(AppContexts.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        dialogBuilder.show();
                                        return;
                                    }

                                    // Inside the chat screen, launching is handed to subscribers
                                    // through an EventBus LiveMessageEvent that carries the JSON,
                                    // the course and the current status; anywhere else the player
                                    // is launched directly.
                                    if (getContext() instanceof ChattingActivity) {
                                        EventBus.getDefault().post(new LiveMessageEvent(getContext(), json, attChatCourse, liveStatus.getLivestatus()));
                                    } else {
                                        JSONObject json_ob;
                                        try {
                                            json_ob = new JSONObject(json);
                                            // This is the same parse-and-choose step as the replay
                                            // path, but it uses the live launchers.
                                            LiveParams liveParams = JsonParser.getInstance().fromJson(json_ob.toString(), LiveParams.class);
                                            if (liveParams == null) return;
                                            if (liveParams.getIsYunShi() == 1) {
                                                // 支持云视界的直播
                                                LivePlayerLauncher.launchLive(context, liveParams, attChatCourse.getSubTitle());
                                            } else {
                                                // 普通直播
                                                VideoLauncher.launch(context, json, attChatCourse.getSubTitle());
                                            }
                                            
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        // The badge is hidden only after this card handled the tap itself;
                        // bindData creates it before setupClick runs.
                        badgeView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Single-button notice shown when a tapped card's status marks the broadcast as deleted.
     */
    private void showDeletedDialog() {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getContext());
        dialogBuilder.setMessage("该直播已删除")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialogBuilder.show();
    }

    @Override
    public void bindData() {
        // Only attachment types 15 and 30 that carry course data are shown; anything else hides
        // the whole card and returns before any view, badge or click state is touched.
        if (attachment == null || (attachment.getAttachmentType() != 15 && attachment.getAttachmentType() != 30) || attachment.getAtt_chat_course() == null) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        // Creating the badge only once keeps recycled views from stacking several badges on the
        // same target.
        if (badgeView == null) {
            badgeView = new BadgeView(getContext());
            badgeView.setTargetView(this);
        }

        this.attChatCourse = attachment.getAtt_chat_course();
        // An empty subtitle hides the content line, so the card shrinks instead of showing a blank
        // row.
        if (StringUtils2.isEmpty(attChatCourse.getSubTitle())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(attChatCourse.getSubTitle());
            contentView.setVisibility(View.VISIBLE);
        }
        // With no title, the generic R.string.live label is shown instead.
        if (StringUtils2.isEmpty(attChatCourse.getTitle())) {
            titleView.setText(context.getString(R.string.live));
        } else {
            titleView.setText(attChatCourse.getTitle());
            titleView.setVisibility(View.VISIBLE);
        }
        // 只在 LargeCourseMessageActivity 中显示badge
        if (attChatCourse.getStatus() == 0) {
            if (context instanceof LargeCourseMessageActivity) {
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        } else {
            badgeView.setVisibility(View.GONE);
        }
        if (!StringUtils2.isBlank(attChatCourse.getCardStatusTip())) {
            tipView.setText(attChatCourse.getCardStatusTip());
        }

        timeView.setVisibility(View.GONE);
        // A null status marks this card as waiting for the cache. setCardStatus then substitutes a
        // status of -1 and writes it back to the course, so after the next line liveStatus is
        // non-null and a later bind of the same course object no longer sees a null status.
        liveStatus = attChatCourse.getLiveStatus();
        if (liveStatus == null) {
            needsLiveParams = true;
        }
        setCardStatus(liveStatus);
        LiveParams liveParams = attChatCourse.getLiveParams();
        // Without params, no cache subscription is made and the host line keeps its previous text.
        if (liveParams != null) {
            if (needsLiveParams) {
                // Subscribing lets the cache deliver a status for these params through
                // updateLiveStatus.
                attachmentCache.addListener(liveParams, this);
            }
            String userName = liveParams.getUserName();
            if (StringUtils2.isEmpty(userName)) userName = "";
            // Example: a null or empty user name gives just the R.string.host prefix with nothing
            // after it.
            anchorView.setText(context.getString(R.string.host) + userName);
        }
        // Clickable must be set before setupClick, which only attaches the listener when the view
        // is clickable.
        setClickable(true);
        setupClick(attChatCourse);

        // Mode 1 shows the remove button wired to removeAttachment; any other mode hides it and
        // clears its listener, so a recycled card keeps no old handler.
        if (mode == 1) {
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAttachment();
                }
            });
        } else {
            removeButton.setVisibility(View.GONE);
            removeButton.setOnClickListener(null);
        }
        // The button and mainContent are handed to the base class's setupRemoveView after
        // visibility has been decided.
        setupRemoveView(removeButton, mainContent);
    }

    /**
     * 根据直播状态设置卡片样式。
     * livestatus: 0：未开始；1：直播中；3：直播中断；4：直播结束；其他（-1）：旧数据
     *
     * @param status 直播状态，为空时按旧数据（livestatus 为 -1）处理
     */
    public void setCardStatus(LiveStatus status) {
        // A null status would make every branch below fail, so it is replaced by a status of -1,
        // which is styled by the final else branch as a details card.
        if (status == null) {
            // 以防没有接口数据的直播无法显示
            status = new LiveStatus();
            status.setLivestatus(-1);
        }
        this.liveStatus = status;
        // Writing the status back to the course keeps the card and its data in step, so the next
        // bind of the same course reads this status.
        attChatCourse.setLiveStatus(status);
        int liveStatusValue = status.getLivestatus();
        // Deletion takes precedence over every livestatus value and returns before the branches
        // below.
        if (status.getIsDelete() == 1) {
            rootView.setBackgroundResource(R.drawable.bg_live_not_start);
            iconView.setImageResource(R.drawable.icon_live_not_start);
            titleView.setTextColor(0xff333333);
            contentView.setTextColor(0xff999999);
            tipView.setText(context.getString(R.string.live_status_delete));
            return;
        }
        // Only a live broadcast (status 1) and a replayable finished one use the highlighted
        // streaming background with white title and content text.
        if (liveStatusValue == 1) {
            rootView.setBackgroundResource(R.drawable.bg_live_streaming);
            // 直播进行中
            seeDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
            tipView.setText(context.getString(R.string.live_status_living));
            iconView.setImageResource(R.drawable.icon_live_steaming);
            titleView.setTextColor(0xffffffff);
            contentView.setTextColor(0xffffffff);
            bottomBackground.setBackgroundResource(R.drawable.bg_circle_border_white);
        } else if (liveStatusValue == 3) {
            // 直播中断
            seeDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
            bottomBackground.setBackgroundResource(R.drawable.bg_circle_border_white);
            tipView.setText("直播中断");
            rootView.setBackgroundResource(R.drawable.bg_live_not_start);
            iconView.setImageResource(R.drawable.icon_live_not_start);
            titleView.setTextColor(0xff333333);
            contentView.setTextColor(0xff999999);
        } else if (liveStatusValue == 4) {
            seeDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
            bottomBackground.setBackgroundResource(R.drawable.bg_circle_border_white);
            // Example: status 4 with ifreview 0 gets the highlighted replay look, while status 4
            // with ifreview 1 gets the grey finished look and the finished tip text.
            if (status.getIfreview() == 0) {           // 视频回放
                tipView.setText(context.getString(R.string.live_status_review));
                rootView.setBackgroundResource(R.drawable.bg_live_streaming);
                iconView.setImageResource(R.drawable.icon_live_steaming);
                titleView.setTextColor(0xffffffff);
                contentView.setTextColor(0xffffffff);
            } else {                        // 不可回看
                rootView.setBackgroundResource(R.drawable.bg_live_not_start);
                iconView.setImageResource(R.drawable.icon_live_not_start);
                titleView.setTextColor(0xff333333);
                contentView.setTextColor(0xff999999);
                tipView.setText(context.getString(R.string.live_status_finish));
            }
        } else if (liveStatusValue == 0) {
            // 未开始
            rootView.setBackgroundResource(R.drawable.bg_live_not_start);
            seeDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
            tipView.setText(context.getString(R.string.live_status_not_start));
            iconView.setImageResource(R.drawable.icon_live_not_start);
            bottomBackground.setBackgroundResource(R.drawable.bg_circle_border_white);
            titleView.setTextColor(0xff333333);
            contentView.setTextColor(0xff999999);
        } else {
            rootView.setBackgroundResource(R.drawable.bg_live_not_start);
            seeDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
            bottomBackground.setBackgroundResource(R.drawable.bg_circle_border_white);
            tipView.setText(context.getString(R.string.live_status_details));
            iconView.setImageResource(R.drawable.icon_live_not_start);
            titleView.setTextColor(0xff333333);
            contentView.setTextColor(0xff999999);
        }
    }

    /**
     * 可以转发
     */
    public boolean canForward() {
        // Before any status is applied, forwarding is reported as not allowed.
        if (this.liveStatus == null) return false;
        return this.liveStatus.getForward() == 1;
    }

    /**
     * 可以打赏
     */
    public boolean canReward() {
        // Like canForward, this returns false until a status is applied and true only when the
        // reward flag is exactly 1.
        if (this.liveStatus == null) return false;
        return this.liveStatus.getReward() == 1;
    }

    public View getRlcontainer() {
        return rlContainer;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only cards still waiting for a status from the cache manage their subscription here.
        if (!needsLiveParams) {
            return;
        }
        boolean visible = visibility == View.VISIBLE;
        // On becoming visible, the card subscribes again with the course's current params; when
        // hidden, it is removed from the cache's listeners.
        if (visible) {
            AttChatCourse attChatCourse = this.attChatCourse;
            if (attChatCourse != null) {
                LiveParams liveParams = attChatCourse.getLiveParams();
                if (liveParams != null) {
                    attachmentCache.addListener(liveParams, this);
                }
            }
        } else {
            attachmentCache.removeListener(this);
        }
    }

    public void setCardPadding(int leftMargin, int rightMargin) {
        // Example: with margins of 20 and 20 px on a screen of density 2, spacing is 20 px, so
        // mainContent gets 40 px on each side and seeDetailsView gets 20 px.
        int spacing = DensityUtils.dp2px(getContext(), 10.0F);
        mainContent.setPadding(leftMargin + spacing, 0, rightMargin + spacing, 0);
        seeDetailsView.setPadding(leftMargin, 0, rightMargin, 0);
    }

    @Override
    public void updateLiveStatus(LiveStatus status) {
        // The cache's callback restyles the card through the same path as a bind, so liveStatus
        // and the course's status both take the new value.
        setCardStatus(status);
    }
}
