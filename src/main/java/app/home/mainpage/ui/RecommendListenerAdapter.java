/*
 * Implements both the group-create callback and the group-join listener. Warning, error, success
 * and group-joined notifications are forwarded to four abstract hooks. The start, request-start,
 * result, finish and complete notifications have empty bodies, so a subclass implements only the
 * hooks and overrides the rest when it needs them.
 */
package app.home.mainpage.ui;

import com.elnoren.mobile.group.Group;
import com.fanzhou.to.TData;

import app.topic.editor.GroupCreateHelper;
import app.topic.editor.GroupJoinHelper;

public abstract class RecommendListenerAdapter implements GroupCreateHelper.Callback, GroupJoinHelper.Listener {

    @Override
    public void onWarningMessage(String message) {
        onWarning(message);
    }

    @Override
    public void onErrorMessage(String message) {
        onError(message);
    }

    @Override
    public void onSuccess() {
        onActionSuccess();
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public void onResult(TData<String> tData) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onGroupJoined(Group group, String action) {
        onGroupSelected(group, action);
    }

    @Override
    public void onComplete() {

    }

    public abstract void onActionSuccess();

    public abstract void onGroupSelected(Group group, String action);

    public abstract void onWarning(String msg);

    public abstract void onError(String msg);

}
