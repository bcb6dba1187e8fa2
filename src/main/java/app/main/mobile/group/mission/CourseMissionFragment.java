package app.main.mobile.group.mission;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.course.grouptask.GroupTaskAdapter;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;

import java.util.ArrayList;
import java.util.List;

import app.main.mobile.task.ClassTaskLoader;

/**
 * The task list of a class: loads the class's tasks when shown and again whenever the class
 * changes or a refresh was asked for.
 */
public class CourseMissionFragment extends Fragment {
    private final List<ClassTaskItem> items = new ArrayList<>();
    private GroupTaskAdapter adapter;
    private Course course;
    private Clazz clazz;
    private boolean needRefresh = true;

    public static CourseMissionFragment newInstance(Bundle args) {
        CourseMissionFragment fragment = new CourseMissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView listView = new RecyclerView(getContext());
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new GroupTaskAdapter(getContext(), items);
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            reload();
        }
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    /** Whether the list loads again when the screen comes back. */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void onClazzChanged() {
        reload();
    }

    public void refresh() {
        reload();
    }

    /** Loads the tasks of the class. */
    public void reload() {
        if (course == null || clazz == null || getContext() == null) {
            return;
        }
        needRefresh = false;
        ClassTaskLoader.load(getContext(), course.id, clazz.id, "", classTasks -> {
            items.clear();
            for (ClassTask task : classTasks) {
                ClassTaskItem item = new ClassTaskItem();
                item.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                item.setClassTask(task);
                items.add(item);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** Puts a new task at the top of the list. */
    public void addTask(ClassTaskItem item) {
        items.add(0, item);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
