/*
 * Stores a resource the page sends as JSON. The parsed resource is stamped with the current
 * account's uid and fid. A resource whose cataid is "100000002" only triggers a course list
 * reload. Any other resource is recorded through SubscriptionChecker and then saved on a
 * background thread. That thread also refreshes the matching resource log entry with the stored
 * JSON, then posts a change notification to the main thread through the shared handler.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.jsbridge.JsClientName;
import app.resource.ResourceCache;
import app.net.resource.ResourceParser;
import app.resource.ResourceUpdateNotifier;
import app.core.mobile.resource.history.ResourceCacheClearer;
import app.client.study.resource.db.ResourceDbHelper;
import app.client.mobile.common.subscription.SubscriptionChecker;
import app.common.json.JsonParser;
import app.common.util.StringUtils2;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_UPDATE_RESOURCE")
public class UpdateResourceClient extends BaseJsClient {

  /**
   * Bound to the main looper, so ResourceUpdateNotifier listeners hear about the change on the UI
   * thread even though the save runs on a worker.
   */
  public Handler handler = new Handler(Looper.getMainLooper());

  public UpdateResourceClient(Activity activity, WebClient webClient) {
    super(activity, webClient);
  }

  @Override
  public void handle(String data) {
    try {
      if (!StringUtils2.isEmpty(data)) {
        final Resource item = ResourceParser.parse(new JSONObject(data));
        item.setOwner(AccountManager.getInstance().getAccount().getUid());
        item.setUnitId(AccountManager.getInstance().getAccount().getFid());
        if (StringUtils2.isEqual(item.getCataid(), "100000002")) {
          ResourceCache.getInstance().reloadCourseList(activity);
        } else {
          SubscriptionChecker.keep(activity, data, true);
          // The worker captures only the application context, so the background save does not hold
          // on to the activity.
          final Context appContext = activity.getApplicationContext();
          new Thread(new Runnable() {
            @Override
            public void run() {
              ResourceDbHelper.getInstance(appContext).save(item);

              ResourceLog resourceLog = ResourceCacheClearer.from(appContext)
                      .queryLog(AccountManager.getInstance().getAccount().getUid(),
                              item.getCataid(), item.getKey());
              if (resourceLog != null) {
                // The log JSON is rebuilt from the row just saved, read back by uid, cataid and
                // key, rather than from the in-memory item.
                Resource tempResource = ResourceDbHelper.getInstance(appContext).query(
                        AccountManager.getInstance().getAccount().getUid(),
                        item.getCataid(), item.getKey());
                resourceLog.setResourceJson(JsonParser.getInstance().toJson(tempResource));
                ResourceCacheClearer.from(appContext).updateLog(resourceLog);
              }
              handler.post(new Runnable() {
                @Override
                public void run() {
                  ResourceUpdateNotifier.getInstance().notifyChanged();
                }
              });
            }
          }).start();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
