/*
 * Lets the user reorder a course's chapters by dragging them, then posts the new order. onCreate
 * reads the course id, title, start position and sort mode from the intent. loadSubject starts a
 * loader whose background listener parses the JSON into a SubjectList. handleSubjectResult keeps
 * layers below 3, and applyChapters flattens them in tree order into the chapters list that the
 * adapter shows. A drop moves an item inside that list; the right button sends layer 1 and 2
 * entries through the save loader, and a successful save returns RESULT_OK and finishes.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.mobeta.android.dslv.DragSortListView;

import app.net.ApiUrls;
import core.app.lib.common.url.ClassUrlFactory;
import app.core.ui.base.BaseActivity;
import app.common.json.JsonParser;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditSubjectActivity extends BaseActivity {

    /**
     * Loader ids that let the shared callbacks tell the fetch from the save; onCreateLoader and
     * onLoadFinished both branch on them.
     */
    public static final int LOADER_SUBJECT = 4000;
    public static final int LOADER_SAVE = 4001;

    public TextView titleView;
    public Button leftButton;
    public Button rightButton;

    public TextView promptView;
    public DragSortListView chapterListView;

    public View loadingView;
    public View reloadView;

    public Subject subject;

    /**
     * In mode 0 nothing may be dropped into position 0. In mode 1 only layer-1 chapters are shown
     * and the start position is ignored.
     */
    public int sortMode;
    /**
     * List position to scroll to after the first load. It is clamped to the row count and reset to
     * 0 once used, so a reload does not scroll again.
     */
    public int selectedPosition;
    public String courseTitle;
    public String courseId;

    public ChapterAdapter chapterAdapter;
    /**
     * This same list instance is handed to ChapterAdapter and is only changed in place
     * (clear/addAll, remove/add), each change followed by notifyDataSetChanged.
     */
    public List<Chapter> chapters = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_subject);

        Intent intent = getIntent();
        courseTitle = intent.getStringExtra("title");
        courseId = intent.getStringExtra("id");
        selectedPosition = intent.getIntExtra("position", 0);
        sortMode = intent.getIntExtra("sortMode", 0);

        // initViews must come first, because loadSubject touches loadingView and reloadView.
        initViews();
        loadSubject();
    }

    private void initViews() {
        leftButton = findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);

        titleView = findViewById(R.id.tvTitle);
        titleView.setText(courseTitle);

        rightButton = findViewById(R.id.btnRight);
        rightButton.setText("完成");
        rightButton.setTextColor(0xFF0099FF);
        rightButton.setOnClickListener(clickListener);

        chapterListView = findViewById(R.id.lv_chapter);
        chapterListView.setDragEnabled(true);
        chapterListView.setDropListener(dropListener);

        chapterAdapter = new ChapterAdapter(this, chapters);
        chapterAdapter.setEditMode(true);
        chapterAdapter.setSortMode(sortMode);
        chapterListView.setAdapter(chapterAdapter);

        promptView = findViewById(R.id.tv_prompt_message);
        promptView.setVisibility(View.GONE);

        loadingView = findViewById(R.id.loading_transparent);

        reloadView = findViewById(R.id.reload);
        reloadView.setOnClickListener(clickListener);
    }

    /**
     * Also serves the reload button after a failed fetch.
     */
    private void loadSubject() {
        // initLoader reuses an existing loader with the same id and ignores the new bundle, so the
        // old one is destroyed to force a fresh request.
        getSupportLoaderManager().destroyLoader(LOADER_SUBJECT);

        String apiUrl = ApiUrls.getSubjectUrl(courseId);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);

        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);

        getSupportLoaderManager().initLoader(
                LOADER_SUBJECT,
                bundle,
                new ChapterLoaderCallbacks());
    }

    /**
     * Sends courseid plus a "data" field holding {"data":[{indexorder,id,layer,parentnodeid},...]}
     * as a JSON string, with entries in the current list order.
     */
    private void saveChapters() {
        try {
            String apiUrl = ClassUrlFactory.getSaveChapterOrderUrl();
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", apiUrl);

            HashMap<String, String> fieldsMap = new HashMap<>();
            fieldsMap.put("courseid", courseId);

            JSONObject dataObject = new JSONObject();
            JSONArray dataArray = new JSONArray();
            for (Chapter chapter : chapters) {
                // Only layers 1 and 2 go into the payload; deeper layers were already filtered out
                // when loading.
                if (chapter.getLayer() == 1 || chapter.getLayer() == 2) {
                    JSONObject item = new JSONObject();
                    item.put("indexorder", chapter.getIndexorder());
                    item.put("id", chapter.getId());
                    item.put("layer", chapter.getLayer());
                    item.put("parentnodeid", chapter.getParentnodeid());
                    dataArray.put(item);
                }
            }
            dataObject.put("data", dataArray);

            fieldsMap.put("data", dataObject.toString());

            getSupportLoaderManager().destroyLoader(LOADER_SAVE);

            loadingView.setVisibility(View.VISIBLE);
            // Disabled so a second tap cannot start another save while one is running;
            // handleSaveResult enables it again.
            rightButton.setEnabled(false);

            getSupportLoaderManager().initLoader(
                    LOADER_SAVE,
                    bundle,
                    new ChapterLoaderCallbacks(fieldsMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Field initializers run before onCreate, so this listener already exists when initViews
     * attaches it.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnLeft:
                    onBackPressed();
                    break;
                case R.id.btnRight:
                    saveChapters();
                    break;
                case R.id.reload:
                    loadSubject();
                    break;
            }
        }
    };

    public DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from == to) {
                return;
            }

            // Example: drop(3, 1) removes the row at 3 and reinserts it at 1, and rows 1 and 2
            // shift down by one. In mode 0, any drop with to == 0 is ignored.
            if (sortMode == 0 && to == 0) {
                return;
            }

            Chapter item = chapters.remove(from);
            chapters.add(to, item);
            chapterAdapter.notifyDataSetChanged();

            // The Done button is shown after a real move.
            rightButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * The no-argument form serves the fetch and the fieldsMap form serves the save. isSilent stays
     * false here, so a failed fetch shows a toast and the reload view.
     */
    public class ChapterLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public HashMap<String, String> fieldsMap;

        public boolean isSilent;
        public Chapter pendingChapter;

        public ChapterLoaderCallbacks() {

        }

        public ChapterLoaderCallbacks(HashMap<String, String> fieldsMap) {
            this.fieldsMap = fieldsMap;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // An id that is neither loader id yields null.
            DataLoader loader = null;
            if (id == LOADER_SUBJECT) {
                loader = new DataLoader(EditSubjectActivity.this, args);
                // Parsing runs in the loader's background through SubjectParseListener, so the
                // result here already carries a SubjectList.
                loader.setOnCompleteListener(new SubjectParseListener());
            } else if (id == LOADER_SAVE) {
                // args is the bundle built in saveChapters; the form fields reach DataLoader
                // inside it under "fieldsMap".
                args.putSerializable("fieldsMap", fieldsMap);
                loader = new DataLoader(EditSubjectActivity.this, args);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // The finished loader is destroyed so a later request with the same id builds a new
            // one.
            getSupportLoaderManager().destroyLoader(id);

            loadingView.setVisibility(View.GONE);
            if (id == LOADER_SUBJECT) {
                handleSubjectResult(result, isSilent);
            } else if (id == LOADER_SAVE) {
                handleSaveResult(result);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    private void handleSubjectResult(Result result, boolean isSilent) {
        // Status 1 is what SubjectParseListener sets after a successful parse. A successful fetch
        // with an empty subject list changes nothing on screen.
        if (result.getStatus() == 1) {
            if (result.getData() != null) {
                SubjectList subjectList = (SubjectList) result.getData();

                List<Subject> subjects = subjectList.getData();
                if (subjects != null && !subjects.isEmpty()) {
                    List<Chapter> items = new ArrayList<>();
                    // Only the first subject is used.
                    subject = subjects.get(0);
                    if (subject.getKnowledge() != null && subject.getKnowledge().getData() != null) {
                        items.addAll(subject.getKnowledge().getData());
                    }

                    List<Chapter> dataList = new ArrayList<>();

                    for (Chapter item : items) {
                        // Chapters of layer 3 and deeper are never shown.
                        if (item.getLayer() < 3) {
                            dataList.add(item);
                        }
                    }

                    applyChapters(dataList);
                }
            }
        } else {
            if (!isSilent) {
                ToastUtils.show(this, result.getMessage());
                reloadView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void handleSaveResult(Result result) {
        rightButton.setEnabled(true);

        DataParser.parseResultStatus(this, result);
        if (result.getStatus() == 1) {
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtils.show(this, result.getMessage());
        }
    }

    /**
     * Example of the clamp: a requested position 10 with 4 rows becomes 3, and with 0 rows it
     * becomes -1, then 0.
     */
    private void applyChapters(List<Chapter> data) {
        // The tree is built after this filter, so in mode 1 only sorted top-level chapters remain.
        if (sortMode == 1) {
            Iterator<Chapter> iterator = data.iterator();
            while (iterator.hasNext()) {
                Chapter chapter = iterator.next();
                if (chapter.getLayer() != 1) {
                    iterator.remove();
                }
            }
        }

        List<Chapter> chapterList = buildChapterTree(data);
        chapters.clear();
        chapters.addAll(chapterList);
        chapterAdapter.notifyDataSetChanged();

        if (selectedPosition >= chapterAdapter.getCount()) {
            selectedPosition = chapterAdapter.getCount() - 1;
            if (selectedPosition < 0) {
                selectedPosition = 0;
            }
        }

        if (sortMode == 1) {
            selectedPosition = 0;
        }

        // Position 0 is already the top, so a scroll happens only for positive values, and the
        // reset keeps later reloads from scrolling.
        if (selectedPosition > 0) {
            chapterListView.setSelection(selectedPosition);
            selectedPosition = 0;
        }

        // chapterList is a separate list whose contents were copied into chapters, so clearing it
        // leaves the adapter's data intact.
        chapterList.clear();

        if (chapters.isEmpty()) {
            promptView.setVisibility(View.VISIBLE);
        } else {
            promptView.setVisibility(View.GONE);
        }
    }

    /**
     * Consumes data: matched items are removed from it. Layer-1 items are sorted by indexorder,
     * then each is followed depth-first by its sorted descendants. Example: A(id 1, order 2) and
     * B(id 2, order 1) at layer 1, plus C at layer 2 with parent 1, give B, A, C. An item whose
     * parent is never placed stays in data and is not shown.
     */
    private List<Chapter> buildChapterTree(List<Chapter> data) {
        List<Chapter> items = new ArrayList<>();

        // 获取所有一级目录
        Iterator<Chapter> firstIterator = data.iterator();
        while (firstIterator.hasNext()) {
            Chapter item = firstIterator.next();
            if (item.getLayer() == 1) {
                items.add(item);
                firstIterator.remove();
            }
        }

        // 对所有一级目录进行排序
        sortByIndexorder(items);

        // 构建章节树
        List<Chapter> chapterList = new ArrayList<>();
        for (Chapter chapter : items) {
            chapterList.add(chapter);
            appendChildren(chapter, data, chapterList);
        }

        return chapterList;
    }

    /**
     * A child is one layer below its parent and carries the parent's id as parentnodeid. Removing
     * it from data places each item at most once, and the recursion goes as deep as the tree.
     */
    private void appendChildren(Chapter parent, List<Chapter> data, List<Chapter> chapterList) {
        List<Chapter> items = new ArrayList<>();
        Iterator<Chapter> childIterator = data.iterator();
        while (childIterator.hasNext()) {
            Chapter item = childIterator.next();
            if ((item.getLayer() == (parent.getLayer() + 1))
                    && (item.getParentnodeid() == parent.getId())) {
                items.add(item);
                childIterator.remove();
            }
        }

        if (items.isEmpty()) {
            return;
        }

        sortByIndexorder(items);

        for (Chapter chapter : items) {
            chapterList.add(chapter);
            appendChildren(chapter, data, chapterList);
        }
    }

    // 冒泡排序算法
    private void sortByIndexorder(List<Chapter> items) {
        // Bubble sort, ascending by indexorder, swapping by moving item j+1 in front of j. Equal
        // keys never swap, so their order is kept. Example: [3,1,2] becomes [1,3,2], then [1,2,3].
        for (int i = items.size() - 1; i > 0; --i) {
            for (int j = 0; j < i; ++j) {
                Chapter chapter1 = items.get(j);
                Chapter chapter2 = items.get(j + 1);
                if (chapter2.getIndexorder() < chapter1.getIndexorder()) {
                    items.add(j, items.remove(j + 1));
                }
            }
        }
    }

    /**
     * Runs on the loader's background thread. Status is set to 1 only when the raw JSON is
     * non-empty and parses; otherwise the result is passed on as the loader made it.
     */
    public class SubjectParseListener implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id != LOADER_SUBJECT) return;

            String json = result.getRawData();
            if (!StringUtils2.isEmpty(json)) {
                SubjectList subjectList = JsonParser.getInstance().fromJson(json, SubjectList.class);
                if (subjectList != null) {
                    result.setData(subjectList);
                    result.setStatus(1);
                }
            }
        }
    }
}
