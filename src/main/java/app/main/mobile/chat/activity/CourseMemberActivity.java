/*
 * The screen is built in code: a ListView with a hidden "load more" footer and an ArrayAdapter
 * over the names list. onCreate loads the first page, and each press of the footer loads the next.
 * loadMembers builds the student-list url from the last page and last person id and parses the
 * JSON answer into a Result. showPage appends members and names in step and shows the footer while
 * pages remain. A tap maps the row position into members to open that person's page.
 */
package app.main.mobile.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.elnoren.fanya.common.model.ClassStudentListData;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.client.common.net.request.RequestBuilder;
import app.common.json.JsonParser;
import app.common.util.ToastUtils;
import app.core.config.network.SchedulerConfig;
import app.core.net.remote.service.ResultObservableCall;
import app.core.study.course.callback.ResultCallback;
import app.core.ui.base.BaseActivity;
import app.main.base.net.ApiClient;
import core.app.lib.common.url.ClassUrlFactory;

/**
 * The members of a class chat's course (the "courseInfo" extra): the class's people, a page at a time from the last
 * one shown (lastClazzPersonId); a tap opens the person's page.
 */
public class CourseMemberActivity extends BaseActivity {
    public static final int PAGE_SIZE = 20;
    public ListView listView;
    public Button moreButton;
    /**
     * Parallel to names: index i of both lists is the same person, which the click handler relies
     * on.
     */
    public final List<ClassManageStudent> members = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ChatCourseInfo courseInfo;
    /**
     * The last page number the server reported. It is 0 before any load, so the first request asks
     * for page 1.
     */
    private int page;
    /**
     * The server's last person id, sent back with the next request. It is "0" for the first page.
     */
    private String lastId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseInfo = getIntent().getParcelableExtra("courseInfo");
        listView = new ListView(this);
        moreButton = new Button(this);
        moreButton.setText("加载更多");
        moreButton.setVisibility(View.GONE);
        moreButton.setOnClickListener(v -> loadMembers());
        listView.addFooterView(moreButton);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The footer row sits at position members.size(), so this check keeps a tap on it from
            // reading past the list.
            if (position < members.size()) {
                startActivity(new Intent(this, LoginInfoActivity.class).putExtra("uid", members.get(position).getUid()));
            }
        });
        setContentView(listView);
        loadMembers();
    }

    private void loadMembers() {
        // Uses page + 1 and lastId from the previous answer. For example, after page 2 it asks for
        // page 3.
        String url = ClassUrlFactory.studentListUrl(courseInfo.getCourseid(), courseInfo.getClassid(), 0, page + 1,
                PAGE_SIZE, 1, lastId);
        new RequestBuilder()
                .converter(new ResultCallback<Result>(this, this::loadMembers) {
                    @Override
                    public Result parse(String rawData) throws IOException {
                        Result result = new Result();
                        // Any JSON or mapping error sets status 0. showPage then toasts the
                        // message, which may be empty.
                        try {
                            JSONObject json = new JSONObject(rawData);
                            result.setStatus(json.optInt("result"));
                            result.setMessage(json.optString("msg"));
                            // The data is mapped as a ClassStudentListData of ClassManageStudent,
                            // which is what the unchecked cast in showPage expects.
                            result.setData(JsonParser.getInstance().fromJson(json.optString("data"),
                                    DataParser.type(ClassStudentListData.class, ClassManageStudent.class)));
                        } catch (Exception e) {
                            result.setStatus(0);
                        }
                        return result;
                    }
                })
                .client(ApiClient.Mode.DEFAULT, SchedulerConfig.BASE_URL)
                .create(ResultObservableCall.class)
                .getByUrl(url)
                .observe(this, response -> {
                    // A failed response shows nothing and leaves page and lastId as they were, so
                    // the next tap asks for the same page again.
                    if (response.isSuccess()) {
                        showPage(response.data);
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private void showPage(Result result) {
        ClassStudentListData<ClassManageStudent> data = (ClassStudentListData<ClassManageStudent>) result.getData();
        // With a status other than 1 or no data, it toasts the server message and leaves the list
        // unchanged.
        if (result.getStatus() != 1 || data == null) {
            ToastUtils.show(this, result.getMessage());
            return;
        }
        // page and lastId come from the server rather than being counted here.
        page = data.getPage();
        lastId = data.getLastClazzPersonId();
        if (data.getList() != null) {
            for (ClassManageStudent member : data.getList()) {
                members.add(member);
                names.add(member.getName());
            }
        }
        // For example, with pageCount 3 the footer shows after pages 1 and 2 and hides after page
        // 3.
        moreButton.setVisibility(page < data.getPageCount() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }
}
