/*
 * Loads every class of the course in one page from ClazzRepository into clazzes, which backs the
 * ArrayAdapter directly; the rows update by changing that list and calling notifyDataSetChanged.
 * Drags reorder the same list. Done joins the ids in their current order into one comma-separated
 * string and sends it to the course sort call. Only a success answer with status true ends the
 * screen; anything else leaves it open with a message.
 */
package com.elnoren.mobile.course.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.TeacherAssignClazz;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ToastUtils;
import app.core.library.error.ErrorMessages;
import app.core.net.remote.service.ResultObservableCall;
import app.core.ui.base.BaseActivity;
import app.main.base.net.ApiClient;
import app.main.mobile.clazz.repo.ClazzRepository;
import app.net.ApiUrls;

/**
 * The classes of a course ("courseid"), to put in order: a row is dragged to its place, and Done
 * saves the order and hands back RESULT_OK.
 */
public class ClazzSortActivity extends BaseActivity {
    /**
     * Shared by the adapter and the drop listener; its order is the order that gets saved.
     */
    public final List<TeacherAssignClazz> clazzes = new ArrayList<>();
    public DragSortListView clazzListView;
    public ArrayAdapter<TeacherAssignClazz> adapter;
    private String courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseId = getIntent().getStringExtra("courseid");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button doneButton = new Button(this);
        doneButton.setText(R.string.comment_done);
        doneButton.setOnClickListener(v -> saveOrder());
        clazzListView = new DragSortListView(this, null);
        clazzListView.setDragEnabled(true);
        clazzListView.setDropListener(dropListener);
        // The default row would show toString(), so getView sets the class name instead.
        adapter = new ArrayAdapter<TeacherAssignClazz>(this, android.R.layout.simple_list_item_1, clazzes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getName());
                return row;
            }
        };
        clazzListView.setAdapter(adapter);
        layout.addView(doneButton);
        layout.addView(clazzListView);
        setContentView(layout);
        // Page 1 with size Integer.MAX_VALUE asks for all classes at once, and a successful reply
        // replaces the whole list.
        ClazzRepository.getInstance(this).getTeacherClazzList(courseId, 1, Integer.MAX_VALUE).observe(this, response -> {
            // Failed replies, and replies without data, leave the list unchanged.
            if (response.isSuccess() && response.data.getData() != null) {
                clazzes.clear();
                clazzes.addAll(response.data.getData());
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Declared as a field initializer, so it exists before onCreate passes it to setDropListener.
     */
    public DragSortListView.DropListener dropListener = (from, to) -> {
        // Removes the row, then inserts it: [A, B, C] with from 0 and to 2 gives [B, C, A].
        clazzes.add(to, clazzes.remove(from));
        adapter.notifyDataSetChanged();
    };

    private void saveOrder() {
        StringBuilder ids = new StringBuilder();
        for (TeacherAssignClazz clazz : clazzes) {
            // Ids 7, 3 and 9, in that order, give "7,3,9", with no comma before the first.
            ids.append(ids.length() > 0 ? "," : "").append(clazz.getId());
        }
        ApiClient.forBaseUrl(ApiUrls.COURSE).create(ResultObservableCall.class).sortClazz(courseId, ids.toString())
                .observe(this, response -> {
                    // Loading updates are skipped, so the outcome is handled only once the call
                    // ends.
                    if (response.isLoading()) {
                        return;
                    }
                    if (response.isSuccess() && response.data.isStatus()) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // A reply with status false shows the server's msg; a failed call shows
                        // the error's message.
                        ToastUtils.show(this, response.isSuccess() ? response.data.getMsg() : ErrorMessages.messageOf(response.error));
                    }
                });
    }
}
