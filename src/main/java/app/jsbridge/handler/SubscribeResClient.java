/*
 * Handles a page request to subscribe to a resource. handle drops rapid repeat calls, sends guests
 * to login and stops if the permission check fails. Resources with cataid "100000002" are inserted
 * straight into the local course store. Other resources are subscribed through ResourceOperator,
 * either into the default folder when ignoreFolder is 1 or into a folder the user picks. The page
 * gets {"key","cataid","status":1} on success, or {"status":0} with a toast when the subscription
 * fails.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.ui.WebClient;

import app.common.util.ToastUtils;
import app.jsbridge.JsClientName;
import app.mobile.main.resource.DefaultResourceHelper;
import app.resource.ResourceCache;
import app.resource.ResourceOperator;
import app.client.mobile.common.subscription.SubscriptionChecker;
import app.core.mobile.resource.ResourcePicker;
import app.mobile.main.resource.store.CourseStore;
import app.mobile.main.permission.PermissionChecker;
import app.common.json.JsonParser;
import app.common.util.StringUtils2;

import org.json.JSONObject;

/**
 * 关注资源协议
 */

@JsClientName(name = "CLIENT_SUBSCRIBE_RES")
public class SubscribeResClient extends BaseJsClient {

    public SubscribeResClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(final String json) {
        // The throttle is keyed by client name, so it covers every call to this client.
        if (CommonUtils.isFastClick(getClientName())) {
            return;
        }

        // 判断是否登录
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
            return;
        }

        if (!PermissionChecker.check(activity, false)) {
            return;
        }

        handleResource(json);
    }

    /**
     * Any parse error leaves resource null, and nothing is sent to the page.
     */
    private void handleResource(final String json) {
        Resource resource = null;
        boolean ignoreFolder = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // 是否直接收藏到默认文件夹
            ignoreFolder = jsonObject.optInt("ignoreFolder", 0) == 1;
            jsonObject.optInt("collectionFolder", 0);
            resource = JsonParser.getInstance().fromJson(json, Resource.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resource == null) return;
        if (StringUtils2.isEqual(resource.getCataid(), "100000002")) {
            saveResource(resource);
        } else {
            Object cts = resource.getContents();
            // An app created by the current user is skipped without any event to the page.
            if (cts instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) cts;

                if (appInfo.getOtherConfigs() != null
                        && StringUtils2.isEqual(appInfo.getOtherConfigs().getCreatorPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                    return;
                }

            }

            if (ignoreFolder) {
                subscribeResource(json, DefaultResourceHelper.getInstance(getActivity()).getDefaultFolder());
            } else {
                pickAndSubscribe(json);
            }
        }
    }

    /**
     * Subscribes only if the picker calls onPicked; this callback has no other path.
     */
    private void pickAndSubscribe(final String json) {
        ResourcePicker.pick(
                getActivity(),
                new ResourcePicker.PickCallback() {
                    @Override
                    public void onPicked(Resource resource) {
                        subscribeResource(json, resource);
                    }
                });
    }

    /**
     * The original request JSON is passed to ResourceOperator as the key.
     */
    private void subscribeResource(String key, Resource resource) {
        ResourceOperator.subscribe(
                getActivity(),
                key,
                resource,
                new ResourceOperator.OperationCallback() {
                    @Override
                    public void onStart(String json, String key) {
                        if (StringUtils2.isEmpty(key)) {
                            webClient.showLoading(key, true);
                        }
                    }

                    @Override
                    public void onResult(String json, Result result) {
                        // Returns before hideLoading when the page or activity has gone away.
                        if (webClient == null || getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        webClient.hideLoading();
                        // Status 1 records the subscription with SubscriptionChecker.keep and
                        // reports the key and cataid of the returned Resource. Any other status
                        // reports 0 and shows the result message.
                        if (result.getStatus() == 1) {
                            try {
                                SubscriptionChecker.keep(getActivity(), json, true);
                                Resource resource = (Resource) result.getData();
                                JSONObject jObj = new JSONObject();
                                jObj.put("key", resource.getKey());
                                jObj.put("cataid", resource.getCataid());
                                jObj.put("status", 1);
                                triggerEvent(jObj.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                JSONObject jObj = new JSONObject();
                                jObj.put("status", 0);
                                triggerEvent(jObj.toString());

                                Activity activity = getActivity();
                                ToastUtils.show(activity, result.getMessage(), true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * cpi comes from Course, Clazz or FolderInfo content, and any other content leaves it "". The
     * existence check uses uid, cataid, key and cpi; when a match exists, no event is sent.
     */
    private void saveResource(Resource resource) {
        if (!StringUtils2.isEqual(resource.getCataid(), "100000002")) return;

        CourseStore cStore = CourseStore.getInstance(getActivity());
        Object cts = resource.getContents();
        String cpi = "";
        if(cts instanceof Course) {
            cpi = ((Course) cts).cpi;
        }else if(cts instanceof Clazz){
            cpi = ((Clazz) cts).cpi;
        }else if(cts instanceof FolderInfo){
            cpi = ((FolderInfo)cts).getCpi();
        }

        boolean isExist = cStore.exists(AccountManager.getInstance().getAccount().getUid(), resource.getCataid(),
                resource.getKey(),cpi);

        if (!isExist) {
            // The owner is set to the current uid before insert, and then the course list is
            // reloaded and the refresh status notified.
            resource.setOwner(AccountManager.getInstance().getAccount().getUid());
            cStore.insert(resource);

            ResourceCache.getInstance().reloadCourseList(getViewerFragment().getContext());
            // For example, key "k1" gives {"key":"k1", "cataid":"100000002", "status":1}.
            String jsonString = String.format("{\"key\":\"%s\", \"cataid\":\"%s\", \"status\":%d}",
                                resource.getKey(), resource.getCataid(), 1);
            triggerEvent(jsonString);

            WebViewerUtil.getInstance().notifyRefreshStatus(1);
        }
    }

}
