/*
 * Lists the courses related to a class chat. After the ListView is set up, it asks
 * CourseDataRepository for the related courses of the chat id in the "courseInfo" extra and
 * observes the answer for the activity's lifetime. Each course other than the chat's own becomes a
 * Course, added both to courses and to the names list that backs the adapter. A tap opens
 * TeacherCourseActivity with the Course at that position.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.course.bean.CourseData;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;

import java.util.ArrayList;
import java.util.List;

import app.core.ui.base.BaseActivity;
import app.main.mobile.course.data.CourseDataRepository;

/**
 * The courses linked to a class chat (the "courseInfo" extra), as the class chat loads them, besides the chat's own
 * course; a tap opens the course as its teacher sees it.
 */
public class CourseAssociateActivity extends BaseActivity {
    public ListView listView;
    /**
     * This list is kept index-aligned with names, so a list position picks the matching Course.
     */
    public final List<Course> courses = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ChatCourseInfo courseInfo = getIntent().getParcelableExtra("courseInfo");
        listView = new ListView(this);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, TeacherCourseActivity.class).putExtra("course", courses.get(position))));
        setContentView(listView);
        // Without the extra, the list stays empty and nothing is loaded.
        if (courseInfo == null) {
            return;
        }
        CourseDataRepository.get(getApplication()).loadRelatedCourses(courseInfo.getChatid()).observe(this, response -> {
            // A failed request, a result code other than 1, or missing data leaves the list
            // unchanged.
            if (!response.isSuccess() || response.data == null || response.data.getResult() != 1
                    || response.data.getData() == null) {
                return;
            }
            for (CourseData data : response.data.getData()) {
                // Skips the chat's own course: if the related courses are A, B and C and B is the
                // chat's own, the list shows A and C, and position 1 opens C.
                if (!TextUtils.equals(data.getCourseid(), courseInfo.getCourseid())) {
                    Course course = new Course();
                    course.id = data.getCourseid();
                    course.name = data.getName();
                    courses.add(course);
                    names.add(course.name);
                }
            }
            adapter.notifyDataSetChanged();
        });
    }
}
