/*
 * Turns the page's title into a drop-down menu that the page describes in JSON. handle parses the
 * menu, numbers its entries and picks the active one. It reports that choice to the web client and
 * the callback, then makes a click on the title open a SpinnerDialog over the entries. Picking an
 * entry records it, reports its menu text and sends its option back to the page under this
 * client's name. The callback gets state 1 when the title is clicked, and 0 after setup and
 * whenever the dialog is dismissed.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.baidu.ocr.ui.R;
import com.elnoren.mobile.webapp.jsprotocal.SpinnerMenu;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.core.mobile.topic.widget.SpinnerDialog;
import app.study.main.web.page.bar.WebMenuController;
import app.common.json.JsonParser;
import app.common.util.StringUtils2;

import java.util.List;

/**
 * 自定义标题栏按钮
 */
@JsClientName(name = "CLIENT_CUSTOM_TOPBTN")
public class CustomTopBtnExecutor extends BaseJsClient {
    /**
     * 0xAc00 fits in 16 bits; the dialog is given this code, and a result returning with it is
     * handed back to the open dialog.
     */
    public static final int REQUEST_CODE_SPINNER = 0xAc00;

    public WebMenuController helper;

    public SpinnerMenu spinnerMenu;

    /**
     * Kept across calls and preselected in every new dialog.
     */
    public SpinnerMenu.SpinnerChild selectedChild;

    public SpinnerDialog dialog;

    public View titleView;

    public WebToolbar toolbar;

    public CustomTopBtnExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void setRootView(View view) {
        super.setRootView(view);
        // If there is no toolbar with id title, titleView stays null and handle sets no click
        // listener, so the menu cannot be opened.
        toolbar = view.findViewById(R.id.title);
        if (toolbar != null) {
            titleView = toolbar.getTitleView();
        }
    }

    @Override
    public void handle(String json) {
        if (StringUtils2.isEmpty(json)) {
            return;
        }
        try {
            spinnerMenu = JsonParser.getInstance().fromJson(json, SpinnerMenu.class);
            // A menu with no entries changes nothing, not even the earlier selection.
            if (spinnerMenu == null || spinnerMenu.getChildren() == null || spinnerMenu.getChildren().isEmpty()) {
                return;
            }
            initChildren();
            // If activeIndex is out of range, selectedChild keeps what an earlier call set; on a
            // first call it is still null and handle stops here.
            if (selectedChild == null) {
                return;
            }
            notifyMenuSelected(spinnerMenu.getActiveMenu());
            if (callback != null) {
                callback.notifyState(0);
            }
            if (titleView != null) {
                // Each call replaces the listener that an earlier call set.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.notifyState(1);
                        }
                        showSpinnerDialog();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initChildren() {
        List<SpinnerMenu.SpinnerChild> children = spinnerMenu.getChildren();
        // Each non-null entry gets its list position as bId and its menu text as bName; with three
        // entries and activeIndex 1, the bIds are 0, 1 and 2, and the second entry is selected.
        for (int index = 0; index < children.size(); index++) {
            SpinnerMenu.SpinnerChild sc = children.get(index);
            if (sc != null) {
                sc.setbId(index);
                sc.setbName(sc.getMenu());
            }
        }
        int activeIndex = spinnerMenu.getActiveIndex();
        if (activeIndex >= 0 && activeIndex < children.size()) {
            selectedChild = children.get(spinnerMenu.getActiveIndex());
        }
    }

    private void showSpinnerDialog() {
        // A new dialog is built on every click, so it always lists the current spinnerMenu
        // entries.
        dialog = new SpinnerDialog<>(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setSelectListener(selectListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(dismissListener);

        dialog.setItems(spinnerMenu.getChildren());
        dialog.setRequestCode(REQUEST_CODE_SPINNER);
        dialog.setSelectedChild(selectedChild);

        // Search is turned on only when enableSearchbar is exactly 1.
        dialog.setSearchEnabled(spinnerMenu.getEnableSearchbar() == 1);
        dialog.setSearchTip(spinnerMenu.getSearchbarTipMsg());

        dialog.show();
    }

    private void notifyMenuSelected(String menu) {
        if (webClient != null) {
            webClient.onMenuEvent(menu);
        }
        if (callback != null) {
            callback.onMenuEvent(menu);
        }
    }

    public SpinnerDialog.SelectListener<SpinnerMenu.SpinnerChild> selectListener = new SpinnerDialog.SelectListener<SpinnerMenu.SpinnerChild>() {
        @Override
        public void onSelected(SpinnerMenu.SpinnerChild child) {
            // The dialog is dismissed before a null pick is rejected, so dismissListener still
            // reports state 0.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (child == null) {
                return;
            }

            selectedChild = child;
            notifyMenuSelected(child.getMenu());
            // The option is placed unquoted inside jsBridge.trigger(...), so the page receives it
            // as script text, for example an object literal.
            triggerJs(clientName, child.getOption());
        }
    };

    public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (callback != null) {
                callback.notifyState(0);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SPINNER && resultCode == Activity.RESULT_OK) {
            if (dialog != null) {
                dialog.handleResult(data);
            }
        }
    }

}
