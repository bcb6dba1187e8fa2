/*
 * Shows a class's tasks in a RecyclerView, loaded through ClassTaskLoader for the course and class
 * set on the fragment. The loaded tasks become a flat list in allItems, with a group label before
 * each run of tasks in a new group. showItems then copies into items, the list the adapter shares,
 * everything except tasks under a folded label. Loading runs on the first resume, on later resumes
 * only after setNeedRefresh(true), and whenever reload, refresh or onClazzChanged is called.
 */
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
import com.elnoren.mobile.fanya.TaskGroup;

import java.util.ArrayList;
import java.util.List;

import app.common.util.StringUtils2;
import app.main.mobile.task.ClassTaskLoader;

/**
 * The task list of a class: loads the class's tasks when shown and again whenever the class
 * changes or a refresh was asked for. Each group of tasks gets a label that folds its tasks away;
 * a task tapped and its QR code icon go to the listener.
 */
public class CourseMissionFragment extends Fragment {
    /**
     * Every label and task in load order; the fold flags live on these items.
     */
    private final List<ClassTaskItem> allItems = new ArrayList<>();
    /**
     * What the adapter shows, rebuilt from allItems by showItems; the adapter holds this same list
     * object.
     */
    private final List<ClassTaskItem> items = new ArrayList<>();
    private GroupTaskAdapter.OnTaskActionListener listener;
    private GroupTaskAdapter adapter;
    private Course course;
    private Clazz clazz;
    /**
     * Starts true so that the first resume loads; reload clears it once course, class and context
     * are present.
     */
    private boolean needRefresh = true;

    public static CourseMissionFragment newInstance(Bundle args) {
        CourseMissionFragment fragment = new CourseMissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final RecyclerView listView = new RecyclerView(getContext());
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new GroupTaskAdapter(getContext(), items);
        adapter.setListener(new GroupTaskAdapter.OnTaskActionListener() {
            @Override
            public void onTaskClick(ClassTask classTask) {
                if (listener != null) {
                    listener.onTaskClick(classTask);
                }
            }

            @Override
            public void onGroupFoldClick(ClassTaskItem classTaskItem, int position) {
                // Flips this label's own flag, then rebuilds the visible list from all items.
                classTaskItem.setFold(!classTaskItem.isFold());
                showItems();
            }

            @Override
            public void onAllFoldChanged(boolean fold) {
                // Sets the flag on tasks as well, though showItems reads it only on labels.
                for (ClassTaskItem item : allItems) {
                    item.setFold(fold);
                }
                showItems();
            }

            @Override
            public void onCodeClick(ClassTask classTask) {
                if (listener != null) {
                    listener.onCodeClick(classTask);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                // Row taps are also handled here, by adapter position. A position of -1, for a row
                // not yet bound, is skipped, and a label row has no task, so only task rows reach
                // the listener.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = listView.getChildAdapterPosition(view);
                        if (position >= 0 && items.get(position).getClassTask() != null && listener != null) {
                            listener.onTaskClick(items.get(position).getClassTask());
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        return listView;
    }

    /** Hears a task tapped and a task's QR code icon. */
    public void setListener(GroupTaskAdapter.OnTaskActionListener listener) {
        this.listener = listener;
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
        // Without a course, a class or an attached context, nothing loads and needRefresh keeps
        // its value.
        if (course == null || clazz == null || getContext() == null) {
            return;
        }
        // Cleared before the load starts, so a resume during loading does not send a second
        // request.
        needRefresh = false;
        ClassTaskLoader.load(getContext(), course.id, clazz.id, "", classTasks -> {
            allItems.clear();
            TaskGroup group = null;
            for (ClassTask task : classTasks) {
                // A label is added only when a task's group name differs from the last label's. A
                // task without a group keeps the current group, so tasks in groups A, A, none, B
                // give label A, three tasks, label B, one task.
                if (task.getGroup() != null && (group == null || !StringUtils2.isEqual(group.getName(), task.getGroup().getName()))) {
                    group = task.getGroup();
                    ClassTaskItem label = new ClassTaskItem();
                    label.setItemType(ClassTaskItem.ITEM_TYPE_TASK_GROUP);
                    label.setTaskGroup(group);
                    allItems.add(label);
                }
                ClassTaskItem item = new ClassTaskItem();
                item.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                item.setClassTask(task);
                allItems.add(item);
            }
            showItems();
        });
    }

    /** Puts a new task at the top of the list. */
    public void addTask(ClassTaskItem item) {
        // Index 0 is ahead of every label, so the new task shows even when the first group is
        // folded.
        allItems.add(0, item);
        showItems();
    }

    /** Lists the labels and the tasks of the groups that are not folded. */
    private void showItems() {
        items.clear();
        // Tasks before the first label are never hidden; after that, each label's flag decides for
        // the tasks up to the next label. Example: label A folded, t1, label B open, t2 shows
        // label A, label B and t2.
        boolean folded = false;
        for (ClassTaskItem item : allItems) {
            if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                folded = item.isFold();
            } else if (folded) {
                continue;
            }
            items.add(item);
        }
        // The adapter is null before onCreateView, for example when addTask is called early; items
        // are still rebuilt for when it exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
