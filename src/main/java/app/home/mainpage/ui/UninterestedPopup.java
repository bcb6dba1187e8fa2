/*
 * Shows a popup beside a list item with a "not interested" choice and a report panel of three
 * reasons, and passes the chosen action to an ActionListener as an integer code. init must run
 * before showAt or setPopupWidth, because it inflates the views and creates the PopupWindow.
 * showAt places the popup above the anchor, or below it when there is no room above. It dims the
 * Activity by adding a drawable to the window's root overlay, and dismissing the popup clears that
 * overlay.
 */
package app.home.mainpage.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;

import app.common.util.DensityUtils;

/**
 * 首页某个item的【不感兴趣】交互弹窗
 */

public class UninterestedPopup implements View.OnClickListener {

    public View rootLayout;
    public PopupWindow popupWindow;

    public View container;
    /**
     * The report button shows layout2 and the back button shows layout1; each hides the other.
     */
    public View layout1;
    public View layout2;
    public View uninterestedButton;
    public View reportButton;
    public View backButton;
    public View exaggerateButton;
    public View shamButton;
    public View badButton;

    /**
     * May be null, in which case choice clicks only dismiss the popup.
     */
    public UninterestedPopup.ActionListener actionListener;

    //初始化界面
    private void initViews(Context context) {
        // Inflated with a null parent, so layout params on the XML root are not applied; the
        // PopupWindow sizes the content.
        rootLayout = LayoutInflater.from(context).inflate(R.layout.layout_home_dialog_uninterested, null);

        container = rootLayout.findViewById(R.id.rl_container);
        layout1 = rootLayout.findViewById(R.id.ll_layout1);
        layout2 = rootLayout.findViewById(R.id.ll_layout2);
        uninterestedButton = rootLayout.findViewById(R.id.rl_uninterested);
        reportButton = rootLayout.findViewById(R.id.rl_report);
        backButton = rootLayout.findViewById(R.id.tv_back);
        exaggerateButton = rootLayout.findViewById(R.id.tv_title_exaggerate);
        shamButton = rootLayout.findViewById(R.id.tv_content_sham);
        badButton = rootLayout.findViewById(R.id.tv_content_bad);

        uninterestedButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        exaggerateButton.setOnClickListener(this);
        shamButton.setOnClickListener(this);
        badButton.setOnClickListener(this);
    }

    //初始化弹出框
    private void initPopup(final Context context) {
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(rootLayout);
        // A fully transparent colour, so only the container's own background is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        // Focusable plus outside-touchable lets a tap outside close the popup, which also runs the
        // dismiss listener below.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The starting width is the screen width minus 30dp and the height is fixed at 161dp.
        // showAt overwrites the width, and its above-or-below choice uses this height.
        int width = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 30);
        int height = DensityUtils.dp2px(context, 161);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        // Removes the dim added by showAt however the popup is closed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                clearDimming(context);
            }
        });
    }

    /**
     * Requires init first. A later showAt replaces this width.
     */
    public void setPopupWidth(int width) {
        popupWindow.setWidth(width);
    }

    //初始化界面和弹出框
    public void init(Context context) {
        initViews(context);
        initPopup(context);
    }

    @Override
    public void onClick(View v) {
        // Report and back only switch panels and keep the popup open. "Not interested" sends 1,
        // and the exaggerated-title, sham and bad buttons send 101, 102 and 103, each followed by
        // dismiss.
        if (v == reportButton) {
            switchLayout(true);
        } else if (v == backButton) {
            switchLayout(false);
        } else if (v == uninterestedButton) {
            if (actionListener != null) actionListener.onAction(1);
            popupWindow.dismiss();
        } else if (v == exaggerateButton) {
            if (actionListener != null) actionListener.onAction(101);
            popupWindow.dismiss();
        } else if (v == shamButton) {
            if (actionListener != null) actionListener.onAction(102);
            popupWindow.dismiss();
        } else if (v == badButton) {
            if (actionListener != null) actionListener.onAction(103);
            popupWindow.dismiss();
        }
    }

    //显示弹窗
    public void showAt(View anchor) {
        // The popup is sized so that its right edge lines up with the anchor's right edge and its
        // left edge sits 15dp from the window's left. For example, at density 2 with an anchor at
        // x=600 and width 60: width = 600+60-30 = 630, x = 600-630+60 = 30, and the right edge is
        // 660.
        int[] poss = new int[2];
        anchor.getLocationInWindow(poss);

        int width = DensityUtils.dp2px(anchor.getContext(), 15);
        int plusX = anchor.getWidth() - width;  //  让弹窗右边对齐
        int selfPlusX = poss[0] + plusX;
        popupWindow.setWidth(selfPlusX);

        int x = poss[0] - popupWindow.getWidth() + anchor.getWidth();
        int y = poss[1] - popupWindow.getHeight();
        int yOffset = DensityUtils.dp2px(container.getContext(), 10);
        int drawable;
        // If the anchor's top is closer to the window top than the popup height, then y = top +
        // anchor height, which is just below the anchor. The "up" background and top padding are
        // used there; otherwise bottom padding is used.
        if (poss[1] < popupWindow.getHeight()) {
            y = y + anchor.getHeight() + popupWindow.getHeight();
            drawable = R.drawable.bg_home_dialog_interest_up;
            container.setPadding(0, yOffset, 0, 0);
        } else {
            container.setPadding(0, 0, 0, yOffset);
            drawable = R.drawable.bg_home_dialog_interest;
        }
        container.setBackgroundResource(drawable);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        // A dim amount of 0.3 becomes an overlay alpha of 76.
        dimBackground(0.3f, anchor.getContext());
    }

    //背景变暗
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void dimBackground(final float dimAmount, final Context context) {
        // Does nothing for a non-Activity context. The black drawable is sized to the root view's
        // current size. ViewOverlay needs API 18, hence the TargetApi annotation.
        if (!(context instanceof Activity)) {
            return;
        }

        Activity activity = (Activity) context;
        final Window window = activity.getWindow();
        ViewGroup rootView = (ViewGroup) window.getDecorView().getRootView();
        Drawable dim = new ColorDrawable(Color.BLACK);
        dim.setBounds(0, 0, rootView.getWidth(), rootView.getHeight());
        dim.setAlpha((int) (255 * dimAmount));
        rootView.getOverlay().add(dim);
    }

    //背景恢复
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void clearDimming(Context context) {
        // Clears the whole root overlay, so it also removes any other drawables added to that
        // overlay.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        final Window window = activity.getWindow();
        ViewGroup rootView = (ViewGroup) window.getDecorView().getRootView();
        rootView.getOverlay().clear();
    }

    //切换layout
    private void switchLayout(boolean isReport) {
        if (isReport) {
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.VISIBLE);
        } else {
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the code sent by onClick.
     */
    public interface ActionListener {

        void onAction(int action);
    }

    /**
     * Read at click time, so it can be set before or after init.
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
