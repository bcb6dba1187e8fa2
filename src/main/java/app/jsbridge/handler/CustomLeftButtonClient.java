/*
 * Lets a web page replace the toolbar's left button. The JSON show flag picks one of three states.
 * Show 1 with an icon loads the image into the secondary action, makes a click run the page's
 * option script, and hides the primary action. Show 1 without an icon hides both actions. Any
 * other value hides the secondary action and restores the primary one. Afterwards the viewer
 * fragment is told a custom left button is in use.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.view.View;

import com.baidu.ocr.ui.R;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.mobile.webapp.ui.toolbar.WebActionView;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.common.util.ImageLoader2;

import org.json.JSONException;
import org.json.JSONObject;
import app.common.util.StringUtils2;

@JsClientName(name = "CLIENT_CUSTOM_LEFTBTN")
public class CustomLeftButtonClient extends BaseJsClient {

    /**
     * Primary and secondary left actions of the toolbar with id title. They are filled by the
     * four-argument constructor or by setRootView.
     */
    public WebActionView leftAction;
    public WebActionView leftActionSecondary;
    @Override
    public void setRootView(View v) {
        super.setRootView(v);
        WebToolbar title = v.findViewById(R.id.title);
        leftAction = title.getLeftWebAction();
        leftActionSecondary = title.getLeftWebAction2();
    }

    /**
     * Fallback target for setCustomLeftButton, used only when getViewerFragment() returns null.
     */
    public WebAppViewerFragment viewerFragment;
    public CustomLeftButtonClient(Activity activity, View v, WebClient webClient,WebAppViewerFragment webAppViewerFragment) {
        super(activity, webClient);
        WebToolbar title = v.findViewById(R.id.title);
        leftAction = title.getLeftWebAction();
        leftActionSecondary = title.getLeftWebAction2();
        viewerFragment=webAppViewerFragment;
    }

    /**
     * Leaves both action views null, so setRootView must run before handle, because handle calls
     * methods on them.
     */
    public CustomLeftButtonClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // optInt returns 0 when show is absent or not a number, so such pages get the primary
            // button back.
            int show = object.optInt("show");
            if (show == 1) {
                JSONObject icon = object.optJSONObject("icon");
                if (icon != null) {
                    JSONObject android = icon.getJSONObject("android");
                    // If "android" is missing under "icon", a JSONException is thrown and caught
                    // below.
                    String icon1 = android.optString("icon");
                    String iconHG = android.optString("iconHd");
                    // Each icon URL falls back to the other, so the page may send only one of icon
                    // and iconHd.
                    if (StringUtils2.isEmpty(iconHG))
                        iconHG = icon1;
                    if (StringUtils2.isEmpty(icon1))
                        icon1 = iconHG;
                    // A density above 2, such as 3.0, loads iconHd. A density of exactly 2.0 or
                    // lower loads icon.
                    if (activity.getResources().getDisplayMetrics().density > 2) {
                        ImageLoader2.load(activity, iconHG, leftActionSecondary.getNetImage(), 0);
                    } else {
                        ImageLoader2.load(activity, icon1, leftActionSecondary.getNetImage(), 0);
                    }
                    // optString yields "" when option is absent; the click handler passes the
                    // value as-is to loadJs.
                    final String option = object.optString("option");
                    leftActionSecondary.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            webClient.loadJs(option);
                        }
                    });
                    leftActionSecondary.getNetImage().setVisibility(View.VISIBLE);
                    leftActionSecondary.setVisibility(View.VISIBLE);
                    leftAction.setVisibility(View.GONE);
                } else {
                    leftActionSecondary.setVisibility(View.GONE);
                    leftAction.setVisibility(View.GONE);
                }
            } else {
                leftActionSecondary.setVisibility(View.GONE);
                leftAction.setVisibility(View.VISIBLE);
            }
            // The base class's viewer fragment takes priority over the one passed to the
            // four-argument constructor.
            if (getViewerFragment()!=null){
                getViewerFragment().setCustomLeftButton(true);
            }else if (viewerFragment!=null){
                viewerFragment.setCustomLeftButton(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
