/*
 * Builds its screen in code: a title taken from args, an add button and a multiple-choice list. It
 * asks the contact sync to load the people of the account's unit; when that finishes, showPersons
 * fills the list from the same unit. addStudents joins the checked people's uids and sends them
 * with courseId, classId and memberType. On status 1 it returns RESULT_OK and closes; on any other
 * status it shows the server's message.
 */
package com.elnoren.mobile.fanya.ui;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.client.common.net.request.RequestBuilder;
import app.common.task.TaskCallback2;
import app.common.util.ToastUtils;
import app.contacts.sync.ContactSyncManager;
import app.core.config.network.SchedulerConfig;
import app.core.contacts.sync.attention.AttentionManager;
import app.core.lib.net.ApiResponse;
import app.core.net.remote.service.ResultObservableCall;
import app.core.study.course.callback.ResultCallback;
import app.core.ui.base.BaseActivity;
import app.main.base.net.ApiClient;

/**
 * Adds students to a course class; it takes the "args" bundle (title, courseId, classId,
 * memberType, needVerification), loads the people of the account's unit into the app's contacts,
 * lists the unit's people to pick once they come, adds the picked ones to the class and hands back RESULT_OK.
 */
public class AddStudentActivity extends BaseActivity {
    public ListView listView;
    public Button addButton;
    private List<ContactPersonInfo> persons = new ArrayList<>();
    /**
     * Kept as a field so addStudents can read the course and class ids when the button is clicked.
     */
    private Bundle args;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getIntent().getBundleExtra("args");
        // A missing bundle is replaced by an empty one, so its getString calls give null and
        // getInt gives 0 instead of failing.
        if (args == null) {
            args = new Bundle();
        }
        TextView title = new TextView(this);
        title.setText(args.getString("title"));
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        addButton = new Button(this);
        addButton.setText(R.string.class_manager_add_student);
        addButton.setOnClickListener(v -> addStudents());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        layout.addView(addButton);
        layout.addView(listView);
        setContentView(layout);
        // The list stays empty until this callback fires; the fid passed here is the same one that
        // showPersons later reads with.
        ContactSyncManager.getInstance(this).loadUnitContactsAsync(new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                showPersons();
            }
        }, AccountManager.getInstance().getAccount().getFid(), false);
    }

    private void showPersons() {
        // Replaces persons and adds names in the same order, so list position i always refers to
        // person i.
        persons = AttentionManager.getInstance(this).getUnitPersons(AccountManager.getInstance().getAccount().getFid());
        List<String> names = new ArrayList<>();
        for (ContactPersonInfo person : persons) {
            names.add(person.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    private void addStudents() {
        // Joins uids with commas. With positions 0 and 2 checked and uids "11" and "13", the loop
        // gives "11,13"; the first uid gets no leading comma because the builder is still empty.
        StringBuilder uids = new StringBuilder();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // Walks persons rather than the adapter. With nothing checked, or before the list has
        // loaded, uids is empty and the request still goes out.
        for (int i = 0; i < persons.size(); i++) {
            if (checked.get(i)) {
                uids.append(uids.length() == 0 ? "" : ",").append(persons.get(i).getUid());
            }
        }
        new RequestBuilder()
                .converter(new ResultCallback<Result>(this, this::addStudents) {
                    @Override
                    public Result parse(String rawData) throws IOException {
                        Result result = new Result();
                        result.setRawData(rawData);
                        // The reply is parsed only for its status; onChanged reads getStatus and
                        // getMessage from this Result.
                        DataParser.parseResultStatus(context, result);
                        return result;
                    }
                })
                .client(ApiClient.Mode.DEFAULT, SchedulerConfig.BASE_URL)
                .create(ResultObservableCall.class)
                .addStudents(args.getString("courseId"), args.getString("classId"), uids.toString(), args.getInt("memberType"))
                .observe(this, new Observer<ApiResponse<Result>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<Result> response) {
                        // An unsuccessful response does nothing here; a successful one with any
                        // status other than 1 keeps the screen open and shows the server's
                        // message.
                        if (response.isSuccess() && response.data.getStatus() == 1) {
                            setResult(RESULT_OK);
                            finish();
                        } else if (response.isSuccess()) {
                            ToastUtils.show(AddStudentActivity.this, response.data.getMessage());
                        }
                    }
                });
    }
}
