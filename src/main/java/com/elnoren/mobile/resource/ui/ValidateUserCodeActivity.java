/*
 * Checks an invitation code from the "args" bundle against a server API while showing only a wait
 * indicator. validateCode builds the request URL and starts a DataLoader;
 * InviteCodeLoaderCallbacks parses the raw JSON reply. A success reply with business type 1 opens
 * LoginInfoActivity with the returned uid or puid. Failures show a toast, and the screen closes
 * once the reply has been handled.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ValidInvitationCodeResult;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import app.core.ui.base.BaseActivity;
import core.app.library.base.statusbar.StatusBarHelper;
import app.net.ApiUrls;
import app.common.json.JsonParser;
import app.common.util.ClientType;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ValidateUserCodeActivity extends BaseActivity {
    private static final int LOADER_INVITE = 65316;

    private LoaderManager loaderManager;
    private Activity activity;


    /**
     * Sends the code and the client version as query parameters; the old loader is destroyed first
     * so initLoader runs a new request.
     */
    private void validateCode(String code) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("invitecode", code));
        params.add(new BasicNameValuePair("version", ClientType.CLIENT));
        String apiUrl = ApiUrls.getValidateInviteCodeUrl(params);
        loaderManager.destroyLoader(LOADER_INVITE);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        loaderManager.initLoader(LOADER_INVITE, args, new InviteCodeLoaderCallbacks());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wait_circle_bar_with_text_match_parent_transprent);
        StatusBarHelper statusBarHelper = StatusBarHelper.getStatusBar(this);
        statusBarHelper.setLightStatusBar(false);
        activity = this;
        loaderManager = getSupportLoaderManager();
        Bundle bundle = getIntent().getBundleExtra("args");
        // Requires the "args" bundle with an "inviteCode" entry; validation starts as soon as the
        // screen is created.
        validateCode(bundle.getString("inviteCode"));
    }

    private class InviteCodeLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {


        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Only LOADER_INVITE gets a loader; any other id returns null.
            if (id == LOADER_INVITE) {
                return new DataLoader(activity, args);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroyed on delivery so a finished result is not handed back again.
            loaderManager.destroyLoader(LOADER_INVITE);
            // Default toast text, used when the reply is empty or carries no errorMsg.
            String errorTips = "邀请码验证失败了";
            if (data != null && !StringUtils2.isEmpty(data.getRawData())) {
                try {
                    JSONObject jsonObject = new JSONObject(data.getRawData());
                    int result = jsonObject.optInt("result");
                    // Result 6 is the success branch; any other value is treated as an error.
                    if (result == 6) {
                        ValidInvitationCodeResult inviteResult = JsonParser.getInstance().fromJson(jsonObject.optString("data"), ValidInvitationCodeResult.class);
                        if (inviteResult == null || inviteResult.getParams() == null) {
                            // This return also skips the finish call at the end, so the activity
                            // stays open.
                            return;
                        }
                        int bizType = inviteResult.getBizType();
                        // Business types other than 1 open nothing, but the screen still finishes.
                        if (bizType == 1) {
                            openLoginInfo(inviteResult.getParams().getUid(), inviteResult.getParams().getPuid());
                        }
                    } else {
                        String errorMsg = jsonObject.optString("errorMsg");
                        // The server's errorMsg wins when it is non-empty.
                        String errorMessage = !StringUtils2.isEmpty(errorMsg) ? errorMsg : errorTips;
                        ToastUtils.show(getActivity(), errorMessage);
                    }
                } catch (Exception e) {
                    // Parse errors are only printed; the finish call below still runs.
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show(getActivity(), errorTips);
            }
            getActivity().finish();
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    private void openLoginInfo(int uid, int puid) {
        Intent intent = new Intent(activity, LoginInfoActivity.class);
        // uid is preferred; puid is sent only when uid is 0, and with both 0 no extra is added.
        // Values go as strings, e.g. uid 42 becomes "42".
        if (uid != 0) {
            intent.putExtra("uid", "" + uid);
        } else if (puid != 0) {
            intent.putExtra("puid", "" + puid);
        }
        activity.startActivity(intent);
    }

    private Activity getActivity() {
        return activity;
    }
}
