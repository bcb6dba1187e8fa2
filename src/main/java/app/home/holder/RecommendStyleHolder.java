/*
 * Binds one recommendation into a list row, drawn in one of two layouts. bind hides every section
 * and clears the content text first, so a recycled row keeps nothing from its last item. It then
 * picks the single-image layout (style2) or the text plus up-to-three-images layout (style1). Both
 * layouts share the title colouring, the content text and the author header, which bindFocusInfo
 * fills only for "NOTE" items. Taps on the delete icon and the follow button go to the inherited
 * itemListener, with the item captured when the row was bound.
 */
package app.home.holder;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.OtherInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.view.RecommendImageLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import app.common.util.ImageLoader2;
import app.common.util.DensityUtils;
import common.app.ui.util.ImageUrlBuilder;
import app.contacts.sync.FocusManager;
import app.recommend.ui.BaseRecommendHolder;

import java.util.List;
import app.common.util.StringUtils2;

//包含文字标题+文字肉容+最多三张图片
//或者是只有文字标题+文字肉容+一张图片
public class RecommendStyleHolder extends BaseRecommendHolder {

    public LinearLayout recommendContainer;
    public AppCompatTextView style1Title;
    public AppCompatTextView style2Title;
    public RecommendImageLayout imageLayout;
    public AppCompatTextView contentText;
    public ImageView deleteIcon;
    public View divider;

    /**
     * Views that exist only in the single-image layout. style1Layout and style2Layout are the two
     * alternatives, and bind shows exactly one of them.
     */
    public ImageView style2Image;
    public View style1Layout;
    public View style2Layout;

    /**
     * Author header views; bind hides the whole topLayout, and bindFocusInfo brings it back only
     * for followed-author notes.
     */
    public RoundedImageView avatar;
    public AppCompatTextView authorName;
    public AppCompatTextView focusButton;
    public View topLayout;

    public RecommendStyleHolder(View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        recommendContainer = (LinearLayout) itemView.findViewById(R.id.ll_recommend_container);
        style1Title = (AppCompatTextView) itemView.findViewById(R.id.tv_style1_title);
        style2Title = (AppCompatTextView) itemView.findViewById(R.id.tv_style2_title);
        imageLayout = (RecommendImageLayout) itemView.findViewById(R.id.ll_images);
        contentText = (AppCompatTextView) itemView.findViewById(R.id.tv_content);
        deleteIcon = (ImageView) itemView.findViewById(R.id.iv_del);
        divider = itemView.findViewById(R.id.view_divider);

        style2Image = (ImageView) itemView.findViewById(R.id.iv_style2);
        style1Layout = itemView.findViewById(R.id.ll_style1);
        style2Layout = itemView.findViewById(R.id.rl_style2);

        //文稿头部部分
        topLayout = itemView.findViewById(R.id.ll_top);
        avatar = (RoundedImageView) itemView.findViewById(R.id.iv_avatar);
        authorName = (AppCompatTextView) itemView.findViewById(R.id.tv_name);
        focusButton = (AppCompatTextView) itemView.findViewById(R.id.tv_focus);
    }


    /**
     * 是否是图片样式
     */
    private boolean isPicStyle(RecommendData recommendData) {
        // An empty or missing style type counts as the picture style, the same as "PIC1".
        return StringUtils2.isEmpty(recommendData.getStyleType()) ||
                "PIC1".equals(recommendData.getStyleType());
    }

    @Override
    public void bind(final RecommendData recommendData) {
        // Reset everything before the null check, so that a null item leaves an empty, hidden row
        // rather than the previous item's content.
        recommendContainer.setVisibility(View.GONE);
        style1Layout.setVisibility(View.GONE);
        style2Layout.setVisibility(View.GONE);
        topLayout.setVisibility(View.GONE);
        contentText.setText("");
        if (recommendData == null) {
            return;
        }
        recommendContainer.setVisibility(View.VISIBLE);
        //仅返回一张图片且为图片样式时做style2处理，
        //其他情况返回不包含图片或者返回多个图片的情况走style1处理
        if (recommendData.getThumb() != null &&
                recommendData.getThumb().size() == 1 &&//仅返回单个图片
                isPicStyle(recommendData)//是包含图片的样式
        ) {
            // Only a thumb list of exactly one entry reaches bindStyle2, which is why bindStyle2
            // can call images.get(0) without a size check. An empty list or two or more entries
            // fall through to style1, and so does a single image with any style type other than
            // empty or "PIC1".
            style2Layout.setVisibility(View.VISIBLE);
            bindStyle2(recommendData);
        } else {//其他情况走style1样式处理
            style1Layout.setVisibility(View.VISIBLE);
            bindStyle1(recommendData);
        }
        setItemClickListener(deleteIcon, recommendData);
    }

    /**
     * 绑定文稿关注信息
     */
    private void bindFocusInfo(RecommendData data) {
        // The header appears only when isFocus is exactly "1". Otherwise topLayout stays hidden
        // from bind, and the avatar, name and button keep whatever they held before.
        OtherInfo otherInfo = data.getOther();
        if (otherInfo != null && !StringUtils2.isEmpty(otherInfo.getIsFocus())
                && otherInfo.getIsFocus().equals("1")) {
            //加载头像
            ImageLoader2.load(topLayout.getContext(), otherInfo.getAvatar(), avatar, R.drawable.bg_img_default);
            // The name is set only when info and author exist. A recycled row whose new item lacks
            // them still shows the previous author in that view.
            if (data.getInfo() != null && data.getInfo().getAuthor() != null) {
                //作者姓名
                authorName.setText(data.getInfo().getAuthor());
            }
            //是否已关注
            boolean isFocused = FocusManager.getInstance(topLayout.getContext()).isFocused(data.getCreatorPuid() + "");
            // The follow state comes from FocusManager, keyed by the creator id turned into a
            // string, and not from the item data. The colours and background therefore show the
            // manager's view at bind time.
            if (isFocused) {
                focusButton.setText(topLayout.getContext().getString(R.string.user_Focused));
                focusButton.setTextColor(Color.parseColor("#CCCCCC"));
                focusButton.setBackgroundResource(R.drawable.bg_home_focus_yes);
            } else {
                focusButton.setText("+" + topLayout.getContext().getString(R.string.user_unFocus));
                focusButton.setTextColor(Color.parseColor("#0099FF"));
                focusButton.setBackgroundResource(R.drawable.bg_home_focus_no);
            }
            topLayout.setVisibility(View.VISIBLE);
            focusButton.setVisibility(View.VISIBLE);
            // The state is frozen as 1 (already followed) or 0 into the click listener. The row
            // must be rebound to pass a changed state.
            setFocusClickListener(data, isFocused ? 1 : 0);

        }

    }

    /**
     * 绑定多张图片
     */
    private void bindStyle1(RecommendData recommendData) {
        applyTitleColor(style1Title, recommendData);
        style1Title.setText(recommendData.getTitle());
        // NOTE items show the author header instead of info2. Their content text stays at the
        // empty string bind set.
        if ("NOTE".equals(recommendData.getResourceType())) {
            //显示文稿的关注信息
            bindFocusInfo(recommendData);
        } else {
            contentText.setText(recommendData.getInfo2());
        }

        if (recommendData.getThumb() != null && !recommendData.getThumb().isEmpty()) {
            List<String> images = recommendData.getThumb();
            // The list is capped at three images through a subList view over the item's own list.
            // For example, five thumbs pass their first three to imageLayout along with the style
            // type.
            if (images.size() > 3) {
                images = images.subList(0, 3);
            }
            imageLayout.setImages(images, recommendData.getStyleType());
        } else {
            imageLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 显示单张图片样式
     */
    private void bindStyle2(final RecommendData recommendData) {
        applyTitleColor(style2Title, recommendData);
        style2Title.setText(recommendData.getTitle());
        if ("NOTE".equals(recommendData.getResourceType())) {
            //显示文稿的关注信息
            bindFocusInfo(recommendData);
        } else {
            contentText.setText(recommendData.getInfo2());
        }

        Context context = style2Image.getContext();
        //全屏宽-两边页边距-中间间隔宽度，除3：显示出显示的图片宽度
        int imageGap = DensityUtils.dp2px(context, 4.5f);
        int imageMargin = DensityUtils.dp2px(context, 30);
        int imageWidth = (DensityUtils.getScreenWidth(context) - imageMargin - imageGap * 2) / 3;
        ViewGroup.LayoutParams layoutParams = style2Image.getLayoutParams();
        layoutParams.width = imageWidth;
        style2Image.setLayoutParams(layoutParams);

        final List<String> images = recommendData.getThumb();
        // The requested image URL uses the computed pixel width and a fixed 75dp height, so the
        // fetched image matches the view it fills.
        int dpImageWidth = imageWidth, dpImageHeight = DensityUtils.dp2px(itemView.getContext(), 75);

        String url = (ImageUrlBuilder.build(images.get(0),
                dpImageWidth, dpImageHeight, 1));
        ImageLoader2.load(itemView.getContext(), url, style2Image, R.drawable.bg_img_default);
    }

    private void applyTitleColor(TextView textView, RecommendData recommendData) {
        // With no itemFilter set, the text colour is left untouched. Otherwise items the filter
        // accepts get grey titles and the rest get dark titles.
        if (itemFilter != null) {
            //按过滤结果设置标题颜色
            textView.setTextColor(Color.parseColor(itemFilter.accept(recommendData) ? "#808080" : "#333333"));

        }
    }

    /**
     * 文稿点击关注按钮
     */
    private void setFocusClickListener(final RecommendData data, final int focus) {
        // The listener is replaced on every bind, so the button always reports the item and state
        // from the latest bind.
        focusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onRecommendItemClick(data, focus);
                }
            }
        });
    }


    /**
     * Reports the tapped view together with the item, so the listener can tell which row's icon
     * was tapped.
     */
    private void setItemClickListener(View view, final RecommendData data) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onRecommendViewClick(v, data);
                }
            }
        });
    }
}
