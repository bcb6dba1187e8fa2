/*
 * Builds a confirm button over a multiple-choice list and fills the list from the course's subject
 * list, fetched from the resource server. On confirm it turns the checked rows into Knowledge
 * entries and hands them to ChapterSelector. chapters and the adapter are filled together in the
 * same order, so list row i is always chapters.get(i). select relies on this to map checked
 * positions back to chapters.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Chapter;
import com.elnoren.mobile.resource.SubjectList;
import com.fanzhou.loader.Result;

import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;
import app.core.net.remote.service.ResultObservableCall;
import app.core.ui.base.BaseActivity;
import app.main.base.net.ApiClient;
import app.main.mobile.task.chapter.ChapterSelector;
import app.net.ApiUrls;

/**
 * Chooses chapters of a course ("course") to publish to a class: the course's chapters, as the
 * subject list gives them, with check marks; OK hands the ones checked to ChapterSelector.
 */
public class CourseChapterSelectorActivity extends BaseActivity {
    public final List<Chapter> chapters = new ArrayList<>();
    public ListView chapterListView;
    public Button confirmButton;
    private ArrayAdapter<String> adapter;
    private Course course;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        course = getIntent().getParcelableExtra("course");
        setTitle(course.name);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        confirmButton = new Button(this);
        confirmButton.setText(R.string.confirm);
        confirmButton.setOnClickListener(v -> select());
        chapterListView = new ListView(this);
        chapterListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        chapterListView.setAdapter(adapter);
        layout.addView(confirmButton);
        layout.addView(chapterListView);
        setContentView(layout);
        // The converter parses the raw body into a SubjectList and wraps it in a Result, so the
        // observer reads it back through response.data.getData().
        ApiClient.builder().converter(body -> {
            Result result = new Result();
            result.setData(JsonParser.getInstance().fromJson(body.string(), SubjectList.class));
            return result;
        }).baseUrl(ApiUrls.RESOURCE).create(ResultObservableCall.class).getByUrl(ApiUrls.getSubjectUrl(course.id))
                .observe(this, response -> {
                    SubjectList subjects = response.isSuccess() ? (SubjectList) response.data.getData() : null;
                    // A failed request, an empty subject list or a first subject without knowledge
                    // all leave the list empty. Only the first subject's chapters are ever shown.
                    if (subjects == null || subjects.getData() == null || subjects.getData().isEmpty()
                            || subjects.getData().get(0).getKnowledge() == null) {
                        return;
                    }
                    for (Chapter chapter : subjects.getData().get(0).getKnowledge().getData()) {
                        chapters.add(chapter);
                        adapter.add(chapter.getName());
                    }
                });
    }

    private void select() {
        ArrayList<Knowledge> picked = new ArrayList<>();
        // Looping over chapters keeps checked positions and chapters aligned. With nothing
        // checked, an empty list is still handed on and the screen closes.
        for (int i = 0; i < chapters.size(); i++) {
            if (chapterListView.isItemChecked(i)) {
                Knowledge knowledge = new Knowledge();
                // Knowledge holds its id as a String, so the chapter's id goes through
                // String.valueOf.
                knowledge.id = String.valueOf(chapters.get(i).getId());
                knowledge.name = chapters.get(i).getName();
                picked.add(knowledge);
            }
        }
        ChapterSelector.getInstance().select(course, picked);
        finish();
    }
}
