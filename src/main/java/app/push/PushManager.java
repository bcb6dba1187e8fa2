/*
 * Singleton push callback that decides when the device token has to be re-sent to the server and
 * what happens when a push message arrives. Token updates and startPush both lead to
 * registerDevice, which sends an add-client request only when the token is non-empty, a user id
 * exists and the token-and-user pair differs from the last one sent. After the request, PrefsStore
 * holds the result code and a fresh token time, and that time limits repeat registrations to one
 * per 24 hours. Push messages that carry extra data go to the PushSink delegate; any others open
 * the app, showing a message screen when there is a title or content.
 */
package app.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.push.NotificationClickService;
import com.elnoren.mobile.push.PushNotificationActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.R;

import app.net.ApiUrls;
import app.main.core.net.RequestTask;
import app.common.task.TaskCallback;
import app.common.task.TaskCallback2;
import app.common.util.ClientType;
import app.common.util.ImageLoader2;

import java.util.Objects;

/**
 * 消息推送管理器
 */
public class PushManager implements PushCallback {
    /**
     * Built eagerly when the class loads, so the delegate is looked up from PushSinkProvider only
     * once.
     */
    public static PushManager INSTANCE = new PushManager();

    /**
     * Can be null if the provider has no sink, which is why every use checks it first.
     */
    public PushSink delegate;
    /**
     * Makes sure startPush adds this object to PushCenter at most once.
     */
    public boolean registered = false;

    /**
     *  上次上传到服务器的token信息
     */
    public PushIdentity lastIdentity;
    /**
     * Used both for the channel created on API 26+ and for the notification builder, so the two
     * must match.
     */
    public String channelId = "elnoren_umeng_id";

    public PushManager() {
        delegate=PushSinkProvider.getSink();
    }

    public static final String CUSTOM_PUSH_MSG_TYPE = "customPushMsgType";
    public static final String CUSTOM_PUSH_MSG = "customPushMsg";
    public static final int PENDING_REQUEST_CODE = 2;
    public static final int DEFAULT_TYPE = 1;

    private void forward( Context context, String title, String summary, String userId) {
        if (this.delegate != null) {
            this.delegate.onPushMessage( context, title, summary, userId);
        }
    }

    /**
     * Registers when no time is saved or the saved one is over 24 hours old. A parse failure is
     * only logged and does not register. Even when it registers, registerDevice still returns
     * early if the same token and user were already sent in this process.
     */
    private void checkAndRefresh(Context context) {
        String savedTime = PrefsStore.getString2(context, "token_Time");
        if (TextUtils.isEmpty(savedTime)) {
            registerWithStoredToken(context);
        } else {
            try {
                if (!PrefsStore.isWithinHours(savedTime, Integer.valueOf(24))) { //一天之内只激活一次
                    registerWithStoredToken(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onTokenReceived(Context context, String token) {
        if (this.delegate != null) {
            this.delegate.onTokenReceived(context, token);
        }
    }


    /**
     * A new token always refreshes. The same token refreshes only when its saved time is empty,
     * unparseable or older than 24 hours; for example, the same token saved 3 hours ago does
     * nothing. The token is saved before registering because registerWithStoredToken reads it back
     * from preferences.
     */
    @Override
    public void updateToken(Context context, String token) {
        boolean shouldRefresh;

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

    /**
     * Result codes from PushCenter, such as the failure code the SDK helper dispatches, are
     * ignored here.
     */
    @Override
    public void onResult(Context context, int state) {

    }

    /**
     * When forwarding succeeds the method returns. If forwarding throws, or there is no extra
     * data, the app is opened through launchPushActivity instead.
     */
    @Override
    public void onPushMessage(Context context, String title, String content, String extra) {
        //透传消息的处理，content是消息
        if(!TextUtils.isEmpty(extra)) {
            try {
                if (ForegroundChecker.isForeground()) {
                    forward(context,  title, content, extra);
                } else {
                    forward(context,  title, content, extra);
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        launchPushActivity(context, title, content);
    }

    /**
     * Captures the account's user id at construction, so the same token under a different
     * logged-in user counts as a new identity and is registered again.
     */
    public static class PushIdentity{
       public String token;
       public String userId;

        public PushIdentity(String token) {
            this.token = token;
            this.userId = AccountManager.getInstance().getAccount().getPuid();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || PushIdentity.class != o.getClass()) return false;
            PushIdentity identity = (PushIdentity) o;
            return Objects.equals(token, identity.token) &&
                    Objects.equals(userId, identity.userId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(token, userId);
        }
    }
    /**
     * Nothing is shown without a custom message. Tapping the notification starts
     * NotificationClickService with that message. Because the request code is fixed and
     * FLAG_UPDATE_CURRENT is used, a newer notification replaces the extras of any earlier pending
     * intent.
     */
    public void showNotification(Context context, String title, String content, String customMessage) {
        if(TextUtils.isEmpty(customMessage))return;
        Intent intent = new Intent(context, NotificationClickService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("customMessage",customMessage);
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getService(context, PENDING_REQUEST_CODE,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel=null;
        /*Android 8.0(API=26) 做了比较大的修改，推出了 NotificationChannel ，消息都必须对应在一个 Channel 上，这个 Channel，就是在**APP、系统设置中看到的消息提醒分类**。*/
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
            channel = new NotificationChannel(channelId, "示例阅读中心", NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_SECRET);
            channel.setName("示例阅读中心");
            channel.setDescription("");
            // 设置无声音
            channel.setSound(null, null);
            // 震动
            channel.enableVibration(false);
            // 指示灯
            channel.enableLights(false);
            manager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(content);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setShowWhen(true);
        notificationBuilder.setSmallIcon(R.drawable.study_screencast_ic_launcher);
        // The fixed id 4097 means each new notification replaces the previous one instead of
        // stacking.
        NotificationManagerCompat.from(context).notify(4097, notificationBuilder.build());
    }

    public void showMessage(Context context,  String title, String summary, String customMessage) {
        showNotification(context, title, summary, customMessage);
    }

    /**
     * Starts the intents one at a time in array order, so the last one ends up on top; a null
     * array does nothing.
     */
    public void startActivities(Context context, Intent[] intents) {
        if (intents!=null) {
            for(Intent intent : intents) {
                context.startActivity(intent);
            }
        }
    }
    /**
     * Adding the callback depends on PushConfig.enabled, but the token freshness check is always
     * posted to the main thread.
     */
    public void startPush(Context context) {
        if (PushConfig.enabled && !registered) {
            PushCenter.getInstance().addCallback(this);
            this.registered = true;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                checkAndRefresh(context);
            }
        });
    }

    public void stopPush(final Context context) {
        PushCenter.getInstance().stopService(context);
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Needs a non-empty token and user id, otherwise it does nothing. lastIdentity is set before
     * the request runs, so another call with the same pair returns early whatever the request's
     * outcome, until cancelRegistration clears it.
     */
    public void registerDevice(Context context, String token) {
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPuid())) {
            PushIdentity identity=new PushIdentity(token);
            if(lastIdentity!=null&& lastIdentity.equals(identity)){
                return;
            }
            lastIdentity=identity;
            final RequestTask addClientTask = new RequestTask();
            addClientTask.setCallback(new TaskCallback2() {
                @Override
                public void onPostExecute(Object flag) {
                    // The request result is unboxed to an int, and isAdded treats 1 as success.
                    // The token time is saved regardless of the result, which starts the next
                    // 24-hour window.
                    final int success = (int)flag;
                    PrefsStore.saveInt(context, "add_client_state", success);
                    PrefsStore.saveTokenTime(context);
                }
            });
            String fid =  AccountManager.getInstance().getAccount().getFid();
            // The add-client URL is built from the user id, fid, client type and token.
            addClientTask.execute(new String[]{ApiUrls.addClientUrl( AccountManager.getInstance().getAccount().getPuid(), fid, ClientType.CLIENT_TYPE + "", token)});
        }
    }
    public boolean isAdded(Context context) {
        return PrefsStore.getInt2(context, "add_client_state") == 1;
    }

    public boolean isCancelled(Context context) {
        return PrefsStore.getInt2(context, "cancel_client_state") == 1;
    }

    public void registerWithStoredToken(Context context) {
        registerDevice(context, PrefsStore.getString2(context, "token"));
    }

    /**
     * Clears lastIdentity first so that a later registerDevice with the same token sends again. On
     * response it saves the result code and clears the token time, so the next check re-registers,
     * and only then calls the caller's callback.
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
        // The token is read from preferences at call time, so the server is asked to remove the
        // last saved token.
        String currToken = PrefsStore.getString2(context, "token");
        String fid =  AccountManager.getInstance().getAccount().getFid();
        removeClientTask.execute(new String[]{ApiUrls.cancelClientUrl( AccountManager.getInstance().getAccount().getPuid(), fid, ClientType.CLIENT_TYPE + "", currToken)});
    }
    /**
     * Treats the app as running only when its task exists and its base activity is
     * PushConfig.activityClassName. In that case the current top activity is brought forward;
     * otherwise the launcher intent is fired with the title, message and an isFromPush flag.
     */
    private void launchPushActivity(Context context, String title, String content) {
        ActivityManager.RunningTaskInfo task =
                ImageLoader2.getRunningTask(context, StudyBuildConfig.APPLICATION_ID);
        Intent homeIntent = new Intent();
        if (task != null
                && task.topActivity != null
                && task.baseActivity.getClassName().equals(PushConfig.activityClassName)) {// 应用任务已在运行
            homeIntent.setAction(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            homeIntent.setPackage(StudyBuildConfig.APPLICATION_ID);
            homeIntent.setComponent(task.topActivity);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
                context.startActivity(homeIntent);
            } else {
                Intent notificationintent = new Intent(context,
                        PushNotificationActivity.class);
                notificationintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationintent.putExtra("title", title);
                notificationintent.putExtra("message", content);
                // The home intent comes first so that PushNotificationActivity opens on top of the
                // app's current screen.
                Intent[] intentArray = new Intent[]{
                        homeIntent, notificationintent};
                startActivities(context, intentArray);
            }
        } else {// 应用未运行时启动
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            homeIntent.setAction(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            homeIntent.setPackage(StudyBuildConfig.APPLICATION_ID);
            homeIntent.putExtra("isFromPush", true);// 成功收到Push后
            homeIntent.putExtra("title", title);
            homeIntent.putExtra("message", content);
            context.startActivity(homeIntent);
        }
    }
    public void detachFromCenter(Context context) {
        PushCenter.getInstance().startService(context);
    }

}
