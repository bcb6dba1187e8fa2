/*
 * Starts a chat from a selection of people, departments and circles held in selPersonInfo.
 * createGroupFlow first tries a one-to-one chat and otherwise picks a group path by type.
 * createGroup posts the whole selection. The password and department paths issue GET requests, and
 * other entry points create, join or join by code. The async paths poll the chat SDK for the new
 * group, cache it, then open the chat, open group details or forward pending content, depending on
 * the extras Bundle. Most report through callback with onPreExecute and then onPostExecute(1) or
 * (0). The dialog and keyboard code casts context to Activity.
 */
package app.chat.group;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ImInviteCodeInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ConversationGroupDetailActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.widget.VerifyPwdInputView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.to.TData;
import com.fanzhou.to.TMsgList;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import app.net.ApiUrls;
import app.topic.editor.MessageForwarder;
import app.mobile.ui.dialog.AlertDialogBuilder;
import app.core.contacts.sync.attention.AttentionManager;
import app.mobile.main.common.AppConstants;
import app.chat.message.MessageFactory;
import app.chat.widget.VerifyPwdDialog;
import app.common.json.JsonParser;
import app.common.task.InviteCodeRequestTask;
import app.common.task.ObjectRequestTask;
import app.common.task.TaskCallback;
import app.common.task.TaskCallback2;
import app.common.util.HttpUtils;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatLauncher {
    /**
     * Type codes routed by joinByType and the password dialogs: TYPE_VERIFY_PWD goes to
     * createGroupWithRequest, TYPE_JOIN_PWD and TYPE_INVITE go to createDeptGroup, and 0 or any
     * other value falls through to createGroup.
     */
    public static final int TYPE_VERIFY_PWD = 1;
    public static final int TYPE_JOIN_PWD = 2;
    public static final int TYPE_INVITE = 3;

    /**
     * Bound to the looper of the thread that constructs the launcher; used for the delayed
     * keyboard, the delayed callback and ShowErrorRunnable posts.
     */
    public Handler handler = new Handler();

    public Context context;
    /**
     * May be null, and every use checks. Most flows send 1 for success and 0 for failure, but
     * joinGroupByCode sends a TData and the silent invite path sends the code data.
     */
    public TaskCallback callback;
    public SelPersonInfo selPersonInfo;
    /**
     * Never null after construction. It is read for KEY_MODE and KEY_ACTION to choose forward or
     * silent handling. It is also written with imGroupName or personInfo before being attached to
     * a ChattingActivity intent.
     */
    public Bundle extras;
    public OnGroupResultListener groupListener;

    public GroupChatLauncher(Context context, SelPersonInfo sel, TaskCallback taskCallback) {
        this.context = context;
        this.callback = taskCallback;
        this.selPersonInfo = sel;
        // updateData(true) runs before anything else, since every builder below iterates
        // list_person, list_dept and list_group directly.
        sel.updateData(true);
        if (context instanceof Activity) {
            extras = ((Activity) context).getIntent().getExtras();
        }
        // A non-Activity context, or an intent without extras, gets an empty Bundle, so later
        // getInt lookups return 0 instead of failing.
        if (extras == null) {
            extras = new Bundle();
        }
    }

    /**
     * Ids of all selected departments in selection order; an empty selection gives an empty array.
     */
    private JSONArray getDeptIdsArray() {
        JSONArray deptIdArray = new JSONArray();
        for (ContactsDepartmentInfo dept : selPersonInfo.list_dept) {
            deptIdArray.put(dept.getId());
        }
        return deptIdArray;
    }

    /**
     * Ids of all selected circles, sent as circleIds.
     */
    private JSONArray getGroupIdsArray() {
        JSONArray groupArray = new JSONArray();
        for (Group group : selPersonInfo.list_group) {
            groupArray.put(group.getId());
        }
        return groupArray;
    }

    /**
     * Only people whose type is not 4 and whose uid is non-empty and not "-1" are sent as members. Everyone
     * else is sent by contact details through getUserInfosArray.
     */
    private JSONArray getMemberUidsArray() {
        JSONArray uidArray = new JSONArray();
        for (ContactPersonInfo person : selPersonInfo.list_person) {
            // Example: a type-1 person with uid "123" is added, while a type-4 person with uid
            // "123" is not.
            if (person.getType() != 4 &&
                    !TextUtils.isEmpty(person.getUid()) && !"-1".equals(person.getUid())) {
                uidArray.put(person.getUid());
            }
        }
        return uidArray;
    }

    /**
     * This is the complement of getMemberUidsArray, so a uid of "-1" lands
     * here. For example, a type-0 person with uid "-1" is left out of members and sent as an info
     * object.
     */
    private JSONArray getUserInfosArray() {
        JSONArray infoArray = new JSONArray();
        for (ContactPersonInfo person : selPersonInfo.list_person) {
            // The same test as in getMemberUidsArray, skipped by continue, so each person lands in
            // exactly one of the two arrays.
            if (person.getType() != 4 &&
                    !TextUtils.isEmpty(person.getUid()) && !"-1".equals(person.getUid())) {
                continue;
            }
            JSONObject object = new JSONObject();
            try {
                // A null email or phone leaves that key out, since JSONObject.put with a null
                // value removes the key; the name is written twice, as name and nick.
                object.put("email", person.getEmail());
                object.put("phone", person.getPhone());
                object.put("name", person.getName());
                object.put("nick", person.getName());
                infoArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return infoArray;
    }

    /**
     * Returns true when the selection is handled as a one-to-one chat, so createGroupFlow must not
     * also start group creation. Only one or two people with no departments or circles qualify.
     * With two, the current user's own entry is removed from list_person first, so [self, Bob]
     * becomes [Bob].
     */
    private boolean tryStartSinglePersonChat() {
        if (!selPersonInfo.list_dept.isEmpty()) {
            return false;
        }
        if (!selPersonInfo.list_group.isEmpty()) {
            return false;
        }
        if (selPersonInfo.list_person.isEmpty() || selPersonInfo.list_person.size() > 2) {
            return false;
        }
        String uid = AccountManager.getInstance().getAccount().getUid();
        if (selPersonInfo.list_person.size() > 1) {
            for (int i = 0; i < selPersonInfo.list_person.size(); i++) {
                if (uid.equals(selPersonInfo.list_person.get(i).getUid())) {
                    selPersonInfo.list_person.remove(i);
                }
            }
        }
        // Two people, neither of them the current user, stay at size 2 and fall back to group
        // creation.
        if (selPersonInfo.list_person.size() > 1) {
            return false;
        }
        ContactPersonInfo person = selPersonInfo.list_person.get(0);
        // A person of non-zero type who also fails the member test (type 4, empty uid or "-1") is
        // first looked up on the contacts service by email, phone and name. Otherwise userArray is
        // empty and the chat opens with the selected entry as it is.
        if (person.getType() != 0) {
            JSONArray userArray = getUserInfosArray();
            if (userArray.length() > 0) {
                String url = ApiUrls.getContactsUrl() + ImageLoader2.buildParams(
                        new String[]{"users"},
                        new String[]{userArray.toString()}
                );
                ObjectRequestTask<ContactPersonInfo> t = new ObjectRequestTask<>(
                        context,
                        url,
                        null,
                        ContactPersonInfo.class,
                        new TaskCallback2() {
                            @Override
                            public void onPreExecute() {
                                if (callback != null) {
                                    callback.onPreExecute();
                                }
                            }

                            @Override
                            public void onPostExecute(Object data) {
                                // Result 1 reports 1 to the callback before opening a chat with
                                // the first matched contact. An empty match list still reports 1
                                // but opens nothing.
                                TMsgList result = (TMsgList) data;
                                if (result.getResult() == 1) {
                                    List<ContactPersonInfo> list = result.getMsg();
                                    if (callback != null) {
                                        callback.onPostExecute(1);
                                    }
                                    if (list != null && !list.isEmpty()) {
                                        ContactPersonInfo p = list.get(0);
                                        openPersonChat(p);
                                    }
                                } else {
                                    if (!StringUtils2.isEmpty(result.getErrorMsg())) {
                                        ToastUtils.show(context, result.getErrorMsg());
                                    }
                                    if (callback != null) {
                                        callback.onPostExecute(0);
                                    }
                                }
                            }
                        }
                );
                t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Returning true here means the chat opens later, from the lookup task's callback.
                return true;
            }
        }
        openPersonChat(person);
        return true;
    }

    /**
     * Shows a digit-entry dialog whose visible VerifyPwdInputView mirrors a hidden EditText.
     * context must be an Activity, because both the cancel handler and the delayed keyboard call
     * cast it.
     */
    private void showVerifyPasswordDialog(final String pwid, final int type) {
        final VerifyPwdDialog dialog = new VerifyPwdDialog(context);
        dialog.setTitle("密码建群聊");
        dialog.setTipText("密码领取请联系示例单位管理员");
        dialog.setBackCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        final VerifyPwdInputView inputView = dialog.getInputView();
        final EditText editText = dialog.getEditText();
        dialog.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (type == TYPE_VERIFY_PWD) {
                    String pwd = inputView.getInputText();
                    // Fewer than six digits keeps the dialog open by turning off auto-dismiss for
                    // this click; a full entry turns it back on before the request.
                    if (pwd.length() < 6) {
                        dialog.setAutoDismiss(false);
                        return;
                    }
                    dialog.setAutoDismiss(true);
                    // orgtype "0" marks the first attempt; the over-limit dialog resends with "1".
                    createGroupWithRequest(pwd, pwid, type, "0");
                } else if (type == TYPE_JOIN_PWD) {
                    String pwd = inputView.getInputText();
                    if (pwd.length() < 6) {
                        dialog.setAutoDismiss(false);
                        return;
                    }
                    dialog.setAutoDismiss(true);
                    // For TYPE_JOIN_PWD the typed digits are only length-checked, and
                    // createDeptGroup receives pwid.
                    createDeptGroup(pwid, type, "");
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideKeyboard((Activity) context, editText);
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });
        dialog.show();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each single-character insert appends that character to the input view, and each
                // single-character delete removes its last digit. A paste of several characters
                // (count > 1) changes nothing there.
                if (count == 1) {
                    inputView.appendDigit(s.subSequence(start, start + 1).toString());
                } else if (before == 1) {
                    inputView.deleteDigit();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Posted 200 ms after show(), so the keyboard is requested once the dialog's EditText is
        // on screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard((Activity) context, editText);
            }
        }, 200L);
    }

    /**
     * 显示输入群聊名称对话框
     */
    public void showGroupNameInput() {
        final AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle("输入群聊名称");
        builder.setInputText(null);
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = builder.getInputText();
                hideKeyboard((Activity) context, builder.getInputEditText());
                // showQrCode true with isFresher 0 selects URL flag "1". On success the QR code is
                // turned on and group details open instead of the chat.
                createGroup(name, true, 0);
            }
        }).setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * 新建群聊
     *
     * @param content 群组名称或者确认密码
     * @param type    type(0:默认，1：单位内组织建群密码验证，2：密码)
     */

    private void joinByType(String content, int type) {
        // An empty selection reports 0 without any request. TYPE_VERIFY_PWD passes content as pwid
        // with an empty password.
        if (selPersonInfo.getSize() == 0) {
            if (callback != null) {
                callback.onPostExecute(0);
            }
            return;
        }
        if (type == TYPE_VERIFY_PWD) {
            createGroupWithRequest("", content, type, "0");
        } else if (type == TYPE_JOIN_PWD) {
            createDeptGroup(content, type, "");
        } else if (type == TYPE_INVITE) {
            createDeptGroup(content,type,"");
        } else {
            createGroup(content, false, type);
        }
    }

    /**
     * 开启建群流程
     *
     * @param content 群组名称
     * @param type    0:默认，
     *                1：单位内组织建群密码验证
     *                2：密码,
     */

    public void createGroupFlow(String content, int type) {
        // With nobody selected, the user is asked for a name and createGroup runs from that
        // dialog. Otherwise a one-to-one chat is tried before any group path.
        if (selPersonInfo.getSize() == 0) {
            showGroupNameInput();
            return;
        }
        if (!tryStartSinglePersonChat()) {
            joinByType(content, type);
        }
    }


    /**
     * 开始创建群
     */
    public void startCreateFlow() {
        // Default flow with no name and type 0, so createGroup runs unless the selection is a
        // single chat partner.
        createGroupFlow(null, 0);
    }

    /**
     * Package-private because GroupCreateTask calls it after a department group is made. In
     * forward mode the pending content goes to the group and no chat screen opens. Otherwise the
     * listener and callback are notified before ChattingActivity starts, with the group id under
     * imGroupName.
     */
    void openChattingForGroup(EMGroup group) {
        if (extras.getInt(AppConstants.KEY_MODE) == AppConstants.MODE_FORWARD) {
            forwardToGroupChat(group);
        } else {
            Intent intent = new Intent(context, ChattingActivity.class);
            extras.putString("imGroupName", group.getGroupId());
            intent.putExtras(extras);
            if (groupListener != null) {
                groupListener.onResult(group);
            }
            if (callback != null) {
                callback.onPostExecute(1);
            }
            context.startActivity(intent);
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard(Activity activity, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void createGroupWithRequest(final String pwd, final String pwid, final int type, final String orgtype) {
        // Needs a selected circle; only the first one's id and bbsid go into the URL, with the
        // current user's uid and puid. Without one it reports 0 and sends nothing.
        if (selPersonInfo.list_group.isEmpty()) {
            if (callback != null) {
                callback.onPostExecute(0);
            }
            return;
        }
        String creater = AccountManager.getInstance().getAccount().getUid();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String pid = selPersonInfo.list_group.get(0).getId();
        String bbsid = selPersonInfo.list_group.get(0).getBbsid();
        String url = ApiUrls.buildCreateGroupUrl(creater, puid, pid, bbsid, pwd, orgtype);
        new AsyncTask<String, Void, TData<EMGroup>>() {
            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            public TData<EMGroup> doInBackground(String... params) {
                if (params == null) {
                    return null;
                }
                String json = HttpUtils.get(params[0]);
                if (TextUtils.isEmpty(json)) {
                    return null;
                }
                return parseGroupResult(json);
            }

            @Override
            public void onPostExecute(TData<EMGroup> result) {
                // Once the Activity is destroyed the result is dropped with no callback, so no
                // dialog or toast is raised on a dead window.
                if (ImageLoader2.isDestroyed(context)) {
                    return;
                }
                EMGroup group = null;
                if (result != null) {
                    // Result -1 (over limit) and -2 (password needed) hand off to a dialog and
                    // leave the callback pending. Any other value, or no response, ends in a toast
                    // and 0, as does result 1 without group data.
                    if (result.getResult() == 1) {
                        group = result.getData();
                    } else if (result.getResult() == -1) {
                        showOverLimitDialog(pwid, type, result.getErrorMsg());
                        return;
                    } else if (result.getResult() == -2) {
                        showVerifyPasswordDialog(pwid, type);
                        return;
                    }
                }
                if (group != null) {
                    openChattingForGroup(group);
                } else {
                    String msg = "操作失败";
                    if (result != null && !TextUtils.isEmpty(result.getErrorMsg())) {
                        msg = result.getErrorMsg();
                    }
                    ToastUtils.show(context, msg);
                    if (callback != null) {
                        callback.onPostExecute(0);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Asks whether to go on past the member limit; Back is disabled, so one of the buttons must be
     * chosen. The neutral button switches to password entry. OK resends TYPE_VERIFY_PWD with
     * orgtype "1" and no password, or creates the department group for TYPE_JOIN_PWD.
     */
    private void showOverLimitDialog(final String pwid, final int type, String notice) {
        final VerifyPwdDialog dialog = new VerifyPwdDialog(context);
        dialog.setTitle("温馨提示");
        dialog.setMessage(TextUtils.isEmpty(notice) ?
                "一键群聊超过限制，需要被邀请人同意才能加入，确定发送邀请？" : notice);
        dialog.setBackCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setNeutralButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showVerifyPasswordDialog(pwid, type);
            }
        });
        dialog.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == TYPE_VERIFY_PWD) {
                    createGroupWithRequest("", pwid, type, "1");
                } else if (type == TYPE_JOIN_PWD) {
                    createDeptGroup(pwid, type, "");
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onPostExecute(0);
                }
            }
        });
        dialog.show();
    }

    /**
     * Runs on the background thread and blocks while it polls the chat SDK.
     */
    private TData<EMGroup> parseGroupResult(String json) {
        return parseGroupResultRetry(json, 0);
    }

    private TData<EMGroup> parseGroupResultRetry(String json, int retryCount) {
        TData<EMGroup> groupTData = new TData<>();
        // retryCount counts reloads after SDK error 602. The parse runs at most three times
        // (counts 0, 1 and 2), and a call with count 3 returns result 0 without parsing.
        if (retryCount > 2) {
            groupTData.setResult(0);
            return groupTData;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int count = jsonObject.optInt("result", 0);
            groupTData.setResult(count);
            if (count == 1) {
                // This endpoint reports the new group under data.groupChatId, unlike createGroup's
                // msg.groupid.
                String groupId = jsonObject.optJSONObject("data").optString("groupChatId");
                if (!TextUtils.isEmpty(groupId)) {
                    EMGroup newGroup = null;
                    // Up to five fetches, with a 2 s sleep after each miss. A group the SDK never
                    // returns costs about 10 s before result is forced to 0.
                    for (int i = 0; i < 5; i++) {
                        newGroup = GroupHelper.fetchGroup(groupId);
                        if (newGroup != null) {
                            break;
                        } else {
                            SystemClock.sleep(2000L);
                        }
                    }
                    if (newGroup != null) {
                        GroupHelper.cacheGroup(newGroup);
                        groupTData.setData(newGroup);
                    } else {
                        groupTData.setResult(0);
                    }
                }
            } else {
                // Results other than 1 keep their code, such as -1 or -2 for the dialogs, and
                // carry the server's errorMsg.
                groupTData.setErrorMsg(jsonObject.optString("errorMsg"));
            }
        } catch (JSONException e) {
            groupTData.setResult(0);
            e.printStackTrace();
        } catch (HyphenateException e) {
            groupTData.setResult(0);
            e.printStackTrace();
            // Error 201 triggers a group resync and fails this attempt. Error 602 reloads joined
            // groups from the server and reparses the same JSON, so the fetch loop runs again.
            if (e.getErrorCode() == 201) {
                GroupHelper.getInstance(context.getApplicationContext()).syncGroups();
            } else if (e.getErrorCode() == 602) {
                try {
                    EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                    return parseGroupResultRetry(json, retryCount + 1);
                } catch (HyphenateException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return groupTData;
    }


    /**
     * 密码建群
     * (pwid 密码 )
     */
    private void createDeptGroup(String pwid, int type, String orgtype) {
        // Needs a selected department, and only the first one is used, with its creator id as the
        // creator. Without one it reports 0 and sends nothing.
        if (selPersonInfo.list_dept.isEmpty()) {
            if (callback != null) {
                callback.onPostExecute(0);
            }
            return;
        }
        ContactsDepartmentInfo dept = selPersonInfo.list_dept.get(0);
        int creatorid = dept.getCreatorid();
        String url = null;
        ContactPersonInfo localPerson = null;
        try {
            // Any lookup failure, even an Error, is caught, so the request still goes out, only
            // without a picture.
            localPerson = AttentionManager.getInstance(context).getContactPerson(creatorid + "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The logo list is a one-element JSON array built by string concatenation, for example
        // ["p.png"]; with no local contact it is null.
        String pics = localPerson != null ? "[\"" + localPerson.getPic() + "\"]" : null;
        // TYPE_JOIN_PWD uses the plain department URL; TYPE_INVITE and any other type add
        // groupType 103.
        if (type == TYPE_JOIN_PWD) {
            url = ApiUrls.buildCreateDeptGroupUrl(creatorid + "", pwid, dept.getId(), orgtype, pics);
        } else {
            url = ApiUrls.buildCreateDeptGroupUrlWithType(creatorid + "", pwid, dept.getId(), orgtype, pics, "{\"groupType\":103}");
        }
        // The task reports back through this launcher's callback, handler and
        // openChattingForGroup.
        new GroupCreateTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Returns the id of the last selected department, or an empty string when none is selected.
     */
    private String getLastDeptId() {
        String id = "";
        for (ContactsDepartmentInfo dept : selPersonInfo.list_dept) {
            id = dept.getId();
        }
        return id;
    }

    /**
     * 显示键盘
     */
    public void showKeyboard(Activity activity, View view) {
        // Unlike hideKeyboard, this does not check view for null.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Requests an invite code for the group, sending the current user's picture as the only logo.
     */
    private void requestInviteCode(EMGroup group) {
        final GroupInfoManager manager = GroupInfoManager.getInstance(context);
        List<String> pics = new ArrayList<>();
        pics.add(AccountManager.getInstance().getAccount().getPic());
        String param = null;
        try {
            param = manager.buildGroupCodeParam(group);
            String url = ApiUrls.buildInviteCodeUrl(group.getGroupId(), param, pics, 0);
            new InviteCodeRequestTask<ImInviteCodeInfo>(context, url, ImInviteCodeInfo.class,
                    new TaskCallback2() {
                        @Override
                        public void onPostExecute(Object data) {
                            // In silent mode a success passes the code data straight to the
                            // callback. requestGroupQrCode then returns without opening anything,
                            // so the callback fires once. Outside silent mode requestGroupQrCode
                            // opens details and reports 1.
                            int action = extras.getInt(AppConstants.KEY_ACTION);
                            TData result = (TData) data;
                            if (result.getResult() == 1) {
                                requestGroupQrCode(manager, group);
                                if (action == AppConstants.ACTION_SILENT) {
                                    if (callback != null) {
                                        callback.onPostExecute(result.getData());
                                    }
                                }
                            } else {
                                if (action == AppConstants.ACTION_SILENT) {
                                    if (callback != null) {
                                        callback.onPostExecute(0);
                                    }
                                    return;
                                }
                                // A failed code request outside silent mode still opens group
                                // details and reports 1 after 1.5 s.
                                openGroupDetail(group);
                                if (callback != null) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onPostExecute(1);
                                        }
                                    }, 1500);
                                }
                            }
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            // A JSONException while building the parameters skips the request and leaves the
            // callback uncalled.
            e.printStackTrace();
        }

    }

    /**
     * Creates a group by POST from the whole selection. isFresher 2 selects URL flag "0" and any
     * other value selects "1". showQrCode picks between enabling the QR code and showing details,
     * or opening the chat.
     */
    public void createGroup(String groupName, final boolean showQrCode, int isFresher) {
        List<String> params = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        final String creater = AccountManager.getInstance().getAccount().getUid();
        // A null or empty name leaves groupname out of the request.
        if (!TextUtils.isEmpty(groupName)) {
            params.add("groupname");
            values.add(groupName);
        }
        params.add("deptids");
        values.add(getDeptIdsArray());
        params.add("circleIds");
        values.add(getGroupIdsArray());
        params.add("members");
        values.add(getMemberUidsArray());
        params.add("users");
        values.add(getUserInfosArray());
        List<String> pics = new ArrayList<>();
        pics.add(AccountManager.getInstance().getAccount().getPic());
        // chatLogo is a JSON list holding only the current user's picture.
        params.add("chatLogo");
        values.add(JsonParser.getInstance().toJson(pics));
        final ArrayList reqParams = ApiUrls.buildRequestParams(
                params.toArray(new String[0]),
                values.toArray(new Object[0])
        );
        String createUrl;
        if (isFresher == 2) {
            createUrl = ApiUrls.buildGroupUrl(creater, "0");
        } else {
            createUrl = ApiUrls.buildGroupUrl(creater, "1");
        }
        final String url = createUrl;
        new AsyncTask<String, Void, EMGroup>() {
            public String errorMessage;

            @Override
            public EMGroup doInBackground(String... params) {
                String json = HttpUtils.post(url, reqParams);
                if (TextUtils.isEmpty(json)) {
                    return null;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int count = jsonObject.optInt("result", 0);
                        if (count == 1) {
                            // Success carries the group id at msg.groupid. An empty id falls
                            // through to null with no error message, which gives the generic
                            // toast.
                            String groupId = jsonObject.optJSONObject("msg").optString("groupid");
                            if (!TextUtils.isEmpty(groupId)) {
                                EMGroup newGroup = null;
                                // The same five tries with 2 s sleeps as parseGroupResultRetry. A
                                // group still missing returns null and is reported as a failure.
                                for (int i = 0; i < 5; i++) {
                                    newGroup = GroupHelper.fetchGroup(groupId);
                                    if (newGroup != null) {
                                        break;
                                    } else {
                                        SystemClock.sleep(2000L);
                                    }
                                }
                                if (newGroup != null) {
                                    GroupHelper.cacheGroup(newGroup);
                                }
                                return newGroup;
                            }
                        } else {
                            errorMessage = jsonObject.optString("errorMsg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                        // Error 201 resyncs groups, but the call still fails.
                        if (e.getErrorCode() == 201) {
                            GroupHelper.getInstance(context.getApplicationContext()).syncGroups();
                        }
                    }
                }
                return null;
            }

            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(EMGroup group) {
                if (group != null) {
                    // getConversation with true creates the conversation if it is absent. If it
                    // has no messages, a message from the creator is saved into it so the group
                    // has a first entry.
                    EMConversation conversation = EMClient.getInstance().chatManager()
                            .getConversation(group.getGroupId(),
                                    EMConversation.EMConversationType.GroupChat,
                                    true);
                    if (conversation == null || conversation.getAllMsgCount() == 0) {
                        EMMessage message = MessageFactory.create();
                        message.setFrom(creater);
                        message.setTo(group.getGroupId());
                        GroupHelper.saveMessage(message);
                    }
                    if (showQrCode) {
                        GroupInfoManager manager = GroupInfoManager.getInstance(context);
                        requestGroupQrCode(manager, group);
                    } else {
                        openChattingForGroup(group);
                    }
                } else {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        ToastUtils.show(context, errorMessage);
                    } else {
                        ToastUtils.show(context, "操作失败");
                    }
                    if (callback != null) {
                        callback.onPostExecute(0);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private List<String> getGroupMemberPics(String groupCode) {
        EMGroup group = GroupHelper.findGroup(groupCode);
        // Returns null when the group is not in the local cache, and createOrJoinGroup then leaves
        // chatLogo out.
        if (group == null) return null;
        return GroupInfoManager.getInstance(context).collectMemberPics(group, new ArrayList<String>());
    }

    private void openGroupDetail(EMGroup group) {
        // No callback is called here; callers that need one report it themselves.
        if (extras.getInt(AppConstants.KEY_MODE) == AppConstants.MODE_FORWARD) {
            forwardToGroupChat(group);
        } else {
            Intent intent = new Intent(context, ConversationGroupDetailActivity.class);
            intent.putExtra("imGroupName", group.getGroupId());
            context.startActivity(intent);
        }
    }

    /**
     * Posts the selection to create or join groupCode, depending on isCreate. Unlike the other
     * flows it only reports to the callback and opens no screen.
     */
    public void createOrJoinGroup(final String groupCode, boolean isCreate) {
        List<String> params = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        params.add("deptids");
        values.add(getDeptIdsArray());
        params.add("circleIds");
        values.add(getGroupIdsArray());
        params.add("members");
        values.add(getMemberUidsArray());
        params.add("users");
        values.add(getUserInfosArray());
        List<String> pics = getGroupMemberPics(groupCode);
        if (pics != null && !pics.isEmpty()) {
            params.add("chatLogo");
            values.add(JsonParser.getInstance().toJson(pics));
        }
        final ArrayList reqParams = ApiUrls.buildRequestParams(
                params.toArray(new String[0]),
                values.toArray(new Object[0])
        );
        final String url = ApiUrls.buildCreateOrJoinUrl(isCreate, groupCode);
        new AsyncTask<String, Void, EMGroup>() {
            public String errorMessage;

            @Override
            public EMGroup doInBackground(String... params) {
                String json = HttpUtils.post(url, reqParams);
                if (TextUtils.isEmpty(json)) {
                    return null;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int count = jsonObject.optInt("result", 0);
                        // Both 1 and 2 count as success. With 2 the server's msg text is kept and
                        // shown as a toast even though the group was found.
                        if (count == 1 || count == 2) {
                            EMGroup newGroup = null;
                            for (int i = 0; i < 5; i++) {
                                // The 1 s sleep comes before each fetch, so even a first-try hit
                                // waits 1 s, and five misses take about 5 s.
                                SystemClock.sleep(1000L);
                                newGroup = GroupHelper.fetchGroup(groupCode);
                                if (newGroup != null) {
                                    break;
                                }
                            }
                            if (newGroup != null) {
                                GroupHelper.cacheGroup(newGroup);
                            }
                            if (count == 2) {
                                errorMessage = jsonObject.optString("msg");
                            }
                            // A success code whose group the SDK never returns still yields null
                            // and the failure toast.
                            return newGroup;
                        } else {
                            errorMessage = jsonObject.optString("errorMsg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(EMGroup group) {
                if (group != null) {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        ToastUtils.show(context, errorMessage);
                    }
                    if (callback != null) {
                        callback.onPostExecute(1);
                    }
                } else {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        ToastUtils.show(context, errorMessage);
                    } else {
                        ToastUtils.show(context, "操作失败");
                    }
                    if (callback != null) {
                        callback.onPostExecute(0);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Nothing happens, and no callback fires, when AccountManager.getInstance().isGuest() is true. This flow
     * always reports a TData to the callback rather than a plain int.
     */
    public void joinGroupByCode(final String groupCode) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        final String url = ApiUrls.buildJoinByCodeUrl(groupCode);
        new AsyncTask<String, Void, EMGroup>() {
            public String errorMessage;

            @Override
            public EMGroup doInBackground(String... params) {
                String json = null;
                try {
                    // Any exception from the GET is caught and treated as no response.
                    json = HttpUtils.get(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(json)) {
                    return null;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int count = jsonObject.optInt("result", 0);
                        if (count == 1 || count == 2) {
                            EMGroup newGroup = null;
                            // Polls groupCode itself up to five times, sleeping 2 s after each
                            // miss.
                            for (int i = 0; i < 5; i++) {
                                newGroup = GroupHelper.fetchGroup(groupCode);
                                if (newGroup != null) {
                                    break;
                                } else {
                                    SystemClock.sleep(2000L);
                                }
                            }
                            if (newGroup != null) {
                                GroupHelper.cacheGroup(newGroup);
                            }
                            if (count == 2) {
                                errorMessage = jsonObject.optString("msg");
                            }
                            return newGroup;
                        } else {
                            errorMessage = jsonObject.optString("errorMsg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(EMGroup group) {
                // The callback gets a TData with result 1 on success. On failure it has result 0
                // and errorMsg set to the server text or the generic message.
                TData<EMGroup> data = new TData<>();
                if (group != null) {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        ToastUtils.show(context, errorMessage);
                    }
                    data.setResult(1);
                    if (callback != null) {
                        callback.onPostExecute(data);
                    }
                } else {
                    String msg;
                    if (!TextUtils.isEmpty(errorMessage)) {
                        msg = errorMessage;
                    } else {
                        msg = "操作失败";
                    }
                    data.setResult(0);
                    data.setErrorMsg(msg);
                    if (callback != null) {
                        callback.onPostExecute(data);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void openPersonChat(ContactPersonInfo person) {
        int constant = extras.getInt(AppConstants.KEY_MODE);
        int action = extras.getInt(AppConstants.KEY_ACTION);
        // Forwarding is chosen when either KEY_MODE or KEY_ACTION equals MODE_FORWARD.
        if (constant == AppConstants.MODE_FORWARD || action == AppConstants.MODE_FORWARD) {
            ArrayList messages = extras.getParcelableArrayList("chatMessageBodyList");
            List attachments = extras.getParcelableArrayList("attachmentList");
            // Without attachments only the messages are forwarded; with them, one sender forwards
            // both attachments and messages.
            if (attachments == null || attachments.isEmpty()) {
                ForwardSender forwardSender = new ForwardSender(context);
                forwardSender.setTargetPerson(person);
                forwardSender.forwardMessages(messages, createForwardCallback(forwardSender));
            } else {
                ForwardSender forwardSender = new ForwardSender(context);
                forwardSender.setTargetPerson(person);
                forwardSender.forwardAttachmentsAndMessages(attachments, messages, createForwardCallback(forwardSender));
            }
        } else {
            Intent intent = new Intent(context, ChattingActivity.class);
            extras.putParcelable("personInfo", person);
            intent.putExtras(extras);
            context.startActivity(intent);
            // The callback hears 1 only after the chat activity has been started; in forward mode
            // the forward callback reports instead.
            if (callback != null) {
                callback.onPostExecute(1);
            }
        }

    }

    /**
     * Turns a forward outcome code into a toast: 2 means failed, 6 a muted group and 7 chatting
     * with oneself. The success branch also records the targets through MessageForwarder. The
     * launcher's callback receives 1 for every outcome.
     */
    private TaskCallback createForwardCallback(ForwardSender forwardSender) {
        return new TaskCallback2() {

            @Override
            public void onPostExecute(Object result) {
                Integer success = 1;
                if (result == success) {
                    MessageForwarder forwarder = new MessageForwarder();
                    forwarder.forward(context, forwardSender.getForwardTargets());
                    ToastUtils.show(context, context.getString(R.string.forward_successful));
                } else if (result.equals(2)) {
                    ToastUtils.show(context, context.getString(R.string.forward_failed));
                } else if (result.equals(6)) {
                    ToastUtils.show(context, "该群聊已禁言");
                } else if (result.equals(7)) {
                    ToastUtils.show(context, "不能跟自己聊天");
                }
                if (callback != null) {
                    callback.onPostExecute(1);
                }
            }
        };
    }

    /**
     * Sets showQRCode on the group's settings. Whatever the update returns, it opens group details
     * and reports 1, unless the action is silent; then nothing more happens here.
     */
    private void requestGroupQrCode(final GroupInfoManager manager, final EMGroup group) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("showQRCode", 1);
            manager.updateGroupSettings(group.getGroupId(), jsonObject, new TaskCallback2() {
                @Override
                public void onPostExecute(Object result) {
                    if (extras.getInt(AppConstants.KEY_ACTION) == AppConstants.ACTION_SILENT) {
                        return;
                    }
                    openGroupDetail(group);
                    if (callback != null) {
                        callback.onPostExecute(1);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onPostExecute(0);
            }
        }
    }

    /**
     * Messages and attachments are sent by separate ForwardSenders, and each one calls the
     * launcher's callback with 1 when done. With both lists present the callback fires twice; with
     * neither it never fires.
     */
    private void forwardToGroupChat(EMGroup group) {
        ArrayList messages = extras.getParcelableArrayList("chatMessageBodyList");
        if (!(messages == null || messages.isEmpty())) {
            final ForwardSender forwardSender = new ForwardSender(context);
            forwardSender.setTargetGroup(group);
            forwardSender.forwardMessages(messages, new TaskCallback2() {
                @Override
                public void onPostExecute(Object result) {
                    // Outcome 1 records the targets and shows success, 2 shows failure, and 6
                    // reports a muted group.
                    if (result.equals(1)) {
                        MessageForwarder forwarder = new MessageForwarder();
                        forwarder.forward(context, forwardSender.getForwardTargets());
                        ToastUtils.show(context, context.getString(R.string.forward_successful));
                    } else if (result.equals(2)) {
                        ToastUtils.show(context, context.getString(R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils.show(context, "转发失败,该群聊已禁言");
                    }
                    if (callback != null) {
                        callback.onPostExecute(1);
                    }
                }
            });
        }
        List attachments = extras.getParcelableArrayList("attachmentList");
        if (!(attachments == null || attachments.isEmpty())) {
            final ForwardSender forwardSender = new ForwardSender(context);
            forwardSender.setTargetGroup(group);
            forwardSender.forwardAttachments(attachments, new TaskCallback2() {
                @Override
                public void onPostExecute(Object result) {
                    if (result.equals(1)) {
                        MessageForwarder forwarder = new MessageForwarder();
                        forwarder.forward(context, forwardSender.getForwardTargets());
                        ToastUtils.show(context, context.getString(R.string.forward_successful));
                    } else if (result.equals(2)) {
                        ToastUtils.show(context, context.getString(R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils.show(context, "转发失败,该群聊已禁言");
                    }
                    if (callback != null) {
                        callback.onPostExecute(1);
                    }
                }
            });
        }
    }

    /**
     * Only the non-forward path of openChattingForGroup notifies this listener.
     */
    public void setGroupListener(OnGroupResultListener groupListener) {
        this.groupListener = groupListener;
    }

    public interface OnGroupResultListener {
        void onResult(EMGroup group);
    }
}
