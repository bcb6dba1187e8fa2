/*
 * Connects an Android WebView hosting a JavaScript rich-text editor with native code in both
 * directions. Calls from the page arrive on the inner JsInterface, registered under
 * JS_INTERFACE_NAME; most are re-posted to the handler and passed to an EditorActionListener,
 * while attachment clicks and voice seeks are handled here by opening attachments or driving the
 * voice player. Native code drives the page through methods that build zss_editor script calls and
 * pass them to evaluateJavascript. Results come back either as LiveData filled by the evaluation
 * callback, or through executeJsForResult, which wraps the script in a call back to onResult or
 * onResults and keeps the EditorEvent in pendingCallbacks until that id returns. The listener,
 * courseId, classId and the two voice flags are shared state: the setters write them and the
 * interface methods read them.
 */
package editor.webbridge;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.ui.WebClient;

import app.base.cache.ImageCacheUtils;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import app.parse.json.JsonBuilder;
import common.log.Logger;
import editor.EditorEvent;
import app.study.editor.event.EditingStatusEvent;
import app.study.editor.status.EditingStatusStore;
import app.study.mobile.attachment.AttachmentListProvider;
import app.note.upload.Base64FileWriter;
import app.base.mobile.router.AppRouter;
import app.main.media.recorder.RecordingManager;

import java.io.File;
import app.core.study.voice.VoiceManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance belongs to one WebView; the constructor registers the page-facing interface, so
 * create the bridge before the editor page needs to call native code.
 */
public class HtmlEditorBridge {
    /**
     * Receives the page's forwarded events. Every interface method that uses it checks for null
     * first, so events that arrive before setListener are silently dropped.
     */
    public EditorActionListener listener;
    public WebView webView;
    /**
     * Holds EditorEvents waiting for their result from the page, in the order they were sent. All
     * access goes through synchronized blocks on this list, because executeJsForResult runs on the
     * caller's thread and onResult/onResults run on the WebView bridge thread.
     */
    public List<EditorEvent> pendingCallbacks = new ArrayList<>();
    /**
     * Defaults to the main looper; the constructor replaces it when a non-null Handler is given.
     * Nearly every interface method posts its work here instead of acting on the bridge thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set to true only inside updateVoiceTime and onMarktimeClick, on the handler thread; no code
     * here sets it back to false. Read through isVoiceActive.
     */
    public boolean voiceActive = false;
    /**
     * courseId and classId are written only by setCourseId and setClassId and are read in
     * onClickAttachment, for the course-activity bundle and the course URL rewrite.
     */
    public String courseId;
    public String classId;
    /**
     * Written only by setVoicePlaying; while true, onClickAttachment does not open type-19
     * attachments.
     */
    public boolean isVoicePlaying;
    /**
     * Page scripts call native methods as javaJs.method(...), and executeJsForResult builds its
     * callback script with this same name, so the two must match.
     */
    public static final String JS_INTERFACE_NAME = "javaJs";

    public class JsInterface {
        @JavascriptInterface
        public int getScrollTop() {
            if (listener != null) {
                return listener.getEditorScrollTop();
            }
            return 0;
        }

        @JavascriptInterface
        public void updateHeight(final int windowHeight) {
            // The listener call is posted with a 100 ms delay, so the listener receives the height
            // one tick later on the handler thread rather than during the script call.
            Logger.debug("HtmlEditor", "EditorNotice: windowHeight:" + windowHeight);
            if (listener != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleWindowHeight(windowHeight);
                    }
                }, 100L);
            }
        }

        @JavascriptInterface
        public void clientscrollToCursorPos(final int cursorPos, final int windowHeight) {
            // Both the cursor position and the window height come from the page and are passed on
            // unchanged after a 100 ms delay on the handler.
            Logger.debug("HtmlEditor", "EditorNotice: cursorPos:" + cursorPos + ",windowHeight:" + windowHeight);
            if (listener != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleScrollToCursor(cursorPos, windowHeight);
                    }
                }, 100L);
            }
        }

        @JavascriptInterface
        public void isExistContent(final boolean isExist) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleContentExists(isExist);
                    }
                });
            }
        }

        @JavascriptInterface
        public void isFocusTitle(final boolean isFocusTitle) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleTitleFocus(isFocusTitle);
                    }
                });
            }
        }

        @JavascriptInterface
        public void onImageClick(final String[] images, final int index) {
            // The array is copied into a List before posting, so the Runnable does not depend on
            // the array passed in by the bridge. A null or empty array returns before anything is
            // posted, which also keeps list.size() above zero for the modulo below.
            List<String> list = new ArrayList<>();
            if (null == images || images.length <= 0) {
                return;
            } else {
                Logger.debug("HtmlEditor", "onImageClick:" + images.toString() + ",position:" + index);
                for (int i = 0; i < images.length; i++) {
                    list.add(images[i]);
                }
            }
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The modulo wraps an index past the end back into range; for example, 3
                        // images with index 4 gives position 1.
                        listener.handleImageClick(list, index % list.size());
                    }
                });
            }
        }

        @JavascriptInterface
        public void onReplyImageClick(final String[] images, final int index) {
            // Works like onImageClick: the images are copied with Collections.addAll, an empty or
            // null array is ignored, and the index is wrapped by the list size before reaching the
            // reply-image handler.
            List<String> list = new ArrayList<>();
            if (null == images || images.length <= 0) {
                return;
            } else {
                Collections.addAll(list, images);
            }
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleReplyImageClick(list, index % list.size());
                    }
                });
            }
        }

        @JavascriptInterface
        public void openReplyEvent(final String voidId, final String url, final String param) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleOpenReply(voidId, url, param);
                    }
                });
            }
        }

        @JavascriptInterface
        public void connectURL(final String urlStr, final String attachStr) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleConnectUrl(urlStr, attachStr);
                    }
                });
            }
        }

        /**
         * Runs a script string supplied by the page. It is posted first because evaluateJavascript
         * must run on the WebView's thread, and it calls executeJs even when no listener is set.
         */
        @JavascriptInterface
        public void executeParentJs(final String js) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    executeJs(js);
                }
            });
        }

        @JavascriptInterface
        public void sendCoursePPTData(final String value) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleCoursePptData(value);
                    }
                });
            }
        }

        @JavascriptInterface
        public void showHint(final String hint) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleHint(hint);
                    }
                });
            }
        }

        @JavascriptInterface
        public void openfocusPos(final String pos) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleFocusPos(pos);
                    }
                });
            }
        }

        @JavascriptInterface
        public void removeIframeEnd(final String ifrId) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleIframeRemoved(ifrId);
                    }
                });
            }
        }

        /**
         * Unlike its siblings, this calls the listener directly on the bridge thread without
         * posting to the handler.
         */
        @JavascriptInterface
        public void onVideoMarktimeClick(final int time, final String mid) {
            if (listener != null) {
                listener.handleVideoMarkTime(time, mid);
            }
        }

        @JavascriptInterface
        public void onSelectionChanged(final int x, final int y) {
            // Page coordinates are multiplied by the WebView scale when the delayed Runnable runs,
            // 100 ms later; x = 100 at scale 2.0 reaches the listener as 200. The scale is read at
            // run time, not at call time.
            if (listener != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleSelectionChange((int) (x * webView.getScale()), (int) (y * webView.getScale()));
                    }
                }, 100L);
            }
        }


        /**
         * Receives results for scripts sent by executeJsForResult. The first pending event with
         * the same id is removed and its onValue is posted 10 ms later on the handler; an id with
         * no pending event, for example one already dropped by the size cap, is ignored.
         */
        @JavascriptInterface
        public void onResult(final String id, final String value) {
            synchronized (pendingCallbacks) {
            for (int i = 0; i < pendingCallbacks.size(); i++) {
                final EditorEvent event = pendingCallbacks.get(i);
                if (TextUtils.equals(id, event.getId())) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            event.onValue(value);
                        }
                    }, 10);
                    // Removing by index inside the loop is safe because the method returns right
                    // after, so the loop index is never used again.
                    pendingCallbacks.remove(i);
                    return;
                }
            }
            }
        }

        /**
         * The multi-result twin of onResult: executeJsForResult routes events whose
         * isMultiResult() is true here, and the varargs array reaches onValues unchanged.
         */
        @JavascriptInterface
        public void onResults(final String id, final String... values) {
            synchronized (pendingCallbacks) {
            for (int i = 0; i < pendingCallbacks.size(); i++) {
                final EditorEvent event = pendingCallbacks.get(i);
                if (TextUtils.equals(id, event.getId())) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            event.onValues(values);
                        }
                    }, 10);
                    pendingCallbacks.remove(i);
                    return;
                }
            }
            }
        }

        /**
         * The height argument from the page is not used. After 100 ms the height is recomputed
         * from the WebView's content height times its scale; 800 at scale 1.5 is reported as 1200.
         */
        @JavascriptInterface
        public void onWebContentHeightChanged(final int height) {
            if (listener != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int realHeight = (int) (webView.getContentHeight() * webView.getScale());
                        listener.handleContentHeight(realHeight);
                    }
                }, 100L);
            }
        }


        @JavascriptInterface
        public void showiframeForward(String tripJson, final int index) {
            // The attachment is parsed on the bridge thread; JSON that does not parse returns
            // before anything is posted.
            final Attachment att = Attachment.getAttachmentFromJson(tripJson);
            if (null == att) {
                return;
            }
            if (null != listener) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleIframeForward(att, index);
                    }
                });
            }
        }

        @JavascriptInterface
        public void onClickBtn(final String id, final String value) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleButtonClick(id, value);
                    }
                });
            }
        }

        @JavascriptInterface
        public void scrollMarkTimePos(final int height) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleMarkTimeScroll(height);
                    }
                });
            }
        }

        /**
         * Routes a tapped attachment by its type. Type 29 is opened from a fresh copy fetched by
         * cid. Type 26 first fetches every attachment and then goes through sendAttachment. Type
         * 15 may be checked against live status, may open a course activity, or has classId added
         * to its URL. All other types are opened as parsed.
         */
        @JavascriptInterface
        public void onClickAttachment(final String tripJson) {
            Logger.debug("HtmlEditor", "onClickAttachment:" + tripJson);
            final Attachment att = Attachment.getAttachmentFromJson(tripJson);
            if (null == att) {
                return;
            }
            // getOneAnnex is a round trip through executeJsForResult, so the nested onValue runs
            // later on the handler. It opens the fetched attachment, and falls back to the tapped
            // one when the result is empty or does not parse.
            if (att.getAttachmentType() == 29) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getOneAnnex(att.getCid(), new EditorEvent() {
                            @Override
                            public void onValue(String value) {
                                if (!TextUtils.isEmpty(value)) {
                                    Attachment annex = Attachment.getAttachmentFromJson(value);
                                    if (annex != null) {
                                        AppRouter.getAttachmentHandler().openAttachment(webView.getContext(), annex);
                                    } else {
                                        AppRouter.getAttachmentHandler().openAttachment(webView.getContext(), att);
                                    }
                                } else {
                                    AppRouter.getAttachmentHandler().openAttachment(webView.getContext(), att);
                                }
                            }
                        });
                    }
                });
            } else if (att.getAttachmentType() == 26) {
                if (att.getAttachmentType() == 26) {
                    // A voice whose cid equals the one RecordingManager is recording shows a toast
                    // and stops without posting anything.
                    if (TextUtils.equals(att.getCid(), RecordingManager.getRecordingCid())) {
                        ToastUtils.show(webView.getContext(), "不能播放正在录制的音频");
                        return;
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // getAllAnnex returns every attachment in the editor; sendAttachment then
                        // finds the tapped one by cid in that list.
                        getAllAnnex(new EditorEvent() {
                            @Override
                            public void onValue(String value) {
                                sendAttachment(att, value);
                            }
                        });
                    }
                });
            } else if (att.getAttachmentType() == 15) {

                AttChatCourse course = att.getAtt_chat_course();
                if (course != null) {
                    // For course type 4, the listener may supply a LiveStatus. The status is
                    // copied onto the course before it is opened, unless the recording check below
                    // returns early.
                    if (course.getType() == 4) {
                        if (listener != null) {
                            LiveStatus status = listener.getLiveStatus(att);
                            if (status != null) {
                                // the user's own live cannot be opened while an audio recording is running
                                if (status.getLivestatus() == 0 && course.getLiveParams() != null && TextUtils.equals("" + course.getLiveParams().getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                                    // Reached only when the live status is 0, the course's puid
                                    // matches the logged-in account, and RecordingManager reports
                                    // state 1. In that case a toast is shown and nothing opens.
                                    if (RecordingManager.getInstance() != null && RecordingManager.getInstance().getState() == 1) {
                                        ToastUtils.show(webView.getContext(), "有录音正在进行，请稍后再试");
                                        return;
                                    }
                                }
                                course.setLiveStatus(status);
                            }
                        }

                    } else if (course.getAtype() == 5) {
                        // Course activities with atype 5 open a separate course-activity screen
                        // from a bundle of courseId, classId and aid, and return before the URL
                        // handling and openAttachment below.
                        Bundle bundle = new Bundle();
                        bundle.putString("courseId", courseId);
                        bundle.putString("classId", classId);
                        bundle.putString("aid", course.getAid());
                        AppRouter.getCourseActivityHandler().openCourseActivity(webView.getContext(), bundle);
                        return;
                    }
                    // The URL rewrite runs only when both classId and the URL are non-empty. With
                    // classId "42", "a?classId=&x=1" becomes "a?classId=42&x=1", and "a?x=1"
                    // becomes "a?x=1&classId=42". A URL that already has a non-empty classId is
                    // left as is. Note that replace changes every "classId=" in the URL, not only
                    // the empty one.
                    String url = course.getUrl();
                    if (!TextUtils.isEmpty(classId) && !TextUtils.isEmpty(url)) {
                        if (url.contains("classId=&")) {
                            url = url.replace("classId=", "classId=" + classId);
                        } else if (!url.contains("classId=")) {
                            url = url + "&classId=" + classId;
                        }
                        course.setUrl(url);
                        att.setAtt_chat_course(course);
                    }
                }

                // The attachment is type 15 on this branch, so the condition is always true and
                // the possibly rewritten course is always opened.
                if (att.getAttachmentType() != 19 || !isVoicePlaying) {
                    AppRouter.getAttachmentHandler().openAttachment(webView.getContext(), att);
                }
            } else {
                // Every other type is opened directly, except that type 19 is skipped while
                // setVoicePlaying(true) is in effect.
                if (att.getAttachmentType() != 19 || !isVoicePlaying) {
                    AppRouter.getAttachmentHandler().openAttachment(webView.getContext(), att);
                }
            }
        }

        @JavascriptInterface
        public void onMarkaddClick(String json) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleMarkAdd(json);
                    }
                });
            }
        }

        /**
         * revoiceTit and revideoTit behave the same: both parse the attachment and send it with
         * the new title to handleTitleRename.
         */
        @JavascriptInterface
        public void revoiceTit(String tripJson, String value) {
            Logger.debug("HtmlEditor", "revoiceTit:" + tripJson);
            final Attachment att = Attachment.getAttachmentFromJson(tripJson);
            if (null == att) {
                return;
            }
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleTitleRename(att, value);
                    }
                });
            }
        }

        @JavascriptInterface
        public void revideoTit(String tripJson, String value) {
            Logger.debug("HtmlEditor", "revoiceTit:" + tripJson);
            final Attachment att = Attachment.getAttachmentFromJson(tripJson);
            if (null == att) {
                return;
            }
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleTitleRename(att, value);
                    }
                });
            }
        }

        /**
         * Seeks the voice player to value, then highlights the mark whose time range contains it.
         * For example, with times [0,5,10], value 7 falls in [5,10) and marks index 1, while value
         * 12 is at or past the last time and marks index 2. A value below times[0], for example 1
         * with [3,5], marks nothing. A negative value or an unparsable attachment returns before
         * anything is posted.
         */
        @JavascriptInterface
        public void updateVoiceTime(String tripJson, final int value, final int[] times) {
            final Attachment att = Attachment.getAttachmentFromJson(tripJson);
            if (att == null || value < 0) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    voiceActive = true;
                    AppRouter.getVoicePlayer().seekTo(value);

                    if (times != null && times.length > 0) {
                        int len = times.length;
                        for (int i = 0; i < len; i++) {
                            // The two branches are tried in order at each i, so the last-index
                            // branch fires as soon as value is at or past the final time, even at
                            // i = 0.
                            if (i + 1 < len && value >= times[i] && value < times[i + 1]) {
                                onMarktimeCur(att.getCid(), i);
                                break;
                            } else if (value >= times[len - 1]) {
                                onMarktimeCur(att.getCid(), len - 1);
                                break;
                            }
                        }
                    }
                }
            });
        }

        /**
         * Plays voices from a tapped mark. The whole body runs on the handler. pathsStr must be a
         * JSON array of pairs [timesJson, voiceJson]; only type-26 voices from it enter the play
         * list. Playback starts at the tapped voice's position in that list, at index seconds,
         * given in milliseconds as the second value of ranges[0].
         */
        @JavascriptInterface
        public void onMarktimeClick(final int index, final int[] times, String attStr, String pathsStr) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int timeIndex = index;
                    String attJson = attStr;
                    String voiceArraysJson = pathsStr;

                    if (TextUtils.isEmpty(attJson) || TextUtils.isEmpty(voiceArraysJson)) {
                        return;
                    }

                    Attachment attChat = Attachment.getAttachmentFromJson(attJson);
                    if (attChat == null) {
                        return;
                    }

                    if (attChat.getAttachmentType() == 26) {
                        if (TextUtils.equals(attChat.getCid(), RecordingManager.getRecordingCid())) {
                            ToastUtils.show(webView.getContext(), "不能播放正在录制的音频");
                            return;
                        }
                    }

                    // findVoiceIndex returns the player state when the tapped voice is the one
                    // currently loaded, and 0 otherwise. A state of 1 together with index -1
                    // pauses that voice and closes its animation instead of starting playback.
                    int voiceIndex = findVoiceIndex(attChat);
                    if (voiceIndex == 1 && timeIndex == -1) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppRouter.getVoicePlayer().pause(attChat);
                                closeVoiceAnimate(attChat.getCid());
                            }
                        });
                        return;
                    }

                    // A negative index becomes 0, so playback starts at the beginning. voiceIndex
                    // is reused from here on as the tapped voice's position in plst, and stays 0
                    // when its cid is not found.
                    timeIndex = timeIndex < 0 ? 0 : timeIndex;
                    voiceIndex = 0;
                    List plst = new ArrayList<>();
                    List<Attachment> voices = new ArrayList<>();

                    try {

                        JSONArray arr = new JSONArray(voiceArraysJson);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONArray arrVce = arr.getJSONArray(i);
                            // Empty pairs, empty voice JSON and voices that are not type 26 are
                            // skipped, so positions in plst count only the voices that were kept.
                            if (arrVce == null || arrVce.length() <= 0) {
                                continue;
                            }
                            String times2 = arrVce.getString(0);
                            String voiceJson = arrVce.getString(1);
                            if (TextUtils.isEmpty(voiceJson)) {
                                continue;
                            }
                            Attachment att = Attachment.getAttachmentFromJson(voiceJson);
                            if (att == null || att.getAttachmentType() != 26) {
                                continue;
                            }
                            PlayVoiceAttachment attPlayVoice = new PlayVoiceAttachment();
                            attPlayVoice.setAttachment(att);
                            voices.add(att);

                            if (!TextUtils.isEmpty(times2)) {
                                JSONArray timeArr = new JSONArray(times2);
                                if (timeArr.length() > 0) {
                                    ArrayList<Integer> tt = new ArrayList<>();
                                    for (int j = 0; j < timeArr.length(); j++) {
                                        // A time entry that cannot be read as an int becomes 0
                                        // through optInt; times are attached only when the array
                                        // is non-empty.
                                        tt.add(timeArr.optInt(j, 0));
                                    }
                                    attPlayVoice.setTimes(tt);
                                }
                            }


                            if (TextUtils.equals(attChat.getCid(), att.getCid())) {
                                voiceIndex = plst.size();
                            }
                            plst.add(attPlayVoice);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    if (voices.isEmpty()) {
                        return;
                    }

                    // One range of {start voice, start offset in ms}; for example, index 3 on the
                    // second kept voice gives {1, 3000}.
                    int[][] ranges = new int[1][2];
                    ranges[0][0] = voiceIndex;
                    ranges[0][1] = timeIndex * 1000;

                    // Checked after the list is built, so a tapped mark whose own attachment is
                    // not a voice still parses pathsStr but never plays.
                    if (attChat == null || attChat.getAttachmentType() != 26) {
                        return;
                    }
                    final int playIndex = voiceIndex;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            voiceActive = true;
                            // The play list is given to VoiceManager before playVoices is called,
                            // and voiceActive is set so isVoiceActive reports that voice playback
                            // was started from the editor.
                            VoiceManager.getInstance().setPlayList(plst);

                            AppRouter.getAttachmentHandler().playVoices(webView.getContext(), plst, playIndex, ranges);
                        }
                    });
                }
            });
        }

        /**
         * Runs on the bridge thread without posting. A null WebView or context, or a status string
         * that createFromJsValue cannot parse, is ignored. Otherwise the status is stored in the
         * per-context EditingStatusStore and then broadcast as an EditingStatusEvent on the
         * default EventBus.
         */
        @JavascriptInterface
        public void onEditingItemStatusChanged(String statusValue) {
            Logger.debug("HtmlEditor", "onEditingItemStatusChanged:" + statusValue);
            if (webView == null || webView.getContext() == null) {
                return;
            }

            EditingItemStatus is = EditingItemStatus.createFromJsValue(statusValue);
            if (is == null) {
                return;
            }

            EditingStatusStore.from(webView.getContext()).update(is);
            EventBus.getDefault().post(new EditingStatusEvent(webView.getContext(), is));
        }

        @JavascriptInterface
        public void reuploadFile(String tripJson) {
            Logger.debug("HtmlEditor", "reuploadFile:" + tripJson);
            final Attachment att = Attachment.getAttachmentFromJson(tripJson);
            if (null == att) {
                return;
            }
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleReupload(att);
                    }
                });
            }
        }


        /**
         * Strips the data URL prefix from a base64 Word document and saves it.
         */
        @JavascriptInterface
        public void wordSaveCloud(String base64Data, String fileName) {
            // Only data starting with the Word-document data-URL prefix is written; any other
            // input is ignored. The prefix is cut off at matcher.end(), leaving the raw base64.
            Logger.debug("HtmlEditor", "wordSaveCloud: title:" + fileName);
            if (TextUtils.isEmpty(base64Data)) {
                return;
            }
            Pattern pattern = Pattern.compile("^data:application/vnd.openxmlformats-officedocument.wordprocessingml.document;base64,");
            Matcher matcher = pattern.matcher(base64Data);
            if (matcher.find()) {
                base64Data = base64Data.substring(matcher.end());
                // File.getName keeps only the last path segment, so "dir/report.docx" adds just
                // "report.docx" after a random UUID-based cache path and an underscore.
                String baseName = fileName == null ? null : new File(fileName).getName();
                String filePath = ImageCacheUtils.getCachePath(UUID.randomUUID().toString()) + "_" + baseName;
                Logger.debug("HtmlEditor", "wordSaveCloud: path:" + filePath);
                Logger.debug("HtmlEditor", "wordSaveCloud: data:" + base64Data);
                Base64FileWriter.write(base64Data, filePath);
            }
        }

        /**
         * Returns the clipboard contents to the calling script synchronously. Only the first clip
         * item is read: as HTML when the EditorWebView is in HTML-paste mode, otherwise as plain
         * text with each newline turned into <br>, so "a\nb" becomes "a<br>b". The result is ""
         * rather than null when nothing usable is found.
         */
        @JavascriptInterface
        public String onPasteEvent() {
            ClipboardManager manager = (ClipboardManager) webView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

            String text = null;
            boolean isHtml = false;
            ClipData data = manager.getPrimaryClip();
            if (data != null && data.getItemCount() > 0) {
                ClipData.Item item = data.getItemAt(0);
                if (item != null) {
                    if (webView instanceof EditorWebView)
                        isHtml = ((EditorWebView) webView).isPasteHtml();
                    if (isHtml) {
                        text = item.getHtmlText();
                    } else if (item.getText() != null) {
                        text = item.getText().toString();
                        if (!TextUtils.isEmpty(text) && text.contains("\n")) {
                            text = text.replaceAll("\n", "<br>");
                        }
                    }
                }
            }
            // In HTML mode the listener is told about the paste asynchronously on the handler,
            // even when the clipboard HTML was empty.
            if (isHtml && listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleHtmlPaste();
                    }
                });
            }

            if (!TextUtils.isEmpty(text)) {
                return text;
            } else {
                return "";
            }
        }

        @JavascriptInterface
        public void readyDom() {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.handleDomReady();
                    }
                });
            }
        }


        /**
         * Registers the voice attachments of the editor and opens the clicked one.
         */
        private void sendAttachment(final Attachment att, String value) {
            if (TextUtils.isEmpty(value))
                return;
            try {
                value = "[" + value + "]";
                final List<Attachment> attachments = Attachment.getAttachmentsFromJson(value);
                if (null == attachments || attachments.isEmpty())
                    return;

                // The provider installed here hands the attachment handler only the type-26 items
                // from the whole list, built again on each call.
                AppRouter.getAttachmentHandler().setVoiceListProvider(new AttachmentListProvider() {
                    @Override
                    public List<Attachment> getAttachments() {
                        List<Attachment> lst = new ArrayList<>();
                        if (attachments == null || attachments.isEmpty()) {
                            return lst;
                        }
                        for (Attachment item : attachments) {
                            if (item.getAttachmentType() == 26) {
                                lst.add(item);
                            }
                        }
                        return lst;
                    }
                });

                // The matching entry from the fetched list is opened, not the tapped attachment
                // itself; when no cid matches, nothing opens, but the listener below is still
                // notified for a voice.
                Attachment find = null;
                for (Attachment item : attachments) {
                    if (TextUtils.equals(att.getCid(), item.getCid())) {
                        find = item;
                        break;
                    }
                }
                if (find != null) {
                    AppRouter.getAttachmentHandler().openAttachment(webView.getContext(), find);
                }

                if (listener != null && att.getAttachmentType() == 26) {
                    listener.handleVoiceOpened();
                }

            } catch (Exception e) {
            }

        }
    }

    // returns the player state when the attachment is the voice currently loaded in the player, else 0
    private int findVoiceIndex(Attachment arrMedia) {
        if (arrMedia != null) {
            AttVoice ve = arrMedia.getAtt_voice();

            Attachment current = AppRouter.getVoicePlayer().getCurrentAttachment();
            if (current != null) {
                AttVoice t = current.getAtt_voice();
                if (t != null && StringUtils2.isEqual(t.getSourceId(), ve.getSourceId())) {
                    if (StringUtils2.isBlank(ve.getObjectId2()) && StringUtils2.isBlank(ve.getObjectId()) && StringUtils2.isEqual(ve.getLocal_Path(), t.getLocal_Path())) {
                        return AppRouter.getVoicePlayer().getPlayState();
                    } else if (StringUtils2.isEqual(ve.getObjectId2(), t.getObjectId2())
                            && StringUtils2.isEqual(ve.getObjectId(), t.getObjectId())) {
                        return AppRouter.getVoicePlayer().getPlayState();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Passing a null handler keeps the default main-looper handler. A null WebView skips both
     * configuration and interface registration, and leaves the bridge unable to receive page
     * calls.
     */
    public HtmlEditorBridge(WebView webView, Handler handler) {
        this.webView = webView;
        if (null != handler) {
            this.handler = handler;
        }
        if (webView != null) {
            configureWebView();
            webView.addJavascriptInterface(new JsInterface(), JS_INTERFACE_NAME);
        }
    }

    public void setListener(EditorActionListener listener) {
        this.listener = listener;
    }

    /**
     * Appends the shared client suffix to the existing user agent instead of replacing it, and
     * turns off password saving in the WebView settings.
     */
    public void configureWebView() {
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            String ua = settings.getUserAgentString();
            settings.setUserAgentString(ua + WebClient.USER_AGENT_SUFFIX);
            settings.setSavePassword(false);
        }
    }

    /**
     * The number is formatted inside quotes, so the page receives it as a string; setFontSize and
     * setTextColor do the same.
     */
    public void setPaddingTop(int height) {
        executeJsFormatted("zss_editor.setPaddingTop('%d')", height);
    }

    public void setFontSize(int fontSize) {
        executeJsFormatted("zss_editor.setFontSize('%d')", fontSize);
    }

    public void setTextColor(int color) {
        executeJsFormatted("zss_editor.setTextColor('%d')", color);
    }

    /**
     * The title is inserted unquoted, so the caller must pass a valid JavaScript expression, such
     * as an already quoted string.
     */
    public void setNoticeButton(String title) {
        executeJsFormatted("zss_editor.setNoticeButton(%s)", title);
    }

    /**
     * JSONObject.quote turns the HTML into a JavaScript string literal with quotes and backslashes
     * escaped; for example a"b becomes "a\"b".
     */
    public void insertHtml(String html) {
        executeJsFormatted("zss_editor.insertHTML(%s)", JSONObject.quote(html));
    }

    public void setNoteHtml(String html) {
        executeJsFormatted("setNoteHtml(%s)", JSONObject.quote(html));
    }

    public void setTitle(String title) {
        executeJsFormatted("zss_editor.setTitle(%s)", JSONObject.quote(title));
    }

    public void undo() {
        executeJs("zss_editor.undo()");
    }

    public void redo() {
        executeJs("zss_editor.redo()");
    }

    public void onLongClick() {
        executeJs("zss_editor.onLongClick()");
    }

    /**
     * Unlike insertHtml, value is wrapped in single quotes without escaping, so a value containing
     * a single quote ends the string early.
     */
    public void markFocus(String value, int len) {
        executeJsFormatted("zss_editor.markFocus('%s', '%d')", value, len);
    }

    public void markDoubt(String value, int len) {
        executeJsFormatted("zss_editor.markDoubt('%s', '%d')", value, len);
    }

    public void undoManagerSave() {
        executeJs("zss_editor.undoManagerSave()");
    }

    /**
     * Each getter like this one sends its script through executeJsForResult, so event receives the
     * page's value later on the handler. It does not fire when ten newer requests are sent before
     * the reply comes back.
     */
    public void getContent(EditorEvent event) {
        executeJsForResult("zss_editor.getContent()", event);
    }

    public void setContentEmpty() {
        executeJs("zss_editor.setContentEmpty()");
    }

    public void getTitle(EditorEvent event) {
        executeJsForResult("zss_editor.getTitle()", event);
    }


    /**
     * jsonStr is inserted as a raw script expression, followed by the current note-service mode as
     * a number.
     */
    public void replyNotice(String jsonStr) {
        executeJsFormatted("zss_editor.replyNotice(%s, %d)", jsonStr, AppRouter.getNoteService().getMode());
    }

    /**
     * Unlike most senders here, this one takes the caller's ValueCallback, which receives the
     * script's JSON-encoded result; it does nothing when webView is null.
     */
    public void setNoticeInfor(String jsonStr, ValueCallback<String> callback) {
        if (webView != null) {
            webView.evaluateJavascript(String.format("zss_editor.setNoticeInfor(%s, %d)", jsonStr, AppRouter.getNoteService().getMode()), callback);
        }
    }

    /**
     * The format order differs from the parameter order: the script receives url, width, netUrl,
     * height, objectId.
     */
    public void updateImage(String url, String netUrl, int width, int height, int objectId) {
        evaluateJavascriptFormatted("zss_editor.updateImage('%s',%d,'%s',%d,%d)", url, width, netUrl, height, objectId);
    }

    public void updateImageUrl(String url, String netUrl) {
        evaluateJavascriptFormatted("zss_editor.updateImageUrl('%s','%s')", url, netUrl);
    }

    public void updateImageObjectId(String url, String objId) {
        evaluateJavascriptFormatted("zss_editor.updateImageObjectId('%s','%s')", url, objId);
    }

    public void insertImage(String url, String imageUrl, int width, int height) {
        evaluateJavascriptFormatted("zss_editor.insertImage('%s','%s',%d,%d)", url, imageUrl, width, height);
    }

    /**
     * Every argument except width is inserted unquoted, so each must already be a JavaScript
     * expression, such as a JSON array or a quoted string.
     */
    public void insertImageList(String jsonArray, String imageUrl, String netUrl, String objId, int width) {
        evaluateJavascriptFormatted("zss_editor.insertImageListAndroid(%s, %s, %s, %s, %d)", jsonArray, imageUrl, netUrl, objId, width);
    }

    public void removeImage(int index) {
        executeJsFormatted("zss_editor.removeImage(%d)", index);
    }

    /**
     * The returned LiveData is filled once, when evaluateJavascript delivers its result.
     */
    public LiveData<String> getAllImageId() {
        return evaluateJavascriptForResult("zss_editor.getAllImageId()");
    }

    public void getAllImage(EditorEvent event) {
        executeJsForResult("zss_editor.getAllImage()", event);
    }

    public void getAllAnnex(EditorEvent event) {
        executeJsForResult("zss_editor.getAllAnnex()", event);
    }

    public void getEditContent(EditorEvent event) {
        executeJsForResult("zss_editor.getEditContent()", event);
    }

    /**
     * att is inserted as a raw JSON object literal and cid as a single-quoted string; an empty att
     * sends nothing.
     */
    public void insertAnnex(String cid, String att) {
        if (!TextUtils.isEmpty(att)) {
            evaluateJavascriptFormatted("zss_editor.insertAnnex(%s,'%s')", att, cid);
        }
    }

    /**
     * Serializes the attachment with JsonBuilder; voices go through insertAnnexBefore, everything
     * else through insertAnnex. If serialization fails, the stack trace is printed and nothing is
     * inserted.
     */
    public void insertAttachment(Attachment att, boolean isVoice) {
        if (null == att) {
            return;
        }
        att.getCid();
        String jsonAtt = null;
        try {
            jsonAtt = new JsonBuilder().configure().build().toJson(att);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(jsonAtt)) {
            if (isVoice) {
                insertAnnexBefore(att.getCid(), jsonAtt);
            } else {
                insertAnnex(att.getCid(), jsonAtt);
            }
        }
    }

    public void updateFailImage(String url, int objectId) {
        executeJs(String.format("zss_editor.updateFailImage('%s', %d)", url, objectId));
    }

    public void receiveBase64(String fileName, String base64) {
        executeJsFormatted("zss_editor.receiveBase64('%s', '%s')", fileName, base64);
    }

    public void changeCourseActivityNumberArr(String course) {
        executeJsFormatted("zss_editor.changeCourseActivityNumberArr(%s)", course);
    }

    /**
     * url is inserted unquoted, so callers must pass it already quoted.
     */
    public void changeCourseActivityNumber(String url, int attachmentType) {
        executeJsFormatted("zss_editor.changeCourseActivityNumber(%s, %d)", url, attachmentType);
    }

    /**
     * The title goes through JSONObject.quote, while the url is only wrapped in single quotes;
     * openCoprConnect and openVideoUrl follow the same pattern.
     */
    public void openConnect(String url, String title) {
        executeJsFormatted("zss_editor.openConnect('%s', %s)", url, JSONObject.quote(title));
    }

    public void openCoprConnect(String url, String title) {
        executeJsFormatted("zss_editor.openCoprConnect('%s', %s)", url, JSONObject.quote(title));
    }

    public void openVideoUrl(String url, String title) {
        executeJsFormatted("zss_editor.openVideoUrl('%s',%s)", url, JSONObject.quote(title));
    }

    public void liveStatus(String cid, String livestatus) {
        executeJsFormatted("zss_editor.liveStatus('%s',%s)", cid, livestatus);
    }

    public void getAllData(EditorEvent event) {
        executeJsForResult("zss_editor.getAllData()", event);
    }

    public void contrastAllData(EditorEvent event) {
        executeJsForResult("zss_editor.contrastAllData()", event);
    }

    public void scrollToCursorPos() {
        executeJs("zss_editor.scrollToCursorPos()");
    }

    public void restoreRangeText(EditorEvent event) {
        executeJsForResult("zss_editor.restoreRangeText()", event);
    }

    public void insertAnnexBefore(String cid, String att) {
        if (!TextUtils.isEmpty(att)) {
            evaluateJavascriptFormatted("zss_editor.insertAnnexBefore(%s,'%s')", att, cid);
        }
    }

    /**
     * The arguments are sent in reverse order: att first, then arr. Nothing is sent when att is
     * empty.
     */
    public void insertAnnexBeforeList(String arr, String att) {
        if (!TextUtils.isEmpty(att)) {
            evaluateJavascriptFormatted("zss_editor.insertAnnexBeforeList(%s, %s)", att, arr);
        }
    }

    /**
     * %d accepts the long start; the result reaches the page as a quoted string.
     */
    public void mark(String cid, long start) {
        executeJsFormatted("zss_editor.mark('%s', '%d')", cid, start);
    }

    public void videoMark(String cid, long start, int duration) {
        executeJsFormatted("zss_editor.videoMark('%s', '%d', '%d')", cid, start, duration);
    }

    public void setVoicePlaying(boolean playing) {
        this.isVoicePlaying = playing;
    }

    public void markVoiceBefore() {
        executeJs("zss_editor.markVoiceBofore()");
    }

    /**
     * Also called by updateVoiceTime, which passes the index of the time range that contains the
     * playback position.
     */
    public void onMarktimeCur(String cid, int index) {
        executeJsFormatted("zss_editor.onMarktimeCur('%s', '%d')", cid, index);
    }

    public void openProgress(String cid, int position, int duration, int total, long start) {
        executeJsFormatted("zss_editor.openProgress('%s',%d,%d,%d,%d)", cid, position, duration, total, start);
    }

    public void playProgress(String cid, long position, long duration) {
        evaluateJavascriptFormatted("zss_editor.playProgress('%s', %d, %d)", cid, position, duration);
    }

    public void markCourse(String cid, int position, String courseJson, int width, int height) {
        executeJsFormatted("zss_editor.markCourse('%s', %d, %s, %d, %d)", cid, position, JSONObject.quote(courseJson), width, height);
    }

    public void setClassId(String id) {
        this.classId = id;
    }

    public void setCourseId(String id) {
        this.courseId = id;
    }

    public void changeVoiceTitle(String cid, String title) {
        executeJsFormatted("zss_editor.changevoiceTit('%s',%s)", cid, JSONObject.quote(title));
    }

    /**
     * Unlike getter methods that go through executeJsFormatted, the script is built with
     * String.format here, and value is placed inside single quotes unescaped.
     */
    public void dataUrlToBlob(String value, EditorEvent event) {
        executeJsForResult(String.format("zss_editor.dataURLtoBlob('%s')", value), event);
    }

    public void insertRecentImage(String dataUrl, String suffix, String url, String title) {
        evaluateJavascriptFormatted("zss_editor.insertRecentImage('%s', '%s', '%s', %s)", dataUrl, suffix, url, JSONObject.quote(title));
    }

    public void getAllMarkTimeString(String value, EditorEvent event) {
        executeJsForResult(String.format("zss_editor.getAllmarkTimeString('%s')", value), event);
    }

    public void getOneAnnex(String value, EditorEvent event) {
        executeJsForResult(String.format("zss_editor.getOneAnnex('%s')", value), event);
    }

    /**
     * An empty imgs becomes "[]", so the page always receives an array. The third argument is
     * fixed at 0, and a null attas is printed by String.format as the literal null.
     */
    public void setContent(String value, String imgs, String attas) {
        if (TextUtils.isEmpty(imgs)) {
            imgs = "[]";
        }
        Logger.debug("HtmlEditor", "setNoteContent:" + value + "-----imgArr ===" + imgs);
        if (webView != null) {
            webView.evaluateJavascript(String.format("zss_editor.setContent(%s, %s, %d, %s)", JSONObject.quote(value), imgs, 0, attas), null);
        }
    }

    /**
     * Unlike setContent, value is inserted without quoting, so callers must pass a ready script
     * expression; the note-service mode goes after it.
     */
    public void setNoteContent(String value, ValueCallback<String> callback) {
        Logger.debug("HtmlEditor", "setNoteContent:" + value);
        if (webView != null) {
            int isSendToGroup = AppRouter.getNoteService().getMode();
            webView.evaluateJavascript(String.format("setNoteContent(%s, %d)", value, isSendToGroup), callback);
        }
    }

    public void cancelMarkTimeCur(String cid) {
        executeJsFormatted("zss_editor.cancelMarktimeCur('%s')", cid);
    }

    public void getText(EditorEvent event) {
        executeJsForResult("zss_editor.getText()", event);
    }

    public void getTextSome(EditorEvent event) {
        executeJsForResult("zss_editor.getTextSome()", event);
    }

    /**
     * Posted with a 100 ms delay on the handler, so a call made right after openVoiceAnimate still
     * runs after it.
     */
    public void closeVoiceAnimate(final String cid) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeJsFormatted("zss_editor.closeVoiceAnimate('%s')", cid);
            }
        }, 100L);
    }

    public void openVoiceAnimate(final String cid) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeJsFormatted("zss_editor.openVoiceAnimate('%s')", cid);
            }
        }, 100L);
    }

    /**
     * Builds {"templateType": type} through buildTemplateJson; for example "list" sends
     * zss_editor.insertTemplate({"templateType":"list"}). An empty type, or a failure to build the
     * JSON, sends nothing.
     */
    public void insertTemplate(String templateType) {
        if (TextUtils.isEmpty(templateType))
            return;
        String json = buildTemplateJson(templateType);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        evaluateJavascriptFormatted("zss_editor.insertTemplate(%s)", json);
    }

    public void changeAnnex(String cid, String att) {
        evaluateJavascriptFormatted("zss_editor.changeAnnex(%s,'%s')", cid, att);
    }

    public void changeAnnexImg(String cid, String imgPath) {
        evaluateJavascriptFormatted("zss_editor.changeAnnexImg(%s,'%s')", cid, imgPath);
    }

    /**
     * The LiveData returned by evaluateJavascriptForResult is discarded here and in htmlGetWord,
     * so the page's result is not used.
     */
    public void setTeachContent() {
        evaluateJavascriptForResult("zss_editor.setTeachContent()");
    }

    public void htmlGetWord() {
        evaluateJavascriptForResult("zss_editor.htmlGetWord()");
    }

    public void setPlaceHolder(String text, String length) {
        executeJs(String.format("zss_editor.setPlaceHolder(%s, '%s')", JSONObject.quote(text), length));
    }

    /**
     * The script relies on a $ function being defined in the editor page.
     */
    public LiveData<String> getDocumentHeight() {
        return evaluateJavascriptForResult("$(document).height()");
    }

    public LiveData<String> hasRange() {
        return evaluateJavascriptForResult("zss_editor.hasRange()");
    }

    public void insertBlank() {
        executeJs("zss_editor.insertBlank()");
    }

    public boolean isVoiceActive() {
        return voiceActive;
    }

    private String buildTemplateJson(String templateType) {
        JSONObject json = new JSONObject();
        try {
            json.put("templateType", templateType);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json.toString();
    }

    /**
     * Formats only when arguments are given, so a script with no arguments passes through even if
     * it contains a % sign.
     */
    public LiveData<String> evaluateJavascriptFormatted(String javascript, Object... args) {
        if (args != null && args.length > 0)
            javascript = String.format(javascript, args);
        return evaluateJavascriptForResult(javascript);
    }

    /**
     * evaluateJavascript hands its result to the callback as a JSON-encoded string; for example, a
     * string result arrives wrapped in double quotes. postValue delivers it to LiveData observers
     * on the main thread.
     */
    public LiveData<String> evaluateJavascriptForResult(String javascript) {
        Logger.debug("HtmlEditor", "evaluateJavascript:" + javascript);
        final MutableLiveData<String> ld = new MutableLiveData<>();
        webView.evaluateJavascript(javascript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                ld.postValue(value);
            }
        });

        return ld;
    }

    /**
     * Always calls String.format, so a literal % in the script must be written as %%, and a
     * missing argument throws before anything is sent.
     */
    public void executeJsFormatted(String js, Object... args) {
        String command = String.format(js, args);
        executeJs(command);
    }

    /**
     * Prefixes "javascript:", ignores the result, and does nothing when webView is null.
     */
    public void executeJs(String js) {
        Logger.debug("HtmlEditor", "executeJs:" + js);
        if (webView != null) {
            webView.evaluateJavascript("javascript:" + js, null);
        }
    }

    /**
     * Wraps the script as the second argument of a call back into the bridge; for example, event
     * id "e1" with getContent() becomes javascript:javaJs.onResult('e1',zss_editor.getContent()).
     * The page's value then reaches onResult or onResults, which finds the event by id. A null
     * event only runs the script.
     */
    public void executeJsForResult(String js, EditorEvent event) {
        if (event == null) {
            executeJs(js);
            return;
        }

        String command = "javascript:" + JS_INTERFACE_NAME +
                (event.isMultiResult() ? ".onResults('" : ".onResult('") +
                event.getId() +
                "',";
        command += js;
        command += ")";

        // keep at most 10 pending result callbacks, dropping the oldest
        synchronized (pendingCallbacks) {
        pendingCallbacks.add(event);
        int maxSize = 10;
        // Adding an eleventh pending event removes the oldest one, whose callback then never fires
        // even if its result arrives later.
        if (pendingCallbacks.size() > maxSize) {
            pendingCallbacks.remove(0);
        }
        }

        Logger.debug("HtmlEditor", "executeJsForResult:" + js);
        webView.evaluateJavascript(command, null);
    }

}
