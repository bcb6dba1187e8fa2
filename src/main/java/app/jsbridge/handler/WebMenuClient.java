package app.jsbridge.handler;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.baidu.ocr.ui.R;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.mobile.webapp.ui.toolbar.WebActionView;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.fanzhou.ui.WebClient;

import app.base.common.input.DialogHelper;
import app.download.manager.DownloadPaths;
import app.jsbridge.JsClientName;
import app.jsbridge.MenuItemInfo;
import app.common.util.DensityUtils;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;

import java.io.File;
import java.util.List;

/**
 * JS bridge handler that shows or hides the two right-hand toolbar actions and, for items with
 * children, opens a drop-down popup listing them.
 */
@JsClientName(name = "CLIENT_CUSTOM_MENU")
public class WebMenuClient extends BaseJsClient {

    public WebMenuClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        showMenuForType(params);
    }


    /**
     * Type 0 drives the second right action and type 1 the first; any other type, or unparseable
     * params, changes nothing. Display mode 0 hides the action, any other value binds it.
     */
    public void showMenuForType(String params) {
        final MenuItemInfo item = MenuItemInfo.parse(params);
        if (item != null) {
            if (item.getType() == 0) { // 右二按钮
                if (item.getDisplayMode() == 0) { // 隐藏
                    rightWebAction2.setVisibility(View.GONE);
                } else {
                    bindMenuItem(item, rightWebAction2, rightText2, rightIcon2);
                }

            } else if (item.getType() == 1) {
                if (item.getDisplayMode() == 0) { // 隐藏
                    rightWebAction.setVisibility(View.GONE);
                } else {
                    bindMenuItem(item, rightWebAction, rightText, rightIcon);
                }
            }

        }

    }

    /**
     * Adapter showing only each child's title; the list is held as given, not copied.
     */
    public class MenuAdapter extends BaseAdapter {
        public List<MenuItemInfo> items;

        public MenuAdapter(List<MenuItemInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(com.elnoren.mobile.R.layout.group_popupwindow_item, null);
            }
            TextView tvTitle = convertView.findViewById(com.elnoren.mobile.R.id.home_tv);
            tvTitle.setText(items.get(position).getTitle());
            return convertView;

        }
    }

    public PopupWindow popupWindow;


    /**
     * Looks up both right-hand toolbar actions at construction, as bindViews does again on rebind.
     */
    public WebMenuClient(Activity activity, View rootView, WebClient webClient, WebAppViewerFragment webAppViewerFragment) {
        super(activity, webClient);
        WebToolbar toolbar = rootView.findViewById(R.id.title);
        rightWebAction2 = toolbar.getRightWebAction2();
        rightIcon2 = rightWebAction2.getNetImage();
        rightText2 = rightWebAction2.getTextView();

        rightWebAction = toolbar.getRightWebAction();
        rightIcon = rightWebAction.getNetImage();
        rightText = rightWebAction.getTextView();
        this.activity = activity;
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        WebToolbar toolbar = rootView.findViewById(R.id.title);
        rightWebAction2 = toolbar.getRightWebAction2();
        rightIcon2 = rightWebAction2.getNetImage();
        rightText2 = rightWebAction2.getTextView();

        rightWebAction = toolbar.getRightWebAction();
        rightIcon = rightWebAction.getNetImage();
        rightText = rightWebAction.getTextView();
    }

    public static void showMenuFromClick(WebMenuClient webMenuClient, MenuItemInfo item, View view) {
        webMenuClient.showMenuAt(item, view);
    }

    /**
     * Title wins over icon: a non-empty title shows text only and clears compound drawables;
     * otherwise a non-empty icon URL shows the icon; with neither, the whole action is hidden.
     */
    private void bindMenuItem(final MenuItemInfo item, final View container, final TextView rightText2, final ImageView rightIcon2) {
        container.setVisibility(View.VISIBLE);

        if (!StringUtils2.isEmpty(item.getTitle())) {
            rightText2.setVisibility(View.VISIBLE);
            rightIcon2.setVisibility(View.GONE);
            rightText2.setText(item.getTitle());
            rightText2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (!StringUtils2.isEmpty(item.getIconUrl())) {
            rightIcon2.setVisibility(View.VISIBLE);
            rightText2.setVisibility(View.GONE);
            loadMenuIcon(item, rightIcon2);
        } else {
            container.setVisibility(View.GONE);
            rightIcon2.setImageResource(com.elnoren.mobile.R.drawable.icon_default_webapp);
        }

        // The listener is reset first because the same view is rebound on every call; without this
        // a later item with no URL and no children would keep the previous click behaviour.
        container.setOnClickListener(null);

        //有url按钮要进行跳转，或者有subAction 二级菜单功能的也可以
        if (!StringUtils2.isEmpty(item.getUrl()) || (item.getChildren() != null && !item.getChildren().isEmpty())) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks within 500 ms for the same view are dropped so a double tap does not
                    // open the URL or popup twice.
                    if (CommonUtils.isFastClick(v.hashCode() + "", 500)) {
                        return;
                    }

                    // Children take priority over the URL: an item with both opens the popup, not
                    // the URL.
                    if (item.getChildren() == null || item.getChildren().isEmpty()) {
                        webClient.openUrl(item.getUrl());
                    } else {
                        showMenuAt(item, container);
                    }
                }
            });
        }
    }

    /**
     * A new popup is built on every show, replacing the field, so popupWindow always refers to the
     * most recently shown menu. It is anchored top-right, offset 5 dp from the right edge and 64
     * dp from the top.
     */
    private void showMenuAt(MenuItemInfo item, View container) {
        buildPopup(item);
        popupWindow.showAtLocation(container, Gravity.TOP | Gravity.RIGHT, DensityUtils.dp2px(activity, 5), DensityUtils.dp2px(activity, 64));
        DialogHelper.getInstance().register(popupWindow);
    }

    /**
     * Builds a 108 dp wide, content-height popup listing the item's children; the background
     * depends on which toolbar action it belongs to.
     */
    private void buildPopup(MenuItemInfo item) {
        View view = LayoutInflater.from(activity).inflate(com.elnoren.mobile.R.layout.pw_custom_menu_js_protocal, null);
        popupWindow = new PopupWindow(view, DensityUtils.dp2px(activity, 108), ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = view.findViewById(com.elnoren.mobile.R.id.listView);
        MenuAdapter menuAdapter = new MenuAdapter(item.getChildren());
        listView.setAdapter(menuAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtils.isFastClick(view.hashCode() + "", 500)) {
                    return;
                }
                // Reads from the same children list the adapter was built with, so position maps
                // directly to the tapped child.
                MenuItemInfo menuItemInfo = item.getChildren().get(position);
                getPopupWindow(WebMenuClient.this).dismiss();
                webClient.openUrl(menuItemInfo.getUrl());
            }
        });

        // The popup gets a background drawable before setOutsideTouchable and setFocusable, which
        // is what lets outside touches and back dismiss it on older platform versions; the
        // type-specific drawable then replaces it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        if (item.getType() == 0) {
            popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(com.fanzhou.R.drawable.bg_pw_menu2));
        } else {
            popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(com.fanzhou.R.drawable.bg_popup_mid));
        }

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
    }

    public static PopupWindow getPopupWindow(WebMenuClient client) {
        return client.popupWindow;
    }

    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Sizes and loads the toolbar icon. The icon is disabled while a load is pending, so calls
     * that arrive before it is re-enabled return at the top.
     */
    private void loadMenuIcon(final MenuItemInfo item, final ImageView icon) {
        try {
            if (icon.isEnabled()==false) {return;}
            // A width or height of 0 falls back to 24 dp. Padding is then added: width +12 dp,
            // height +16 dp capped at 48 dp. Example: 24x24 gives 36 dp by 40 dp; a height of 40
            // gives min(48, 56) = 48 dp.
            int w = item.getIconWidth() == 0 ? 24 : item.getIconWidth();
            int h = item.getIconHeight() == 0 ? 24 : item.getIconHeight();
            w = DensityUtils.dp2px(activity, w + 12);
            h = Math.min(DensityUtils.dp2px(activity, 48), DensityUtils.dp2px(activity, h + 16));
            // The pixel sizes are written back into the item, so binding the same item again would
            // pad the already-padded values.
            item.setIconWidth(w);
            item.setIconHeight(h);

            // 网络图片大小设置
            if (item.getIconUrl().contains("origin")) {

                // The "origin" segment of the URL is replaced by the pixel size, e.g. "origin"
                // becomes "108_120" for 108x120 px.
                item.setIconUrl(item.getIconUrl().replace("origin", w + "_" + h));
            } else if (!item.getIconUrl().startsWith("http://") && item.getIconUrl().contains("chapters")) {
                String url;
                if (!ZhuantiTurnPage.useLocalCache) {
                    url = "file://" + DownloadPaths.ROOT_DIR + item.getIconUrl();
                } else {
                    // With indexOf == 0 the path is kept whole; otherwise the 8 characters of
                    // "chapters" are skipped, so the remainder begins with the separator after it.
                    int index = item.getIconUrl().indexOf("chapters");
                    // skip past "chapters"
                    if (index > 0) {
                        index += 8;
                    } else {
                        index = 0;
                    }
                    url = "file://" + DownloadPaths.CHAPTER_DIR + File.separator + item.getIconUrl().substring(index);

                }
                item.setIconUrl(url);
            }

            ViewGroup.LayoutParams lp = icon.getLayoutParams();
            lp.width = w;
            lp.height = h;
            icon.setLayoutParams(lp);

            // The icon is re-enabled 200 ms later only if no load is still running; if one is, it
            // stays disabled until the next successful path.
            if (!ImageLoader2.isDestroyed(activity)) {
                icon.setEnabled(false);
                ImageLoader2.load(activity, item.getIconUrl(), icon, 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ImageLoader2.isDestroyed(activity)) {
                            icon.setEnabled(true);
                        }
                    }
                }, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageView rightIcon2;
    public TextView rightText2;
    public WebActionView rightWebAction2;


    public ImageView rightIcon;
    public TextView rightText;
    public WebActionView rightWebAction;

    public final String originKey = "origin";
    public final String chaptersKey = "chapters";

}
