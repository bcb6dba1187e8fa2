/*
 * Stand-in for the Umeng push SDK (com.umeng.message), which can't be had here: the push agent. It registers at once with a device token kept on this device, keeps the handlers it is given and whether push is on, and hands an arriving message to the app's push service.
 */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private final TagManager tagManager = new TagManager();
    public final Map<String, String> aliases = new LinkedHashMap<>();
    public UmengMessageHandler messageHandler;
    public UmengNotificationClickHandler clickHandler;
    public Class<?> pushIntentServiceClass;
    public String resourcePackageName;
    public boolean enabled = true;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** Answers with this device's token, made once and kept. */
    public void register(IUmengRegisterCallback callback) {
        // Succeeds at once with a token made on this device; the SDK gets its token from the push
        // server and answers later.
        callback.onSuccess(getRegistrationId());
    }

    public String getRegistrationId() {
        SharedPreferences prefs = context.getSharedPreferences("umeng_push_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        return token;
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        // Only kept here and always reported a success at once; the SDK binds the alias on its
        // server.
        aliases.put(type, alias);
        callback.onMessage(true, alias);
    }

    public void setAlias(String alias, String type, UTrack.ICallBack callback) {
        addAlias(alias, type, callback);
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void setPushIntentServiceClass(Class<?> serviceClass) {
        pushIntentServiceClass = serviceClass;
    }

    public void setResourcePackageName(String packageName) {
        resourcePackageName = packageName;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    /**
     * A message arriving from the push server, as a test or a try injects it: while push is on, the
     * app's push service is started with its "title", "text" and "custom".
     */
    public void receiveMessage(UMessage msg) {
        if (enabled && pushIntentServiceClass != null) {
            context.startService(new Intent(context, pushIntentServiceClass).putExtra("title", msg.title)
                    .putExtra("text", msg.text).putExtra("custom", msg.custom));
        }
    }
}
