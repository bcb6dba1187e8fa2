/*
 * Builds the personal-center tab: it inflates the page, wires each menu row to one click handler,
 * and shows the current account's name, avatar, QR entry, points and flower statistics. onAttach
 * creates the presenter, flower loader, EventBus registration and view model before onCreateView
 * runs; onCreateView registers the account listeners, starts flower and profile loads for a
 * logged-in user, then finds and sets up the views. Login, logout and account-change callbacks,
 * tab switches and config events all lead into refreshAccountInfo and the loaders, which update
 * the shared view fields. Most row actions go through AccountManager.runAfterLogin, so a guest is
 * asked to log in first. The borrowing row first probes a library login URL on a background task
 * and then opens either the borrowing screen or a web login page.
 */
package app.mine.center;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.common.utils.CommonUtils;
import com.fanzhou.task.MyAsyncTask;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudParams;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.ui.PersonProfileActivity;
import com.elnoren.mobile.main.branch.AppSettingActivity;
import com.elnoren.mobile.main.branch.GradationScrollView;
import com.elnoren.mobile.main.branch.model.Integral;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.viewmodel.MineViewModel;
import com.elnoren.mobile.main.ui.BorrowingInformationLoading;
import com.elnoren.mobile.resource.ResSubjectActivity;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerShowSoftKeyActivity;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.AccountInfoMerge;
import com.makeramen.roundedimageview.RoundedImageView;

import account.callback.AccountChangeCallback;
import account.callback.AccountChangeListener;
import account.callback.AccountLoginCallback;
import account.callback.AppLifecycle;
import app.base.BaseFragment3;
import app.config.event.ConfigUpdateEvent;
import app.mine.PurseLauncher;
import app.mine.event.BackTopEvent;
import app.note.detail.NoteListFragment;
import app.person.profile.PersonDialog;
import app.resource.CourseLauncher;
import app.resource.flower.FlowerLoader;
import app.todo.sync.GroupNavigator;
import app.net.ApiUrls;
import common.log.Logger;
import app.common.util.ToastUtils;
import app.common.app.ActivityLauncher;
import app.common.util.DensityUtils;
import common.app.ui.util.ImageUrlBuilder;
import app.base.AppConfig;
import app.common.util.HttpUtils;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterFragment extends BaseFragment3 implements View.OnClickListener {
    /**
     * Filled with the account fid in openLoginPage and opened in the web viewer; the %S conversion
     * upper-cases the inserted value.
     */
    public static final String LOGIN_URL_FORMAT = "https://passport2-api.example/v5/login?fid=%S&status=openid4&type=2";
    /**
     * View references are filled by initView and stay null until onCreateView has run it.
     */
    public RelativeLayout topLayout;
    public RoundedImageView photoView;
    public TextView nameText;
    public ImageView qrCodeView;
    public StatisUserDataView statisView;
    public RelativeLayout subscripLayout;
    public RelativeLayout purseLayout;
    public RelativeLayout createSubjectLayout;
    public RelativeLayout yunPanLayout;
    public RelativeLayout settingLayout;
    public GradationScrollView contentScroll;
    public RelativeLayout groupLayout;
    public CToolbar topBar;
    /**
     * Hidden by every refreshAccountInfo call and made visible again only by a successful points
     * result in observeIntegral.
     */
    public TextView scoreText;

    /**
     * Last profile delivered by ProfileCallback. It stays null until a load returns a profile, and
     * a null or failed reload keeps the previous one. The profile screen, the settings screen and
     * the QR dialog read it.
     */
    public UserProfile userProfile;
    /**
     * Created on the first QR display and reused afterwards; each display gives it the newest
     * cached profile.
     */
    public PersonDialog dialog;

    public RelativeLayout scheduleLayout;
    public RelativeLayout noteLayout;
    public RelativeLayout borrowLayout;
    /**
     * Found inside the schedule row by initScheduleItem; refreshUnreadCount writes to it on every
     * resume.
     */
    public TextView unreadCountText;
    public RelativeLayout courseLayout;

    /**
     * These three are created in onAttach, so they exist before onCreateView starts any load.
     */
    public PersonPresenter presenter;
    public FlowerLoader flowerManager;
    public MineViewModel viewModel;

    /**
     * Used with the fragment's own startActivityForResult, so the result for this code is
     * delivered to this fragment.
     */
    public static final int REQUEST_PROFILE_CODE = 61185;
    /**
     * Used through the host activity's startActivityForResult in openWebViewer, so the result for
     * this code is delivered to the activity.
     */
    public static final int REQUEST_WEB_LOGIN_CODE = 0xFF04;

    /**
     * Registered in onCreateView and removed in onDestroyView. Logout shows the guest header and
     * passes null to hide the flower stats. Login refreshes the header and starts both the flower
     * load and the profile load; the profile load uses showOnSuccess false, so no dialog appears.
     */
    public AppLifecycle accountListener = new AccountChangeListener() {
        @Override
        public void onLogout() {
            Logger.debug("person center logout complete");
            refreshAccountInfo();
            updateFlowerVisibility(null);
        }

        @Override
        public void onLogin() {
            refreshAccountInfo();
            loadFlowers();
            presenter.loadProfile(getContext(), new ProfileCallback(false));
        }
    };

    /**
     * Only redraws the header when account data changes; unlike the login path it reloads neither
     * flowers nor the profile.
     */
    public AccountChangeCallback accountStateListener = new AccountChangeCallback() {
        @Override
        public void onChanged() {
            refreshAccountInfo();
        }
    };

    public static PersonCenterFragment newInstance() {
        return new PersonCenterFragment();
    }

    /**
     * The schedule row is set up on its own because it also holds the unread-count badge. Its
     * subtitle and divider are left as the layout defines them.
     */
    private void initScheduleItem() {
        ImageView imageView = scheduleLayout.findViewById(R.id.ivTag);
        TextView title = scheduleLayout.findViewById(R.id.tvTitle);
        unreadCountText = scheduleLayout.findViewById(R.id.tvUnreadCount);

        imageView.setImageResource(0);
        title.setText(R.string.mine_schedule);
        imageView.setImageResource(R.drawable.ic_my_schedule);

        scheduleLayout.setOnClickListener(this);
    }

    /**
     * Every lookup must finish before setupMenuItems runs, because that call and
     * refreshAccountInfo read these fields at once.
     */
    private void initView(View view) {
        topLayout = view.findViewById(R.id.rlTop);
        photoView = view.findViewById(R.id.ivPhoto);
        nameText = view.findViewById(R.id.tvName);
        statisView = view.findViewById(R.id.statisView);
        qrCodeView = view.findViewById(R.id.ivQRCode);
        subscripLayout = view.findViewById(R.id.mySubscrip);
        groupLayout = view.findViewById(R.id.myGroup);
        purseLayout = view.findViewById(R.id.myPurse);
        createSubjectLayout = view.findViewById(R.id.createSubject);
        yunPanLayout = view.findViewById(R.id.yunPan);
        settingLayout = view.findViewById(R.id.setting);
        contentScroll = view.findViewById(R.id.svContent);
        topBar = view.findViewById(R.id.topBar);
        topBar.getLeftAction().setVisibility(View.GONE);
        scheduleLayout = view.findViewById(R.id.mySchedule);
        noteLayout = view.findViewById(R.id.note);
        courseLayout = view.findViewById(R.id.myCourse);
        borrowLayout = view.findViewById(R.id.myBorrow);
        topBar.setTitle(R.string.tab_my);
        scoreText = view.findViewById(R.id.tvScore);
        scoreText.setOnClickListener(this);
        setupMenuItems();
    }

    /**
     * Fills one shared row layout (icon, title, arrow subtitle, divider) and sends its clicks to
     * onClick, which tells rows apart by comparing view identity. A null or empty title or
     * subtitle leaves the layout's existing text. The icon and the divider visibility are set in
     * every case. Example: the borrowing row passes a literal title, a null subtitle and GONE, so
     * only its icon, title and divider change.
     */
    private void setupMenuItem(RelativeLayout item, int iconRes, String title, String subTitle, int lineVisibility) {
        ImageView imageView = item.findViewById(R.id.ivTag);
        TextView titleView = item.findViewById(R.id.tvTitle);
        TextView subTitleView = item.findViewById(R.id.tvArrow);
        View line = item.findViewById(R.id.vLine);
        imageView.setImageResource(iconRes);
        if (!StringUtils2.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!StringUtils2.isEmpty(subTitle)) {
            subTitleView.setText(subTitle);
        }
        line.setVisibility(lineVisibility);
        item.setOnClickListener(this);
    }

    /**
     * Runs at view creation and again on each ConfigUpdateEvent, reading the AppConfig flags
     * afresh. It starts by refreshing the header, so name, avatar and QR visibility match the
     * current account before the rows are configured.
     */
    private void setupMenuItems() {
        refreshAccountInfo();
        initScheduleItem();
        setupMenuItem(borrowLayout, R.drawable.ic_jieyue, "借阅信息", null, View.GONE);
        setupMenuItem(courseLayout, R.drawable.ic_my_course, getString(R.string.mine_course), null, View.GONE);
        setupMenuItem(subscripLayout, R.drawable.ic_my_subscrip, getString(R.string.mine_title), null, View.GONE);
        // 是否显示我的群聊
        if (AppConfig.showGroup) {
            setupMenuItem(groupLayout, R.drawable.ic_my_group, getString(R.string.mine_group), null, View.GONE);
        } else {
            groupLayout.setVisibility(View.GONE);
        }
        setupMenuItem(yunPanLayout, R.drawable.ic_my_yunpan, getString(com.fanzhou.R.string.mine_header_clond), null, View.GONE);
        if (AppConfig.showNote) {
            setupMenuItem(noteLayout, R.drawable.ic_my_note, getString(R.string.mine_title_booknote), null, View.GONE);
        } else {
            noteLayout.setVisibility(View.GONE);
        }
        setupMenuItem(settingLayout, R.drawable.ic_my_setting, getString(com.fanzhou.R.string.setting), null, View.GONE);
        qrCodeView.setOnClickListener(this);
        topLayout.setOnClickListener(this);
    }

    /**
     * Resets the header each call: the QR icon and score are hidden first. A logged-in account
     * then gets its name, its avatar and, when showQrCode is set, the QR icon. A guest gets the
     * unlogin text and the default portrait through the empty-URL branch of loadAvatar.
     */
    private void refreshAccountInfo() {
        qrCodeView.setVisibility(View.GONE);
        scoreText.setVisibility(View.GONE);
        if (!AccountManager.getInstance().isGuest()) {
            nameText.setText(AccountManager.getInstance().getAccount().getName());
            loadAvatar(AccountManager.getInstance().getAccount().getPic());
            if (AppConfig.showQrCode) {
                qrCodeView.setVisibility(View.VISIBLE);
            }
        } else {
            nameText.setText(R.string.unlogin);
            loadAvatar("");
        }
    }

    /**
     * EventBus handler. Only events of type 2 scroll this page to the top and others are ignored.
     * The null check covers an event that arrives after the onAttach registration but before
     * initView has set contentScroll.
     */
    @Subscribe
    public void onBackTop(BackTopEvent event) {
        if (event.getType() != 2) {
            return;
        }
        if (contentScroll != null) {
            contentScroll.scrollTo(0, 0);
        }
    }

    /**
     * Rebuilds the header and menu rows whenever the app configuration changes.
     */
    @Subscribe
    public void onUpdateConfig(ConfigUpdateEvent event) {
        setupMenuItems();
    }

    @Override
    public void onSwitchTab(boolean isSwitch) {
        if (isFinishing()) {
            return;
        }

        if (!AccountManager.getInstance().isGuest()) {
            loadFlowers();
            observeIntegral();
        }
        refreshAccountInfo();
    }

    private void observeIntegral() {
        // The fragment is the lifecycle owner, so updates stop when it is destroyed. The score
        // shows the prefix string plus total points only when the result code is 1; otherwise it
        // stays hidden from refreshAccountInfo.
        viewModel.getIntegral(this).observe(this, new Observer<ResponseResult<Integral>>() {
            @Override
            public void onChanged(@Nullable ResponseResult<Integral> integralResponseResult) {
                if (integralResponseResult.getResult() == 1) {
                    Integral integral = integralResponseResult.getData();
                    scoreText.setText(getString(R.string.mine_score) + integral.getTotalPoints());
                    scoreText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Counts failed flower loads and is only ever incremented. The count is compared before it is
     * increased, so failures seen at 0, 1 and 2 each trigger a reload and the failure seen at 3
     * does not.
     */
    public int retryCount = 0;

    /**
     * Asks the shared FlowerLoader for the current account's flowers and passes the puid as both
     * ids; guests return at once. A non-empty result uses the first entry's count. A null or empty
     * list changes nothing on screen.
     */
    private void loadFlowers() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        Account account = AccountManager.getInstance().getAccount();
        flowerManager.loadFlowers(this, account.getPuid(), account.getPuid(), new FlowerLoader.FlowerCallback() {
            @Override
            public void onFlowersLoaded(List<UserFlower> flowers) {
                if (flowers != null && !flowers.isEmpty()) {
                    updateFlowerVisibility(flowers.get(0).getCount());
                    //需要重新计算statisView的体积
                    updateStatisLayout();
                }
            }

            @Override
            public void onFlowersFailed(String msg) {
                if (retryCount < 3) {
                    loadFlowers();
                }
                retryCount++;
            }
        });
    }

    /**
     * Null hides the stats view, which is the logout path. Otherwise setUserData fills the view
     * and returns a value: 0 hides the view and any other value shows it.
     */
    private void updateFlowerVisibility(UserFlowerData flowerData) {
        if (flowerData == null) {
            statisView.setVisibility(View.GONE);
            return;
        }

        int visible = statisView.setUserData(flowerData, AccountManager.getInstance().getAccount());
        if (visible == 0) {
            statisView.setVisibility(View.GONE);
        } else {
            statisView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses whether the stats view sits beside the name or below it. It measures both views at
     * their natural size and compares the sum with the screen height minus 52dp, 42dp and two 15dp
     * margins. Example at density 3 on a 1920 px screen: 1920 − 156 − 126 − 90 = 1548 px, so a 300
     * px name and a 400 px stats view fit side by side.
     */
    private void updateStatisLayout() {
        int mScreenHeight = DensityUtils.getScreenHeight(getContext());
        int nameWidth = measureWidth(nameText);
        int statisWidth = measureWidth(statisView);
        // +bottom+top 预留值
        int total = mScreenHeight - DensityUtils.dp2px(getContext(), 52.0F) - DensityUtils.dp2px(getContext(), 42.0F) - DensityUtils.dp2px(getContext(), 15.0F) * 2;

        if (total >= nameWidth + statisWidth) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, nameText.getId());
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, nameText.getId());
            layoutParams.topMargin = 0;
            statisView.setLayoutParams(layoutParams);
        } else {
            // Fallback layout. Fresh wrap-content params on the name drop any rules it had. The
            // stats view goes under the name, and its −5 px top margin pulls it up slightly.
            RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameText.setLayoutParams(nameParams);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, nameText.getId());
            layoutParams.topMargin = -5;
            statisView.setLayoutParams(layoutParams);
        }
    }

    /**
     * UNSPECIFIED specs yield the view's desired width whatever its parent allows. The call
     * overwrites the view's measured size until the next layout pass.
     */
    private int measureWidth(View view) {
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
        return view.getMeasuredWidth();
    }

    /**
     * Passes an empty title, so openWebPage skips setTitle and the viewer keeps its default.
     */
    private void openUrl(String url) {
        openWebPage(url, "");
    }

    /**
     * Opens the soft-keyboard web viewer with the organisation-invite title, client tools on and
     * scaling off. Starting it from the host activity routes the REQUEST_WEB_LOGIN_CODE result to
     * the activity, not to this fragment.
     */
    private void openWebViewer(String url) {
        Intent intent = new Intent(getActivity(), WebAppViewerShowSoftKeyActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setTitle(getString(R.string.loginpage_invid_org));
        params.setUseClientTool(1);
        params.setScalability(false);
        intent.putExtra("webViewerParams", params);
        getActivity().startActivityForResult(intent, REQUEST_WEB_LOGIN_CODE);
    }

    /**
     * Deferred until the user is logged in. It then opens the standard web viewer with toolbar
     * type 2 and sets the title only when one was given.
     */
    private void openWebPage(final String url, final String title) {
        AccountManager.getInstance().runAfterLogin(this, new AccountLoginCallback() {
            @Override
            public void onLogin() {
                WebViewerParams params = new WebViewerParams();
                if (!StringUtils2.isEmpty(title)) {
                    params.setTitle(title);
                }
                params.setToolbarType(2);
                params.setUrl(url);
                Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Guests are sent to login with no follow-up action. A logged-in user gets the profile screen
     * with the cached profile, which is still null if no profile load has finished.
     */
    private void openProfile() {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), PersonProfileActivity.class);
            intent.putExtra("qrcodeinfo", userProfile);
            startActivityForResult(intent, REQUEST_PROFILE_CODE);
        }
    }

    private void openPurse() {
        AccountManager.getInstance().runAfterLogin(this, new AccountLoginCallback() {
            @Override
            public void onLogin() {
                PurseLauncher.launch(getActivity());
            }
        });
    }

    private void openSubject() {
        AccountManager.getInstance().runAfterLogin(this, new AccountLoginCallback() {
            @Override
            public void onLogin() {
                ResSubjectActivity.start(getActivity());
            }
        });
    }

    /**
     * Guests reach the cloud disk only after login completes; logged-in users open it at once.
     */
    private void openCloudDisk() {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().runAfterLogin(this, new AccountLoginCallback() {
                @Override
                public void onLogin() {
                    openCloudDiskDirect();
                }
            });
        } else {
            openCloudDiskDirect();
        }
    }

    /**
     * Gets the cloud disk service through ARouter and opens it with folders enabled, a
     * non-clickable title and cloud type 0.
     */
    private void openCloudDiskDirect() {
        CloudParams params = new CloudParams();
        params.setFolderEnable(1);
        params.setTitleClickAble(0);
        params.setCloudType(0);
        ARouter.getInstance().navigation(ICloudDiskService.class)
                .openCloudDisk(getActivity(), params);
    }

    /**
     * The invite code is added only once a profile has loaded; settings read it from the args
     * bundle.
     */
    private void openSetting() {
        AccountManager.getInstance().runAfterLogin(this, new AccountLoginCallback() {
            @Override
            public void onLogin() {
                Intent intent = new Intent(getActivity(), AppSettingActivity.class);
                Bundle bundle = new Bundle();
                if (userProfile != null)
                    bundle.putString("myInviteCode", userProfile.getInviteCode());
                intent.putExtra("args", bundle);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Has no login gate, unlike the neighbouring actions; it opens the resource list with the
     * back-button flag set.
     */
    private void openResources() {
        Intent intent = new Intent(getActivity(), ResourceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowBackBtn", true);
        intent.putExtra("args", bundle);
        getActivity().startActivity(intent);
    }

    /**
     * The course row lands here and, after login, opens the course launcher with 0.
     */
    private void openFlowerList() {
        AccountManager.getInstance().runAfterLogin(this, new AccountLoginCallback() {
            @Override
            public void onLogin() {
                CourseLauncher.open(getActivity(), 0);
            }
        });
    }

    private void openGroup() {
        AccountManager.getInstance().runAfterLogin(this, new AccountLoginCallback() {
            @Override
            public void onLogin() {
                Intent intent = new Intent(getActivity(), HomeGroupContainerActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Started from the host activity with request code 500. The fade-in transition must be set
     * right after the start call to apply to this launch.
     */
    private void openBorrowing() {
        Intent intent = new Intent(getActivity(), BorrowingInformationLoading.class);
        getActivity().startActivityForResult(intent, 500);
        getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.hold);
    }

    /**
     * After login, shows the QR dialog for the cached profile. When none is cached, it starts a
     * load with showOnSuccess true; ProfileCallback calls back into this method once the profile
     * arrives and the fragment is visible, so the dialog appears after the load.
     */
    private void showQrCode() {
        AccountManager.getInstance().runAfterLogin(this, new AccountLoginCallback() {
            @Override
            public void onLogin() {
                if (userProfile == null) {
                    presenter.loadProfile(getContext(), new ProfileCallback(true));
                } else {
                    if (dialog == null) {
                        dialog = new PersonDialog(getContext());
                    }
                    dialog.setProfile(userProfile);
                    // The isShowing check stops a repeated tap or callback from showing the open
                    // dialog twice, although its profile is still updated.
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        });
    }

    /**
     * Guests see the note list only after login completes; logged-in users open it at once.
     */
    private void openNoteList() {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().runAfterLogin(this, new AccountLoginCallback() {
                @Override
                public void onLogin() {
                    openNoteModule();
                }
            });
        } else {
            openNoteModule();
        }
    }

    /**
     * Launches the note list fragment through ActivityLauncher with empty arguments.
     */
    private void openNoteModule() {
        Bundle args = new Bundle();
        ActivityLauncher.launch(getActivity(), NoteListFragment.class, args);
    }

    /**
     * Opens the schedule through GroupNavigator, but only after the user is logged in.
     */
    private void openSchedule() {
        AccountManager.getInstance().runAfterLogin(this, new AccountLoginCallback() {
            @Override
            public void onLogin() {
                GroupNavigator.openSchedule(getContext());
            }
        });
    }

    public void loadAvatar(String url) {
        if (url != null && !url.trim().equals("")) {
            String face = url;
            // Avatars on that host get a size-120 URL from ImageUrlBuilder; any other URL has the
            // size query text appended after a '?' or '&'. A null or blank URL shows the default portrait.
            if (face.contains("photo.example")) {
                face = ImageUrlBuilder.build(face, 120);
            } else {
                // Example: a URL ending in .jpg becomes .jpg?w=256&h=256, while one that already
                // has ?id=5 becomes ?id=5&w=256&h=256.
                face += (face.contains("?") ? "&" : "?") + "w=256&h=256";
            }
            ImageLoader2.load(getContext(), face, photoView, com.fanzhou.R.drawable.icon_user_head_portrait);
        } else {
            photoView.setImageResource(com.fanzhou.R.drawable.icon_user_head_portrait);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout params are not applied.
        View view = inflater.inflate(R.layout.layout_person_center_new, null);
        // Both account registrations come first, so a login change during the rest of view
        // creation still reaches this fragment; onDestroyView removes them.
        AccountManager.getInstance().addAccountListener(this, accountListener);
        AccountManager.getInstance().registerAccountChangeCallback(this, accountStateListener);

        // 如果已经登录，则直接加载，如果未登录，则切换时加载
        if (!AccountManager.getInstance().isGuest()) {
            // These loads start before initView, and their results update view fields that
            // initView fills.
            loadFlowers();
            presenter.loadProfile(getContext(), new ProfileCallback(false));
        }

        initView(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        presenter = new PersonPresenter();
        flowerManager = FlowerLoader.getInstance();
        EventBus.getDefault().register(this);
        viewModel = ViewModelProviders.of(this).get(MineViewModel.class);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        AccountManager.getInstance().removeAccountListener(this);
        AccountManager.getInstance().unregisterAccountChangeCallback(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUnreadCount();
    }

    @Override
    public void onClick(View view) {
        if (CommonUtils.isFastClick(500L)) {
            return;
        }
        if (view == topLayout) {
            openProfile();
        } else if (view == qrCodeView) {
            showQrCode();
        } else if (view == purseLayout) {
            openPurse();
        } else if (view == createSubjectLayout) {
            openSubject();
        } else if (view == yunPanLayout) {
            openCloudDisk();
        } else if (view == settingLayout) {
            openSetting();
        } else if (view == scheduleLayout) {
            openSchedule();
        } else if (view == noteLayout) {
            openNoteList();
        } else if (view == subscripLayout) {
            openResources();
        } else if (view == groupLayout) {
            openGroup();
        } else if (view == courseLayout) {
            openFlowerList();
        } else if (view == scoreText || view.getId() == R.id.tvRightArrow) {
            openUrl(viewModel.getUrl());
        } else if (view == borrowLayout) {
            openLoginPage();
        }
    }

    private void refreshUnreadCount() {
        // The badge shows the count only when it is positive; zero or a negative value hides it.
        int unreadCount = GroupNavigator.getUnreadCount(getContext());
        if (unreadCount > 0) {
            unreadCountText.setText(unreadCount + "");
            unreadCountText.setVisibility(View.VISIBLE);
        } else {
            unreadCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves a configured URL to its final address. It maps the URL through ApiUrls.forServer,
     * sends a request with 15-second connect and read timeouts and redirect following, and returns
     * the connection's URL. A malformed URL is rethrown; other I/O errors are logged and give
     * null. It blocks, so it runs on openLoginPage's background task.
     */
    public String fetchFinalUrl(String confUrl) throws MalformedURLException {
        HttpURLConnection con = null;
        String finalUrl = null;
        try {
            URL url = new URL(ApiUrls.forServer(confUrl));
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            con.setRequestProperty("User-Agent", HttpUtils.USER_AGENT);
            con.setInstanceFollowRedirects(true);

            // Do request
            con.getResponseCode();
            finalUrl = con.getURL().toString();
        } catch (MalformedURLException e) {
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnecting in finally releases the connection on success and on error.
            if (con != null) {
                con.disconnect();
            }
        }
        return finalUrl;
    }

    /**
     * 打开借阅管理登录页面
     */
    public void openLoginPage() {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().toLogin();
        }
        // Bit 1 of the bound-account flags decides the path, together with a login URL from the
        // merged account info under key 1. Example: flags 3 with a non-empty URL take the
        // background probe; flags 2, or an empty URL, open the web login page directly.
        int loginState = AccountManager.getInstance().getAccount().getBoundaccount(); // 图书馆绑定状态
        AccountInfoMerge merge = AccountManager.getInstance().getAccountInfoMerge(AccountManager.getInstance().getMergeAccountKey(1));
        String loginUrl = "";
        if (merge != null) {
            loginUrl = merge.getLoginUrl();
        }
        if ((loginState & 1) == 1 && !StringUtils2.isEmpty(loginUrl)) {
            // The task runs the redirect resolution and the GET off the main thread, with loginUrl
            // as its only argument.
            new MyAsyncTask<String, String, String>() {
                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                public String doInBackground(String... array) {
                    String url = array[0];
                    if (!StringUtils2.isEmpty(url)) {
                        try {
                            // 先解析重定向后的最终地址
                            String finalURL = fetchFinalUrl(url);
                            // Any exception from resolving or fetching is logged, and the task
                            // returns null, which leads to the web login.
                            String result = HttpUtils.get(finalURL);
                            return result;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                @Override
                public void onPostExecute(String result) {
                    // Runs on the main thread. A JSON body whose result field is 1 opens the
                    // borrowing screen. An empty body, unparsable JSON or any other result falls
                    // through to the web login page.
                    super.onPostExecute(result);
                    if (!StringUtils2.isEmpty(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int r = json.optInt("result");
                            if (r == 1) {
                                openBorrowing();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String url = String.format(LOGIN_URL_FORMAT, AccountManager.getInstance().getAccount().getFid());
                    openWebViewer(url);
                }
            }.execute(loginUrl);
            // Returning here keeps the direct web-login code below from also running while the
            // task is pending.
            return;
        }
        // 通过web提醒用户登录图书馆账户
        String url = String.format(LOGIN_URL_FORMAT, AccountManager.getInstance().getAccount().getFid());
        openWebViewer(url);
    }

    /**
     * Receives profile results from the presenter. showOnSuccess is true only for loads started by
     * showQrCode; only those show the dialog or a failure toast, and only while the fragment is
     * visible, so loads from login or view creation stay silent.
     */
    public class ProfileCallback implements PersonPresenter.Callback {

        public boolean showOnSuccess;

        public ProfileCallback(boolean showOnSuccess) {
            this.showOnSuccess = showOnSuccess;
        }

        @Override
        public void onProfileLoaded(UserProfile profile) {
            // A null profile keeps the previously cached one, so a later QR display can still use
            // it.
            if (profile != null) {
                userProfile = profile;
            }
            boolean success = showOnSuccess && isVisible();
            if (success) {
                showQrCode();
            }
        }

        @Override
        public void onProfileFailed(String msg) {
            boolean success = showOnSuccess && isVisible();
            if (success) {
                ToastUtils.show(getActivity(), msg);
            }
        }
    }
}
