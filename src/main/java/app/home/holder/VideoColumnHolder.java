/*
 * Shows a video column with a title, an optional more link and one of two video layouts, chosen by
 * style type. bind hides everything first, then shows the container, the link if wanted, and the
 * matching layout. Both layouts receive the callback for their own taps.
 */
package app.home.holder;

import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.view.HomeVideoView1;
import com.elnoren.mobile.study.home.mainpage.view.HomeVideoView2;

import app.recommend.ui.BaseRecommendHolder;

import java.util.List;

public class VideoColumnHolder extends BaseRecommendHolder {

    public View containerView;
    public TextView titleView;
    public TextView moreView;
    public HomeVideoView1 videoStyle1View;
    public HomeVideoView2 videoStyle2View;

    public VideoColumnHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        containerView = itemView.findViewById(R.id.ll_container);
        titleView = (TextView) itemView.findViewById(R.id.tv_column_title);
        moreView = (TextView) itemView.findViewById(R.id.tv_column_more);
        videoStyle1View = (HomeVideoView1) itemView.findViewById(R.id.video_style1);
        videoStyle2View = (HomeVideoView2) itemView.findViewById(R.id.video_style2);
    }

    private void bindMoreClick(final RecommendData data) {
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onRecommendMoreClick(data);
                }
            }
        });
    }

    @Override
    public void bind(RecommendData data) {
        // A null item leaves the container, the link and both layouts hidden.
        containerView.setVisibility(View.GONE);

        moreView.setVisibility(View.GONE);
        videoStyle1View.setVisibility(View.GONE);
        videoStyle2View.setVisibility(View.GONE);
        if (data == null) {
            return;
        }
        containerView.setVisibility(View.VISIBLE);

        titleView.setText(data.getTitle());
        if (data.getMoreType() == 1) {
            moreView.setVisibility(View.VISIBLE);
            bindMoreClick(data);
        }

        List<ColumnData> dataList = data.getData();
        if (dataList != null && !dataList.isEmpty()) {
            // A styleType of "1" picks the first layout; any other value, including null, picks
            // the second. A null or empty list shows only the title.
            if ("1".equals(data.getStyleType())) {
                videoStyle1View.bindData(dataList);
                // The callback value is handed over at bind time, so if the callback changes
                // later, these views only see the new one after the next bind.
                videoStyle1View.setListener(callback);
                videoStyle1View.setVisibility(View.VISIBLE);
            } else {
                videoStyle2View.bindData(dataList);
                videoStyle2View.setListener(callback);
                videoStyle2View.setVisibility(View.VISIBLE);
            }
        }
    }
}
