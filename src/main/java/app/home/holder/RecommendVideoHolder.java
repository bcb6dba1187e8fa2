/*
 * Shows a recommended video post with a title, summary text, one large cover or a row of smaller
 * covers, and a delete icon. bind first puts every view back into a hidden, reset state.
 * bindContent then picks the cover layout from the number of thumbnails and the style type. Taps
 * on the delete icon go to itemListener along with the bound item.
 */
package app.home.holder;

import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.OtherInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendVideo;
import com.elnoren.mobile.study.home.mainpage.view.RecommendVideoLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import app.recommend.ui.BaseRecommendHolder;
import app.common.util.DensityUtils;
import common.app.ui.util.ImageUrlBuilder;
import app.common.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class RecommendVideoHolder extends BaseRecommendHolder {

    public LinearLayout containerLayout;
    public AppCompatTextView titleView;
    public AppCompatTextView contentView;
    public ImageView deleteView;
    public View video1Layout;
    public RecommendVideoLayout video2Layout;
    public RoundedImageView video1Cover;
    public AppCompatTextView durationView;
    public View dividerView;

    public RecommendVideoHolder(View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        containerLayout = itemView.findViewById(R.id.ll_recommend_container);
        titleView = itemView.findViewById(R.id.tv_video_title);
        video1Layout = itemView.findViewById(R.id.rl_video1);
        video2Layout = (RecommendVideoLayout) itemView.findViewById(R.id.rl_video2);
        video1Cover = itemView.findViewById(R.id.iv_video1);
        durationView = itemView.findViewById(R.id.tv_duration1);
        contentView = itemView.findViewById(R.id.tv_content);
        deleteView = itemView.findViewById(R.id.iv_del);
        dividerView = itemView.findViewById(R.id.view_divider);
    }

    private void bindContent(RecommendData data) {
        bindTextColor(titleView, data);
        titleView.setText(data.getTitle());
        contentView.setText(data.getInfo2());
        if (data.getThumb() != null && !data.getThumb().isEmpty()) {
            List<String> images = data.getThumb();
            // The large cover needs exactly one thumbnail and style VIDEO1_TOP. Two or more
            // thumbnails, or one thumbnail with any other style, go to the multi-cover layout.
            if (images.size() == 1 && "VIDEO1_TOP".equals(data.getStyleType())) { //大标题 single图
                // The cover fills the screen width minus 30 dp. For example, on a 1080 px screen
                // where 30 dp is 90 px, the image is requested 990 px wide and 180 dp high.
                int width = DensityUtils.getScreenWidth(video1Cover.getContext()) - DensityUtils.dp2px(video1Cover.getContext(), 30);
                int height = DensityUtils.dp2px(video1Cover.getContext(), 180);
                String thumb = ImageUrlBuilder.build(images.get(0), width, height, 1);
                ImageLoader2.load(video1Cover.getContext(), thumb, video1Cover, R.drawable.bg_img_default);
                video1Layout.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
                // Adds 5 dp under the title only for the large cover; bind resets this margin to 0
                // on every call.
                params.bottomMargin = DensityUtils.dp2px(titleView.getContext(), 5);
                titleView.setLayoutParams(params);
                OtherInfo otherInfo = data.getOther();
                if (otherInfo != null) {
                    durationView.setText(otherInfo.getDuration());
                }
            } else {
                // Every video in the list gets the same duration from the item's other info. When
                // other info is null, no duration is set on any of them.
                List<RecommendVideo> videos = new ArrayList<>();
                for (String image : images) {
                    RecommendVideo video = new RecommendVideo();
                    video.setImageUrl(image);
                    OtherInfo otherInfo = data.getOther();
                    if (otherInfo != null) {
                        video.setDuration(otherInfo.getDuration());
                    }
                    videos.add(video);
                }
                // bind hides video2Layout; setImages makes it visible again.
                video2Layout.setImages(videos);
            }
        } else {
            // With a null or empty thumbnail list, both cover layouts are hidden and only the
            // texts remain.
            video1Layout.setVisibility(View.GONE);
            video2Layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(RecommendData data) {
        // The reset runs before the null check, so a recycled holder never shows the previous
        // item. A null item leaves the whole container hidden.
        containerLayout.setVisibility(View.GONE);

        video1Layout.setVisibility(View.GONE);
        video2Layout.setVisibility(View.GONE);
        // The cast requires titleView's parent to be a LinearLayout; clearing the margin here
        // undoes the 5 dp that bindContent may have added earlier.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        params.bottomMargin = 0;
        titleView.setLayoutParams(params);
        contentView.setText("");
        if (data == null) {
            return;
        }
        containerLayout.setVisibility(View.VISIBLE);

        bindContent(data);

        bindClick(deleteView, data);

    }

    private void bindClick(View view, final RecommendData data) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RecommendVideoHolder.this.itemListener != null) {
                    RecommendVideoHolder.this.itemListener.onRecommendViewClick(v, data);
                }
            }
        });
    }

    /**
     * Colors the title only when an itemFilter is set. An accepted item gets the first color, and
     * any other item gets the second.
     */
    private void bindTextColor(TextView view, RecommendData data) {
        if (itemFilter != null) {
            boolean read = itemFilter.accept(data);
            view.setTextColor(Color.parseColor(read ? "#808080" : "#333333"));
        }

    }
}
