/*
 * Shows petal-count dialogs that a web page requests, with the message's type field choosing the
 * path. Type 1 shows a user's petal dialog built from petalInfo, or sends guests to login instead.
 * Type 2 shows a course petal dialog from the count block inside the petalInfo object. Both
 * dialogs close on an outside touch and are registered with DialogHelper after show. Any exception
 * is printed and the message is dropped.
 */
package app.jsbridge.handler;

import android.app.Activity;

import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.ui.WebClient;

import app.base.common.input.DialogHelper;
import app.jsbridge.JsClientName;
import app.core.net.resource.flower.SubFlowerDialog;
import app.core.net.resource.flower.UserFlowerDialog;
import app.common.json.JsonParser;
import app.common.util.StringUtils2;

import org.json.JSONObject;

@JsClientName(name = "CLIENT_SHOW_PETAL")
public class PetalHandler extends BaseJsClient {
    /**
     * These are the values of the message's type field; any other type, including a missing one
     * read as 0, does nothing.
     */
    public static final int TYPE_SHOW_PETAL = 1;
    public static final int TYPE_PETAL_SUB = 2;

    public PetalHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void showPetalUser(JSONObject jsonObject) {
        try {
            // optString gives the JSON text of petalInfo. That text is read twice: once into
            // UserFlower through JsonParser, and once as a JSONObject for the userInfo fields and
            // puid.
            String strJson = jsonObject.optString("petalInfo");
            if (StringUtils2.isEmpty(strJson)) {
                return;
            }
            UserFlower userFlower = JsonParser.getInstance().fromJson(strJson, UserFlower.class);
            JSONObject obj = new JSONObject(strJson);
            JSONObject objInfo = obj.optJSONObject("userInfo");
            Account account = new Account();
            account.setUid(objInfo.optInt("uid") + "");
            // puid comes from the top level of petalInfo, while uid, name, right and sex come from
            // its userInfo object. Numbers become strings by appending an empty string.
            account.setPuid(new JSONObject(strJson).optInt("puid") + "");
            account.setName(objInfo.optString("name"));
            account.setRights(objInfo.optInt("right"));
            // Sex defaults to -1 when missing.
            account.setSex(objInfo.optInt("sex", -1));
            // -1 marks a missing or JSON-null isFriend; otherwise optInt reads it, giving 0 for a
            // non-numeric value.
            int isFriend = -1;
            if (!objInfo.isNull("isFriend")) {
                isFriend = objInfo.optInt("isFriend");
            }
            showUserFlowerDialog("", userFlower.getCount(), account, isFriend);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a SubFlowerData filled from the four counters in the count object, each reading 0
     * when missing. If count is absent, the resulting exception is printed and the object is still
     * returned with none of its counters set.
     */
    private SubFlowerData parseSubFlowerData(JSONObject jsonObject) {
        SubFlowerData mSubFlowerData = null;
        try {
            mSubFlowerData = new SubFlowerData();
            JSONObject countObj = jsonObject.optJSONObject("count");
            mSubFlowerData.setSubCount(countObj.optInt("subCount"));
            mSubFlowerData.setPraiseCount(countObj.optInt("praiseCount"));
            mSubFlowerData.setTopicCount(countObj.optInt("topicCount"));
            mSubFlowerData.setReadCount(countObj.optInt("readCount"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mSubFlowerData;
    }

    @Override
    public void handle(String message) {
        if (StringUtils2.isEmpty(message)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            int type = jsonObject.optInt("type");
            if (type == TYPE_SHOW_PETAL) {
                // Guests get the login flow instead of a dialog.
                if (!AccountManager.getInstance().isGuest() ) {
                    showPetalUser(jsonObject);
                } else {
                    AccountManager.getInstance().toLogin();
                }
            } else if (type == TYPE_PETAL_SUB) {
                JSONObject objInfo = jsonObject.optJSONObject("petalInfo");
                String titleInfo = objInfo.optString("title");
                SubFlowerData subFlowerData = parseSubFlowerData(objInfo);
                if (subFlowerData == null) {
                    return;
                }
                showSubFlowerDialog(titleInfo, subFlowerData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示个人花瓣数
     *
     * @param userFlowers
     */
    private void showUserFlowerDialog(String title, UserFlowerData userFlowers, Account account, int isFriend) {
        UserFlowerDialog dialog = new UserFlowerDialog(activity);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setUserFlower(title, userFlowers, account, isFriend);
        dialog.show();
        DialogHelper.getInstance().register(dialog);
    }

    /**
     * 显示课程相关花瓣数
     *
     * @param subFlowerData
     */
    private void showSubFlowerDialog(String titleInfo, SubFlowerData subFlowerData) {
        SubFlowerDialog dialog = new SubFlowerDialog(activity);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setSubFlower(titleInfo, subFlowerData);
        dialog.show();
        DialogHelper.getInstance().register(dialog);
    }

}
