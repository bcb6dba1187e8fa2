/*
 * Handles the page's e-mail requests by reading "option" and matching it, ignoring case, against
 * the wire names given by MailOption.toString. For openFolder the "param" value is itself a JSON
 * string and is parsed a second time to read "foldername". A missing key or malformed JSON raises
 * JSONException, which is only logged.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.util.Log;

import com.fanzhou.ui.WebClient;

import com.android.common.utils.LogUtils;
import app.jsbridge.JsClientName;
import app.jsbridge.handler.BaseJsClient;
import app.common.util.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_OPEN_EMAIL")
public class MailOperationJsProtocalExecutor extends BaseJsClient {

    public MailOperationJsProtocalExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String jsonObjectParam) {
        // Null or empty payloads are ignored.
        if(!StringUtils2.isEmpty(jsonObjectParam)) {
            try {
                JSONObject jsonobj = new JSONObject(jsonObjectParam);
                // getString throws when "option" is absent, ending handling in the catch below.
                String option = jsonobj.getString("option");
                if (option.equalsIgnoreCase(MailOption.OPEN_HOME_PAGE.toString())) { // 打开主页
                    openHomePage();
                } else if (option.equalsIgnoreCase(MailOption.OPEN_FOLDER.toString())) { // 打开文件夹
                    // "param" must hold JSON text, not a nested object, because it is read as a
                    // string and parsed again.
                    JSONObject param = new JSONObject(jsonobj.getString("param"));
                    String folderName = param.getString("foldername");

                    openFolder(folderName);

                } else if (option.equalsIgnoreCase(MailOption.WRITE_EMAIL.toString())) { // 写信

                }
            } catch (JSONException e) {
                LogUtils.e(MailOperationJsProtocalExecutor.class.getSimpleName(), Log.getStackTraceString(e));
            }
        }
    }

    private void openFolder(String folderName){

    }

    private void openHomePage(){

    }

    /**
     * The options a page may send, written in the form returned by toString.
     */
    public enum MailOption {
        /**
         * 打开主页
         */
        OPEN_HOME_PAGE,

        /**
         * 写信
         */
        WRITE_EMAIL,
        /**
         * 打开文件夹
         */
        OPEN_FOLDER;

        @Override
        public String toString() {
            // Returns the wire name the page sends, such as "writeMail" for WRITE_EMAIL; the
            // constant name is the fallback.
            switch (this) {
                case OPEN_HOME_PAGE:
                    return "openHomePage";
                case WRITE_EMAIL:
                    return "writeMail";
                case OPEN_FOLDER:
                    return "openFolder";
            }
            return super.toString();
        }
    }
}
