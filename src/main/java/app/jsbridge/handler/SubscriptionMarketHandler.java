/*
 * Opens resource screens for the page. With no parameters it starts the resource market. Otherwise
 * it opens a folder in a fragment container, but only when hasSubItem is 1 and folderId is
 * positive.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.market.ResourceMarketActivity;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import e.g.t.r1.y0.ResourceFragment;
import app.net.ApiUrls;
import app.common.util.StringUtils2;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_SUBSCRIPTION_MARKET")
public class SubscriptionMarketHandler extends BaseJsClient {
    public SubscriptionMarketHandler(Activity host, WebClient webClient) {
        super(host, webClient);
    }

    @Override
    public void handle(String jsonParams) {
        if (StringUtils2.isEmpty(jsonParams)) {
            activity.startActivity(new Intent(activity, ResourceMarketActivity.class));
        } else {
            try {
                JSONObject jsonObject = new JSONObject(jsonParams);
                int hasSubItem = jsonObject.optInt("hasSubItem");
                // Any other hasSubItem value, including a missing key read as 0, opens nothing.
                if (hasSubItem == 1) {
                    String folderName = jsonObject.optString("folderName");
                    int folderId = jsonObject.optInt("folderId");
                    // A missing or non-positive folderId also opens nothing; for example, folderId
                    // 0 or -3.
                    if (folderId > 0) {
                        Intent intent = new Intent(activity, FragmentContainerActivity.class);
                        // The folder id is widened to long for the URL builder, and the container
                        // is told by class name which fragment to host.
                        intent.putExtra("url", ApiUrls.getFolderUrl(activity, (long) folderId));
                        intent.putExtra("title", folderName);
                        intent.putExtra("fragment", ResourceFragment.class.getName());
                        activity.startActivity(intent);
                        // The transition is set right after startActivity, so it applies to this
                        // launch.
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
                    }
                }
            } catch (Exception e) {
                // Malformed JSON is logged and nothing opens.
                e.printStackTrace();
            }
        }
    }
}
