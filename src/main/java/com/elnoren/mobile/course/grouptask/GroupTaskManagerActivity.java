/*
 * Shows one class of a course as a screen of groups and a paged student list. It lets course
 * admins manage students through swipe menus, score pickers and dialogs, and opens other screens
 * for chat, search, statistics and editing. onCreate turns the intent extras into placeholder
 * Clazz and Course objects. It then loads the full course and builds the recycler, whose last step
 * calls loadGroups. handleGroupInfo stores classInfo and rebuilds groups, then starts
 * loadStudents(true); handleStudentList appends each page and keeps a separate paging cursor for
 * each sort mode. Most edits end in reloadAll, which clears groups and resets page before fetching
 * again. EventBus registration in setupRecycler is paired with unregistering in onDestroy.
 */
package com.elnoren.mobile.course.grouptask;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.aphone.ui.course.CourseGroupChatLabel;
import com.elnoren.fanya.common.model.ClassStudentListData;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.course.ui.OnKeyChatActivity;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.ui.AddStudentActivity;
import com.elnoren.mobile.fanya.ui.ClassManageChooseGroupActivity;
import com.elnoren.mobile.fanya.ui.ClassManageGroupEditActivity;
import com.elnoren.mobile.fanya.ui.ClassManageInfoActivity;
import com.elnoren.mobile.fanya.ui.ClassManageSearchActivity;
import com.elnoren.mobile.fanya.ui.TeacherClassGroupManagerActivity;
import com.elnoren.mobile.fanya.ui.TeacherClassManageAdapter;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.widget.ListFooter;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.common.json.JsonParser;
import app.common.util.DensityUtils;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import app.main.base.net.ApiClient;
import app.core.lib.net.ApiResponse;
import app.client.common.net.request.RequestBuilder;
import app.mobile.ui.dialog.AlertDialogBuilder;
import app.common.app.ActivityLauncher;
import app.core.ui.base.BaseActivity;
import app.core.config.network.SchedulerConfig;
import core.app.lib.common.url.ClassUrlFactory;
import app.main.classroom.helper.CourseLoader;
import app.core.mobile.study.browser.WebLauncher;
import app.main.classroom.helper.dialog.ShareDialog;
import app.net.ApiUrls;
import app.mobile.main.classmanage.ListFooterHelper;
import app.mobile.main.classmanage.ResultParser;
import app.mobile.main.classmanage.event.ClassChangedEvent;
import app.mobile.main.classmanage.picker.ScorePickerPopup;
import app.mobile.main.classmanage.refresh.ReloadEvent;
import app.mobile.main.classmanage.ui.GroupDetailActivity;
import app.mobile.main.classmanage.ui.StatisticsActivity;
import app.mobile.main.clazz.chat.ClazzChatIdEvent;
import app.core.study.clazz.manage.event.ClazzNameChangedEvent;
import app.mobile.main.common.AppConstants;
import app.main.mobile.common.popup.SortPopupWindow;
import app.chat.group.GroupInfoManager;
import app.core.study.course.callback.ResultCallback;
import app.mobile.main.net.callback.RetryAction;
import app.core.net.remote.service.ResultObservableCall;
import app.mobile.main.resource.ChatManager;
import app.mobile.main.resource.flower.AudioPlayer;
import app.mobile.main.resource.store.CourseStore;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 小组管理
 * 学习任务
 */
public class GroupTaskManagerActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult, counting up from this base, so
     * REQUEST_GROUP_MANAGER is the base plus 9; onActivityResult tells them apart only by these
     * distinct values.
     */
    public static final int REQUEST_ADD_STUDENT = 0xfe00;
    public static final int REQUEST_SEARCH = REQUEST_ADD_STUDENT + 1;
    public static final int REQUEST_GROUP_DETAIL = REQUEST_ADD_STUDENT + 2;
    public static final int REQUEST_GROUP_CREATE = REQUEST_ADD_STUDENT + 3;
    public static final int REQUEST_GROUP_EDIT = REQUEST_ADD_STUDENT + 4;
    public static final int REQUEST_CHOOSE_GROUP = REQUEST_ADD_STUDENT + 5;
    public static final int REQUEST_CLASS_INFO = REQUEST_ADD_STUDENT + 6;
    public static final int REQUEST_STATISTICS = REQUEST_ADD_STUDENT + 7;
    public static final int REQUEST_RENAME_CLASS = REQUEST_ADD_STUDENT + 8;
    public static final int REQUEST_GROUP_MANAGER = REQUEST_ADD_STUDENT + 9;
    /**
     * Page size sent in every student list URL built in loadStudents.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Values of sortMode; SORT_SCORE_DESC and SORT_SCORE are passed straight to
     * sortedStudentListUrl as its sort argument, while SORT_NUMBER switches loadStudents to
     * studentListUrl instead.
     */
    public static final int SORT_SCORE_DESC = 0;
    public static final int SORT_SCORE = 1;
    public static final int SORT_NUMBER = 2;
    public CToolbar toolbar;
    /**
     * Starts as a placeholder holding only id and name from the intent; loadCourse swaps in the
     * matching Clazz from the loaded course, which also carries clazz.course.
     */
    public Clazz clazz;
    public Course course;
    /**
     * The same list objects are handed to the adapter constructor and are only cleared and
     * refilled in place, never reassigned, followed by notifyDataSetChanged.
     */
    public ArrayList<ClassManageGroup> groups = new ArrayList<>();
    /**
     * Null until the first successful loadGroups; openClassSetting, buildMenuOptions and the
     * adapter's getClassInfo callback must cope with that.
     */
    public ClassManageInfo classInfo;
    public View loadingView;
    public SwipeRecyclerView recyclerView;
    public TeacherClassManageAdapter adapter;
    /**
     * Last page number reported by the server; 0 means nothing has been loaded, and reloadAll
     * resets it to 0 so the next student request starts at page 1.
     */
    public int page;
    public LoadMoreFooter loadMoreFooter;
    /**
     * Read from the intent and copied onto the course entity once loadCourse delivers it, because
     * the loaded course does not bring this value along.
     */
    public int isMirror;
    public CourseGroupChatLabel chatLabel;
    public View reloadView;
    public TextView emptyView;
    public GroupTaskManageHeader header;
    /**
     * Holds an optional leading row of type 1, added by handleStudentList, followed by the student
     * rows of every page loaded so far.
     */
    public List<ClassManageStudent> students = new ArrayList<>();
    public ShareDialog shareDialog;
    public CourseQrCode qrCode;
    /**
     * Paging cursors, one per sort mode, taken from getLastClazzPersonId of each page; while
     * empty, loadStudents sends "0" in their place.
     */
    public String lastNumberId;
    public String lastScoreId;
    public String lastScoreDescId;
    /**
     * Created lazily in loadMemberList; until then getFlower returns null for every student.
     */
    public AudioPlayer flowerLoader;
    /**
     * Created on the main thread in this field initializer; handleStudentList uses it to run
     * checkLoadMore 100 ms after new rows arrive.
     */
    public Handler handler = new Handler();
    public int sortMode = SORT_NUMBER;
    /**
     * Handles taps on swipe menu buttons. Rapid repeat taps, non-student items and the type 1
     * leading row are ignored. The menu position is read in the same layout swipeMenuCreator
     * builds: for admins on role 3 or role 4 rows, position 0 toggles the assistant role and any
     * other position deletes; every other row has only delete.
     */
    public OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            Object item = adapter.getItem(adapterPosition);
            if (!(item instanceof ClassManageStudent)) {
                return;
            }
            ClassManageStudent student = (ClassManageStudent) item;
            // Type 1 marks the leading row handleStudentList inserts above the students; it is not
            // a real student and has no menu.
            if (student.getType() == 1) {
                return;
            }

            int menuPosition = menuBridge.getPosition();// 菜单在Item中的Position
            // Both role 3 and role 4 go through setAssistant, which decides by role whether to
            // cancel or grant; other admin cases fall through to delete.
            if (isAdminRole()) {
                if (student.getRole() == 3) {
                    if (menuPosition == 0) {
                        setAssistant(student);
                        menuBridge.closeMenu();
                    } else {
                        confirmDeleteStudent(student);
                        menuBridge.closeMenu();
                    }
                } else if (student.getRole() == 4) {
                    if (menuPosition == 0) {
                        setAssistant(student);
                        menuBridge.closeMenu();
                    } else {
                        confirmDeleteStudent(student);
                        menuBridge.closeMenu();
                    }
                } else {
                    confirmDeleteStudent(student);
                    menuBridge.closeMenu();
                }
            } else {
                confirmDeleteStudent(student);
                menuBridge.closeMenu();
            }
        }
    };

    /**
     * Builds the right swipe menu per row. No menu is added when classInfo says students may not
     * be added, or for the type 1 row. classInfo is read without a null check; student rows only
     * reach the list through loadStudents, which handleGroupInfo calls after setting it.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int adapterPosition) {
            Object item = adapter.getItem(adapterPosition);
            if (!(item instanceof ClassManageStudent)) {
                return;
            }

            ClassManageStudent student = (ClassManageStudent) item;
            if (classInfo.getAddStudentBycouseSet() == 0) {
                return;
            }
            if (student.getType() == 1) {
                return;
            }
            if (isAdminRole()) {
                if (student.getRole() == 3) {
                    // Role 3 gets cancel-assistant then delete and role 4 gets set-assistant then
                    // delete; this order must match the positions read in itemMenuClickListener.
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.group_manager_cancel_assistant), getResources().getColor(R.color.common_stick)));
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
                } else if (student.getRole() == 4) {
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.group_manager_setting_assistant), getResources().getColor(R.color.common_stick)));
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
                } else {
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
                }
            } else {
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));
            }
        }
    };

    /**
     * Fired by both the recycler and the footer; puts the footer in its loading state and asks for
     * the next page rather than page 1.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.onLoading();
            loadStudents(false);
        }
    };

    public ListFooterHelper.OnFooterClickListener footerListener = new ListFooterHelper.OnFooterClickListener() {
        @Override
        public void onFooterClick(View view) {
            if (view != null && view instanceof ListFooter) {
                ((ListFooter) view).reload();
            }
        }
    };

    /**
     * Scratch Paint reused by createMenuItem only to measure button text width.
     */
    public Paint paint = new Paint();
    /**
     * Adapter callbacks. Each one ignores a null argument and forwards to the matching open or
     * show method of this activity.
     */
    public TeacherClassManageAdapter.GroupActionListener groupActionListener = new TeacherClassManageAdapter.GroupActionListener() {
        @Override
        public void onGroupClick(ClassManageGroup group) {
            if (group == null) {
                return;
            }
            openGroupDetail(group);
        }

        @Override
        public void onGroupEdit(ClassManageGroup group) {
            if (group == null) {
                return;
            }
            openGroupEdit(group);
        }

        @Override
        public void onGroupDismiss(ClassManageGroup group) {
            if (group == null) {
                return;
            }
            confirmDismissGroup(group);
        }

        @Override
        public void onStudentClick(ClassManageStudent student) {
            if (student == null) {
                return;
            }
            openStudentLink(student);
        }

        @Override
        public ClassManageInfo getClassInfo() {
            // Returns the current classInfo, which is still null before the first group load
            // succeeds.
            return classInfo;
        }

        @Override
        public void onScoreClick(ClassManageStudent student) {
            if (student == null) {
                return;
            }
            showScorePicker(student);
        }

        @Override
        public UserFlower getFlower(ClassManageStudent student) {
            // The qualified call reaches the activity's private getFlower; an unqualified call
            // would resolve to this same interface method and recurse.
            return GroupTaskManagerActivity.this.getFlower(student);
        }

        @Override
        public void onAvatarClick(ClassManageStudent student) {
            if (student == null) {
                return;
            }
            openUserInfo(student.getUid());
        }

        @Override
        public void onSortClick() {
            showSortPopup();
        }
    };

    /**
     * Tells the toolbar actions apart by view identity: the left action behaves like Back and the
     * right action opens the course chat.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == GroupTaskManagerActivity.this.toolbar.getLeftAction()) {
                GroupTaskManagerActivity.this.onBackPressed();
            } else if (action == GroupTaskManagerActivity.this.toolbar.getRightAction()) {
                openCourseChat();
            }
        }
    };
    public SortPopupWindow sortPopup;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_group_task_manager);
        // Missing class or course ids leave nothing to show, so the screen closes before any view
        // or request is set up.
        if (!parseIntent()) {
            finish();
            return;
        }
        findViews();
        loadCourse();
        setupRecycler();
        initListener();
    }

    /**
     * Reads the keys written by start(). It returns false when there are no extras or when either
     * id is empty, and otherwise builds placeholder Clazz and Course objects; the class name may
     * still be null, and isMirror falls back to Bundle's default of 0.
     */
    private boolean parseIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return false;
        }
        String clazzId = bundle.getString("classId");
        String courseId = bundle.getString("courseId");
        String clazzName = bundle.getString("className");
        isMirror = bundle.getInt("isMirror");

        if (StringUtils2.isEmpty(clazzId) || StringUtils2.isEmpty(courseId)) {
            return false;
        }

        clazz = new Clazz();
        clazz.id = clazzId;
        clazz.name = clazzName;
        course = new Course();
        course.id = courseId;

        return true;
    }

    /**
     * The right toolbar action becomes the chat icon and is shown at once; the spinner, reload
     * view and empty message all start hidden.
     */
    private void findViews() {
        toolbar = findViewById(R.id.toolBar);
        toolbar.getRightAction().setActionIcon(R.drawable.ic_class_chat);
        toolbar.getRightAction().setVisibility(View.VISIBLE);

        loadingView = findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.rvView);

        emptyView = findViewById(R.id.tvEmptyMessage);

        reloadView = findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        findViewById(R.id.tvEmptyMessage).setVisibility(View.GONE);
    }

    /**
     * Any scroll state change re-runs checkLoadMore so the footer appears or hides as the visible
     * range changes.
     */
    private void initListener() {
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getTitleView().setOnClickListener(new TitleClickListener());
        adapter.setGroupActionListener(groupActionListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                checkLoadMore();
            }
        });
    }

    /**
     * Shows the intent's class name, creates the adapter over the shared lists with the current
     * sortMode, registers for EventBus and attaches headers and footer. loadGroups runs last, so
     * every view it touches already exists.
     */
    private void setupRecycler() {
        refreshTitle();
        adapter = new TeacherClassManageAdapter(this, groups, students);
        adapter.setMode(sortMode);
        EventBus.getDefault().register(this);

        // The search bar is added before the GroupTaskManageHeader, so it sits above it.
        setupHeader();
        setupLoadMore();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener);
        recyclerView.setAdapter(adapter);

        loadGroups();
    }

    /**
     * The same LoadMoreFooter serves as the footer view and as the load-more view, with one
     * listener on both; it stays hidden until checkLoadMore decides to show it.
     */
    private void setupLoadMore() {
        loadMoreFooter = new LoadMoreFooter(this);
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hide();
    }


    private void setupHeader() {
        StiffSearchBar searchBar = new StiffSearchBar(this);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        recyclerView.addHeaderView(searchBar);

        header = new GroupTaskManageHeader(this);
        header.setOnTeacherClassManagerHeadViewListener(new GroupTaskManageHeader.HeaderActionListener() {
            @Override
            public void onTopContainerClick() {
                loadQrCode();
            }

            @Override
            public void onGroupManageClick() {
                openGroupManager();
            }

            @Override
            public void onSettingClick() {
                openClassSetting();
            }

            @Override
            public void onAddMemberClick() {
                openAddStudent();
            }

            @Override
            public void onClassNameClick() {
                openCreateGroup();
            }

            @Override
            public void onChatClick() {
                openCourseChat();
            }
        });
        recyclerView.addHeaderView(header);
    }

    /**
     * Skips an empty name so that an unnamed placeholder does not blank the title.
     */
    private void refreshTitle() {
        if (clazz == null || StringUtils2.isEmpty(clazz.name)) {
            return;
        }
        toolbar.getTitleView().setText(clazz.name);
    }

    /**
     * Replaces the placeholder course with the loaded entity and copies isMirror onto it. It then
     * looks for the class with the same id, adopts it and links it back to the course; if no id
     * matches, clazz stays the placeholder and clazz.course stays unset.
     */
    private void loadCourse() {
        CourseLoader.loadCourse(this, course.id, this, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course courseEntity) {
                if (courseEntity == null) {
                    return;
                }
                courseEntity.isMirror = isMirror;
                course = courseEntity;
                for (Clazz c : courseEntity.clazzList) {
                    if (StringUtils2.isEqual(c.id, clazz.id)) {
                        clazz = c;
                        clazz.course = courseEntity;
                        refreshTitle();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Fetches class info for the course and class, with an empty third argument. The raw body is
     * filled into a Result by parseClassManageInfo, and the observer drives the spinner and reload
     * view, passing successes to handleGroupInfo. The second converter argument re-runs this same
     * request.
     */
    private void loadGroups() {
        new RequestBuilder()
                .converter(new ResultCallback<Result>(this, () -> loadGroups()) {
                    @Override
                    public Result parse(String rawData) throws IOException {
                        Result result = new Result();
                        result.setRawData(rawData);
                        ResultParser.getInstance().parseClassManageInfo(result);
                        return result;
                    }
                })
                .client(ApiClient.Mode.DEFAULT, SchedulerConfig.BASE_URL)
                .create(ResultObservableCall.class)
                .getClassManageInfo(course.id, clazz.id, "")
                .observe(this, new Observer<ApiResponse<Result>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<Result> response) {
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                            reloadView.setVisibility(View.GONE);
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleGroupInfo(response.data);
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                            reloadView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Reuses a QR code fetched earlier. Otherwise it fetches one by class id, and only a
     * successful response reaches handleQrResult; loading and error states change nothing on
     * screen.
     */
    private void loadQrCode() {
        if (qrCode != null) {
            showShareDialog();
            return;
        }

        String url = ApiUrls.qrCodeUrl(clazz.id);
        new RequestBuilder()
                .converter(new ResultCallback<Result>(GroupTaskManagerActivity.this, () -> {
                    loadQrCode();
                }) {
                    @Override
                    public Result parse(String rawData) throws IOException {
                        Result result = new Result();
                        result.setRawData(rawData);
                        parseQrResult(result);
                        return result;
                    }
                })
                .client(ApiClient.Mode.DEFAULT, SchedulerConfig.BASE_URL)
                .create(ResultObservableCall.class)
                .getByUrl(url)
                .observe(this, new Observer<ApiResponse<Result>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<Result> response) {
                        if (!response.isLoading()) {
                            if (response.isSuccess()) {
                                handleQrResult(response.data);
                            } else {
                                response.isError();
                            }
                        }
                    }
                });
    }

    /**
     * Does nothing until classInfo is loaded, and shows a toast instead of opening when
     * getAlertClazzDetail is not 1; an edited classInfo comes back under REQUEST_CLASS_INFO.
     */
    private void openClassSetting() {
        if (classInfo == null) {
            return;
        }
        if (classInfo.getAlertClazzDetail() != 1) {
            ToastUtils.show(GroupTaskManagerActivity.this, "暂无操作权限");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putParcelable("classInfo", classInfo);
        ClassManageInfoActivity.startForResult(this, bundle, REQUEST_CLASS_INFO);
    }

    /**
     * Takes the first element of the "data" array as the CourseQrCode with status 1. A missing or
     * empty array gives status 0 and an empty message, and a JSON failure leaves the status
     * untouched.
     */
    private void parseQrResult(Result result) {
        if (StringUtils2.isBlank(result.getRawData())) {
            return;
        }
        try {
            JSONArray array = new JSONObject(result.getRawData()).optJSONArray("data");
            if (array != null && array.length() > 0) {
                CourseQrCode code = JsonParser.getInstance().fromJson(array.get(0).toString(), CourseQrCode.class);
                result.setStatus(1);
                result.setData(code);
            } else {
                result.setStatus(0);
                result.setMessage("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the code so later loadQrCode calls skip the request; a non-1 status shows the server
     * message instead.
     */
    private void handleQrResult(Result result) {
        if (result.getStatus() == 1) {
            if (result != null && result.getData() != null) {
                qrCode = (CourseQrCode) result.getData();
                showShareDialog();
            }
        } else {
            ToastUtils.show(GroupTaskManagerActivity.this, result.getMessage());
        }
    }

    /**
     * An existing dialog that is not showing is reused, with the class id and name refreshed
     * because editClassName may have changed them. Any other case, no dialog yet or one already
     * showing, builds a new ShareDialog with the cached code and sharing and saving turned off.
     */
    private void showShareDialog() {
        if (shareDialog != null && !shareDialog.isShowing()) {
            shareDialog.setClazzId(clazz.id);
            shareDialog.setClazzName(clazz.name);
            shareDialog.show();
        } else {
            shareDialog = new ShareDialog(this);
            shareDialog.setQrCode(qrCode);
            shareDialog.setClazzId(clazz.id);
            shareDialog.setClazzName(clazz.name);
            shareDialog.setCourse(course);
            shareDialog.setCourseName(course.name);
            shareDialog.setShareEnabled(false);
            shareDialog.setSaveEnabled(false);
            shareDialog.show();
        }
    }

    /**
     * Opens the class page in the web view, built from class id, the signed-in user's puid and
     * course id.
     */
    private void openGroupChat() {
        String uid = AccountManager.getInstance().getAccount().getPuid();
        String url = ClassUrlFactory.classUrl(clazz.id, uid, course.id);
        WebLauncher.open(this, "", url);
    }

    /**
     * Reuses CreateGroupActivity with a rename title, and passes the current class name from clazz
     * rather than the parameter.
     */
    private void openRenameClass(String clazzName) {
        Intent intent = new Intent(this, CreateGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", course.id);
        bundle.putString("clazzid", clazz.id);
        bundle.putString("clazzname", clazz.name);
        bundle.putString("title", getString(R.string.common_rename));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_RENAME_CLASS);
    }

    /**
     * Opens the class chat page only when the class already has a chat id.
     */
    private void openClassChat() {
        if (clazz != null) {
            if (StringUtils2.isEmpty(clazz.chatid)) {
                return;
            }
            WebLauncher.open(this, clazz.name, ClassUrlFactory.getChatUrl(clazz.id, AccountManager.getInstance().getAccount().getPuid(), course.id));
        }
    }

    /**
     * Without a chat id it opens OnKeyChatActivity with course and class. Otherwise it opens
     * CourseChatActivity with info from buildChatInfo, which reads clazz.course, a field set only
     * after loadCourse matched the class.
     */
    private void openCourseChat() {
        if (StringUtils2.isEmpty(clazz.chatid)) {
            openOnKeyChat();
        } else {
            Intent intent = new Intent(this, CourseChatActivity.class);
            ChatCourseInfo chatCourseInfo = buildChatInfo(clazz);
            intent.putExtra("chatCourseInfo", chatCourseInfo);
            intent.putExtra("imGroupName", chatCourseInfo.getChatid());
            intent.putExtra(AppConstants.EXTRA_SOURCE, AppConstants.SOURCE_COURSE_CHAT);
            startActivity(intent);
        }
    }

    /**
     * Does nothing without a chat id; otherwise looks up the conversation for that id in
     * GroupInfoManager and hands it to chatLabel.
     */
    private void updateChatLabel() {
        if (StringUtils2.isEmpty(clazz.chatid)) {
            return;
        }
        GroupInfoManager manager = GroupInfoManager.getInstance(this);
        if (clazz != null) {
            ConversationInfo chatGroup = manager.getConversation(clazz.chatid);
            chatLabel.setConversation(chatGroup);
        }
    }

    private void openOnKeyChat() {
        Intent intent = new Intent(this, OnKeyChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("clazz", clazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The result comes back under REQUEST_GROUP_MANAGER, which reloads groups whatever the result
     * code.
     */
    private void openGroupManager() {
        TeacherClassGroupManagerActivity.startForResult(
                this,
                clazz.id,
                course.id,
                clazz.name,
                REQUEST_GROUP_MANAGER);
    }

    /**
     * Mode 2 opens the editor for a new group; the created group comes back in the "group" extra
     * under REQUEST_GROUP_CREATE and is inserted locally.
     */
    private void openGroupEditor() {
        Bundle args = new Bundle();
        args.putParcelable("course", course);
        args.putParcelable("class", clazz);
        args.putInt("mode", 2);
        ClassManageGroupEditActivity.startForResult(this, args, REQUEST_GROUP_CREATE);
    }

    /**
     * The detail screen returns an "isChanged" flag under REQUEST_GROUP_DETAIL, and only true
     * triggers reloadAll.
     */
    private void openGroupDetail(ClassManageGroup group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putParcelable("classInfo", classInfo);
        bundle.putParcelable("group", group);

        Intent intent = new Intent(this, GroupDetailActivity.class);
        intent.putExtras(bundle);
        ActivityLauncher.startForResult(this, GroupDetailActivity.class, bundle, REQUEST_GROUP_DETAIL);
    }

    /**
     * Started without a result, and it reads the class name from classInfo, so it needs group info
     * to have loaded first.
     */
    private void openCreateGroup() {
        Intent intent = new Intent(this, CreateGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", course.id);
        bundle.putString("clazzid", clazz.id);
        bundle.putString("clazzname", classInfo.getClazzName());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The options are nested in the intent under "args". A RESULT_OK reply reloads the list, posts
     * ClassChangedEvent and syncs chats.
     */
    private void openAddStudent() {
        Bundle bundle = new Bundle();
        bundle.putString("classId", clazz.id);
        bundle.putString("courseId", course.id);
        bundle.putString("courseAuthName", course.teacherfactor);
        bundle.putInt("memberType", 0);
        bundle.putBoolean("needVerification", false);
        bundle.putBoolean("chooseGroup", true);
        bundle.putString("title", getString(R.string.pcenter_notes_group_new_member));

        Intent intent = new Intent(this, AddStudentActivity.class);
        intent.putExtra("args", bundle);

        startActivityForResult(intent, REQUEST_ADD_STUDENT);
    }

    /**
     * Shows the empty message only when classInfo counts no students and both lists are empty.
     * With permission to add students, the text from the tag's position to the end becomes a link
     * to openAddStudent; for example, a tag starting at index 8 of a 20 character message makes
     * characters 8 to 19 clickable.
     */
    private void updateEmptyView() {
        if (classInfo.getStudentCount() <= 0 && groups.isEmpty() && students.isEmpty()) {
            if (classInfo.getAddStudentBycouseSet() == 1) {
                String txt = getString(R.string.group_manager_empty_message);
                int start = txt.indexOf(getString(R.string.group_manager_empty_message_tag));
                SpannableString span = new SpannableString(txt);
                span.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                        openAddStudent();
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        super.updateDrawState(paint);
                        paint.setColor(Color.parseColor("#0099FF"));
                        paint.setUnderlineText(false);//去除下划线
                    }
                }, start, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                emptyView.setText(span);
                // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
                emptyView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                emptyView.setText(R.string.class_manager_empty_message_no_auth);
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends deleteStudent for the student's personId, showing the spinner while loading and
     * passing a success to handleStudentInfo; confirmDeleteStudent calls it after the user
     * confirms.
     */
    private void loadStudentInfo(ClassManageStudent st) {
        new RequestBuilder()
                .converter(new ResultCallback<CourseBaseResponse>(this, () -> loadStudentInfo(st)) {
                    @Override
                    public CourseBaseResponse parse(String rawData) throws IOException {
                        return JsonParser.getInstance().fromJson(rawData, CourseBaseResponse.class);
                    }
                })
                .client(ApiClient.Mode.DEFAULT, SchedulerConfig.BASE_URL)
                .create(ResultObservableCall.class)
                .deleteStudent(course.id, clazz.id, st.getPersonId())
                .observe(this, new Observer<ApiResponse<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CourseBaseResponse> response) {
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleStudentInfo(response.data, st);
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * On success it refetches everything, posts ClassChangedEvent with the class id and name for
     * other subscribers, and syncs chats; otherwise it shows the server message.
     */
    private void handleStudentInfo(CourseBaseResponse response, ClassManageStudent st) {
        if (response.isStatus()) {
            reloadAll();
            EventBus.getDefault().post(new ClassChangedEvent(clazz.id, clazz.name));
            ChatManager.getInstance().syncChats(this, this);
        } else {
            ToastUtils.show(GroupTaskManagerActivity.this, response.getMsg());
        }
    }

    /**
     * Same outcome as a student delete but without the event or chat sync: the dismissed group
     * vanishes on the next reload.
     */
    private void handleDismissGroup(CourseBaseResponse response, ClassManageGroup group) {
        if (response.isStatus()) {
            reloadAll();
        } else {
            ToastUtils.show(GroupTaskManagerActivity.this, response.getMsg());
        }
    }

    /**
     * Does nothing while a page is loading. The footer shows when the adapter holds more items
     * than the visible span minus the header count and the last visible position is past 1.
     * Example: first 0, last 9, two headers gives a threshold of 7, so 25 items shows it, while a
     * last visible position of 1 always hides it.
     */
    private void checkLoadMore() {
        if (loadMoreFooter.isLoading()) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if (adapter.getItemCount() > lastVisibleItem - firstVisibleItem - recyclerView.getHeaderCount() && lastVisibleItem > 1) {
            loadMoreFooter.show();
        } else {
            loadMoreFooter.hide();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch matches one request code; create, edit, class info and group detail results
        // are judged by their data extras, not by resultCode.
        if (requestCode == REQUEST_ADD_STUDENT) {
            if (resultCode == RESULT_OK) {
                reloadAll();
                EventBus.getDefault().post(new ClassChangedEvent(clazz.id, clazz.name));
                ChatManager.getInstance().syncChats(this, this);
            }
        } else if (requestCode == REQUEST_SEARCH) {
            if (resultCode == RESULT_OK) {
                reloadAll();
            }
        } else if (requestCode == REQUEST_GROUP_CREATE) {
            if (data == null) {
                return;
            }
            ClassManageGroup group = data.getParcelableExtra("group");
            if (group == null) {
                return;
            }
            // The new group is inserted locally instead of refetched, and the empty message is
            // re-checked because the list may no longer be empty.
            insertGroup(group);
            updateEmptyView();
            adapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_GROUP_EDIT) {
            if (data == null) {
                return;
            }
            ClassManageGroup group = data.getParcelableExtra("group");
            if (group == null) {
                return;
            }

            updateGroupName(group);
            adapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_CHOOSE_GROUP) {
            if (resultCode == RESULT_OK) {
                reloadAll();
            }
        } else if (requestCode == REQUEST_CLASS_INFO) {
            if (data == null) {
                return;
            }
            ClassManageInfo info = data.getParcelableExtra("classInfo");
            if (info == null) {
                return;
            }
            classInfo = info;
            // The title follows the edited class info's name.
            toolbar.getTitleView().setText(classInfo.getClazzName());
        } else if (requestCode == REQUEST_GROUP_DETAIL) {
            if (data == null) {
                return;
            }

            boolean isChanged = data.getBooleanExtra("isChanged", false);
            if (isChanged) {
                reloadAll();
            }
        } else if (requestCode == REQUEST_STATISTICS) {
            if (resultCode == RESULT_OK) {
                reloadAll();
            }
        } else if (requestCode == REQUEST_GROUP_MANAGER) {
            // Calls loadGroups directly; handleGroupInfo clears groups itself and reloads students
            // from page 1.
            loadGroups();
        }
    }

    /**
     * Clears groups and sets page to 0 so the chain started by loadGroups treats the student fetch
     * as a first page; students are cleared later, when page 1 arrives or the count is 0.
     */
    private void reloadAll() {
        groups.clear();
        page = 0;
        loadGroups();
    }

    private void refreshStudents() {
        loadStudents(true);
    }


    /**
     * Mode 3 is passed to the statistics screen, and RESULT_OK under REQUEST_STATISTICS reloads
     * everything.
     */
    private void openStatistics() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putParcelable("classInfo", classInfo);
        bundle.putInt("mode", 3);
        Intent i = new Intent(this, StatisticsActivity.class);
        i.putExtras(bundle);
        ActivityLauncher.startForResult(
                this,
                StatisticsActivity.class,
                bundle,
                REQUEST_STATISTICS);
    }


    /**
     * A RESULT_OK reply from search under REQUEST_SEARCH reloads everything.
     */
    private void openSearch() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putParcelable("classInfo", classInfo);
        bundle.putInt("option", 2);
        bundle.putInt("searchMore", 1);
        bundle.putInt("from", 1);
        ClassManageSearchActivity.startForResult(this, bundle, REQUEST_SEARCH);
    }

    /**
     * Builds 21 strings from "-10" to "10"; index 0 is "-10", index 10 is "0" and index 20 is
     * "10".
     */
    private List<String> buildScoreOptions() {
        List<String> options = new ArrayList<>();
        for (int i = -10; i < 11; i++) {
            options.add("" + i);
        }
        return options;
    }

    /**
     * The order is number, score, score descending; showSortPopup pre-selects index 0, which
     * matches the default SORT_NUMBER.
     */
    private List<String> buildSortOptions() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.class_student_sort_by_number));
        options.add(getResources().getString(R.string.class_student_sort_by_score));
        options.add(getResources().getString(R.string.class_student_sort_by_score_desc));
        return options;
    }

    /**
     * Returns null before classInfo loads; add-student appears only with permission, and class
     * setting is always last.
     */
    private List<String> buildMenuOptions() {
        if (classInfo == null) {
            return null;
        }
        List<String> options = new ArrayList<>();
        if (classInfo.getAddStudentBycouseSet() == 1) {
            options.add(getString(R.string.class_manager_add_student));
        }
        options.add(getString(R.string.class_manager_class_setting));
        return options;
    }

    /**
     * Only course roles 1 and 2 get the assistant menu items; the role is read from the loaded
     * course.
     */
    private boolean isAdminRole() {
        int role = course.role;
        return role == 1 || role == 2;
    }

    /**
     * Looks up by student uid in the loader, and returns null until loadMemberList has created the
     * loader.
     */
    private UserFlower getFlower(ClassManageStudent student) {
        if (flowerLoader == null) {
            return null;
        }
        String uid = student.getUid();
        return flowerLoader.getUserFlower(uid);
    }

    /**
     * Creates the loader once, with the activity's LoaderManager, and refreshes the adapter
     * whenever it finishes loading; the uids of the current students are then gathered into a
     * local list.
     */
    public void loadMemberList() {
        if (flowerLoader == null) {
            flowerLoader = new AudioPlayer(this, getSupportLoaderManager());
            flowerLoader.setLoadCompleteListener(new AudioPlayer.LoadCompleteListener() {
                @Override
                public void onLoadComplete() {
                    adapter.notifyDataSetChanged();
                }
            });

        }
        List<String> ids = new ArrayList<>();
        if (students != null) {
            ids.addAll(collectUids());
        }
    }

    /**
     * Chooses the page: a follow-up load after page 1 or more asks for page plus one, for example
     * page 2 leads to 3, while any other call asks for page 1 with the spinner. The URL depends on
     * sortMode and on that mode's cursor, and the reply goes through parseStudentList to
     * handleStudentList.
     */
    private void loadStudents(boolean scrollTop) {
        int requestPage;
        if (!scrollTop && page >= 1) {
            requestPage = page + 1;
        } else {
            loadingView.setVisibility(View.VISIBLE);
            requestPage = 1;
        }

        String url;
        // Number order uses studentListUrl with fixed arguments 0 and 1; both score orders use
        // sortedStudentListUrl with -1 and the sort mode, and each mode reads only its own cursor.
        if (sortMode == SORT_NUMBER) {
            if (StringUtils2.isEmpty(lastNumberId)) {
                url = ClassUrlFactory.studentListUrl(course.id, clazz.id, 0, requestPage, PAGE_SIZE, 1, "0");
            } else {
                url = ClassUrlFactory.studentListUrl(course.id, clazz.id, 0, requestPage, PAGE_SIZE, 1, lastNumberId);
            }
        } else {
            if (sortMode == SORT_SCORE_DESC) {
                if (StringUtils2.isEmpty(lastScoreDescId)) {
                    url = ClassUrlFactory.sortedStudentListUrl(course.id, clazz.id, -1, requestPage, PAGE_SIZE, "0", sortMode);
                } else {
                    url = ClassUrlFactory.sortedStudentListUrl(course.id, clazz.id, -1, requestPage, PAGE_SIZE, lastScoreDescId, sortMode);
                }
            } else {
                if (StringUtils2.isEmpty(lastScoreId)) {
                    url = ClassUrlFactory.sortedStudentListUrl(course.id, clazz.id, -1, requestPage, PAGE_SIZE, "0", sortMode);
                } else {
                    url = ClassUrlFactory.sortedStudentListUrl(course.id, clazz.id, -1, requestPage, PAGE_SIZE, lastScoreId, sortMode);
                }
            }
        }

        new RequestBuilder()
                .converter(new ResultCallback<Result>(this, () -> loadStudents(scrollTop)) {
                    @Override
                    public Result parse(String rawData) throws IOException {
                        Result result = new Result();
                        result.setRawData(rawData);
                        parseStudentList(result);
                        return result;
                    }
                })
                .client(ApiClient.Mode.DEFAULT, SchedulerConfig.BASE_URL)
                .create(ResultObservableCall.class)
                .getByUrl(url)
                .observe(this, new Observer<ApiResponse<Result>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<Result> response) {
                        if (response.isLoading()) {
                            reloadView.setVisibility(View.GONE);
                            // The spinner shows only for a first page; further pages rely on the
                            // footer's loading state.
                            if ((scrollTop || page < 1)) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleStudentList(response.data);
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Static so it can run inside the converter. The "result" field becomes the status. With 1,
     * "data" is parsed as ClassStudentListData of ClassManageStudent through a ParameterizedType,
     * and a null parse becomes an empty instance so handleStudentList can read its page. Any other
     * status keeps "msg". Exceptions are swallowed and leave the status as it was.
     */
    public static void parseStudentList(Result result) {
        String json = result.getRawData();
        if (StringUtils2.isBlank(json)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("result");
            result.setStatus(status);

            if (status == 1) {
                String data = jsonObject.optString("data");
                ParameterizedType type = DataParser.type(ClassStudentListData.class, ClassManageStudent.class);
                result.setData((ClassStudentListData) JsonParser.getInstance().fromJson(data, type));
                if (result.getData() == null) {
                    result.setData(new ClassStudentListData<ClassManageStudent>());
                }
            } else {
                String msg = jsonObject.optString("msg");
                result.setMessage(msg);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the server's page number and the cursor for the current sort mode. A page at or below
     * 1 clears students and adds the type 1 leading row only if the page has students, then
     * appends the page's list. hasMore is page below pageCount, so page 3 of 3 ends paging.
     */
    private void handleStudentList(Result result) {
        if (result.getStatus() != 1) {
            ToastUtils.show(GroupTaskManagerActivity.this, result.getMessage());
            return;
        }

        ClassStudentListData<ClassManageStudent> data = (ClassStudentListData<ClassManageStudent>) result.getData();
        page = data.getPage();
        if (sortMode == SORT_NUMBER) {
            lastNumberId = data.getLastClazzPersonId();
        } else {
            if (sortMode == SORT_SCORE_DESC) {
                lastScoreDescId = data.getLastClazzPersonId();
            } else {
                lastScoreId = data.getLastClazzPersonId();
            }
        }
        List<ClassManageStudent> list = data.getList();
        // Page 1 replaces the list instead of appending, which is what makes reloadAll and sort
        // changes start fresh.
        if (page <= 1) {
            students.clear();
            if (list != null && !list.isEmpty()) {
                // leading row of type 1 above the students
                ClassManageStudent student = new ClassManageStudent();
                student.setType(1);
                students.add(student);
            }
        }

        if (list != null) {
            students.addAll(list);
        }
        updateEmptyView();
        adapter.notifyDataSetChanged();

        if (page >= data.getPageCount()) {
            recyclerView.loadMoreFinish(false, false);
            loadMoreFooter.onLoadFinish(false, false);
        } else {
            recyclerView.loadMoreFinish(false, true);
            loadMoreFooter.onLoadFinish(false, true);
        }

        // Checks the footer 100 ms after notifyDataSetChanged instead of immediately, so the
        // visible positions it reads include the rows just added.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkLoadMore();
            }
        }, 100);
    }

    /**
     * On status 1 it stores classInfo, rebuilds groups, loads the first student page or clears
     * students when the count is 0, and updates the empty view, header and adapter. On failure it
     * shows the reload view wired to reloadAll along with the server message.
     */
    private void handleGroupInfo(Result result) {
        if (result.getStatus() == 1) {
            classInfo = (ClassManageInfo) result.getData();
            groups.clear();
            List<ClassManageGroup> groupList = classInfo.getGroup();
            if (groupList != null && !groupList.isEmpty()) {
                fillGroups(groupList);
            }
            if (classInfo.getStudentCount() > 0) {
                loadStudents(true);
            } else {
                students.clear();
            }
            showRightAction();
            // Runs before any students arrive; handleStudentList calls updateEmptyView again once
            // they do.
            updateEmptyView();
            if (header != null) {
                header.setClassInfo(classInfo);
            }
            adapter.notifyDataSetChanged();
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadAll();
                }
            });
            ToastUtils.show(GroupTaskManagerActivity.this, result.getMessage());
        }
    }

    private void fillGroups(List<ClassManageGroup> list) {
    }

    // inserts a newly created group before the ungrouped entry (id 0, type 2)
    private void insertGroup(ClassManageGroup group) {
        if (!groups.isEmpty()) {
            int index;
            // Scans from the end, and index ends at -1 when no ungrouped entry exists, so the
            // group is appended. Example: title, A, B, ungrouped puts the new group at index 3,
            // just before ungrouped.
            for (index = groups.size() - 1; index >= 0; index--) {
                ClassManageGroup item = groups.get(index);
                if (item.getGroupId() == 0L && item.getType() == 2) {
                    break;
                }
            }
            if (index != -1) {
                groups.add(index, group);
            } else {
                groups.add(group);
            }
            return;
        }
        // For an empty list it builds the whole section: a type 1 title, the group, and, only if
        // students exist, an ungrouped type 2 entry with id 0 carrying classInfo's student count.
        ClassManageGroup title = new ClassManageGroup();
        title.setType(1);
        groups.add(title);
        groups.add(group);
        if (!students.isEmpty()) {
            ClassManageGroup ungrouped = new ClassManageGroup();
            ungrouped.setGroupId(0L);
            ungrouped.setType(2);
            ungrouped.setGroupName("");
            ungrouped.setGroupStudentCount(classInfo.getStudentCount());
            groups.add(ungrouped);
        }
    }

    /**
     * Renames only the first entry with the same group id; entries for other groups are untouched.
     */
    private void updateGroupName(ClassManageGroup group) {
        for (ClassManageGroup item : groups) {
            if (item.getGroupId() == group.getGroupId()) {
                item.setGroupName(group.getGroupName());
                break;
            }
        }
    }

    /**
     * Passes the uid as "puid"; class data is attached with the class-member origin only when
     * buildChatCourseInfo returns a value.
     */
    private void openUserInfo(String uid) {
        Intent intent = new Intent(this, LoginInfoActivity.class);
        intent.putExtra("puid", uid);
        ChatCourseInfo chatCourseInfo = buildChatCourseInfo(course, clazz);
        if (chatCourseInfo != null) {
            intent.putExtra(AppConstants.EXTRA_FROM, AppConstants.FROM_CLASS_MEMBER);
            intent.putExtra("clazzData", chatCourseInfo);
        }
        startActivity(intent);
    }

    /**
     * Copies chat, class and course fields, and reads the course through clazz.course, so it needs
     * loadCourse to have linked the class.
     */
    private ChatCourseInfo buildChatInfo(Clazz clazz) {
        ChatCourseInfo info = new ChatCourseInfo();
        info.setChatid(clazz.chatid);
        info.setClassid(clazz.id);
        info.setClazzName(clazz.name);
        info.setCourseid(clazz.course.id);
        info.setIsMirror(clazz.course.isMirror);
        info.setCoursename(clazz.course.name);
        info.setTeacherfactor(clazz.course.teacherfactor);
        info.setImageUrl(clazz.course.imageurl);
        info.setClassscore(clazz.course.classscore);
        return info;
    }

    /**
     * Returns null if either argument is null; otherwise carries only ids and names.
     */
    private ChatCourseInfo buildChatCourseInfo(Course course, Clazz clazz) {
        if (course == null || clazz == null) {
            return null;
        }
        ChatCourseInfo info = new ChatCourseInfo();
        info.setClassid(clazz.id);
        info.setClazzName(clazz.name);
        info.setCourseid(course.id);
        info.setCoursename(course.name);
        return info;
    }

    /**
     * Only the positive button dismisses the group; the negative button has no listener of its
     * own.
     */
    private void confirmDismissGroup(ClassManageGroup group) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setMessage(R.string.class_manage_dismiss_group);
        dialog.setPositiveButton(getString(R.string.grouplist_Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissGroup(group);
            }
        }).setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    /**
     * Sends dismissGroup with the group's id and shows the spinner while loading. The second
     * converter argument repeats the same call, and a success goes to handleDismissGroup.
     */
    private void dismissGroup(ClassManageGroup group) {
        new RequestBuilder()
                .converter(new ResultCallback<CourseBaseResponse>(this, () -> dismissGroup(group)) {
                    @Override
                    public CourseBaseResponse parse(String rawData) throws IOException {
                        return JsonParser.getInstance().fromJson(rawData, CourseBaseResponse.class);
                    }
                })
                .client(ApiClient.Mode.DEFAULT, SchedulerConfig.BASE_URL)
                .create(ResultObservableCall.class)
                .dismissGroup(course.id, clazz.id, group.getGroupId())
                .observe(this, new Observer<ApiResponse<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CourseBaseResponse> response) {
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleDismissGroup(response.data, group);
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Returns one member object with uid, personId and name, or null if building it throws.
     */
    private JSONObject buildStudentJson(ClassManageStudent st) {
        try {
            JSONObject item = new JSONObject();
            item.put("uid", st.getUid());
            item.put("personId", st.getPersonId());
            item.put("name", st.getName());
            return item;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps the member in {"memberInfo":[...]} for addAssistant. The array stays empty when
     * buildStudentJson returns null, and the method returns null if building fails.
     */
    private String buildMemberInfoJson(ClassManageStudent st) {
        try {
            JSONArray array = new JSONArray();
            JSONObject obj = buildStudentJson(st);
            if (obj != null) {
                array.put(obj);
            }

            JSONObject root = new JSONObject();
            root.put("memberInfo", array);
            return root.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Width is the text measured at 16sp plus 24dp of padding; for example, text of 64 px plus 72
     * px of padding at density 3 gives 136 px. Height -1 is the match-parent value, and color -1
     * is opaque white.
     */
    private SwipeMenuItem createMenuItem(String text, int color) {
        paint.setTextSize(DensityUtils.sp2px(this, 16.0F));
        int width = (int) paint.measureText(text) + DensityUtils.dp2px(this, 24.0F);
        return new SwipeMenuItem(this).setBackgroundColor(color).setText(text).setHeight(-1).setTextSize(16).setWidth(width).setTextColor(-1);
    }

    // role 3 is cancelled, any other role is promoted to role 3
    private void setAssistant(ClassManageStudent student) {
        try {
            if (student.getRole() == 3) {
                cancelAssistant(student);
            } else {
                // Sends addAssistant with class id, course id, "2" and the member JSON. A "result"
                // of 1 marks the row as role 3; otherwise a non-blank "msg" is shown, and HTTP or
                // network failures are ignored.
                ApiClient.forBaseUrl(SchedulerConfig.BASE_URL)
                        .create(ResultObservableCall.class)
                        .addAssistant(clazz.id, course.id, "2", buildMemberInfoJson(student))
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                try {
                                    if (response.isSuccessful()) {
                                        JSONObject jsonObject = new JSONObject(response.body());
                                        int result = jsonObject.optInt("result");
                                        String msg = jsonObject.optString("msg");
                                        if (result == 1) {
                                            student.setRole(3);
                                            adapter.notifyDataSetChanged();
                                        } else if (!StringUtils2.isBlank(msg)) {
                                            ToastUtils.show(GroupTaskManagerActivity.this, msg);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels by course id and student uid. The reply's boolean "status" decides: true sets role
     * 4, which the swipe menu then shows as set-assistant, and false shows an empty toast.
     */
    private void cancelAssistant(ClassManageStudent student) {
        ApiClient.forBaseUrl(SchedulerConfig.BASE_URL)
                .create(ResultObservableCall.class)
                .cancelAssistant(course.id, student.getUid())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            if (response.isSuccessful()) {
                                JSONObject jsonObject = new JSONObject(response.body());
                                boolean status = jsonObject.optBoolean("status", false);
                                jsonObject.optString("msg");
                                if (status) {
                                    student.setRole(4);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils.show(GroupTaskManagerActivity.this, "");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
    }

    /**
     * Offers the 21 score steps with 3 visible and starts at the middle index 10, the "0" option;
     * a picked option goes to submitScore with its index.
     */
    private void showScorePicker(ClassManageStudent student) {
        final List<String> options = buildScoreOptions();
        ScorePickerPopup picker = new ScorePickerPopup(this);
        picker.setVisibleCount(3);
        picker.setOptions(options);
        picker.setSelection(options.size() / 2);
        picker.setListener(new ScorePickerPopup.OnScorePickedListener() {
            @Override
            public void onPicked(int index, String option) {
                if (StringUtils2.isEmpty(option)) {
                    return;
                }
                submitScore(student, index, option);
            }

            @Override
            public void onDismiss() {
            }
        });
        picker.show();
    }

    /**
     * Sends addScore with class id, course id, the signed-in user's puid, the student's uid and
     * the score text to a separate base URL. The RetryAction repeats the same submission, and a
     * success goes to handleScoreResult.
     */
    private void submitScore(ClassManageStudent student, int index, String score) {
        new RequestBuilder()
                .converter(new ResultCallback<CourseBaseResponse>(this, new RetryAction() {
                    @Override
                    public void retry() {
                        submitScore(student, index, score);
                    }
                }) {
                    @Override
                    public CourseBaseResponse parse(String rawData) throws IOException {
                        return JsonParser.getInstance().fromJson(rawData, CourseBaseResponse.class);
                    }
                })
                .client(ApiClient.Mode.DEFAULT, "http://score-service.example/")
                .create(ResultObservableCall.class)
                .addScore(clazz.id, course.id, AccountManager.getInstance().getAccount().getPuid(), student.getUid(), score)
                .observe(this, new Observer<ApiResponse<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CourseBaseResponse> response) {
                        if (response.isLoading()) {
                            // index 10 is the middle option of buildScoreOptions()
                            if (index < 10) {
                                ToastUtils.show(GroupTaskManagerActivity.this, "");
                            } else if (index > 10) {
                                ToastUtils.show(GroupTaskManagerActivity.this, "");
                            }
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            handleScoreResult(response.data, student, score);
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Only a result of 1 updates the row locally; otherwise the server message is shown and the
     * integral stays unchanged.
     */
    private void handleScoreResult(CourseBaseResponse response, ClassManageStudent student, String score) {
        if (response.getResult() == 1) {
            addIntegral(student, score);
        } else {
            ToastUtils.show(GroupTaskManagerActivity.this, response.getMsg());
        }
    }

    /**
     * Adds the score to the integral of the first row with the same uid; for example, an integral
     * of 12 with "-3" becomes 9. A score that does not parse is caught and changes nothing.
     */
    private void addIntegral(ClassManageStudent student, String score) {
        if (student == null || StringUtils2.isEmpty(score)) {
            return;
        }
        try {
            for (ClassManageStudent item : students) {
                if (StringUtils2.isEqual(item.getUid(), student.getUid())) {
                    item.setIntegral(Integer.parseInt(score) + item.getIntegral());
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as addIntegral, but adds to the addScore field instead.
     */
    private void addScore(ClassManageStudent student, String score) {
        if (student == null || StringUtils2.isEmpty(score)) {
            return;
        }
        try {
            for (ClassManageStudent item : students) {
                if (StringUtils2.isEqual(item.getUid(), student.getUid())) {
                    item.setAddScore(Integer.parseInt(score) + item.getAddScore());
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the web page built from the class id and student uid.
     */
    private void openStudentChat(ClassManageStudent student) {
        WebLauncher.open(this, "",
                ClassUrlFactory.studentUrl(
                        clazz.id,
                        student.getUid()));
    }

    /**
     * The student's own URL only decides whether anything opens. The page actually opened is built
     * by studentDetailUrl with the course ticket that CourseStore keeps for this user and course.
     */
    private void openStudentLink(ClassManageStudent st) {
        String url = st.getUrl();
        if (StringUtils2.isEmpty(url)) {
            return;
        }
        String ticket = CourseStore.getInstance(this).getCourseTicket(AccountManager.getInstance().getAccount().getUid(), course.id);
        url = ClassUrlFactory.studentDetailUrl(clazz.id, course.id, st.getUid(), "", ticket);
        WebLauncher.open(this, "", url);
    }

    /**
     * Makes the right toolbar action visible again after each successful group load.
     */
    private void showRightAction() {
        toolbar.getRightAction().setVisibility(View.VISIBLE);
    }

    /**
     * Only message type 14720 with data is handled. Its "value" JSON with typeflag
     * CXWEB_DATA_CLASS_PERSON carries an "info" object, whose uid and integral set the integral of
     * the first matching student, so "15" sets 15. Parse errors are caught, and every path returns
     * true.
     */
    @Override
    public boolean onReceiveMessage(int msgType, Bundle data) {
        if (msgType == 14720 && data != null) {
            try {
                String value = data.getString("value");
                if (StringUtils2.isEmpty(value)) {
                    return true;
                }
                JSONObject jsonObject = new JSONObject(value);
                String type = jsonObject.optString("typeflag");
                String info = jsonObject.optString("info");
                if (StringUtils2.isEqual("CXWEB_DATA_CLASS_PERSON", type)) {
                    JSONObject item = new JSONObject(info);
                    String studentId = item.optString("uid");
                    item.optString("loginName");
                    String integral = item.optString("integral");
                    for (ClassManageStudent student : students) {
                        if (StringUtils2.isEqual(student.getUid(), studentId)) {
                            student.setIntegral(Integer.parseInt(integral));
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Confirming runs loadStudentInfo, which sends the delete request for this student.
     */
    private void confirmDeleteStudent(ClassManageStudent student) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setMessage(R.string.course_delete_student_message);
        dialog.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadStudentInfo(student);
            }
        }).setNegativeButton(getString(R.string.comment_cancle), null);
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Unregisters the EventBus subscription made in setupRecycler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for events about this class only. It updates clazz, the title,
     * classInfo, the header and an open share dialog, so an empty name is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClazzNameChangedEvent event) {
        String clazzId = event.getClazzId();
        String clazzName = event.getClazzName();
        if (StringUtils2.isEmpty(clazzName)) {
            return;
        }

        if (StringUtils2.isEqual(clazzId, clazz.id)) {
            clazz.name = clazzName;
            refreshTitle();
            classInfo.setClazzName(clazzName);
            header.setClassInfo(classInfo);
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.setClazzName(clazz.name);
            }
        }
    }

    /**
     * Copies only the chat id into the current class, so the next openCourseChat goes to
     * CourseChatActivity instead of creating a chat.
     */
    @Subscribe
    public void refreshClazzChatId(ClazzChatIdEvent event) {
        Clazz clazz = event.getClazz();
        if (clazz != null) {
            this.clazz.chatid = clazz.chatid;
        }
    }

    /**
     * Any ReloadEvent refetches groups and students from the first page.
     */
    @Subscribe
    public void reloadData(ReloadEvent event) {
        reloadAll();
    }

    /**
     * Skips rows with an empty uid, such as rows that never got one.
     */
    private List<String> collectUids() {
        List<String> uids = new ArrayList<>();
        for (ClassManageStudent user : students) {
            if (StringUtils2.isEmpty(user.getUid())) {
                continue;
            }
            uids.add(user.getUid());
        }
        return uids;
    }

    /**
     * Installed on the toolbar title view; acts only when the clicked view has the tvTitle id, and
     * then shows the class QR code.
     */
    public class TitleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tvTitle) {
                loadQrCode();
            }
        }
    }

    /**
     * Passes the student's uid; a RESULT_OK reply under REQUEST_CHOOSE_GROUP reloads everything.
     */
    private void openChooseGroup(ClassManageStudent data) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        bundle.putParcelable("course", course);
        bundle.putString("userId", data.getUid());
        ClassManageChooseGroupActivity.startForResult(
                this,
                bundle,
                REQUEST_CHOOSE_GROUP);
    }


    /**
     * Mode 1 edits an existing group; the returned group under REQUEST_GROUP_EDIT only renames the
     * matching local entry.
     */
    private void openGroupEdit(ClassManageGroup group) {
        Bundle args = new Bundle();
        args.putParcelable("course", course);
        args.putParcelable("class", clazz);
        args.putParcelable("group", group);
        args.putInt("mode", 1);
        ClassManageGroupEditActivity.startForResult(this, args, REQUEST_GROUP_EDIT);
    }

    /**
     * Built once and then reused. A choice is matched by comparing its display text with the three
     * option strings. The chosen mode's cursor is cleared so its next request sends "0", and
     * setSortMode reloads from page 1.
     */
    private void showSortPopup() {
        if (sortPopup == null) {
            sortPopup = new SortPopupWindow();
            sortPopup.init(this,
                    buildSortOptions(),
                    true);
            sortPopup.setSelected(0);
            sortPopup.setListener(new SortPopupWindow.SortPopupListener() {
                @Override
                public void onSelect(String option) {
                    if (StringUtils2.isEqual(option, getResources().getString(R.string.class_student_sort_by_number))) {
                        lastNumberId = "";
                        setSortMode(SORT_NUMBER);
                    } else if (StringUtils2.isEqual(option, getResources().getString(R.string.class_student_sort_by_score))) {
                        lastScoreId = "";
                        setSortMode(SORT_SCORE);
                    } else if (StringUtils2.isEqual(option, getResources().getString(R.string.class_student_sort_by_score_desc))) {
                        lastScoreDescId = "";
                        setSortMode(SORT_SCORE_DESC);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }

        // The popup is shown anchored to the toolbar.
        sortPopup.show(toolbar);
    }

    /**
     * Every sort change reloads everything because pages and cursors of one order do not fit
     * another.
     */
    private void setSortMode(int option) {
        sortMode = option;
        reloadAll();
    }

    /**
     * Writes the exact keys parseIntent reads; for example, start(context, "42", "7", name, 0)
     * opens the screen for class 42 of course 7.
     */
    public static void start(Context context, String classId, String courseId, String className, int isMirror) {
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        bundle.putString("courseId", courseId);
        bundle.putString("className", className);
        bundle.putInt("isMirror", isMirror);
        Intent intent = new Intent(context, GroupTaskManagerActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
