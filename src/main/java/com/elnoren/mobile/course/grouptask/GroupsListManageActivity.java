/*
 * Shows a course's groups as a swipeable list where a tap opens the group's task manager, the
 * swipe menu renames, sorts or deletes a group, and the toolbar plus button opens group creation.
 * loadClazzList fetches the whole list from ClazzRepository and replaces the contents of clazzList
 * in place. clazzList is the same list instance the adapter holds, so no new adapter is needed. A
 * reload happens on first open, on RESULT_OK from the edit, assign or sort pages, on
 * ClazzEditEvent and ClazzCreatedEvent, and after a successful delete. The intent extras read in
 * onCreate must be set before initViews and the first load, because both use courseId and role.
 */
package com.elnoren.mobile.course.grouptask;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.TeacherAssignClazz;
import com.elnoren.mobile.course.ui.ClazzAssignSelectActivity;
import com.elnoren.mobile.course.ui.ClazzSortActivity;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.viewmodel.CourseClazzListModel;
import com.fanzhou.loader.Result;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.main.mobile.common.callback.ClazzOperationCallback;
import app.jsbridge.MenuItemInfo;
import app.main.mobile.course.event.clazz.ClazzEditEvent;
import app.main.mobile.clazz.repo.ClazzRepository;
import app.main.mobile.course.ui.adapter.ClazzListAdapter;
import app.resource.ResourceCache;

import app.mobile.ui.dialog.AlertDialogBuilder;
import app.core.ui.base.BaseActivity;
import app.core.library.error.ErrorMessages;
import app.core.lib.net.ApiResponse;
import app.core.study.clazz.manage.event.ClazzCreatedEvent;
import app.common.util.DensityUtils;
import app.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import app.common.util.StringUtils2;

/**
 * 分组列表管理页面
 */
public class GroupsListManageActivity extends BaseActivity {
    /**
     * onActivityResult handles all three request codes the same way: a quiet reload on RESULT_OK.
     */
    public static final int REQUEST_EDIT_CLAZZ = 35120;
    public static final int REQUEST_ASSIGN_CLAZZ = 35121;
    public static final int REQUEST_SORT_CLAZZ = 35122;

    public CToolbar toolbar; // 标题栏
    public SwipeRecyclerView clazzListView;//班级列表
    public View loadingView;

    /**
     * The adapter receives clazzList itself. The list must therefore be changed with clear/addAll,
     * never reassigned, or the adapter would keep showing the old list.
     */
    public ClazzListAdapter clazzAdapter;
    public String courseId;
    public int role;
    public List<TeacherAssignClazz> clazzList = new ArrayList<>();
    /**
     * The order of these entries sets the order of the swipe menu buttons: rename, sort, delete.
     */
    public List<MenuItemInfo> menuItems = new ArrayList();
    public CourseClazzListModel clazzListModel;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_clazz_list);
        // Registered here and unregistered in onDestroy. Both subscribers run on the main thread,
        // so they can touch views and the adapter.
        EventBus.getDefault().register(this);

        clazzListModel = ViewModelProviders.of(this).get(CourseClazzListModel.class);
        // The keys match those written by launch. When no role is passed, it defaults to 0, and
        // only role 1 enables sort by long press.
        courseId = getIntent().getStringExtra("courseId");
        role = getIntent().getIntExtra("role", 0);

        initViews();
        // true shows the loading view only for this first load; later reloads pass false and stay
        // quiet.
        loadClazzList(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and results other than RESULT_OK, cause no reload.
        switch (requestCode) {
            case REQUEST_EDIT_CLAZZ: // 跳转进入班级编辑页面
            case REQUEST_ASSIGN_CLAZZ: // 分配班级
            case REQUEST_SORT_CLAZZ://班级排序
                if (resultCode == Activity.RESULT_OK) { // 操作成功后，刷新列表
                    loadClazzList(false);
                }
                break;
        }
    }

    public void initViews() {
        // 设置标题栏
        toolbar = findViewById(R.id.titleBar);
        // The listener fields are assigned by instance initializers, which run during
        // construction, before onCreate, so they are non-null here.
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getTitleView().setText(getResources().getString(R.string.group_task_active));
        toolbar.getRightAction().setActionIcon(toolbar.getIconPlus());//右侧创建的加号
        toolbar.getRightAction().setVisibility(View.VISIBLE);

        //班级列表
        clazzListView = findViewById(R.id.rv_clazz);
        clazzListView.setLayoutManager(new LinearLayoutManager(this));
        clazzListView.setSwipeMenuCreator(swipeMenuCreator);
        clazzListView.setOnItemClickListener(itemClickListener);
        clazzListView.setOnItemLongClickListener(itemLongClickListener);
        clazzListView.setOnItemMenuClickListener(menuItemClickListener);

        // The adapter is built over the shared clazzList, which is still empty until the first
        // successful load.
        clazzAdapter = new ClazzListAdapter(this, clazzList);
        clazzListView.setAdapter(clazzAdapter);

        loadingView = findViewById(R.id.loading_view);
        // The loading view stays hidden until a loading response arrives with showLoading set.
        loadingView.setVisibility(View.GONE);
        // The swipe creator reads menuItems each time it is called, not when it is registered, so
        // filling the list after setSwipeMenuCreator still takes effect.
        initMenuItems();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClazzEditEvent info) {
        loadClazzList(false);
    }
    // 刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCreateClazz(ClazzCreatedEvent event) {
        // Events without a clazz id are ignored. requestDeleteClazz posts this event itself, so
        // after a delete with a non-null id this handler issues a second reload alongside the
        // direct one.
        if (event.getClazzId() == null) return;
        loadClazzList(false);
    }
    // 侧滑菜单项
    private void initMenuItems() {
        menuItems.clear();
        // These titles also act as the keys that menuItemClickListener compares against to choose
        // an action.
        menuItems.add(MenuItemInfo.create(getString(R.string.common_rename), R.color.public_swipe_menu_gray)); // 编辑
        menuItems.add(MenuItemInfo.create(getResources().getString(R.string.clazz_option_sort), R.color.color_commen_move)); // 排序
        menuItems.add(MenuItemInfo.create(getString(R.string.common_delete), R.color.common_delete)); // 删除
    }
    // 跳转排序
    private void openSortPage() {
        Intent move2Order = new Intent(this, ClazzSortActivity.class);
        move2Order.putExtra("courseid", courseId);
        // The sort page gets courseid in lowercase, unlike launch's "courseId", plus from set to
        // 1.
        move2Order.putExtra("from", 1);
        startActivityForResult(move2Order, REQUEST_SORT_CLAZZ);
    }

    private void loadClazzList(boolean showLoading) {
        // Page 1 with a page size of Integer.MAX_VALUE asks for the whole list in one request.
        // Each call attaches a new observer tied to this activity's lifecycle.
        ClazzRepository.getInstance(this).getTeacherClazzList(courseId, 1, Integer.MAX_VALUE).observe(this, new Observer<ApiResponse<Result<List<TeacherAssignClazz>>>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<Result<List<TeacherAssignClazz>>> response) {
                if (response.isLoading()) {
                    if (showLoading) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                // Reached for both success and error, so the loading view never stays visible
                // after a final response.
                loadingView.setVisibility(View.GONE);
                if (response.isSuccess()) {
                    Result<List<TeacherAssignClazz>> result = response.data;
                    // A status other than 1 leaves the current list unchanged and shows no
                    // message.
                    if (result.getStatus() == 1) {
                        clazzList.clear();
                        clazzList.addAll(result.getData());
                        clazzAdapter.notifyDataSetChanged();
                    }

                } else if (response.isError()) {
                    ToastUtils.show(GroupsListManageActivity.this, ErrorMessages.messageOf(response.error), true);
                }
            }
        });
    }

    // 跳转编辑页面
    private void openEditClazz(TeacherAssignClazz clazz) {
        // Editing reuses the creation page and adds clazzid and clazzname. openCreateGroupPage
        // passes only courseid.
        Intent intent = new Intent(this, CreateGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", courseId);
        bundle.putString("clazzid", clazz.getId());
        bundle.putString("clazzname", clazz.getName());
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_EDIT_CLAZZ);
    }

    // 跳转班级分配选择页面
    private void openAssignSelectPage(TeacherAssignClazz clazz) {
        Intent intent = new Intent(this, ClazzAssignSelectActivity.class);
        intent.putExtra("courseid", courseId);
        intent.putExtra("clazzid", clazz.getId());
        // Passes the group's current assignment ids so the selection page can preselect them.
        intent.putExtra("selectids", clazz.getAssignIds());
        startActivityForResult(intent, REQUEST_ASSIGN_CLAZZ);
    }

    // 跳转到班级任务管理界面
    public void openTaskManager(TeacherAssignClazz clazz) {
        // The group id, course id and name are passed along with a trailing 0.
        GroupTaskManagerActivity.start(this, clazz.getId(), courseId, clazz.getName(),0);
    }
    /**
     * Static entry point. Its extra keys are the ones onCreate reads.
     */
    public static void launch(Activity from, String courseId,int role) {
        Intent intent = new Intent(from, GroupsListManageActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("role", role);
        from.startActivity(intent);
    }
    //-----------------------------------Click events---------------------------------------------------------//
    // 删除班级
    private void requestDeleteClazz(TeacherAssignClazz clazz) {
        // The loading state is deliberately a no-op, so a delete shows no progress indicator.
        Observer<ApiResponse<CourseBaseResponse>> observer
                = new Observer<ApiResponse<CourseBaseResponse>>() {

            @Override
            public void onChanged(@Nullable ApiResponse<CourseBaseResponse> response) {
                if (response.isLoading()) {

                } else if (response.isSuccess()) {
                    CourseBaseResponse result = response.data;
                    // On success: toast, broadcast ClazzCreatedEvent carrying the deleted group's
                    // id and name, reload the cached course list, then reload this list.
                    if (result.isStatus()) {
                        ToastUtils.show(GroupsListManageActivity.this, getResources().getString(R.string.group_delete_tips));
                        EventBus.getDefault().post(new ClazzCreatedEvent(clazz.getId(), clazz.getName()));
                        ResourceCache.getInstance().reloadCourseList(GroupsListManageActivity.this);
                        loadClazzList(false);
                    } else {
                        // When the server reports failure, its own message is shown.
                        ToastUtils.show(GroupsListManageActivity.this, result.getMsg(), true);
                    }
                } else if (response.isError()) {
                    ToastUtils.show(GroupsListManageActivity.this, ErrorMessages.messageOf(response.error), true);
                }
            }
        };
        // The onRetry callback calls requestDeleteClazz again, which sends a fresh request with a
        // new observer rather than reusing this one.
        clazzListModel.deleteClazz(courseId, clazz.getId(), "1", this, new ClazzOperationCallback() {
            @Override
            public void onRetry() {
                requestDeleteClazz(clazz);
            }
        }).observe(this, observer);
    }

    // 长按事件
    public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View itemView, int position) {
            // The pressed position is ignored. A long press on any row opens the sort page, but
            // only for role 1.
            if (role == 1) {
                openSortPage();
            }
        }
    };


    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // isFastClick drops rapid repeat taps. The position is used as an index into
            // clazzList, which backs the adapter.
            if (CommonUtils.isFastClick()) return;//防止频繁点击
            TeacherAssignClazz clazz = clazzList.get(position);
            openTaskManager(clazz);
        }
    };
    // 右侧滑出菜单
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // Each row gets one right-side button per menuItems entry, in list order, and every
            // row gets the same set.
            for (MenuItemInfo menuItem : menuItems) {
                SwipeMenuItem resend = buildMenuItem(menuItem.title, getResources().getColor(menuItem.colorRes));
                rightMenu.addMenuItem(resend);
            }
        }
    };
    // 右侧滑出菜单尺寸大小
    public Paint textPaint = new Paint();
    private SwipeMenuItem buildMenuItem(String title, int color) {
        textPaint.setTextSize(DensityUtils.sp2px(this, 16.0F));
        int textWidth = (int) textPaint.measureText(title);
        // The width is the measured text plus the dp2px value of 24. If a title measures 64 px and
        // dp2px returns 48, the button is 112 px wide.
        int swipeMenuItemWidth = textWidth + DensityUtils.dp2px(this, 24.0F);
        SwipeMenuItem swipeMenuItem = new SwipeMenuItem(this)
                .setBackgroundColor(color)
                .setText(title)
                .setHeight(-1)
                .setTextSize(16)
                .setWidth(swipeMenuItemWidth)
                .setTextColor(-1);
        return swipeMenuItem;
    }

    // 滑出菜单监听
    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            if (CommonUtils.isFastClick()) return;
            // adapterPosition selects the row in clazzList, while menuBridge.getPosition() is the
            // index of the tapped button within that row's menu.
            TeacherAssignClazz clazz = clazzList.get(adapterPosition);
            int position = menuBridge.getPosition();
            // The menu is closed before the action starts, so the row is not left open while
            // another page or dialog appears.
            menuBridge.closeMenu(); // 关闭侧滑

            // The button index maps into menuItems because swipeMenuCreator added the buttons in
            // the same order.
            String title = menuItems.get(position).title;

            // The action is chosen by comparing titles, not by index, so reordering menuItems
            // changes button order but not which action each title triggers.
            if (StringUtils2.isEqual(getResources().getString(R.string.clazz_option_sort), title)) { // 排序
                openSortPage();
            } else if (StringUtils2.isEqual(getString(R.string.common_rename), title)) { // 编辑
                openEditClazz(clazz);
            }else if (StringUtils2.isEqual(getString(R.string.common_delete), title)) { // 删除
                showDeleteDialog(clazz);
            }
        }
    };


    //Toolbar监听
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar mToolBar, View v) {
            // The left action behaves like the system back button.
            if (v == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                openCreateGroupPage();
            }
        }
    };
    // 创建分組
    private void openCreateGroupPage() {
        // Creation is started without a request code. This list refreshes afterwards only through
        // ClazzCreatedEvent.
        Intent intent = new Intent(this,CreateGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", courseId);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void showDeleteDialog(final TeacherAssignClazz clazz) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        // The delete request is sent only from the positive button. The negative button has a null
        // listener, so it just dismisses the dialog.
        builder.setMessage(getString(R.string.delete_group)).setPositiveButton(R.string.common_delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDeleteClazz(clazz);
                    }
                }).setNegativeButton(R.string.comment_cancle, null);
        builder.show();
    }
}
