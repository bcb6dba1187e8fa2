/*
 * Forwards the page's meeting parameters, unparsed, to AvMeetingLauncher.joinMeeting in the host
 * activity, ignoring empty input.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.android.common.utils.CommonUtils;
import com.fanzhou.ui.WebClient;

import app.common.util.StringUtils2;
import app.study.mobile.meeting.AvMeetingLauncher;
import app.jsbridge.JsClientName;

@JsClientName(name = "CLIENT_JOIN_AV_MEETING")
public class JoinAvMeeting extends BaseJsClient {

    public JoinAvMeeting(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String paramString) {
        // The fast-click check runs before the empty check, so a quick repeat is dropped even with
        // valid parameters.
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (StringUtils2.isEmpty(paramString)) {
            return;
        }
        AvMeetingLauncher.joinMeeting(activity, paramString);
    }
}
