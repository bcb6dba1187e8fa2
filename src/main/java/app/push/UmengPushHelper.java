/*
 * Connects the push SDK's PushAgent to the app's push flow. initialize registers with the SDK; on
 * success it compares the returned device token with the stored one, clears the saved token time
 * when they differ or none is stored, and hands the token to PushCenter. It also installs handlers
 * for custom messages and notification clicks. As a PushCallback it repeats the token-refresh,
 * register and cancel logic of PushManager on the same PrefsStore keys, so both classes read and
 * write one shared token state. initialize must run before the handler setup and logging methods,
 * because they use appContext and pushAgent.
 */
package app.push;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnoren.mobile.push.UmengNotificationService;
import com.elnoren.study.account.AccountManager;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.UmengMessageDeviceConfig;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import app.net.ApiUrls;
import app.main.core.net.RequestTask;
import common.log.Logger;
import app.common.task.TaskCallback;
import app.common.task.TaskCallback2;
import app.common.util.ClientType;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class UmengPushHelper implements PushCallback {
    /**
     * Created lazily by getInstance on its first call.
     */
    public static UmengPushHelper instance;
    public static final String TAG = "UmengHelper";
    public static final String ACTION_UPDATE_STATUS = "com.umeng.message.example.action.UPDATE_STATUS";
    /**
     * Null until initialize runs; the SDK callbacks and handlers read it.
     */
    public Context appContext;
    public PushAgent pushAgent;
    public PushSink sink;
    /**
     * Tracks the last token-and-user pair sent, so registerDevice can skip repeats until
     * cancelRegistration resets it.
     */
    public UmengIdentity lastIdentity;
    /**
     * Works like PushManager.PushIdentity: the user id is captured at construction and equality
     * compares both token and user.
     */
    public static class UmengIdentity{
        public String token;
        public String userId;

        public UmengIdentity(String token) {
            this.token = token;
            this.userId = AccountManager.getInstance().getAccount().getPuid();
        }
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || UmengIdentity.class != o.getClass()) return false;
            UmengIdentity identity = (UmengIdentity) o;
            return Objects.equals(token, identity.token) &&
                    Objects.equals(userId, identity.userId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(token, userId);
        }
    }
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds this singleton. SDK registration results are moved onto that thread.
     */
    public Handler handler = new Handler();

    public static UmengPushHelper getInstance() {


        if (instance == null) {
            instance = new UmengPushHelper();
        }

        return instance;
    }

    private void registerAliases() {
        pushAgent.addAlias("xxxx", "aaaa", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {

            }
        });
        pushAgent.setAlias("xxxx", "aaaa", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {

            }
        });
    }

    private void addTags2() {
        pushAgent.getTagManager().addTags(new TagManager.TCallBack() {
            @Override
            public void onMessage(boolean arg0, ITagManager.Result result) {

            }
        }, "movie", "sport"
        );
    }

    /**
     * Custom messages are recorded as clicks with UTrack and their custom text is shown as a
     * toast. Notification messages use the SDK's default handling.
     */
    public void setupMessageHandler() {
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // This Handler binds to the Looper of the thread that calls dealWithCustomMessage.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        UTrack.getInstance(appContext).trackMsgClick(msg);
                        Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
                    }
                });
            }

            /**
             * 通过通知栏的通知来处理回调
             */
            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                super.dealWithNotificationMessage(context, uMessage);

            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Logger.debug(TAG, "getNotification 111 msg=" + msg + ", msg.builder_id=" + msg.builder_id);
                if (msg.builder_id == 1) {
                    return super.getNotification(context, msg);
                } else {
                    return super.getNotification(context, msg);
                }
            }
        };
        PushAgent.getInstance(appContext).setMessageHandler(messageHandler);
    }

    /**
     * Logs the package name, the SDK registration id and the app version code and name, for
     * debugging only.
     */
    private void logDeviceInfo() {
        String packageName = appContext.getPackageName();
        Logger.debug( TAG, "应用包名:" + packageName + "\n" + String.format("DeviceToken:%s\nSdkVersion:%s\nAppVersionCode:%s\nAppVersionName:%s", PushAgent.getInstance(appContext).getRegistrationId(), "6.1.0", UmengMessageDeviceConfig.getAppVersionCode(appContext), UmengMessageDeviceConfig.getAppVersionName(appContext)));
    }

    /**
     * appContext must be set first because the register callback and the handler setup methods all
     * read it. Adding this object to PushCenter lets dispatched tokens reach onTokenReceived.
     */
    public void initialize(Context context) {
        this.appContext = context;
        this.sink = PushSinkProvider.getSink();
        PushCenter.getInstance().addCallback(this);
        pushAgent = PushAgent.getInstance(appContext);
        pushAgent.setResourcePackageName("com.elnoren.mobile");
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(final String deviceToken) {
                Logger.info("AppApplication", "注册成功：deviceToken：-------->  " + deviceToken);
                // An empty device token posts nothing, so PushCenter never receives it.
                if (!TextUtils.isEmpty(deviceToken))
                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            // Clearing token_Time when the token changed or none was stored makes
                            // a later updateToken for that token treat the registration as stale
                            // and send it again.
                            if (!TextUtils.isEmpty(PrefsStore.getString2(appContext, "token"))) {
                                if (!PrefsStore.getString2(appContext, "token").equals(deviceToken)) {
                                    PrefsStore.clearTokenTime(appContext);
                                }
                            } else {
                                PrefsStore.clearTokenTime(appContext);
                            }
                            PushCenter.getInstance().dispatchToken(appContext, deviceToken);
                        }
                    });
            }

            @Override
            public void onFailure(String s, String s1) {
                Logger.error( "AppApplication", "注册失败：-------->  " + "s:" + s + ",s1:" + s1);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Failure is reported to PushCenter as result code 1.
                        PushCenter.getInstance().dispatchResult(appContext, 1);
                    }
                });
            }
        });
        pushAgent.setPushIntentServiceClass(UmengNotificationService.class);
        logDeviceInfo();
        //设置消息处理
        setupMessageHandler();
        //处理消息点击事件
        setupClickHandler();
    }

    @Override
    public void onTokenReceived(Context context, String token) {
        if (this.sink != null) {
            this.sink.onTokenReceived(context, token);
        }
    }

    @Override
    public void onResult(Context context, int status) {

    }

    /**
     * Reads the token back from preferences, so callers must save it first.
     */
    public void registerWithStoredToken(Context context) {
        registerDevice(context, PrefsStore.getString2(context, "token"));
    }

    /**
     * Same rules as PushManager.registerDevice: needs a non-empty token and user id, and repeats
     * are blocked by lastIdentity whatever the request's outcome. The token time is saved on every
     * response, which starts the 24-hour window.
     */
    public void registerDevice(Context context, String token) {
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPuid())) {
            UmengIdentity identity=new UmengIdentity(token);
            if (lastIdentity!=null&& lastIdentity.equals(identity)){
                return;
            }
            lastIdentity=identity;
            final RequestTask addClientTask = new RequestTask();
            addClientTask.setCallback(new TaskCallback2() {
                @Override
                public void onPostExecute(Object flag) {
                    final int success = (int)flag;
                    PrefsStore.saveInt(context, "add_client_state", success);
                    PrefsStore.saveTokenTime(context);
                }
            });
            String fid =  AccountManager.getInstance().getAccount().getFid();
            addClientTask.execute(new String[]{ApiUrls.addClientUrl( AccountManager.getInstance().getAccount().getPuid(), fid, ClientType.CLIENT_TYPE + "", token)});
        }
    }

    /**
     * A changed token, or the same token with an empty, unparseable or over-24-hour-old time, is
     * saved and registered. Otherwise nothing happens.
     */
    @Override
    public void updateToken(Context context, String token) {
        boolean shouldRefresh = false;

        if (PrefsStore.getString2(context, "token").equals(token)) {
            String currTokenTime = PrefsStore.getString2(context, "token_Time");
            try {
                if (!TextUtils.isEmpty(currTokenTime) && PrefsStore.isWithinHours(currTokenTime, Integer.valueOf(24))) {
                    shouldRefresh = false;
                } else {
                    shouldRefresh = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                shouldRefresh = true;
            }
        } else {
            shouldRefresh = true;
        }

        if (shouldRefresh) {
            PrefsStore.saveToken(context, token);
            registerWithStoredToken(context);
        }
    }

    @Override
    public void onPushMessage(Context context, String title, String summary, String userId) {

    }

    /**
     * Clears lastIdentity so the next registerDevice sends again, records the cancel result,
     * clears the token time, then calls the caller's callback if one is given.
     */
    public void cancelRegistration(Context context, final TaskCallback cb) {
        lastIdentity=null;
            final RequestTask removeClientTask = new RequestTask();
            removeClientTask.setCallback(new TaskCallback2() {
                @Override
                public void onPostExecute(Object flag) {
                    final int success = (int)flag;
                    PrefsStore.saveInt(context, "cancel_client_state", success);
                    PrefsStore.clearTokenTime(context);
                    if (cb != null) {
                        cb.onPostExecute(flag);
                    }
                }
            });
            String currToken = PrefsStore.getString2(context, "token");
            String fid =  AccountManager.getInstance().getAccount().getFid();
            removeClientTask.execute(new String[]{ApiUrls.cancelClientUrl( AccountManager.getInstance().getAccount().getPuid(), fid, ClientType.CLIENT_TYPE + "", currToken)});
    }

    /**
     * 自定义消息的点击行为
     */
    public void setupClickHandler(){
        // Apart from dealWithCustomAction, each override keeps the SDK's default action and adds
        // only debug logging. launchApp logs before the default action; openActivity and openUrl
        // log after it.
        UmengNotificationClickHandler clickhander = new UmengNotificationClickHandler(){
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Map<String,String> sendMap = new HashMap<>();
                sendMap.put("msg_id", msg.msg_id);
                Logger.debug( TAG, "dealWithCustomAction msg="+msg.toString() + ", msg.custom=" +msg.custom);

            }

            @Override
            public void launchApp(Context context, UMessage msg) {
                Logger.debug( TAG, "launchApp msg=" + msg.toString() + ", msg.custom=" +msg.custom);
                super.launchApp(context, msg);
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
                Logger.debug( TAG, "openActivity msg=" + msg.toString() + ", msg.custom=" +msg.custom);
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                super.openUrl(context, msg);
                Logger.debug( TAG, "openUrl msg=" + msg.toString() + ", msg.custom=" +msg.custom);
            }
        };
        // PushAgent is looked up through appContext, so this only works after initialize has set
        // it.
        PushAgent.getInstance(appContext).setNotificationClickHandler(clickhander);
    }
}
