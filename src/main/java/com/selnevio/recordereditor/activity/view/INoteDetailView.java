/*
 * Defines what a note detail screen exposes to callers: refreshing, moving to a page or item,
 * showing note info, reporting loading, status and results, receiving loaded JSON with a type
 * filter string, running one of the DrawType actions on a view, and handing out its Activity.
 */
package com.selnevio.recordereditor.activity.view;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.entity.NoteInfo;

public interface INoteDetailView {

    void refreshView();

    void showPage(int pagerIdx);

    void performDrawAction(View view, DrawType drawType);

    void showNoteInfo(NoteInfo noteInfo);

    void setCurrentItem(int position);

    void showLoading();

    void showStatus(boolean forceExit,String msg);

    void hideLoading();

    void showResult(boolean success,String msg);

    void showToast(String msg);

    void onDataLoaded(JSONObject result,String filterByType);

    Activity getActivity();

    public enum DrawType {
        TOGGLE_SOURCE_PAN,
        SHOW_SOFT_KEYBOARD,
        TOGGLE_FONT_SETTING,
    }
}
