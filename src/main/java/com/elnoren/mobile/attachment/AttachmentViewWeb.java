/*
 * Shows an attachment of type 25, a web page, in one of two layouts held in the same inflated
 * view. bindData checks the type and the page object, then shows one container and hides the
 * other. It picks the extract layout when the page has a non-empty extract and the plain layout
 * otherwise. Both paths shrink the logo URL through resizeLogoUrl before loading it and show or
 * hide the content line by the same showContent rule. Both also choose backgrounds by whether
 * webContainer already has a background. Only the plain path sets up the remove button.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.fanzhou.widget.CircleImageView;
import com.makeramen.roundedimageview.RoundedImageView;

import app.common.util.DensityUtils;
import app.common.util.HttpUtils;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;
import common.app.ui.util.ImageUrlBuilder;

public class AttachmentViewWeb extends AttachmentView {

    public RelativeLayout webContainer;//外包
    public RelativeLayout oldStyleContainer;
    public CircleImageView icon;
    public TextView title;
    public TextView content;
    public ImageView removeButton;
    public ViewGroup container;

    // 摘录皮肤布局
    public RelativeLayout newStyleContainer; //新皮肤布局容器
    public TextView extractTitle; //摘录标题
    public TextView extractContent; //摘录内容
    public RelativeLayout attachmentLayout; //附件外包
    public RoundedImageView webIcon; //网络icon
    public TextView webTitle; //网络标题
    public TextView webContent; //网络内容

    public AttachmentViewWeb(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewWeb(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewWeb(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.attachment_view_web, this);
        initViews();
    }

    /**
     * Runs after the constructor inflates the layout. webContainer's background is read on every
     * bind to pick the backgrounds.
     */
    private void initViews() {
        webContainer = findViewById(R.id.rl_web_container);

        oldStyleContainer = findViewById(R.id.oldStyleParent);
        icon = (CircleImageView) findViewById(R.id.iv_icon);
        title = (TextView) findViewById(R.id.tv_title);
        content = (TextView) findViewById(R.id.tv_content);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
        container = (ViewGroup) findViewById(R.id.rlContainer);

        // 新皮肤的摘录布局
        newStyleContainer = findViewById(R.id.newStyleParent);
        extractTitle = findViewById(R.id.tv_extract_title);
        extractContent = findViewById(R.id.tv_extract_content);
        attachmentLayout = findViewById(R.id.attachmentLayout);

        webIcon = findViewById(R.id.iv_web_icon);
        webTitle = findViewById(R.id.tv_web_title);
        webContent = findViewById(R.id.tv_web_content);
    }

    /**
     * Returns the URL unchanged when it is null or empty. Otherwise the target width is 50dp in
     * pixels, and the height follows the ratio of the rw and rh query values. For example, at
     * density 2 dw is 100, and rw=400 with rh=300 gives dh = 300*100/400 = 75. If either value is
     * missing, zero or not a number, the target stays square.
     */
    private String resizeLogoUrl(String webUrl) {
        if (!StringUtils2.isEmpty(webUrl)) {
            Context context = getContext();
            int dw = DensityUtils.dp2px(context, 50f);
            int dh = dw;
            int ow = 0;
            int oh = 0;
            try {
                String rw_str = HttpUtils.getUrlParam(webUrl, "rw");
                if (!StringUtils2.isEmpty(rw_str)) {
                    ow = Integer.parseInt(rw_str);
                }
                String rh_str = HttpUtils.getUrlParam(webUrl, "rh");
                if (!StringUtils2.isEmpty(rh_str)) {
                    oh = Integer.parseInt(rh_str);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ow != 0 && oh != 0) {
                // Integer arithmetic: the division drops any fraction before Math.round sees it.
                dh = Math.round(oh * dw / ow);
            }
            webUrl = ImageUrlBuilder.build(webUrl, dw, dh, 1);
        }
        return webUrl;
    }

    @Override
    public void bindData() {
        // 25: 网页类型
        if (this.attachment == null || this.attachment.getAttachmentType() != 25) {
            showEmptyView();
            return;
        }

        AttWebPage web = this.attachment.getAtt_web();
        // A type-25 attachment without page data also falls back to the empty view.
        if (web == null) {
            showEmptyView();
            return;
        }

        // 如果extract字段不为空, 则按照摘录皮肤进行布局
        if (!StringUtils2.isEmpty(web.getExtract())) {
            oldStyleContainer.setVisibility(GONE);
            newStyleContainer.setVisibility(VISIBLE);
            // The extract path sets its own backgrounds and click listener and returns here. The
            // remove-button setup below does not run for it.
            setupBySubjectExtract(web);
            return;
        } else {
            oldStyleContainer.setVisibility(VISIBLE);
            newStyleContainer.setVisibility(GONE);
        }

        // With no background on the outer webContainer, the plain container draws its own bordered
        // background. Otherwise it clears its own, so only the outer one shows.
        if(webContainer.getBackground()==null){
            oldStyleContainer.setBackgroundResource(R.drawable.bg_circle_border_f4f5f6);//根据老皮肤设置对应外层背景
        }else{
            oldStyleContainer.setBackgroundResource(0);
        }

        String logo = web.getLogo();
        logo = resizeLogoUrl(logo);
        ImageLoader2.load(getContext(), logo, icon, R.drawable.icon_att_weburl2);

        String t = web.getTitle();
        title.setText(t);

        String c = web.getContent();

        // showContent 0 hides the content line whatever its text. Any other value still hides it
        // when the text is blank.
        if (web.getShowContent() == 0) {
            //隐藏内容
            content.setVisibility(GONE);
        } else {
            if (StringUtils2.isBlank(c)) {
                content.setVisibility(GONE);
            } else {
                content.setText(c);
                content.setVisibility(VISIBLE);
            }
        }

        // Mode 1 shows the remove button wired to removeAttachment. Other modes only hide it,
        // leaving any earlier listener on the hidden button.
        if (mode == 1) {
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAttachment();
                }
            });
            removeButton.setVisibility(VISIBLE);
        } else {
            removeButton.setVisibility(GONE);
        }
        setupRemoveView(removeButton, container);

        // Taps that CommonUtils.isFastClick reports are dropped before the parent's click listener
        // is called.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick())
                    return;
                onAttachmentClickListener.onAttachmentClick(attachment);
            }
        });
    }

    /**
     * 根据摘录皮肤进行布局
     */
    private void setupBySubjectExtract(AttWebPage web) {
        if (web == null) {
            return;
        }
        // With no outer background, the frame and the extract area each get their own background.
        // With one, the frame's background is cleared. If the extract area's background is a
        // GradientDrawable, its radii become 0 at the top and 4dp at the bottom, because
        // setCornerRadii takes x,y pairs for top-left, top-right, bottom-right and bottom-left.
        if (webContainer.getBackground() == null) {
            newStyleContainer.setBackgroundResource(R.drawable.bg_epub_border_lightgray);//设置对应外层背景
            attachmentLayout.setBackgroundResource(R.drawable.bg_epub_border_fill_f4f5f6);// 设置对应摘录背景
        } else {// 外层已有背景时, 清除外层背景并调整摘录背景圆角
            newStyleContainer.setBackgroundResource(0);

            Drawable tempDrawable = attachmentLayout.getBackground();
            if (tempDrawable instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) tempDrawable;
                int margin  = DensityUtils.dp2px(getContext(), 4);//设置对应摘录背景圆角
                gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, margin, margin, margin, margin});
            }
        }

        // The extract area is inset 1dp on the left, right and bottom only when there is no outer
        // background. With an outer background it is flush. The cast needs attachmentLayout's
        // parent to be a RelativeLayout.
        int margin = 0;
        if (webContainer.getBackground() == null) {
            margin = DensityUtils.dp2px(getContext(), 1);
        }
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) attachmentLayout.getLayoutParams();
        relativeLayoutParams.setMargins(margin, 0, margin, margin);
        attachmentLayout.setLayoutParams(relativeLayoutParams);

        // A missing title or chapter becomes an empty string, so the header keeps its brackets and
        // hashes. For example, title "Book" with no chapter gives the string resource followed by
        // " 《Book》 ##".
        String subjectName = "";
        String subjectChapter = "";
        if (!StringUtils2.isEmpty(web.getTitle())) {
            subjectName = web.getTitle();
        }
        if (!StringUtils2.isEmpty(web.getChapter())) {
            subjectChapter = web.getChapter();
        }

        extractTitle.setText(getContext().getResources().getString(R.string.lib_epub_extracted_from) + " " + "《" + subjectName + "》" + " " + '#' + subjectChapter + '#');
        extractContent.setText(web.getExtract());

        String logo = resizeLogoUrl(web.getLogo());
        ImageLoader2.load(getContext(), logo, webIcon, R.drawable.icon_att_weburl2);

        webTitle.setText(web.getTitle());

        // Same showContent rule as the plain layout, applied to this layout's own content view.
        String c = web.getContent();
        if (web.getShowContent() == 0) {
            //隐藏内容
            webContent.setVisibility(GONE);
        } else {
            if (StringUtils2.isBlank(c)) {
                webContent.setVisibility(GONE);
            } else {
                webContent.setText(c);
                webContent.setVisibility(VISIBLE);
            }
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick())
                    return;
                onAttachmentClickListener.onAttachmentClick(attachment);
            }
        });
    }
}
