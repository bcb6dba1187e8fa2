/*
 * Shows one live-broadcast recommendation with a title, start time, speaker name, avatar and a
 * status badge. bind fills the static fields at once and asks AttachmentCache for the live status,
 * using parameters parsed from the item's source JSON. The answer arrives later through
 * updateLiveStatus, which picks the badge text, icon and background. The boundData field links
 * each answer to the item it was requested for, so it has to be set before the request is made.
 * Taps on the delete icon go to itemListener.
 */
package app.home.holder;

import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.study.home.mainpage.bean.OtherInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.ResourceInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import app.chat.group.AttachmentCache;
import app.client.mobile.live.LiveStatusListener;
import app.recommend.ui.BaseRecommendHolder;
import app.common.util.DensityUtils;
import common.app.ui.util.ImageUrlBuilder;
import app.common.json.JsonParser;
import app.common.util.ImageLoader2;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class LiveColumnHolder extends BaseRecommendHolder implements LiveStatusListener {

    public ImageView statusBgView;
    public AppCompatTextView statusView;
    public AppCompatTextView titleView;
    public AppCompatTextView timeView;
    public RoundedImageView avatarView;
    public AppCompatTextView speakerView;
    public ImageView deleteView;
    /**
     * Holds the item most recently passed to bind; the status callback compares against it by
     * reference, not with equals.
     */
    private RecommendData boundData;

    public LiveColumnHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        statusBgView = itemView.findViewById(R.id.iv_status_bg);
        statusView = itemView.findViewById(R.id.tv_status);
        titleView = itemView.findViewById(com.fanzhou.R.id.tv_title);
        timeView = itemView.findViewById(R.id.iv_time);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        speakerView = itemView.findViewById(R.id.tv_speaker);
        deleteView = itemView.findViewById(R.id.iv_del);
    }

    /**
     * Expects sourceData to be a JSON object whose content field is itself a JSON string
     * describing LiveParams. Any failure, including null source data or a missing field, is only
     * printed and no status is requested, so the badge keeps its earlier state.
     */
    private void loadLiveParams(RecommendData data) {
        try {
            JSONObject sourceData = new JSONObject(data.getSourceData());
            String content = sourceData.getString("content");
            // The anonymous TypeToken subclass keeps the generic LiveParams type available at
            // runtime for the parser.
            TypeToken<LiveParams> typeToken = new TypeToken<LiveParams>() {};
            LiveParams liveParams = (LiveParams) JsonParser.getInstance().fromJson(content, typeToken.getType());
            // Status comes back through updateLiveStatus; an answer for an item that is no longer
            // bound to this holder is dropped.
            AttachmentCache.getInstance(itemView.getContext()).loadLiveStatus(liveParams, new LiveStatusListener() {
                @Override
                public void updateLiveStatus(LiveStatus liveStatus) {
                    if (boundData == data) {
                        LiveColumnHolder.this.updateLiveStatus(liveStatus);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bind(RecommendData data) {
        if (data == null) {
            return;
        }
        // Set before loadLiveParams, so even an answer delivered synchronously inside that call
        // passes the boundData check.
        boundData = data;
        loadLiveParams(data);

        bindTextColor(titleView, data);
        titleView.setText(data.getTitle());

        ResourceInfo resourceInfo = data.getInfo();
        if (resourceInfo != null) {
            // The localized label and the live time are joined as plain text.
            timeView.setText(timeView.getContext().getText(R.string.string_home_live_play_time) + resourceInfo.getLiveTime());
            speakerView.setText(resourceInfo.getAuthor());
        }
        OtherInfo otherInfo = data.getOther();
        if (otherInfo != null && otherInfo.getAvatar() != null) {
            // Asks for the avatar image at its 20 dp display width, converted to pixels.
            int width = DensityUtils.dp2px(avatarView.getContext(), 20);
            String thumb = ImageUrlBuilder.build(otherInfo.getAvatar(), width);
            ImageLoader2.load(avatarView.getContext(), thumb, avatarView, R.drawable.bg_img_default);
        }
        bindClick(deleteView, data);
    }

    private void bindClick(View view, RecommendData data) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onRecommendViewClick(v, data);
                }
            }
        });
    }

    /**
     * Colors the title only when an itemFilter is set. An item the filter accepts gets the first
     * color, and any other item gets the second.
     */
    private void bindTextColor(TextView view, RecommendData data) {
        if (itemFilter != null) {
            boolean read = itemFilter.accept(data);
            view.setTextColor(Color.parseColor(read ? "#808080" : "#333333"));
        }

    }

    @Override
    public void updateLiveStatus(LiveStatus liveStatus) {
        // A null status becomes status -1. That matches no branch below, so the badge text, icon
        // and background stay as they were.
        if (liveStatus == null) {
            liveStatus = new LiveStatus();
            liveStatus.setLivestatus(-1);
        }

        // Status mapping: 0 gives the not-started text and background, 1 the live text with a
        // trailing icon, 3 the break text with the end background, and 4 one of two end texts. Any
        // other value, such as 2, changes nothing.
        int livestatus = liveStatus.getLivestatus();
        //未开始
        if (livestatus == 0) {
            statusView.setText(R.string.string_home_live_notstart);
            // Every branch except the live one clears the compound icon, because a recycled view
            // may still carry the live tip icon.
            statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            statusBgView.setImageResource(R.drawable.ic_home_live_notstart);
            //直播中
        } else if (livestatus == 1) {
            statusView.setText(R.string.string_home_live_doing);
            statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_home_live_doing_tip, 0);
            statusBgView.setImageResource(R.drawable.ic_home_live_doing);
        } else if (livestatus == 3) {
            statusView.setText(R.string.string_home_live_break);
            statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            statusBgView.setImageResource(R.drawable.ic_home_live_end);
            //已结束
        } else if (livestatus == 4) {
            statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // An ifreview of 0 picks the end_back text and any other value picks the plain end
            // text; both use the same end background.
            if (liveStatus.getIfreview() == 0) {
                statusView.setText(R.string.string_home_live_end_back);
                statusBgView.setImageResource(R.drawable.ic_home_live_end);
            } else {
                statusView.setText(R.string.string_home_live_end);
                statusBgView.setImageResource(R.drawable.ic_home_live_end);
            }
        }
    }
}
