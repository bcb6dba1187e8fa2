/*
 * Resets in onCreate the static state that survives between tests in one JVM, so each test's
 * application starts like a new process. ARouter's init flags and route warehouse are cleared
 * before super.onCreate, so that startup initialises routing again. Every other reset follows
 * super, so it also covers whatever the parent's startup left. Fields are set through
 * ReflectionHelpers where they are private or the class is named by string, and assigned directly
 * where they are accessible.
 */
package com.elnoren.mobile;

import android.arch.lifecycle.ViewModelProvider;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.sign.util.LocationUtils;
import com.elnoren.mobile.study.home.homepage.config.HomePageConfigManager;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.selnevio.recordereditor.service.RecorderService;
import com.umeng.message.PushAgent;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import app.attendance.punch.PunchManager;
import app.chat.group.GroupHelper;
import app.client.common.context.AppRuntime;
import app.core.contacts.sync.attention.AttentionManager;
import app.common.util.ClickUtils;
import app.main.config.AppPaths;
import app.note.ForwardManager;
import app.main.mobile.chat.group.GroupChatManager;
import app.mobile.main.resource.store.CourseStore;
import app.push.UmengPushHelper;
import notice.draft.NoticeDraftSync;
import notice.draft.NoticeSyncManager;

/**
 * The application of every test (robolectric.properties): each test starts like a fresh process. Robolectric makes
 * a new application and restarts its clock for each test, but the app's static state lives on; the tap times, the
 * singletons that hold the earlier application's context or its screens (course store, contacts, locator, home configuration,
 * view-model factory, open local stores, notice sync, app runtime), the account's listeners (screens of earlier tests), the IM
 * stand-in's conversations and the groups kept from it, the messages chosen to forward, the push and payment stand-ins' settings, the recorder's state, the class chat's course-group
 * flag and the voice call are cleared here, the app's folder on shared storage is that of this test's storage, and ARouter
 * starts again.
 */
public class FreshProcessApplication extends MobileApplication {
    /** The local stores kept open once made: a new process opens its own files. */
    private static final String[] STORES = {"app.note.db.NoteDbHelper", "app.main.module.attendance.service.RemindInfoDao",
            "app.main.mobile.topic.db.GroupTopicCacheDao", "app.client.mobile.common.subscription.SubscriptionChecker$SubscriptionDb",
            "app.client.study.resource.db.ResourceDbHelper", "app.mobile.main.resource.db.ResourceNoteDbHelper",
            "app.mobile.study.topic.history.TopicHistoryDao", "app.core.mobile.download.RkChapterDao", "app.todo.sync.ScheduleDao",
            "app.notice.db.NoticeDao", "app.notice.db.NoticeDraftDao", "app.notice.db.NoticeOperDao",
            "app.notice.db.FolderDao", "app.notice.db.FolderOperDao", "app.notice.db.PraiseOperDao",
            "app.core.study.note.data.NoteBookStore", "app.contacts.sync.dao.ContactUnitDao", "app.contacts.sync.dao.ContactDeptDao",
            "app.contacts.sync.dao.PersonsDeptsDao"};

    @Override
    public void onCreate() {
        // ARouter keeps hasInit on both the public launcher and the internal _ARouter, and
        // Warehouse holds the loaded routes. All three are reset so a second init is not skipped
        // as already done.
        ReflectionHelpers.setStaticField(ARouter.class, "hasInit", false);
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClassLoader(),
                "com.alibaba.android.arouter.launcher._ARouter"), "hasInit", false);
        ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(getClassLoader(),
                "com.alibaba.android.arouter.core.Warehouse"), "clear");
        super.onCreate();
        // Tap times recorded under an earlier test's clock can lie ahead of the restarted clock,
        // which would make new taps look too soon.
        ReflectionHelpers.<Map<?, ?>>getStaticField(CommonUtils.class, "lastClickTimes").clear();
        // The file provider's roots, kept from an earlier test's storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The single last-tap time is reset to 0 for the same reason.
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        // Nulling these singletons drops objects that hold the previous application's context.
        ReflectionHelpers.setStaticField(CourseStore.class, "instance", null);
        ReflectionHelpers.setStaticField(GroupChatManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AttentionManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(AppRuntime.class, "instance", null);
        PunchManager.instance = null;
        HomePageConfigManager.instance = null;
        NoticeSyncManager.instance = null;
        NoticeDraftSync.instance = null;
        // ScheduleManager is loaded by name through this application's class loader, like the
        // stores below.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClassLoader(), "app.todo.sync.ScheduleManager"), "instance", null);
        // AccountManager itself is kept. Only these three fields are emptied, so callbacks left by
        // earlier tests' screens stop firing; each field must be a Map.
        for (String listeners : new String[]{"listeners", "changeCallbacks", "pendingLogins"}) {
            ReflectionHelpers.<Map<?, ?>>getField(AccountManager.getInstance(), listeners).clear();
        }
        // The field gets a new EMClient rather than null, so it is never null after onCreate.
        ReflectionHelpers.setStaticField(EMClient.class, "instance", new EMClient());
        ReflectionHelpers.<Map<?, ?>>getStaticField(GroupHelper.class, "savedGroups").clear();
        ForwardManager.getInstance().getForwardList().clear();
        ReflectionHelpers.setStaticField(PushAgent.class, "instance", null);
        UmengPushHelper.instance = null;
        // The payment, recorder, course-group and call flags go back to their idle values, so no
        // test starts mid-payment, mid-recording or in a call.
        pay.PayService.setPaid(false);
        RecorderService.isRecording = false;
        RecorderService.isPaused = false;
        CourseChatActivity.isCourseGroup = false;
        VoiceCallManager.setInCall(false);
        // The root path is rebuilt from this test's external storage directory and ends with a
        // slash, so paths built from it are joined directly.
        AppPaths.rootPath = Environment.getExternalStorageDirectory().getPath() + "/ElnorenMobile/";
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // Each named class is loaded and its static instance nulled, so no store opened for an
        // earlier application stays in use. Every name must be a loadable class with a static
        // field called instance, or onCreate throws.
        for (String store : STORES) {
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClassLoader(), store), "instance", null);
        }
    }
}
