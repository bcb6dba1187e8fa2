/*
 * Loads every page of a class's students into memory, one request after another, and filters them
 * by name as the user types. onCreate starts with page 1 and last id "0". Each reply appends its
 * students, redraws the results and, while pages remain, asks for the next page after the reply's
 * last person id. showResults runs on every edit and after every page, so results grow as pages
 * arrive. A tapped row opens the student's detail page through WebLauncher, using the course
 * ticket.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.ClassStudentListData;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.course.grouptask.GroupTaskManagerActivity;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.client.common.net.request.RequestBuilder;
import app.core.config.network.SchedulerConfig;
import app.core.lib.net.ApiResponse;
import app.core.mobile.study.browser.WebLauncher;
import app.core.net.remote.service.ResultObservableCall;
import app.core.study.course.callback.ResultCallback;
import app.core.ui.base.BaseActivity;
import app.main.base.net.ApiClient;
import app.mobile.main.resource.store.CourseStore;
import core.app.lib.common.url.ClassUrlFactory;

/**
 * Searches the students of a class ("class", "course") by name, over the pages of the class's
 * student list; a tap opens the student's page.
 */
public class ClassManageSearchActivity extends BaseActivity {
    public EditText searchEdit;
    public LinearLayout resultLayout;
    /**
     * Grows with each loaded page and is never cleared here, so it holds every page fetched so
     * far, in page order.
     */
    private final List<ClassManageStudent> students = new ArrayList<>();
    private Clazz clazz;
    private Course course;

    public static void startForResult(Activity activity, Bundle args, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ClassManageSearchActivity.class).putExtras(args), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clazz = getIntent().getParcelableExtra("class");
        course = getIntent().getParcelableExtra("course");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        searchEdit = new EditText(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showResults();
            }
        });
        resultLayout = new LinearLayout(this);
        resultLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(searchEdit);
        layout.addView(resultLayout);
        setContentView(layout);
        // Page 1 with last id "0" starts the chain. Both clazz and course are read by every
        // request and by the detail link.
        loadStudents(1, "0");
    }

    /** Loads the page of students after lastId, then the next one while there are more. */
    private void loadStudents(int page, String lastId) {
        String url = ClassUrlFactory.studentListUrl(course.id, clazz.id, 0, page, GroupTaskManagerActivity.PAGE_SIZE, 1, lastId);
        // Each call fetches one page; ResultCallback is handed a lambda that repeats this exact
        // request with the same page and lastId.
        new RequestBuilder()
                .converter(new ResultCallback<Result>(this, () -> loadStudents(page, lastId)) {
                    @Override
                    public Result parse(String rawData) throws IOException {
                        Result result = new Result();
                        result.setRawData(rawData);
                        GroupTaskManagerActivity.parseStudentList(result);
                        return result;
                    }
                })
                .client(ApiClient.Mode.DEFAULT, SchedulerConfig.BASE_URL)
                .create(ResultObservableCall.class)
                .getByUrl(url)
                .observe(this, new Observer<ApiResponse<Result>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<Result> response) {
                        // A failed reply, or one whose status is not 1, ends the chain: no later
                        // page is requested, and students keeps what earlier pages added.
                        if (!response.isSuccess() || response.data.getStatus() != 1) {
                            return;
                        }
                        // The cast relies on parseStudentList having stored a ClassStudentListData
                        // of ClassManageStudent in the result.
                        ClassStudentListData<ClassManageStudent> data = (ClassStudentListData<ClassManageStudent>) response.data.getData();
                        if (data.getList() != null) {
                            students.addAll(data.getList());
                        }
                        showResults();
                        // With pageCount 3, pages 1, 2 and 3 are requested one after another, each
                        // carrying the last person id of the page before; on page 3 the check 3 <
                        // 3 fails and loading stops.
                        if (data.getPage() < data.getPageCount()) {
                            loadStudents(data.getPage() + 1, data.getLastClazzPersonId());
                        }
                    }
                });
    }

    private void showResults() {
        // Redraws from scratch each time, so rows never pile up across keystrokes or page loads.
        resultLayout.removeAllViews();
        String keyword = searchEdit.getText().toString().trim();
        // An empty or all-space keyword clears the list instead of showing every student.
        if (keyword.isEmpty()) {
            return;
        }
        for (final ClassManageStudent student : students) {
            // A case-sensitive substring match: "an" matches a name that contains "an" but not one
            // that has only "An". Students without a name never match.
            if (student.getName() != null && student.getName().contains(keyword)) {
                TextView row = new TextView(this);
                // The row text is the name, two spaces, then the points, e.g. "Lee  12".
                row.setText(student.getName() + "  " + student.getIntegral());
                row.setPadding(32, 24, 32, 24);
                row.setOnClickListener(v -> openStudent(student));
                resultLayout.addView(row);
            }
        }
    }

    private void openStudent(ClassManageStudent student) {
        // The course ticket is looked up by the signed-in account's uid and this course's id, then
        // put into the detail URL together with the class id, course id and student uid.
        String ticket = CourseStore.getInstance(this).getCourseTicket(AccountManager.getInstance().getAccount().getUid(), course.id);
        WebLauncher.open(this, "", ClassUrlFactory.studentDetailUrl(clazz.id, course.id, student.getUid(), "", ticket));
    }
}
