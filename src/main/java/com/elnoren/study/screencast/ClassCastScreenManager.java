/*
 * Holds the cast state in one eagerly created instance whose public fields every caller shares:
 * the cast page and its source, a status that listeners hear about, the class and course, and the
 * note being cast. Commands leave by two routes. sendOperation writes to the socket, while
 * notifyCastState and sendCastOperation send command messages to the class group chat. castType is
 * overwritten by both notifyCastState and the three-argument setStatus, so it holds whichever ran
 * last.
 */
package com.elnoren.study.screencast;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.mobile.screencast.core.socket.WebSocketManager;

import java.util.ArrayList;
import java.util.List;

import app.core.media.playback.PlaybackListener;
import app.main.screencast.callback.ScreenCastCallback;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

/**
 * The class screen cast: which page is cast to the classroom screen, and from where.
 */
public class ClassCastScreenManager {
    private static final ClassCastScreenManager INSTANCE = new ClassCastScreenManager();

    public String url;
    public int source;
    public boolean casting;

    public static ClassCastScreenManager getInstance() {
        return INSTANCE;
    }

    /**
     * Casts the page at url; source tells which screen started it (2: the web screen).
     */
    public void startCast(String url, int source) {
        this.url = url;
        this.source = source;
        casting = true;
    }

    /**
     * Stops the cast that the source started; a cast from another source goes on.
     */
    public void stopCast(int source) {
        // Only the source that started the cast stops it. After startCast(u, 2), stopCast(1) does
        // nothing and stopCast(2) clears the cast; source itself keeps its value.
        if (casting && this.source == source) {
            casting = false;
            url = null;
        }
    }

    /** How the class screen plays media: 1 when it is cast to the classroom screen. */
    public int castMode;

    public int getCastMode() {
        return castMode;
    }

    public void setCastMode(int castMode) {
        this.castMode = castMode;
    }

    /** Casts the audio at url, named title, to the classroom screen. */
    public void castAudio(Context context, String url, String title) {
        // Reuses the current source, so a later stopCast with that same source also ends this
        // audio cast.
        startCast(url, source);
    }

    /**
     * Keeps the address of the page to cast, also across restarts.
     */
    public void saveUrl(Context context, String url) {
        // Stored apart from the url field, so a page saved here survives a restart while the field
        // does not. getUrl gives an empty string before anything is saved.
        context.getSharedPreferences("class_cast", Context.MODE_PRIVATE).edit().putString("url", url).apply();
    }

    public String getUrl(Context context) {
        return context.getSharedPreferences("class_cast", Context.MODE_PRIVATE).getString("url", "");
    }

    /**
     * 1 while a page is cast to the classroom screen, else 0.
     */
    public int getStatus() {
        return casting ? 1 : 0;
    }

    /** The class and course whose tasks are cast. */
    public String clazzId;
    public String courseId;
    private final List<PlaybackListener> listeners = new ArrayList<>();

    public void setClass(String clazzId, String courseId) {
        this.clazzId = clazzId;
        this.courseId = courseId;
    }

    /** Sets the cast status (1 while casting) and tells the listeners. */
    public void setStatus(int status) {
        casting = status == 1;
        // Any status but 1 counts as not casting. The loop runs over a copy, so a listener may
        // remove itself inside onStatusChanged without a ConcurrentModificationException.
        for (PlaybackListener listener : new ArrayList<>(listeners)) {
            listener.onStatusChanged(status);
        }
    }

    /**
     * Answers the cast status: the current one when only asked (query), else the one after
     * switching the cast of the class on (from any status but 1) or off (from 1).
     */
    public void requestStatus(Context context, String url, boolean query, int current, ScreenCastCallback callback) {
        // No state changes here; the callback only hears the answer. A query gives getStatus.
        // Otherwise a current of 1 gives 0, and any other value, say 0 or 2, gives 1. onFinish
        // always follows onStatus.
        callback.onStatus(query ? getStatus() : current == 1 ? 0 : 1);
        callback.onFinish();
    }

    public void addListener(Context context, PlaybackListener listener) {
        // Adding the same listener twice keeps one entry, so it is told once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sends the page's cast command to the classroom screen over the class socket: direction 0
     * back, 1 forward, -1 stop; type 1 a tap, 2 a chosen option.
     */
    public void sendOperation(String json, int direction, int type) {
        try {
            // The given JSON must be an object. If it can't be parsed or filled, the error is
            // printed and nothing is sent.
            JSONObject operation = new JSONObject(json);
            operation.put("direction", direction);
            operation.put("type", type);
            WebSocketManager.getInstance().send(operation.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int castType;

    /** 1 while the class's screen is cast to its projector. */
    public int getCastType() {
        return castType;
    }

    /**
     * Tells the class chat that the cast started (state 1) or changed: a command message with the
     * caster, the times and the card shown.
     */
    public void notifyCastState(Context context, String chatId, int state, String puid, long startTime, long castId, int card) {
        // castType takes the state before sending, so getCastType reports the last state announced
        // here.
        castType = state;
        // A command message carries only its action and attributes, and receivers read the
        // attributes under these keys.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.addBody(new EMCmdMessageBody("CMD_CAST_STATE"));
        message.setTo(chatId);
        message.setAttribute("state", state);
        message.setAttribute("puid", puid);
        message.setAttribute("startTime", startTime);
        message.setAttribute("castId", castId);
        message.setAttribute("card", card);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /** Sends an operation of the cast (camera, pen, stop) to the class chat. */
    public void sendCastOperation(int type, String chatId, long startTime, long castId, int operation, int card) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.addBody(new EMCmdMessageBody("CMD_CAST_OPERATION"));
        message.setTo(chatId);
        message.setAttribute("type", type);
        message.setAttribute("startTime", startTime);
        message.setAttribute("castId", castId);
        message.setAttribute("operation", operation);
        message.setAttribute("card", card);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /** The note (cid) that the class screen casts; null when none. */
    public String castTarget;

    /** Makes the note of cid the cast target (type 1), or stops it being one (0). */
    public void setCastTarget(String cid, int type) {
        // Any type but 1 clears the target.
        castTarget = type == 1 ? cid : null;
    }

    /** Sets the status of the cast of the note, chosen through the option of the type. */
    public void setStatus(String cid, int status, int type) {
        // Target and type are set before the call that notifies listeners, so a listener reading
        // castTarget or castType sees the new values.
        castTarget = cid;
        castType = type;
        setStatus(status);
    }
}
