/*
 * Runs the teacher-side screen for one class of a course: it shows the class's tasks in a
 * CourseMissionFragment, lets the user switch classes from a popup under the title, and starts
 * many task and resource creators such as web pages, camera, album, cloud disk, notes, links and
 * chapters. Each result from those creators is posted to the server, and the reply is fed back
 * into the fragment. The course and clazz fields are the shared state: onCreate sets them from the
 * launch intent, loadCourseInfo and handleCourseLoaded replace them with server data, and almost
 * every opener reads them to build URLs or extras. Screen-cast status comes from
 * ClassCastScreenManager through a request in onResume and a listener added there and removed in
 * onDestroy. EventBus subscribers refresh the fragment, rename classes and reload the course.
 */
package com.elnoren.mobile.course.grouptask;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudSelectRules;
import com.elnoren.mobile.clouddisk.ui.UploadListActivity;
import com.elnoren.mobile.course.viewmodel.GroupCourseTaskViewModel;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.SelectClazzPopupWindow;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.model.TaskItem;
import com.elnoren.mobile.fanya.ui.ClassPPTActivity;
import com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.fanya.ui.CourseClassWindowSearchActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.fanya.view.ClazzItem;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.google.gson.reflect.TypeToken;

import app.base.AppConfig;
import app.base.data.IntentKeys;
import app.common.json.JsonParser;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import app.core.config.network.SchedulerConfig;
import core.app.lib.common.url.ClassUrlFactory;
import app.main.classroom.helper.ChatLauncher;
import app.main.classroom.helper.CourseLoader;
import app.main.classroom.helper.ResourceChooser;
import app.main.classroom.helper.dialog.ShareDialog;
import app.core.base.json.GsonFactory;
import app.main.common.menu.ActionMenu;
import app.main.base.net.ApiClient;
import app.core.lib.net.ApiResponse;
import app.client.common.net.request.RequestConverter;
import app.core.base.util.RunnableWithThrowable;
import app.core.base.util.TaskRunner;
import app.core.ui.base.BaseActivity;
import app.net.ApiUrls;
import app.main.mobile.MirrorHelper;
import app.main.mobile.attachment.AttachmentHelper;
import app.core.main.note.select.NoteSelector;
import app.client.mobile.clouddisk.CloudDiskUtils;
import app.mobile.main.common.AppConstants;
import app.main.mobile.common.popup.SortPopupWindow;
import app.main.mobile.course.api.CourseApi;
import app.main.mobile.course.api.CourseUrlBuilder;
import app.main.mobile.course.callback.RefreshCallback;
import app.common.mobile.study.resource.data.ResourceLogRepository;
import app.core.mobile.study.browser.WebLauncher;
import app.main.mobile.event.mission.MissionRefreshEvent;
import app.main.mobile.group.mission.CourseMissionFragment;
import app.core.study.clazz.manage.event.ClazzNameChangedEvent;
import app.main.mobile.group.mission.event.CreateClazzEvent;
import app.main.mobile.group.mission.event.course.create.CreateCourseEvent;
import app.mobile.main.resource.store.CourseStore;
import app.core.main.live.LiveSessionHelper;
import app.base.mobile.live.LiveLauncher;
import app.main.mobile.media.FilePathResolver;
import app.note.upload.UploadTaskHelper;
import app.core.mobile.resource.ResourcePicker;
import app.common.mobile.statistics.NoteStatistics;
import app.core.mobile.forward.ForwardHelper;
import app.main.mobile.task.ClassTaskLoader;
import app.main.mobile.task.MissionMenu;
import app.main.mobile.cache.NoteCache;
import app.main.mobile.task.ResourceUtils;
import app.main.mobile.task.authority.CourseAuthorityRepository;
import app.main.mobile.task.chapter.ChapterSelector;
import app.main.mobile.topic.folder.FolderNavigator;
import app.core.media.playback.PlaybackListener;
import app.main.screencast.callback.ScreenCastCallback;
import app.main.config.AppPaths;
import app.main.util.HashUtils;
import app.mobile.ui.dialog.AlertDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the toolbar title, the add button, the tips view and the
 * bottom-bar buttons, all routed through onClick by view identity or id.
 */
public class GroupTaskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult. Each value is distinct, so onActivityResult
     * can route a result by code alone.
     */
    public static final int REQUEST_CREATE_CLASS = 32800;
    public static final int REQUEST_RESOURCE = 32801;
    public static final int REQUEST_NOTE = 32803;
    public static final int REQUEST_NOTE_LIST = 32804;
    public static final int REQUEST_CAMERA = 32805;
    public static final int REQUEST_UPLOAD = 32806;
    public static final int REQUEST_ALBUM = 32807;
    public static final int REQUEST_LINKER = 32808;
    public static final int REQUEST_CLASS_SEARCH = 32816;
    public static final int REQUEST_COURSE_DETAIL = 32817;
    public static final int REQUEST_PPT = 32818;


    /**
     * Holds the last album selection. Every album result clears it and refills it, so it never
     * mixes two picks.
     */
    public ArrayList<AlbumItem> selectedImages = new ArrayList<>();
    public LinearLayout bottomBar;
    public CToolbar toolbar;
    public TextView tipsView;

    public ImageView addButton;
    /**
     * Rebuilt on each showClazzPopup call, so it only refers to the most recently shown popup.
     */
    public SelectClazzPopupWindow clazzPopup = null;
    public AttachmentHelper attachmentHelper;
    public Context context;
    public Course course;
    public Clazz clazz;
    /**
     * The share QR code cached by loadQrCode. selectClazz sets it back to null, so the next share
     * fetches a code for the new class.
     */
    public CourseQrCode qrCode;
    /**
     * The last known screen-cast status, -1 before any status arrives. toggleScreenCast and
     * onClick treat 1 as active and ask for confirmation first, and handleScreenCastChange never
     * stores 2.
     */
    public int screenCastStatus = -1;


    /**
     * openPcUpload sets this to 0 and openLocalFile sets it to 1. onReceiveMessage reads it when
     * the web page sends back cloud files, and the value stays until the other opener runs.
     */
    public int pendingMode = 0;//0表示ppt上传，1表示非ppt云盘上传

    public CourseMissionFragment missionFragment;
    public GroupCourseTaskViewModel viewModel;

    public ShareDialog shareDialog;
    public CourseAuthority courseAuthority;
    public View viewLoading;
    /**
     * Static, so the count is shared by every instance of this activity. openCamera caps a capture
     * at 9 minus this value, camera photos add to it, and an album result resets it to the album
     * size.
     */
    public static int selectedImageCount;
    public View loadingView;
    /**
     * Read only by openCamera, where true disables the capture button and shows a tip.
     */
    public boolean isRecording = false;

    /**
     * Receives the course that loadCourseFromServer loads through the view model. Only results
     * with status 1 are applied, so a null or failed result leaves the current course and the view
     * as they are.
     */
    public Observer<Result<Course>> courseObserver = new Observer<Result<Course>>() {
        @Override
        public void onChanged(@Nullable Result<Course> courseResult) {
            if (courseResult != null && courseResult.getStatus() == 1) {
                Course c = courseResult.getData();
                course = c;
                // The view model is given the same course object so later calls such as
                // addChapterTasks use the loaded data.
                GroupTaskActivity.this.viewModel.setCourse(course);
                updateCourseView(course);
            }
        }
    };

    /**
     * Left toolbar action goes back, which also returns the course through onBackPressed. The
     * right action opens the manage and screen-cast menu.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View view) {
            if (view == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (view == toolbar.getRightAction()) {
                showToolbarMenu();
            }
        }
    };

    /**
     * The down arrow is shown whenever clazzList is non-null, even when it is empty. A blank class
     * name leaves the title text as it is and removes the click listener, so the class popup
     * cannot be opened for an unnamed class.
     */
    private void updateTitleState() {
        if (course.clazzList != null) {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        } else {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        if (StringUtils2.isBlank(clazz.name)) {
            toolbar.getTitleView().setOnClickListener(null);
        } else {
            toolbar.getTitleView().setText(clazz.name);
            toolbar.getTitleView().setOnClickListener(this);
        }
    }

    /**
     * Matches the clicked item by its localized text, which must equal the strings that
     * showToolbarMenu puts into the menu.
     */
    public ActionMenu.Listener menuListener = new ActionMenu.Listener() {
        @Override
        public void onItemClick(String name) {
            if (Objects.equals(name, getString(R.string.group_task_manager))) {
                openGroupsManage();
            } else if (Objects.equals(name, getString(R.string.group_task_screen_cast))) {
                toggleScreenCast();
            }
        }

    };
    /**
     * Installed on the ResourcePicker singleton by openMyResources. Picked resources go to
     * submitResources, like every other resource source.
     */
    public ResourcePicker.Listener resourceListener = new ResourcePicker.Listener() {
        @Override
        public void onSelected(List<Resource> resources) {
            submitResources(resources);
        }
    };
    /**
     * Passed to the mission fragment. Fold callbacks do nothing here, a task click opens its URL
     * in the common web viewer, and a code click starts the QR share flow.
     */
    public GroupTaskAdapter.OnTaskActionListener taskActionListener = new GroupTaskAdapter.OnTaskActionListener() {
        @Override
        public void onTaskClick(ClassTask classTask) {
            openWebViewer(classTask.getUrl());
        }

        @Override
        public void onGroupFoldClick(ClassTaskItem classTaskItem, int position) {
        }

        @Override
        public void onAllFoldChanged(boolean fold) {
        }

        @Override
        public void onCodeClick(ClassTask classTask) {
            loadQrCode();
        }
    };
    /**
     * Registered with ClassCastScreenManager in onResume. The pushed status is stored, but
     * refreshScreenCastStatus then overwrites it with the manager's own current status.
     */
    public PlaybackListener screenCastCallback = new PlaybackListener() {
        @Override
        public void onStatusChanged(int status) {
            screenCastStatus = status;
            refreshScreenCastStatus();
        }
    };


    /**
     * Builds a minimal course holding only id, name and the single given class. updateCourseView
     * therefore takes the loaded branch, and loadCourseInfo replaces this stub with full server
     * data. FLAG_ACTIVITY_CLEAR_TOP reuses an instance already on the back stack.
     */
    public static void startNewTask(Context context, Clazz classItem, String courseId, String courseTitle) {
        Intent intent = new Intent(context, GroupTaskActivity.class);
        intent.putExtra("clazz", (Parcelable) classItem);
        Course course = new Course();
        course.id = courseId;
        course.name = courseTitle;
        course.clazzList.add(classItem);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("course", (Parcelable) course);
        context.startActivity(intent);
    }

    /**
     * Passes the caller's full course together with a "from" marker, so no stub course is built.
     */
    public static void startWithCourse(Context context, Clazz classItem, Course course, int from) {
        Intent intent = new Intent(context, GroupTaskActivity.class);
        intent.putExtra("clazz", (Parcelable) classItem);
        intent.putExtra("from", from);
        intent.putExtra("course", (Parcelable) course);
        context.startActivity(intent);
    }

    /**
     * Sends bare ids only: the class and the course carry no names until the server reload fills
     * them in.
     */
    public static void startWithIds(Context context, String clazzId, String courseId, int from) {
        Intent intent = new Intent(context, GroupTaskActivity.class);
        Clazz classItem = new Clazz();
        classItem.id = clazzId;
        intent.putExtra("clazz", (Parcelable) classItem);
        intent.putExtra("from", from);
        Course course = new Course();
        course.id = courseId;
        intent.putExtra("course", (Parcelable) course);
        context.startActivity(intent);
    }

    /**
     * Same stub course as startNewTask but without CLEAR_TOP, so a new instance is stacked on top.
     */
    public static void start(Context context, Clazz classItem, String courseId, String courseTitle) {
        Intent intent = new Intent(context, GroupTaskActivity.class);
        intent.putExtra("clazz", (Parcelable) classItem);
        Course course = new Course();
        course.id = courseId;
        course.name = courseTitle;
        course.clazzList.add(classItem);
        intent.putExtra("course", (Parcelable) course);
        context.startActivity(intent);
    }

    /**
     * Stub course with id and title but no class list entries, started with CLEAR_TOP.
     */
    public static void startWithName(Context context, String clazzId, String courseId, String courseTitle, int from) {
        Intent intent = new Intent(context, GroupTaskActivity.class);
        Clazz classItem = new Clazz();
        classItem.id = clazzId;
        intent.putExtra("clazz", (Parcelable) classItem);
        intent.putExtra("from", from);
        Course course = new Course();
        course.id = courseId;
        course.name = courseTitle;
        intent.putExtra("course", (Parcelable) course);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Finds the picked item by id in the course's class list. The loop does not break, so if ids
     * repeat, the last match wins and the fragment is switched once per match. The toolbar title
     * is refreshed even when nothing matches.
     */
    private void selectClazz(ClazzItem clazzItem) {
        for (Clazz clazz : course.clazzList) {
            if (StringUtils2.isEqual(clazz.id, clazzItem.getItemId())) {
                this.clazz = clazz;
                qrCode = null;
                // The fragment is only told about the change once it is attached. Otherwise it
                // receives course and class later through showMissionFragment.
                if (missionFragment != null && missionFragment.isAdded()) {
                    missionFragment.setClazz(this.clazz);
                    missionFragment.setCourse(this.course);
                    missionFragment.setNeedRefresh(true);
                    missionFragment.onClazzChanged();
                }

                // Keeps the screen-cast target in step with the visible class, so casting uses the
                // newly selected class.
                ClassCastScreenManager.getInstance().setClass(this.clazz.id, course.id);
            }
        }
        updateToolbarTitle(0);
    }

    /**
     * The server copy lacks the local mirror flag and fid, so they are copied over before the
     * replacement. Without this, openTeacherCourse and the notice editor would lose the mirror
     * setting after a reload.
     */
    private void loadCourseInfo() {
        CourseLoader.loadCourse(this, course.id, this, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course c) {
                if (c != null) {
                    c.isMirror = course.isMirror;
                    c.fid = course.fid;
                    course = c;
                    // Persists the fresh course, then handleCourseLoaded reconciles the selected
                    // class against its list.
                    CourseStore.getInstance(GroupTaskActivity.this).save(course);
                    handleCourseLoaded(course);
                }
            }
        });
    }

    /**
     * A null class list is treated as a deleted group and closes the screen. Otherwise the current
     * class is matched by id in the new list. On a miss the first class is taken, and if the list
     * is empty the screen records a log and closes.
     */
    private void handleCourseLoaded(Course c) {
        if (c.clazzList == null) {
            ToastUtils.show(this, "该群组已被删除");
            finish();
            return;
        }
        c.isMirror = course.isMirror;
        c.fid = course.fid;
        course = c;
        boolean flag = false;
        for (Clazz clazz : course.clazzList) {
            if (StringUtils2.isEqual(clazz.id, this.clazz.id)) {
                flag = true;
                this.clazz = clazz;
                break;
            }
        }
        if (!flag) {
            if (course.clazzList.size() > 0) {
                this.clazz = course.clazzList.get(0);
            } else {
                ToastUtils.show(this, "该群组已被删除");
                // buildClazzResourceLog reads this.clazz, which still holds the old class here
                // because no match was found. finish is also called at once below, so closing does
                // not wait for the save.
                ResourceLogRepository.getInstance().save(this, buildClazzResourceLog()).observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean aBoolean) {
                        finish();
                    }
                });
                finish();
                return;
            }
        }
        if (missionFragment != null) {
            missionFragment.setCourse(course);
            missionFragment.setClazz(clazz);
        }

        // Authorities are fetched only once per activity, and later course reloads keep the first
        // result.
        if (courseAuthority == null) {
            loadCourseAuthority();
        }

        initMissionState();
        updateToolbarTitle(1);
    }

    /**
     * Returns the position of the current class by id, or 0 when it is absent or the list is
     * empty. A caller that indexes clazzList with the result must first make sure the list is
     * non-empty.
     */
    private int findClazzIndex() {
        if (!course.clazzList.isEmpty()) {
            for (int i = 0; i < course.clazzList.size(); i++) {
                if (StringUtils2.isEqual(course.clazzList.get(i).id, clazz.id)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * The retry callback reruns the whole load. A null or empty authority list falls back to a
     * default with every listed flag set to 1, so buildMissionItems then includes the notice and
     * homework entries.
     */
    private void loadCourseAuthority() {
        CourseAuthorityRepository.getInstance(getApplication()).loadAuthorities(course.id, this, new RefreshCallback() {
            @Override
            public void retry() {
                loadCourseAuthority();
            }
        }).observe(this, new Observer<List<CourseAuthority>>() {
            @Override
            public void onChanged(@Nullable List<CourseAuthority> courseAuthorities) {
                if (courseAuthorities != null && !courseAuthorities.isEmpty()) {
                    courseAuthority = courseAuthorities.get(0);
                } else {
                    courseAuthority = new CourseAuthority();
                    courseAuthority.setCourseset(1);
                    courseAuthority.setDiscuss(1);
                    courseAuthority.setEditChapter(1);
                    courseAuthority.setExamine(1);
                    courseAuthority.setHomework(1);
                    courseAuthority.setInformation(1);
                    courseAuthority.setKnowledge(1);
                    courseAuthority.setNotice(1);
                    courseAuthority.setStatistics(1);
                }

            }
        });

    }

    /**
     * State 0 means the class popup is open (up arrow) and 1 means it is closed (down arrow).
     * updateTitleState then sets the drawable again from whether clazzList is null, so its arrow
     * is the one that stays.
     */
    private void updateToolbarTitle(int state) {
        toolbar.getTitleView().setText(clazz.name);
        if (state == 0) {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
            updateTitleState();
        } else {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            updateTitleState();
        }
    }

    /**
     * Turns each class into a popup row whose subtitle is the student count with a suffix, for
     * example studentcount 35 gives "35人". Only the row whose id equals the current class is
     * marked selected. A null or empty list yields an empty result.
     */
    private List<ClazzItem> buildClazzItems() {
        List<ClazzItem> clazzItems = new ArrayList<>();
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            for (Clazz clazz : course.clazzList) {
                ClazzItem clazzItem = new ClazzItem();
                if (StringUtils2.isEqual(clazz.id, this.clazz.id)) {
                    clazzItem.setSelect(true);
                } else {
                    clazzItem.setSelect(false);
                }
                clazzItem.setItemId(clazz.id);
                clazzItem.setTitle(clazz.name);
                clazzItem.setSubtitle(clazz.studentcount + "人");
                clazzItems.add(clazzItem);
            }
        }
        return clazzItems;
    }

    /**
     * The two entries are matched back by the same localized strings in openPptChooser, so both
     * places must use identical resources.
     */
    private List<String> buildChooseSourceOptions() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.choose_from_cloud));
        options.add(getResources().getString(R.string.cloud_pc_upload));
        return options;
    }

    /**
     * Opens the class editor with the current class id and name, and its result comes back under
     * REQUEST_CREATE_CLASS.
     */
    private void openEditClass(String className) {
        Intent intent = new Intent(this, CreateGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", this.course.id);
        bundle.putString("clazzid", clazz.id);
        bundle.putString("clazzname", clazz.name);
        bundle.putString("title", getString(R.string.teacher_class_name));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_CLASS);
    }


    /**
     * Builds the statistics log for the current class. The fixed category id and name are stored
     * as given, and the content is the JSON from buildCourseJson.
     */
    private ResourceLog buildClazzResourceLog() {
        Resource res = new Resource();
        res.setCataid("100000032");
        res.setKey(clazz.id);
        res.setCataName("班课");
        res.setContent(buildCourseJson());
        return NoteStatistics.buildResourceLog(this, res);
    }

    /**
     * Opened when a user-requested screen-cast change reports status 2.
     */
    private void openClazzWebPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getClazzPageUrl(clazz.id));
        params.setUseClientTool(0);
        params.setToolbarType(0);

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Shared by task clicks from the fragment. It uses the common viewer with the client tool on.
     */
    private void openWebViewer(String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);

        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private HashMap<String, String> emptyParams() {
        return new HashMap<String, String>();
    }

    /**
     * Expects a JSON object whose "data" array holds QR code objects, and maps only the first one.
     * Blank input, a missing or empty array, or malformed JSON gives null, which loadQrCode treats
     * as no answer.
     */
    private CourseQrCode parseQrCode(String json) {
        if (StringUtils2.isEmpty(json)) {
            return null;
        }
        try {
            JSONArray array = new JSONObject(json).optJSONArray("data");
            if (array == null || array.length() <= 0) {
                return null;
            }
            return JsonParser.getInstance().fromJson(array.get(0).toString(), CourseQrCode.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The order of the list is the order of the menu. Label rows use icon 0, and the titles double
     * as dispatch keys in handleMissionItem. Notice and homework appear only once courseAuthority
     * has loaded with that flag at 1, so both are left out before authorities arrive. The note
     * entry depends on AppConfig.showNote.
     */
    private List<TaskItem> buildMissionItems() {
        List<TaskItem> items = new ArrayList<>();
        items.add(new TaskItem(getResources().getString(R.string.course_task_active), TaskItem.ItemType.ITEM_LABEL_1.ordinal(), 0));
        items.add(new TaskItem(getResources().getString(R.string.attach_sign_in), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_sign));
        items.add(new TaskItem(getResources().getString(R.string.attach_vote), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_vote));
        items.add(new TaskItem(getResources().getString(R.string.attach_sel_person), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_select_person));
        items.add(new TaskItem(getResources().getString(R.string.attach_preemptive_answer), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_answer));
        items.add(new TaskItem(getResources().getString(R.string.attach_discuss_mission), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_topic_discuss));
        items.add(new TaskItem(getResources().getString(R.string.attach_test_mission), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_test));
        items.add(new TaskItem(getResources().getString(R.string.attach_take_pic), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_phote));
        items.add(new TaskItem(getResources().getString(R.string.attach_vote_question), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_question));
        items.add(new TaskItem(getResources().getString(R.string.attach_grade), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_score));
        items.add(new TaskItem(getResources().getString(R.string.attach_missions), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_group_mission));
        items.add(new TaskItem(getResources().getString(R.string.att_class_task_timer), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_timer));
        items.add(new TaskItem(getResources().getString(R.string.attach_live), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_live));
        items.add(new TaskItem(getResources().getString(R.string.attach_student_feed_back), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_feed_back));

        if (courseAuthority != null && courseAuthority.getNotice() == 1) {
            items.add(new TaskItem(getResources().getString(R.string.course_task_notice), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_notice));
        }
        items.add(new TaskItem(getResources().getString(R.string.course_task_white_board), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_white_board));
        items.add(new TaskItem(getResources().getString(R.string.course_task_online_class), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_online_class));
        items.add(new TaskItem(getResources().getString(R.string.course_task_self_content), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), 0));
        items.add(new TaskItem(getResources().getString(R.string.attach_datum), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_resource));

        if (courseAuthority != null && courseAuthority.getHomework() == 1) {
            items.add(new TaskItem(getResources().getString(R.string.course_task_work), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_work));
        }
        items.add(new TaskItem(getResources().getString(R.string.course_task_chapter), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_chapter));
        items.add(new TaskItem(getResources().getString(R.string.course_task_more_resource), TaskItem.ItemType.ITEM_LABEL_2.ordinal(), 0));

        items.add(new TaskItem(getResources().getString(R.string.attach_picture), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_choose_photo));
        items.add(new TaskItem(getResources().getString(R.string.attach_video), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_video));
        items.add(new TaskItem(getResources().getString(R.string.attach_yun_pan), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_cloud));
        items.add(new TaskItem(getResources().getString(R.string.attach_local_pc_file), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_computer_file));

        if (AppConfig.showNote) {
            items.add(new TaskItem(getResources().getString(R.string.attach_note), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_note));
        }
        items.add(new TaskItem(getResources().getString(R.string.attach_linker), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_link));
        items.add(new TaskItem(getResources().getString(R.string.course_task_search_resource), TaskItem.ItemType.ITEM_TASK.ordinal(), R.drawable.ic_course_task_search_resource));
        return items;
    }

    /**
     * Wraps a reply such as {"result":1,"data":5} into status 1 with data 5. Any other result
     * value sets status 0. Blank content or invalid JSON returns with the status left at its
     * default and only the raw text set.
     */
    private Result parseIntResult(String content) {
        Result result = new Result();
        result.setRawData(content);
        if (StringUtils2.isBlank(content)) {
            return result;
        }
        try {
            JSONObject obj = new JSONObject(content);
            int r = obj.optInt("result");
            if (r == 1) {
                int data = obj.optInt("data");
                result.setStatus(1);
                result.setData(data);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Produces
     * {"chatid","id","bbsid","name","course":{"data":[{id,teacherfactor,name,imageurl,isMirror}]}}
     * from the current class and course, with the course wrapped in a one-element array under
     * "data". TaskRunner.runSafely runs the puts that can throw JSONException.
     */
    private String buildCourseJson() {
        JSONObject jsonObject = new JSONObject();
        TaskRunner.runSafely(new RunnableWithThrowable() {
            @Override
            public void run() throws Throwable {
                jsonObject.put("chatid", clazz.chatid);
                jsonObject.put("id", clazz.id);
                jsonObject.put("bbsid", clazz.bbsid);
                jsonObject.put("name", clazz.name);

                JSONArray array = new JSONArray();
                JSONObject courseObj = new JSONObject();
                courseObj.put("id", course.id);
                courseObj.put("teacherfactor", course.teacherfactor);
                courseObj.put("name", course.name);
                courseObj.put("imageurl", course.imageurl);
                courseObj.put("isMirror", course.isMirror);
                array.put(courseObj);

                JSONObject courseDataObj = new JSONObject();
                courseDataObj.put("data", array);
                jsonObject.put("course", courseDataObj);
            }
        });
        return jsonObject.toString();
    }

    /**
     * The two request codes let a single note come back under REQUEST_NOTE and a list under
     * REQUEST_NOTE_LIST. onActivityResult handles both.
     */
    private void openNoteSelector() {
        NoteSelector.open(this, null, REQUEST_NOTE, REQUEST_NOTE_LIST,
                attachmentHelper.getNoteConfig(), AppConstants.ATTACHMENT_NOTE);
    }

    /**
     * Allows up to 9 images, matching the cap used for camera capture.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        intent.putExtra(IntentKeys.PICK_MODE, 1);
        intent.putExtra("imgMaxSize", 9);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void openLinker() {
        Intent intent = new Intent(this, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_LINKER);
    }

    /**
     * The class index from findClazzIndex tells the navigator which entry of the passed class list
     * is current.
     */
    private void openFolderNavigator() {
        Intent intent = FolderNavigator.buildIntent(this, null, clazz.bbsid, null, course, 1, findClazzIndex(), course.clazzList);
        startActivity(intent);
    }

    /**
     * Arguments go into the template in this order: course id, class id, puid, uid, 1, 0. They
     * must match its placeholders, and the same holds for the other String.format openers below.
     */
    private void openQuestionWeb() {
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ClassUrlFactory.getQuestionUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(), 1, 0);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);

        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openGradeWeb() {
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ClassUrlFactory.getGradeUrl(), course.id, clazz.id, 1,
                AccountManager.getInstance().getAccount().getPuid(), "", 0);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openPreemptiveWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(ClassUrlFactory.getAnswerUrl(), course.id, clazz.id,
                1, AccountManager.getInstance().getAccount().getPuid(), "", 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);

        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openSelectPersonWeb() {
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ClassUrlFactory.getSelectPersonUrl(), course.id, clazz.id, 1,
                AccountManager.getInstance().getAccount().getPuid(), "", 0);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openSignInWeb() {
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ClassUrlFactory.getSignInUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), 1, 0);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);

        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openVoteWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(ClassUrlFactory.getVoteUrl(), course.id, clazz.id));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openMissionsWeb() {
        WebViewerParams params = new WebViewerParams();
        String url = ClassUrlFactory.getMissionsUrl(course.id, clazz.id);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openWhiteBoardWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(CourseUrlBuilder.getWhiteBoardUrl(course.id, clazz.id));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openTopicDiscussion() {
        Intent intent = new Intent(this, ClassTopicDiscussionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("curClazz", clazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * LiveLauncher shows its own confirmation, and the live page opens only through onConfirm.
     */
    private void openLiveLauncher() {
        LiveLauncher.start(this, new LiveLauncher.LiveCallback() {
            @Override
            public void onConfirm() {
                openLiveSession();
            }
        });
    }

    private void openTestWeb() {
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ClassUrlFactory.getTestUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid());
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Only one live session is allowed at a time: while one is running, a tip is shown instead of
     * opening the page.
     */
    private void openLiveSession() {
        if (LiveSessionHelper.isLiving()) {
            LiveSessionHelper.showLivingTip(context);
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getLiveUrl(course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * The selector gets a copy, so edits made in it do not change this.course. The callback is set
     * on the ChapterSelector singleton after starting and replaces any earlier one. When it fires,
     * it uses this.course.id and the class current at that time, while the selector's course is
     * sent along as the chosen source.
     */
    private void openChapterSelector() {
        Course course = CourseLoader.copyCourse(this.course);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, CourseChapterSelectorActivity.class);
        bundle.putParcelable("course", course);
        intent.putExtras(bundle);
        startActivity(intent);
        ChapterSelector.getInstance().setCallback(new ChapterSelector.Callback() {
            @Override
            public void onSelected(Course course, ArrayList<Knowledge> knowledgeList) {
                submitChapters(GroupTaskActivity.this.course.id, clazz.id, course, knowledgeList);
            }
        });
    }

    private void openThesisWeb() {
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ClassUrlFactory.getThesisUrl(), course.id, clazz.id, 1,
                AccountManager.getInstance().getAccount().getPuid(), "");
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openGroupWeb() {
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ClassUrlFactory.getGroupMissionUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), 1);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        params.setShowCloseBtnOnForwardPage(0);

        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openVideoPicker() {
        UploadTaskHelper.pickVideo(this);
    }

    private void openInteractiveWeb() {
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ClassUrlFactory.getInteractiveUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), 1);
        params.setUrl(url);
        params.setUseClientTool(2);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openPlanWeb() {
        WebViewerParams params = new WebViewerParams();
        String url = String.format(ClassUrlFactory.getTeachPlanUrl(), course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), 1);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openFeedbackWeb() {
        WebViewerParams params = new WebViewerParams();
        String url = ApiUrls.getFeedbackUrl(course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid());
        params.setUrl(url);
        params.setToolbarType(2);

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openWorkWeb() {
        WebLauncher.open(this, "作业", CourseUrlBuilder.getWorkUrl(course.id, clazz.id, 1));
    }

    /**
     * The notice editor needs the class list. When it is missing, the course is reloaded first,
     * and the editor opens even if the reload returns null.
     */
    private void openNoticeCreate() {
        if (course.clazzList == null || course.clazzList.isEmpty()) {
            CourseLoader.loadCourse(this, course.id, this, new Observer<Course>() {
                @Override
                public void onChanged(@Nullable Course c) {
                    if (c != null) {
                        c.isMirror = course.isMirror;
                        c.fid = course.fid;
                        course = c;
                    }
                    openCreateNoticeEditor();
                }
            });

        } else {
            openCreateNoticeEditor();
        }
    }

    /**
     * Only the current class is offered as the notice target, and all extras travel in one bundle
     * under "args".
     */
    private void openCreateNoticeEditor() {
        Intent intent = new Intent(this, CreateNoticeEditorActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<Clazz> listGroupInfo = new ArrayList<>();
        listGroupInfo.add(clazz);
        bundle.putSerializable("clazzList", listGroupInfo);
        bundle.putString("courseid", course.id);
        bundle.putString("courseName", course.name);
        bundle.putInt("mFrom", 1);
        bundle.putString("clazzId", clazz.id);
        bundle.putInt("isMirror", course.isMirror);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    /**
     * The selection comes back under REQUEST_PPT as a "selectList" of ClassPPT.
     */
    private void openPptActivity() {
        Intent intent = new Intent(this, ClassPPTActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("openMode", 30576);
        intent.putExtra("selectMode", 36865);
        startActivityForResult(intent, REQUEST_PPT);
    }

    /**
     * A mirror course routes network calls through its fid. Any other course resets the scheduler
     * configuration before the teacher course screen opens.
     */
    private void openTeacherCourse() {
        Intent intent = new Intent(this, TeacherCourseActivity.class);
        if (course.isMirror == 1) {
            MirrorHelper.useMirror(course.fid);
        } else {
            SchedulerConfig.reset(null, null, null, null, null, null);
        }
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }

    /**
     * Lets the user pick up to 100 cloud items with the supported extensions, folders included.
     * Each result is either a cloud file converted to a Resource for the current account or a
     * Resource passed through. Other types are dropped, and a null or empty result sends nothing.
     */
    private void openCloudSelect() {
        List<String> types = ResourceUtils.getSupportedExtensions();
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(100);
        rules.setFolderEnable(1);
        rules.setTitleClickAble(1);
        rules.setSupportExp(types);
        rules.setChooseResource(1);
        rules.setChooseSuKe(1);
        ARouter.getInstance().navigation(ICloudDiskService.class).selectFiles(this, rules).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                if (objects == null || objects.isEmpty()) {
                    return;
                }
                List<Resource> resources = new ArrayList<>();
                for (Object object : objects) {
                    if (object instanceof CloudDiskFile1) {
                        Resource res = CloudDiskUtils.toResource((CloudDiskFile1) object, AccountManager.getInstance().getAccount());
                        resources.add(res);
                    } else if (object instanceof Resource) {
                        resources.add((Resource) object);
                    }
                }
                submitResources(resources);
            }
        });
    }

    /**
     * Limits the pick to ppt, pptx and pptm files. Only CloudDiskFile1 items are kept and sent as
     * cloud PPT tasks.
     */
    public void openCloudPpt() {
        List<String> types = new ArrayList<>();
        types.add("ppt");
        types.add("pptx");
        types.add("pptm");
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(100);
        rules.setFolderEnable(1);
        rules.setTitleClickAble(1);
        rules.setSupportExp(types);
        ARouter.getInstance().navigation(ICloudDiskService.class).selectFiles(this, rules).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                if (objects == null || objects == null) {
                    return;
                }
                List<CloudDiskFile1> files = new ArrayList<>();
                for (Object object : objects) {
                    if (object instanceof CloudDiskFile1) {
                        files.add((CloudDiskFile1) object);
                    }
                }
                submitCloudPpt(files);
            }
        });
    }

    private void openTimerWeb() {
        WebViewerParams params = new WebViewerParams();
        String url = ApiUrls.getTimerUrl(course.id, clazz.id);
        params.setUrl(url);
        params.setUseClientTool(0);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openSearchResourceWeb() {
        WebViewerParams params = new WebViewerParams();
        String url = CourseUrlBuilder.getSearchResourceUrl();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Offers cloud selection or PC upload. The popup is anchored to the toolbar, and the choice is
     * matched back by its localized text.
     */
    private void openPptChooser() {
        SortPopupWindow popupWindow = new SortPopupWindow();
        popupWindow.init(this, buildChooseSourceOptions());
        popupWindow.show(toolbar);
        popupWindow.setListener(new SortPopupWindow.SortPopupListener() {
            @Override
            public void onSelect(String item) {
                if (StringUtils2.isEqual(item, getResources().getString(R.string.choose_from_cloud))) {
                    openCloudPpt();
                } else if (StringUtils2.isEqual(item, getResources().getString(R.string.cloud_pc_upload))) {
                    openPcUpload();
                }
            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * Started without a result code, so the files come back through onReceiveMessage. pendingMode
     * 1 makes them go to submitCloudResources without the PPT size filter.
     */
    private void openLocalFile() {
        pendingMode = 1;
        String url = ApiUrls.getLocalFileUrl((String) null, 100);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Picks course resources with the fixed mode values shown. Whatever is chosen goes through
     * submitResources like every other source.
     */
    private void openDatumResource() {
        ResourceChooser.choose(this, "0", course.id, course.name, true, "资料",
                0, 36865, false, 34406,
                new ResourceChooser.Listener() {
                    @Override
                    public void onSelected(List<Resource> resources) {
                        submitResources(resources);
                    }
                });
    }

    /**
     * The fragment is created and attached only once, into the flMissionRight container, and later
     * calls only hand it the current class and course. commitAllowingStateLoss lets this run from
     * async callbacks that may arrive after the state has been saved.
     */
    private void showMissionFragment() {
        Bundle args = new Bundle();
        FragmentManager manager = getSupportFragmentManager();
        if (missionFragment == null) {
            missionFragment = CourseMissionFragment.newInstance(args);
            missionFragment.setListener(taskActionListener);
            missionFragment.setClazz(clazz);
            missionFragment.setCourse(course);
            manager.beginTransaction().replace(R.id.flMissionRight, missionFragment).commitAllowingStateLoss();
            refreshMissionFragment(false);

        } else {
            missionFragment.setClazz(clazz);
            missionFragment.setCourse(course);
            refreshMissionFragment(false);
        }
    }

    /**
     * Makes sure the task list is shown, then points screen casting at the current class and
     * course.
     */
    private void showScreenCast() {
        showMissionFragment();
        ClassCastScreenManager.getInstance().setClass(clazz.id, course.id);
    }

    /**
     * Each opening rebuilds the items, so they reflect the current authority. onLoadTasks fetches
     * this class's tasks and sends them back with submitClassTasks.
     */
    public void showMissionMenu() {
        MissionMenu menu = new MissionMenu();
        List<TaskItem> menuItems = new ArrayList<>();
        menuItems = buildMissionItems();
        menu.show(this, menuItems, toolbar);
        menu.setListener(new MissionMenu.Listener() {
            @Override
            public void onItemClick(TaskItem taskItem) {
                handleMissionItem(taskItem);
            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onLoadTasks() {
                loadClassTasks();
            }
        });
    }

    /**
     * With no course extra, the course is fetched through the view model and courseObserver
     * renders it later. Otherwise the passed course is rendered at once, and that rendering starts
     * a server reload itself. refreshCreateCourse calls this again to re-render.
     */
    private void loadCourse() {
        if (course == null) {
            loadCourseFromServer();
            observeCourse();
        } else {
            updateCourseView(course);
        }

    }

    /**
     * LiveData sends the latest value to a new observer, so subscribing right after the load
     * request still receives its result.
     */
    private void observeCourse() {
        viewModel.getCourseResult().observe(this, courseObserver);
    }


    /**
     * Starts with the more action, loading overlays, bottom bar and tips hidden. updateCourseView
     * and refreshViews reveal them once a course is known.
     */
    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.toolBar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getRightAction().setVisibility(View.GONE);

        viewLoading = findViewById(R.id.viewLoading);
        viewLoading.setVisibility(View.GONE);
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        addButton = (ImageView) findViewById(R.id.mission_add);
        addButton.setOnClickListener(this);
        bottomBar = (LinearLayout) findViewById(R.id.ll_bottom);
        bottomBar.setVisibility(View.GONE);

        tipsView = (TextView) findViewById(R.id.tv_tips);
        tipsView.setOnClickListener(this);
        tipsView.setVisibility(View.GONE);
    }


    /**
     * Dispatches on the item title against localized strings, so a title that matches no branch,
     * or the empty attach_qa branch, does nothing.
     */
    private void handleMissionItem(TaskItem taskItem) {
        if (taskItem == null) {
            return;
        }
        String text = taskItem.getTitle();
        if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_take_pic))) {
            openCamera();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_picture))) {
            openAlbum();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_note))) {
            openNoteSelector();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_vote_question))) {
            openQuestionWeb();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_my))) {
            openMyResources();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_qa))) {

        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_live))) {
            openLiveLauncher();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_sign_in))) {
            openSignInWeb();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_preemptive_answer))) {
            openPreemptiveWeb();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_sel_person))) {
            openSelectPersonWeb();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_yun_pan))) {
            openCloudSelect();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_discuss_mission))) {
            openTopicDiscussion();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_group_mission))) {
            openGroupWeb();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_grade))) {
            openGradeWeb();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_thesis))) {
            openThesisWeb();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_datum))) {
            openDatumResource();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_test_mission))) {
            openTestWeb();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_missions))) {
            openMissionsWeb();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_ppt))) {
            openPptChooser();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_vote))) {
            openVoteWeb();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_video))) {
            openVideoPicker();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_linker))) {
            openLinker();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_local_pc_file))) {
            openLocalFile();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.att_class_task_timer))) {
            openTimerWeb();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.attach_student_feed_back))) {
            openFeedbackWeb();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.course_task_work))) {
            openWorkWeb();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.course_task_chapter))) {
            openChapterSelector();
        } else if (StringUtils2.isEqual(text, getResources().getString(R.string.course_task_notice))) {
            openNoticeCreate();
        } else if (Objects.equals(text, getResources().getString(R.string.course_task_white_board))) {
            openWhiteBoardWeb();
        } else if (Objects.equals(text, getResources().getString(R.string.course_task_search_resource))) {
            openSearchResourceWeb();
        } else if (Objects.equals(text, getResources().getString(R.string.course_task_online_class))) {
            openCourseWebPage();
        } else if (Objects.equals(text, getResources().getString(R.string.course_task_teach_plan))) {
            openPptActivity();
        }

    }

    /**
     * DataParser fills status, message and a ClassTask data object from the raw reply kept in the
     * result.
     */
    private Result parseClassTaskResult(String content) {
        Result result = new Result();
        result.setRawData(content);
        DataParser.parseObject(this, result, ClassTask.class);
        return result;
    }

    /**
     * Takes the manager's status as the authority and discards any value set just before.
     */
    private void refreshScreenCastStatus() {
        screenCastStatus = ClassCastScreenManager.getInstance().getStatus();
        if (isFinishing()) {
            return;
        }
    }

    /**
     * The bottom bar is shown only when a course exists. The add button is always made visible.
     */
    private void refreshViews() {
        refreshScreenCastStatus();
        bottomBar.setWeightSum(1.0f);

        if (course != null) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }

        addButton.setVisibility(View.VISIBLE);
    }

    /**
     * Joins task aids with commas and no trailing comma, for example aids 11, 12 and 13 give
     * "11,12,13". An empty list gives "".
     */
    private String joinAids(List<ClassTask> tasks) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < tasks.size(); i++) {
            if (i == tasks.size() - 1) {
                builder.append(tasks.get(i).getAid());
            } else {
                builder.append(tasks.get(i).getAid() + ",");
            }
        }
        return builder.toString();
    }


    private String resourcesToJson(List<Resource> resources) {
        return ResourceUtils.toJson(resources);
    }

    /**
     * Only true asks the fragment to refresh. With false the method does nothing, so callers
     * passing false only rely on the setters they called before.
     */
    private void refreshMissionFragment(boolean request) {
        if (request) {
            if (missionFragment != null) {
                missionFragment.refresh();
            }
        }
    }

    /**
     * Loads the current class's tasks and sends them back at once with submitClassTasks.
     */
    private void loadClassTasks() {
        ClassTaskLoader.load(this, course.id, clazz.id, "", new ClassTaskLoader.Callback() {
            @Override
            public void onLoaded(List<ClassTask> classTasks) {
                submitClassTasks(classTasks);
            }
        });
    }

    /**
     * pendingMode 0 makes the returned cloud files go through filterPptFiles, which applies the
     * PPT size limit.
     */
    private void openPcUpload() {
        pendingMode = 0;
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getPcUploadUrl(10));
        params.setUseClientTool(0);
        params.setToolbarType(0);

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Switches between the empty state and the loaded state. It tests the field this.course, not
     * the parameter, for its class list, so a null field with a non-null parameter would throw
     * here. In the loaded state, the current class is kept if it is in the list, else the first
     * class is chosen before the server reload, and handleCourseLoaded matches it again.
     */
    private void updateCourseView(Course course) {
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(toolbar.getIconMore(), 0, 0, 0);
        if (course == null || this.course.clazzList.isEmpty()) {
            tipsView.setVisibility(View.VISIBLE);
            toolbar.getRightAction().setVisibility(View.GONE);
            toolbar.getTitleView().setText(getResources().getString(R.string.group_task_active));
        } else {
            tipsView.setVisibility(View.GONE);
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            // When clazz is non-null but absent from the list, findClazzIndex gives 0, so the
            // first class is selected.
            clazz = this.course.clazzList.get(clazz == null ? 0 : findClazzIndex());
            updateToolbarTitle(1);
            loadCourseInfo();
            // The fragment is shown with this preliminary class, and handleCourseLoaded later
            // updates it from the server copy.
            showScreenCast();
            refreshViews();
        }
    }

    /**
     * Started without a result. If a CreateClazzEvent arrives afterwards, refreshCreateClazz
     * reloads the course so the new class shows up in the popup.
     */
    private void openCreateClass() {
        Intent intent = new Intent(this, CreateGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", this.course.id);
        bundle.putString("title", getString(R.string.create_class_title));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Renames a class in the list other than the current one, so the popup shows the new name.
     * Only the first entry with the id is changed.
     */
    private void updateClazzName(String id, String name) {
        for (Clazz clazz1 : course.clazzList) {
            if (StringUtils2.isEqual(id, clazz1.id)) {
                clazz1.name = name;
                break;
            }
        }
    }

    /**
     * Status 2 is never stored. If the user asked for it, the class web page opens, and a system
     * request from onResume ignores it. Any other status is stored and pushed back to the manager,
     * then read back again.
     */
    private void handleScreenCastChange(int status, boolean isSystemTrigger) {
        if (status == 2) {
            if (!isSystemTrigger) {
                openClazzWebPage();
            }
        } else {
            screenCastStatus = status;
            ClassCastScreenManager.getInstance().setStatus(screenCastStatus);
        }
        refreshScreenCastStatus();
    }


    private void submitCloudResources(List<CloudDiskFile1> files) {
        List<Resource> resources = ResourceUtils.fromCloudFiles(files);
        submitResources(resources);
    }

    /**
     * An empty list sends nothing. The reply body is parsed as a ClassTask result. The loading
     * overlay is shown while the request is loading and hidden on success or error, and a
     * successful parsed result goes to handleClassTaskResult.
     */
    private void submitResources(List<Resource> resources) {
        if (resources.isEmpty()) {
            return;
        }
        ApiClient.getInstance().converter(new RequestConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                return parseClassTaskResult(responseBody.string());
            }
        }).baseUrl("https://study-api.example/").create(CourseApi.class)
                .addResources(course.id, clazz.id, resourcesToJson(resources))
                .observe(this, new Observer<ApiResponse<Result>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<Result> resultApiResponse) {
                if (resultApiResponse.isLoading()) {
                    viewLoading.setVisibility(View.VISIBLE);
                } else if (resultApiResponse.isSuccess()) {
                    viewLoading.setVisibility(View.GONE);
                    if (resultApiResponse.data != null) {
                        handleClassTaskResult(resultApiResponse.data);
                    }
                } else if (resultApiResponse.isError()) {
                    viewLoading.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sends the chosen cloud files as JSON together with the account fid. A success reloads the
     * fragment through handleCloudResult, and a failure shows the server message.
     */
    private void submitCloudPpt(List<CloudDiskFile1> files) {
        String json = JsonParser.getInstance().toJson(files);
        ApiClient.getInstance().converter(new RequestConverter<Result>() {
            @Override
            public Result convert(ResponseBody responseBody) throws IOException {
                return parseClassTaskResult(responseBody.string());
            }
        }).baseUrl("https://mobilelearn.example/").create(CourseApi.class)
                .addCloudPpt(course.id, clazz.id, json, AccountManager.getInstance().getAccount().getFid())
                .observe(this, new Observer<ApiResponse<Result>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<Result> resultApiResponse) {
                if (resultApiResponse.isLoading()) {
                    viewLoading.setVisibility(View.VISIBLE);
                } else if (resultApiResponse.isSuccess()) {
                    viewLoading.setVisibility(View.GONE);
                    if (resultApiResponse.data != null) {
                        handleCloudResult(resultApiResponse.data, files);
                    }
                } else if (resultApiResponse.isError()) {
                    viewLoading.setVisibility(View.GONE);
                }
            }
        });
    }

    private void handleCloudResult(Result result, List<CloudDiskFile1> files) {
        if (result.getStatus() == 1) {
            if (missionFragment != null) {
                missionFragment.reload();
            }
        } else {
            ToastUtils.show(this, result.getMessage());
        }
    }

    /**
     * A non-file path is rejected. The size limit is 200 * 1024 * 1024 = 209,715,200 bytes, and a
     * file of exactly that size is still accepted. A valid video goes to the upload list as a
     * single file.
     */
    private void handleVideoUri(Uri uri) {
        if (uri == null) {
            return;
        }
        String path = handleUri(uri);
        ImportFileInfo file = new ImportFileInfo(path);
        if (!file.isFile()) {
            ToastUtils.show(this, "无效视频文件", true);
            return;
        }
        if (file.length() > 200 * 1024 * 1024) {
            ToastUtils.show(this, "视频文件超过200M", true);
            return;
        }
        List<ImportFileInfo> files = new ArrayList<>();
        files.add(file);
        openUploadFiles(files);
    }

    /**
     * Mode 2 upload. The uploaded cloud files come back under REQUEST_UPLOAD and are then sent as
     * resources.
     */
    private void openUploadFiles(List<ImportFileInfo> files) {
        Intent intent = new Intent(this, UploadListActivity.class);
        ArrayList<ImportFileInfo> selectImage = new ArrayList<>();
        selectImage.addAll(files);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectFile", selectImage);
        bundle.putInt("mode", 2);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_UPLOAD);
    }


    private String handleUri(Uri uri) {
        String path = "";
        if (uri.toString().startsWith("content://")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndexOrThrow("_data");
                        path = cursor.getString(index);
                    }
                } catch (Exception e) {
                    path = FilePathResolver.getPath(this, uri);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } else {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * Wraps the linked page as a web resource. Its key is a hash of the URL with one trailing
     * slash removed, so "…/page/" and "…/page" produce the same key.
     */
    private void handleLinker(Intent data) {
        String title = data.getStringExtra("title");
        String text = data.getStringExtra("text");
        String logo = data.getStringExtra("img");
        String url = data.getStringExtra("linker_url");

        ResWeb oweb = new ResWeb();
        oweb.setResTitle(title);
        oweb.setResLogo(logo);
        oweb.setResContent(text);
        oweb.setResUrl(url);
        oweb.setToolbarType(2);

        Resource res = new Resource();
        res.setCataid("100000015");
        res.setKey(url.lastIndexOf("/") == url.length() - 1 ? HashUtils.hash(url.substring(0, url.length() - 1)) : HashUtils.hash(url));
        res.setContent(JsonParser.getInstance().toJson(oweb));
        List<Resource> resourceList = new ArrayList<>();
        resourceList.add(res);
        submitResources(resourceList);
    }


    /**
     * A new task is added straight into the fragment only while the manager reports casting status
     * 1. The fragment is marked for refresh either way, so the task appears on its next refresh.
     * With null data, an empty item is what gets added.
     */
    private void handleClassTaskResult(Result result) {
        if (result.getStatus() == 1) {
            ClassTaskItem classTaskItem = new ClassTaskItem();
            if (result.getData() != null) {
                ClassTask classTask = (ClassTask) result.getData();
                classTaskItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                classTaskItem.setClassTask(classTask);
            }
            if (missionFragment != null) {
                if (ClassCastScreenManager.getInstance().getStatus() == 1) {
                    missionFragment.addTask(classTaskItem);
                }
                missionFragment.setNeedRefresh(true);
            }
        } else {
            ToastUtils.show(this, result.getMessage());
        }
    }

    /**
     * Takes a "value" JSON carrying a typeflag and info. Search results in info become resources,
     * and cloud-file picks parse the whole value and are routed by pendingMode. Parse errors are
     * printed and swallowed, and the method returns true in every case.
     */
    @Override
    public boolean onReceiveMessage(int receiverType, Bundle args) {
        if (args != null) {
            String value = args.getString("value");
            try {
                JSONObject obj = new JSONObject(value);
                String flag = obj.optString("typeflag");
                String info = obj.optString("info");
                if (StringUtils2.isEqual("CXWEB_DATA_SEARCH_RESOURCE", flag)) {
                    List<Resource> resList = (List<Resource>) GsonFactory.fromJson(info, new TypeToken<List<Resource>>() {
                    }.getType());
                    submitResources(resList);
                    return true;
                } else if (StringUtils2.isEqual("CX_SELECT_CLOUDRES", flag)) {
                    ArrayList<CloudDiskFile1> files = CloudDiskUtils.parseFiles(value, AccountManager.getInstance().getAccount());
                    if (pendingMode == 0) {
                        if (files != null) {
                            filterPptFiles(files);
                        }
                    } else if (pendingMode == 1) {
                        submitCloudResources(files);
                    }

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return true;
    }

    /**
     * Drops files larger than 209,715,200 bytes. A size that fails to parse keeps the file. For
     * example, sizes "104857600" and "314572800" keep the first and skip the second, giving jumped
     * 1. The rest are sent even if none remain, and a toast follows only when something was
     * skipped.
     */
    private void filterPptFiles(ArrayList<CloudDiskFile1> files) {
        int jumped = 0;
        Iterator<CloudDiskFile1> iterator = files.iterator();
        while (iterator.hasNext()) {
            CloudDiskFile1 file = iterator.next();
            String size = file.getSize();
            try {
                long sizeL = Long.parseLong(size);
                if (sizeL > 200 * 1024 * 1024) {
                    iterator.remove();
                    jumped++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        submitCloudPpt(files);
        if (jumped > 0)
            ToastUtils.show(GroupTaskActivity.this, "部分PPT大于200M，无法打开");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is the value of Activity.RESULT_OK. The picked list is passed through NoteCache
        // instead of the intent, and it is removed right after reading so a later result cannot
        // reuse it.
        if (requestCode == REQUEST_NOTE_LIST) { //笔记
            if (resultCode == -1 && data != null) {
                ArrayList<Parcelable> noteList = (ArrayList<Parcelable>) NoteCache.getInstance().get("listSelected");
                NoteCache.getInstance().remove("listSelected");

                if (noteList == null || noteList.isEmpty()) {
                    return;
                }

                ArrayList<Note> notes = new ArrayList<>();
                for (Parcelable p : noteList) {
                    if (p instanceof Note) {
                        notes.add((Note) p);
                    } else if (p instanceof NoteInfo) {
                        notes.add((Note) p);
                    } else {
                        continue;
                    }
                }
                uploadNotes(this, notes);
            }
        } else if (requestCode == REQUEST_NOTE) {
            if (resultCode == -1 && data != null) {
                Note note = data.getParcelableExtra("note");
                if (note != null) {
                    ArrayList<Note> notes = new ArrayList<>();
                    notes.add(note);
                    uploadNotes(this, notes);
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            // Mode 1 returns photo URIs and mode 2 a video URI. The photo count is added to
            // selectedImageCount, so after 3 photos the next capture allows at most 6.
            List<AlbumItem> listSelectedBmp = new ArrayList<>();
            if (resultCode == RESULT_OK && data != null) {
                JCameraResult result = data.getParcelableExtra("data");
                if (result == null) {
                    return;
                }
                int mode = result.getOptMode();
                if (mode == 1) {
                    List<Uri> list = result.getImageUris();
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    for (Uri uri : list) {
                        String path = uri.getSchemeSpecificPart();
                        AlbumItem item = new AlbumItem();
                        item.setMediaPath(path);
                        listSelectedBmp.add(item);
                    }
                    selectedImageCount += list.size();
                    openUploadList(listSelectedBmp);
                } else if (mode == 2) {
                    Uri uri = result.getVideoUri();
                    handleVideoUri(uri);
                }
            }
        } else if (requestCode == REQUEST_UPLOAD) {
            if (resultCode == RESULT_OK && data != null) {
                List<CloudDiskFile1> files = data.getParcelableArrayListExtra("data");
                submitCloudResources(files);
            }
        } else if (requestCode == REQUEST_ALBUM) {
            // An album result replaces the selection and resets the shared count to its size,
            // empty included, before the upload list opens.
            if (resultCode == RESULT_OK && data != null) {
                List<AlbumItem> list =
                        (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                if (list != null && !list.isEmpty()) {
                    selectedImages.clear();
                    selectedImages.addAll(list);
                } else {
                    selectedImages.clear();
                }
                selectedImageCount = selectedImages.size();
                openUploadList(selectedImages);
            }
        } else if (requestCode == 65331) {
            //视频录制result处理
            if (resultCode == RESULT_OK && data != null) {
                // This video result carries its URI as the intent data, while the next branch
                // reads it from a "video_uri" string extra.
                Uri uri = data.getData();
                handleVideoUri(uri);
            }
        } else if (requestCode == 65332) {
            //视频录制result处理
            if (resultCode == RESULT_OK && data != null) {
                handleVideoUri(Uri.parse(data.getStringExtra("video_uri")));
            }
        } else if (requestCode == REQUEST_LINKER) {
            if (resultCode == RESULT_OK && data != null) {
                handleLinker(data);
            }
        } else if (requestCode == REQUEST_CLASS_SEARCH) {
            if (resultCode == RESULT_OK && data != null) {
                ClazzItem clazzItem = data.getParcelableExtra("selectClass");
                if (clazzItem != null) {
                    selectClazz(clazzItem);
                }
            }
        } else if (requestCode == REQUEST_COURSE_DETAIL) {
            // Handled whatever the result code is. Leaving the course passes the data back and
            // closes this screen; otherwise the returned course replaces the current one and the
            // title is refreshed.
            if (data != null) {
                Course course = data.getParcelableExtra("course");
                boolean isQuitCourse = data.getBooleanExtra("deleteCourse", false);
                // 如果退出课程，则退出当前页面
                if (isQuitCourse) {
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    this.course = course;
                    updateTitleState();
                }
                return;
            }
        } else if (requestCode == REQUEST_PPT) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<ClassPPT> list = data.getParcelableArrayListExtra("selectList");
                handlePptSelection(list);
            }
        }
    }

    private void handlePptSelection(List<ClassPPT> list) {
    }


    /**
     * Needs mounted external storage and makes sure the topicimg folder exists. The capture limit
     * is 9 minus the count already picked, for example 4 gives 5. During a voice call or
     * recording, the button state is changed and a tip explains why.
     */
    private void openCamera() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.show(this, R.string.msg_no_sdcard);
            return;
        }
        File dir = new File(AppPaths.rootPath + "/topicimg/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        builder.setMaxCount(9 - selectedImageCount);
        builder.setAllowVideo(true);
        if (VoiceCallManager.isInCall()) {
            builder.setButtonState(257);
            builder.setTip("正在语音通话，请稍后再试");
        } else if (isRecording) {
            builder.setButtonState(257);
            builder.setTip("正在录音，请稍后再试");
        }
        JCameraActivity.startCameraFromActivity(this, builder.build(), REQUEST_CAMERA);
    }


    /**
     * The picked resources come back through the ResourcePicker listener, not onActivityResult.
     * The listener is set even when no intent could be built.
     */
    private void openMyResources() {
        Intent intent = ResourceSelectorFragment.createIntent(this, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), false);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_RESOURCE);
        }
        ResourcePicker.getInstance().setListener(resourceListener);
    }

    /**
     * Uses whatever QR code is cached, which is still null if no share has loaded one yet.
     */
    private void openForward() {
        ForwardHelper.forward(this, course, qrCode);
    }

    /**
     * Returns the current course, including any renamed classes, to the caller under
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("course", (Parcelable) this.course);
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    /**
     * Swipe-to-close returns the course the same way as the back button.
     */
    @Override
    public void onSwipeToCloseBefore() {
        Intent intent = new Intent();
        intent.putExtra("course", (Parcelable) this.course);
        setResult(RESULT_CANCELED, intent);
        super.onSwipeToCloseBefore();
    }

    /**
     * An existing dialog that is not showing is reused, with the QR code, class id and name refreshed.
     * If the dialog is currently showing, or none exists yet, a new one is built with the cached
     * QR code and the course.
     */
    private void showShareDialog() {
        if (shareDialog != null && !shareDialog.isShowing()) {
            shareDialog.setQrCode(qrCode);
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
            shareDialog.setShareEnabled(true);
            shareDialog.setEditEnabled(false);
            shareDialog.show();
        }
    }

    /**
     * The QR code is fetched only once per activity and then cached in qrCode. Later share
     * requests reuse it until the class changes.
     */
    private void loadQrCode() {
        if (qrCode != null) {
            showShareDialog();
            return;
        }
        String url = ApiUrls.getQrCodeUrl(clazz.id);

        ApiClient.getInstance()
                .converter(new RequestConverter<CourseQrCode>() {
                    @Override
                    public CourseQrCode convert(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        return parseQrCode(json);
                    }
                }).baseUrl(SchedulerConfig.BASE_URL)
                .create(CourseApi.class)
                .getQrCode(url)
                .observe(this, new Observer<ApiResponse<CourseQrCode>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<CourseQrCode> courseQrCodeApiResponse) {
                // A null reply or a failed parse shows nothing and leaves qrCode null, so the next
                // click tries again.
                if (courseQrCodeApiResponse == null || courseQrCodeApiResponse.data == null) {
                    return;
                }
                qrCode = courseQrCodeApiResponse.data;
                showShareDialog();
            }
        });
    }

    private void openGroupChat() {
        ChatLauncher.getInstance().openChat((Context) this, "", 2,
                String.format(ClassUrlFactory.getChatUrl(clazz.id, AccountManager.getInstance().getAccount().getPuid(), course.id)));
    }

    private void openGroupsManage() {
        GroupsListManageActivity.launch(this, course.id, course.role);
    }

    private void openCourseWebPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(CourseUrlBuilder.getOnlineClassUrl(course.id, clazz.id));
        params.setUseClientTool(1);
        params.setToolbarType(2);

        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * The menu texts must match those that menuListener compares against.
     */
    private void showToolbarMenu() {
        String manage = getString(R.string.group_task_manager);
        String castScreen = getString(R.string.group_task_screen_cast);
        List<String> menuItems = new ArrayList<>();
        menuItems.add(manage);
        menuItems.add(castScreen);
        toolbar.showPopupMenu(toolbar.getRightAction(), menuItems, menuListener);
    }

    /**
     * Converts album items to file entries by media path and opens the upload list in mode 2, with
     * its result routed as REQUEST_UPLOAD.
     */
    private void openUploadList(List<AlbumItem> bitmaps) {
        List<ImportFileInfo> paths = new ArrayList<>();
        for (AlbumItem bitmap : bitmaps) {
            paths.add(new ImportFileInfo(bitmap.getMediaPath()));
        }
        Intent intent = new Intent(this, UploadListActivity.class);
        ArrayList<ImportFileInfo> selectImage = new ArrayList<>();
        selectImage.addAll(paths);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectFile", selectImage);
        bundle.putInt("mode", 2);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_UPLOAD);
    }

    /**
     * Converts the notes to resources and sends them to the current class.
     */
    private void uploadNotes(Context context, ArrayList<Note> list) {
        List<Resource> resources = ResourceUtils.fromNotes(context, list);
        submitResources(resources);
    }

    /**
     * Opens GroupTaskManagerActivity with the class id, course id, class name and mirror flag.
     */
    private void openClazzChat() {
        GroupTaskManagerActivity.start(this, clazz.id, course.id, clazz.name, course.isMirror);
    }

    /**
     * Falls back to an empty course id when no course is loaded, which is how the empty-state tip
     * reaches class creation.
     */
    private void openCreateGroup() {
        Intent intent = new Intent(this, CreateGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", course != null ? course.id : "");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The event type is read but not used: every event refreshes the fragment, including the one
     * that submitClassTasks posts itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addMission(MissionRefreshEvent event) {
        event.getType();
        refreshMissionFragment(true);
    }

    /**
     * A new name for the current class updates the title and any share dialog that is showing.
     * Events for other classes, or with a blank name, go to updateClazzName.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClazzNameChangedEvent event) {
        String id = event.getClazzId();
        String name = event.getClazzName();
        if (!StringUtils2.isBlank(name) && StringUtils2.isEqual(id, clazz.id)) {
            clazz.name = name;
            updateTitleState();
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.setClazzName(clazz.name);
            }
        } else {
            updateClazzName(event.getClazzId(), event.getClazzName());
        }
    }

    /**
     * While casting is active, the user confirms before the status is requested again; otherwise
     * the request is made directly.
     */
    private void toggleScreenCast() {
        if (screenCastStatus == 1) {
            showScreenCastDialog();
        } else {
            startScreenCast(false);
        }
    }

    /**
     * Sends the current status with the request. isSystemTrigger is true only from onResume, which
     * keeps status 2 from opening the class page. Errors and finish are ignored.
     */
    private void startScreenCast(final boolean isSystemTrigger) {
        ClassCastScreenManager.getInstance().requestStatus(this, "", isSystemTrigger, screenCastStatus, new ScreenCastCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onStatus(int status) {
                handleScreenCastChange(status, isSystemTrigger);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * The positive button repeats a user request for the status, and cancel only closes the
     * dialog.
     */
    private void showScreenCastDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setMessage(getResources().getString(R.string.close_ppt))
                .setPositiveButton(getResources().getString(R.string.screen_cast_status), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startScreenCast(false);
                    }
                }).setNegativeButton(R.string.dialog_cancel_button, null);
        builder.show();
    }

    /**
     * The title opens the class popup. Chat and student both open the class manager, and control
     * behaves like toggleScreenCast.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (v == toolbar.getTitleView()) {
            showClazzPopup();
        } else if (id == R.id.mission_chat) {
            openClazzChat();
        } else if (id == R.id.mission_add) {
            showMissionMenu();
        } else if (id == R.id.mission_student) {
            openClazzChat();
        } else if (id == R.id.mission_control) {
            if (screenCastStatus == 1) {
                showScreenCastDialog();
            } else {
                startScreenCast(false);
            }

        } else if (v == tipsView) {
            openCreateGroup();
        }
    }

    /**
     * An item whose id is "-100" starts class creation instead of a switch. The title arrow points
     * up while the popup is open and returns to the down arrow on dismiss. Nothing opens when
     * clazzList is null.
     */
    private void showClazzPopup() {
        if (course.clazzList != null) {
            final List<ClazzItem> classItems = buildClazzItems();
            clazzPopup = new SelectClazzPopupWindow();
            clazzPopup.init(this, classItems, -1, SelectClazzPopupWindow.ListType.TYPE_GRID_LIST.ordinal());
            clazzPopup.setListener(new SelectClazzPopupWindow.Listener() {
                @Override
                public void onSelect(ClazzItem clazzItem) {
                    if (StringUtils2.isEqual(clazzItem.getItemId(), "-100")) {
                        openCreateClass();
                    } else {
                        selectClazz(clazzItem);
                    }
                }

                @Override
                public void onSearch() {
                    GroupTaskActivity.this.openClazzSearch(classItems);
                }

                @Override
                public void onDismiss() {
                    updateToolbarTitle(1);
                }

                @Override
                public void onCreateClazz() {
                    openCreateClass();
                }
            });
            clazzPopup.show(this, toolbar);
            updateToolbarTitle(0);
        }
    }

    /**
     * buildClazzItems returns an ArrayList, so the cast for the extra holds. The chosen class
     * comes back under REQUEST_CLASS_SEARCH.
     */
    private void openClazzSearch(List<ClazzItem> classItems) {
        Intent intent = new Intent(this, CourseClassWindowSearchActivity.class);
        intent.putParcelableArrayListExtra("classInfos", (ArrayList<ClazzItem>) classItems);
        startActivityForResult(intent, REQUEST_CLASS_SEARCH);
    }

    /**
     * The order matters: the view model and the views must exist before loadCourse, because
     * loading may call viewModel and updateCourseView writes to the toolbar and tips view.
     * EventBus registration here is paired with the unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_task);
        EventBus.getDefault().register(this);
        viewModel = ViewModelProviders.of(this).get(GroupCourseTaskViewModel.class);
        context = this;
        attachmentHelper = new AttachmentHelper(this);
        Intent intent = getIntent();
        clazz = intent.getParcelableExtra("clazz");
        course = intent.getParcelableExtra("course");

        initViews();

        loadCourse();
    }

    /**
     * Undoes the EventBus registration from onCreate and removes the listener added in onResume.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        ClassCastScreenManager.getInstance().removeListener(screenCastCallback);
        super.onDestroy();
    }

    /**
     * Each resume asks for the casting status as a system trigger, so status 2 does not open the
     * class page. It then listens for pushed status changes.
     */
    @Override
    public void onResume() {
        super.onResume();
        startScreenCast(true);
        ClassCastScreenManager.getInstance().addListener(this, screenCastCallback);
    }

    /**
     * Sends the comma-joined aids for the current course and class. A reply with result 1 posts
     * MissionRefreshEvent(0), which addMission here receives to refresh the fragment, and shows
     * the server message. Any other reply shows the error message.
     */
    private void submitClassTasks(List<ClassTask> classTasks) {
        ApiClient.getInstance()
                .converter(new RequestConverter<CourseBaseResponse>() {
                    @Override
                    public CourseBaseResponse convert(ResponseBody responseBody) throws IOException {
                        String string = responseBody.string();
                        return JsonParser.getInstance().fromJson(string, CourseBaseResponse.class);
                    }
                }).baseUrl("https://study-api.example/").create(CourseApi.class)
                .sendTasks(joinAids(classTasks), course.id, clazz.id, StringUtils2.isBlank("") ? 0 : 1, emptyParams())
                .observe(this, new Observer<ApiResponse<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<CourseBaseResponse> resultApiResponse) {
                if (resultApiResponse.isLoading()) {
                    viewLoading.setVisibility(View.VISIBLE);
                } else if (resultApiResponse.isSuccess()) {
                    viewLoading.setVisibility(View.GONE);
                    if (resultApiResponse.data.getResult() == 1) {
                        EventBus.getDefault().post(new MissionRefreshEvent(0));
                        ToastUtils.show(GroupTaskActivity.this, resultApiResponse.data.getMsg());
                    } else {
                        ToastUtils.show(GroupTaskActivity.this, resultApiResponse.data.getErrorMsg());
                    }
                } else if (resultApiResponse.isError()) {
                    viewLoading.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Creates chapter tasks through the view model and shows the loading overlay until success or
     * error. A success reply goes to handleCourseResult.
     */
    private void submitChapters(String courseId, String clazzId, Course courseSelected, List<Knowledge> knowledgeList) {
        viewModel.addChapterTasks(courseId, clazzId, courseSelected, knowledgeList).observe(this, new Observer<ApiResponse<Result>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<Result> resultApiResponse) {
                if (resultApiResponse.isLoading()) {
                    viewLoading.setVisibility(View.VISIBLE);
                } else if (resultApiResponse.isSuccess()) {
                    viewLoading.setVisibility(View.GONE);
                    handleCourseResult(resultApiResponse);
                } else if (resultApiResponse.isError()) {
                    viewLoading.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Same handling as handleClassTaskResult, except that a null payload is ignored.
     */
    private void handleCourseResult(ApiResponse<Result> resultApiResponse) {
        if (resultApiResponse.data != null) {
            if (resultApiResponse.data.getStatus() == 1) {
                ClassTaskItem classTaskItem = new ClassTaskItem();
                if (resultApiResponse.data.getData() != null) {
                    ClassTask classTask = (ClassTask) resultApiResponse.data.getData();
                    classTaskItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK);
                    classTaskItem.setClassTask(classTask);
                }
                if (missionFragment != null) {
                    if (ClassCastScreenManager.getInstance().getStatus() == 1) {
                        missionFragment.addTask(classTaskItem);
                    }
                    missionFragment.setNeedRefresh(true);
                }
            } else {
                ToastUtils.show(this, resultApiResponse.data.getMessage());
            }
        }
    }

    /**
     * Re-runs loadCourse, which re-renders the current course or fetches one when none is loaded
     * yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCreateCourse(CreateCourseEvent event) {
        loadCourse();
    }

    /**
     * Reloads the course so a newly created class joins the class list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCreateClazz(CreateClazzEvent event) {
        loadCourseInfo();
    }

    private void initMissionState() {

    }

    /**
     * The retry callback issues the same load again, and its result reaches courseObserver.
     */
    private void loadCourseFromServer() {
        viewModel.loadCourse(this, new RefreshCallback() {
            @Override
            public void retry() {
                loadCourseFromServer();
            }
        });
    }
}
