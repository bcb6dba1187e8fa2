/*
 * Drives a drawing-note screen that records audio and can share the board live through a sync
 * code. Recording, syncing, saving and sharing are handed to the inherited presenter, while the
 * activity owns the menus, dialogs and top-bar buttons. Startup either recovers a note flagged
 * with an error or runs a countdown whose finish starts a new recording or continues one from the
 * voiceMap extra; only then do the sync button and time area accept taps. Layout callbacks switch
 * the top bar between the to-sync button and the more-menu button, and results from other screens
 * feed voice data back or close this one. Leaving goes through an exit dialog, and every destroy
 * exits sync.
 */
package com.selnevio.recordereditor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.view.menu.MenuBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selnevio.core.views.GuideView;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.model.DrawNoteModelImpl;
import com.selnevio.recordereditor.service.RecorderService;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.recorder.upload.AudioUploader;
import base.lib.common.ShareIntentBuilder;
import recorder.note.dialog.TipsDialogFragment;
import base.lib.editor.timer.CountTimerListener;
import app.common.util.TimeUtils;
import base.lib.util.ViewUtils;
import base.lib.widget.view.dialog.BottomDialog;
import app.common.core.ui.dialog.LoadingDialog;

import java.util.Map;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.PopupMenuView;

import me.kareluo.ui.OptionMenuView;

/**
 * Registers the screen under this ARouter path so it can be opened by route string.
 */
@Route(path = "/recordereditor/activity/SyncDrawBoardActivity")
public class SyncDrawBoardActivity extends DrawNoteActivity implements AudioUploader{
    /**
     * Built from the simple class name; it is not final, so it can be reassigned.
     */
    public static String TAG = SyncDrawBoardActivity.class.getSimpleName();

    public static final int REQUEST_CODE_FIRST = 101;
    public static final int REQUEST_CODE_SECOND = 102;

    /**
     * Created by initMoreMenu on the first IS_SYNCING layout change and then reused, so it stays
     * null until syncing has started once.
     */
    public PopupMenuView moreMenu;
    /**
     * Built once in onCreate through initSyncMenu.
     */
    public PopupMenuView syncMenu;
    /**
     * Holds the overlay from the latest showGuide call so its continue and dismiss listeners can
     * hide it.
     */
    public GuideView guideView;


    @Override
    public int getLayoutResId() {
        return R.layout.activity_sync_draw_board;
    }

    public Bitmap bitmap = null;
    /**
     * Replaced on each showShareDialog call that builds a dialog; the button listeners dismiss
     * whichever instance is current.
     */
    public BottomDialog shareDialog;
    /**
     * Replaced on each showExitDialog call, which inflates a fresh layout every time.
     */
    public BottomDialog exitDialog;

    /**
     * Each call creates a new TipsDialogFragment and adds it under the same tag, so repeated calls
     * stack instances.
     */
    private void showTipsDialog(String content) {
        TipsDialogFragment.newInstance(content).show(getSupportFragmentManager().beginTransaction(), "tipsDialogFragment");
    }


    /**
     * Three independent checks run in order: the RESULT_OK branch, the camera result code, and the
     * cancelled-recorder case. More than one can act on a single result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (RESULT_OK == resultCode) {
            // Results that carry voiceMap restore recording state. A RESULT_OK for the recorder
            // request without voiceMap finishes the recording instead.
            if (intent != null && intent.hasExtra("voiceMap")) {
                Map map = (Map) intent.getSerializableExtra("voiceMap");
                int position = intent.getIntExtra("editPosition", -1);
                long recordTime = 0;
                if (map.containsKey("recordTime")) {
                    // The value may be any boxed type, so it goes through String.valueOf first.
                    // For example, Integer 12345 becomes "12345" and then 12345L; a non-numeric
                    // value makes parseLong throw NumberFormatException. A missing key leaves
                    // recordTime at 0.
                    recordTime = Long.parseLong(String.valueOf(map.get("recordTime")));
                }
                ((TextView) (findViewById(R.id.time_tv))).setText(TimeUtils.formatDuration(recordTime));
                noteData.loadVoiceMap(map);
                // editPosition defaults to -1 when absent, and that value is passed on unchanged.
                presenter.setRecordMode(position);

                if (map.containsKey("audioUrl")) {
                    presenter.setCoverPath((String) map.get("audioUrl"));
                }
                // Seeking comes last, after the map, mode and cover path have been applied.
                presenter.seekRecord(recordTime);
            } else if (requestCode == SyncDrawBoardManageActivity.FL_REQUEST_CODE_FOR_RECORDER) {
                presenter.finishRecordFor(this);
            }
        }
        // Checked outside the RESULT_OK branch: the camera result code clears the cover path and
        // pauses recording.
        if (SyncDrawBoardManageActivity.FL_RESULT_CODE_FOR_CAMERA == resultCode) {
            presenter.setCoverPath(null);
            presenter.notifyRecordPause();
        }

        // 0 is Activity.RESULT_CANCELED. A cancelled recorder screen stops recording and closes
        // this screen, still reporting RESULT_OK to its caller.
        if (resultCode == 0 && requestCode == SyncDrawBoardManageActivity.FL_REQUEST_CODE_FOR_RECORDER) {
            presenter.stopRecordFor(this);
            setResult(RESULT_OK);
            finish();
        }
    }

    @SuppressLint("RestrictedApi")
    private void initSyncMenu() {
        if (syncMenu == null) {
            syncMenu = new PopupMenuView(this, R.layout.bubble_pop_menu_item);

            MenuBuilder menuBuilder = new MenuBuilder(this);
            syncMenu.inflate(R.menu.menu_sync_drawboard, menuBuilder);
            syncMenu.setOrientation(1);
            syncMenu.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
                @Override
                public boolean onOptionMenuClick(int id, OptionMenu item) {
                    // Both ids are tested on every click, and the menu is dismissed for any item,
                    // including ones that match neither.
                    if (item.getId() == R.id.menu_manage) {
                        setMode(4);
                    }
                    if (item.getId() == R.id.menu_sync) {
                        presenter.startSync(SyncDrawBoardActivity.this);
                    }
                    syncMenu.dismiss();
                    return true;
                }
            });
        }
    }
    @SuppressLint("RestrictedApi")
    private void initMoreMenu() {
        if (moreMenu == null) {
            moreMenu = new PopupMenuView(this, R.layout.bubble_pop_menu_item);

            String syCode = presenter.getSyncCode();
            String strShareDesc = getResources().getString(R.string.sycode_no, syCode);
            MenuBuilder menuBuilder = new MenuBuilder(this);
            moreMenu.inflate(R.menu.menu_sync_drawboard_more, menuBuilder);
            moreMenu.setOrientation(1);
            moreMenu.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
                @Override
                public boolean onOptionMenuClick(int id, OptionMenu item) {
                    if (item.getId() == R.id.menu_share) {
                        showShareDialog();
                    }
                    if (item.getId() == R.id.menu_exit_sync_drawboard) {
                        presenter.exitSync(SyncDrawBoardActivity.this);
                    }
                    // Manage is handled here the same way as in the sync menu, by switching to
                    // mode 4.
                    if (item.getId() == R.id.menu_manage) {
                        setMode(4);
                    }
                    moreMenu.dismiss();
                    return true;
                }
            });

            // Overwrites the title of the item at index 0 with the formatted sycode_no text; this
            // throws if the inflated menu has no items.
            moreMenu.getMenuItems().get(0).setTitle(strShareDesc);
        }
    }

    @Override
    public void onLayoutChanged(DrawNoteModelImpl.DrawNoteLayoutType type, Intent intent) {
        // Layout types other than the two cases below only reach the parent handler.
        super.onLayoutChanged(type, intent);
        switch (type) {
            case IS_SYNCING:
                // The menu is built before its button is made visible, so it exists by the time
                // that button can be tapped.
                initMoreMenu();
                findViewById(R.id.top_menu_to_sync).setVisibility(View.GONE);
                findViewById(R.id.top_menu_sync_moremenu).setVisibility(View.VISIBLE);
                String syncCode = presenter.getSyncCode();
                // The link is a fixed prefix with the sync code appended after "?", the same form
                // showShareDialog builds; a code "AB12" simply becomes the query string.
                String shareUrl = "http://203.0.113.10/painting/?" + syncCode;
                //执行同步白板逻辑
                String shareDesc = getResources().getString(R.string.is_living)
                        + "\n\n" + shareUrl
                        + "\n\n" + getResources().getString(R.string.sycode_no, syncCode);
                // The tips text is the is_living string, a blank line, the link, a blank line,
                // then the formatted code line.
                showTipsDialog(shareDesc);
                break;
            case STOP_SYNCING:
                //停止同步白板逻辑
                findViewById(R.id.top_menu_to_sync).setVisibility(View.VISIBLE);
                findViewById(R.id.top_menu_sync_moremenu).setVisibility(View.GONE);
                // Null check because STOP_SYNCING can arrive before any IS_SYNCING has created the
                // menu.
                if (moreMenu != null) {
                    moreMenu.dismiss();
                }
                break;
        }
    }

    @Override
    public void onSyncFinish(boolean success) {
        // Finishes with RESULT_OK whether or not success is true.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onVoiceMapChanged(Map map) {
        // Voice data changes are forwarded to the presenter together with this activity.
        presenter.updateVoiceMap(this, map);
    }

    @Override
    public void onTimeUpdate(long progress, String time) {
        // 同步时长达到上限时保存
        if (progress == 600000L) {
            Toast.makeText(this, getString(R.string.sync_max_time), Toast.LENGTH_LONG).show();
            presenter.saveRecord(this, noteData.getNoteInfo());
            return;
        }
        ((TextView) (findViewById(R.id.time_tv))).setText(time);
    }

    @Override
    public void startIntent(Intent intent) {
        // Lets the presenter launch screens through this activity.
        startActivity(intent);
    }

    @Override
    public void startIntentForResult(Intent intent, int requestCode) {
        // Results come back through onActivityResult with the given request code.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onShareInfoUpdated(String shareDesc, String shareCode) {
        presenter.updateShareInfo(this, shareDesc, shareCode);
        // After pushing the share info, recording is cancelled only when the presenter's duration
        // equals 4.
        if (presenter.getRecordDuration() == 4) {
            presenter.cancelRecordFor(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_menu_to_sync) {//同步白板按钮
            // syncMenu always exists here, since onCreate builds it.
            syncMenu.show(v);
        } else if (id == R.id.top_menu_sync_moremenu) {//更多设置按钮
            moreMenu.show(v);
        } else if (id == R.id.top_menu_back) {//返回按钮
            showExitDialog();
        } else if (id == R.id.tv_time_jump) {
            // Tapping the jump text hides the countdown button.
            ViewUtils.hide(countTimerButton);
        }else if (id==R.id.ll_time){
            // Shows the pause overlay and toggles pause at once; the overlay's continue image
            // toggles it back.
            showGuide();
            presenter.togglePause(SyncDrawBoardActivity.this);
        } else {
            // For any other id, a visible countdown button is hidden before the parent handles the
            // click.
            if (countTimerButton.getVisibility() == View.VISIBLE) {
                ViewUtils.hide(countTimerButton);
            }
            super.onClick(v);
        }
    }

    /**
     * Starts non-clickable and is enabled once recording has begun on either startup path.
     */
    public LinearLayout timeLayout;

    public Button countTimerButton;

    public TextView timeJumpView;

    public RelativeLayout countTimerLayout;

    /**
     * Taken from the launching intent. Null or empty means a fresh recording; otherwise recording
     * continues from it.
     */
    public Map<String, Object> voiceMap;

    /**
     * Set by the recovery path of onCreate or lazily by showRecoveryDialog.
     */
    public LoadingDialog recoveryDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.top_menu_to_sync).setOnClickListener(this);
        // Registered now but disabled until recording begins, so syncing cannot start during the
        // countdown.
        findViewById(R.id.top_menu_to_sync).setClickable(false);
        findViewById(R.id.top_menu_sync_moremenu).setOnClickListener(this);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time);
        timeLayout.setOnClickListener(this);
        timeLayout.setClickable(false);
        countTimerButton = (Button) findViewById(R.id.btnCountTimer);
        timeJumpView = (TextView) findViewById(R.id.tv_time_jump);
        countTimerLayout = (RelativeLayout) findViewById(R.id.rl_count_timer);
        timeJumpView.setOnClickListener(this);
        Intent intent = getIntent();
        voiceMap = (Map) intent.getSerializableExtra("voiceMap");
        // Recovery path: a note flagged with an error is restored by id, the countdown is skipped,
        // and the controls are enabled immediately.
        if (intent.getBooleanExtra("hasError", false)) {//数据恢复逻辑
            //展示恢复loading
            recoveryDialog = new LoadingDialog(this, getResources().getString(R.string.recorder_data_recovery));
            recoveryDialog.show();
            String noteId = intent.getStringExtra("noteId");
            presenter.recoverRecord(this, noteId, this);
            findViewById(R.id.top_menu_to_sync).setClickable(true);
            timeLayout.setClickable(true);
            countTimerButton.setVisibility(View.GONE);
        } else {
            // Normal path: the countdown is shown and the controls stay disabled until its
            // listener fires.
            countTimerLayout.setVisibility(View.VISIBLE);
            ViewUtils.show(countTimerButton);
            ViewUtils.addListener(new CountTimerListener() {
                @Override
                public void onFinish() {
                    countTimerLayout.setVisibility(View.GONE);
                    // Picks a fresh start or a continuation depending on whether the launching
                    // intent supplied voice data.
                    if (voiceMap == null || voiceMap.isEmpty()) {
                        //录制初始音频逻辑
                        presenter.startRecord(SyncDrawBoardActivity.this, SyncDrawBoardActivity.this);
                    } else {
                        presenter.continueRecord(SyncDrawBoardActivity.this, SyncDrawBoardActivity.this, voiceMap);
                    }
                    // Controls are enabled only after recording has been started or continued.
                    findViewById(R.id.top_menu_to_sync).setClickable(true);
                    timeLayout.setClickable(true);
                }
            });
        }
        // Built after either branch so syncMenu exists before the sync button becomes clickable.
        initSyncMenu();
        findViewById(R.id.hand_writing_btn).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAudioData(byte[] data, int sampleFormat, int audioSource) {

    }

    private void showGuide() {
        // The hint image shows the paused state; the action image below is the only tappable way
        // out, since the overlay is built non-cancelable.
        ImageView pauseImageView = new ImageView(this);
        pauseImageView.setImageResource(R.drawable.ic_pause_tips);
        pauseImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView continueImageView = new ImageView(this);
        continueImageView.setImageResource(R.drawable.ic_continue);
        continueImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        continueImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the pause that onClick applied when the time area was tapped.
                presenter.togglePause(SyncDrawBoardActivity.this);
                guideView.hide();
            }
        });

        // Anchored on the time area with a rounded rectangle cut-out, placed below it with an 80
        // offset, over the bg_shadow colour.
        guideView = GuideView.Builder.newInstance(this)
                .setTargetView(timeLayout)
                .setHintView(pauseImageView)
                .setActionView(continueImageView)
                .setOffset(0, 80).setDirection(GuideView.Direction.BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setRadius(10)
                .setCancelable(false)
                .setBackgroundColor(getResources().getColor(R.color.bg_shadow))
                .setOnDismissListener(new GuideView.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Dismissal also toggles pause and hides the overlay.
                        presenter.togglePause(SyncDrawBoardActivity.this);
                        guideView.hide();
                    }
                })
                .build();
        guideView.show();
    }

    private void showExitDialog() {
        // Inflated without a parent, so the dialog supplies the container.
        View bottomExtLayout = LayoutInflater.from(this).inflate(R.layout.dialog_bottm_sync_drawboard_exit, null);

        exitDialog = new BottomDialog(this, bottomExtLayout, true, true);
        exitDialog.show();

        View exitView = bottomExtLayout.findViewById(R.id.ll_exit);
        View saveView = bottomExtLayout.findViewById(R.id.ll_small_save);
        View cancelView = bottomExtLayout.findViewById(R.id.ll_cancel);

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save keeps the screen open; only the dialog closes.
                presenter.saveRecord(SyncDrawBoardActivity.this, noteData.getNoteInfo());
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }
        });
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit stops recording, then closes the screen with RESULT_OK.
                presenter.stopRecordFor(SyncDrawBoardActivity.this);
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cancel
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }
        });
    }

    /**
     * 显示分享对话框，可分享到微信、朋友圈、QQ
     */
    private void showShareDialog() {
        String syCode = presenter.getSyncCode();
        String shareUrl = "http://203.0.113.10/painting/?" + syCode;
        if ("com.elnoren.lubo".equals(getPackageName())) {
            View bottomExtLayout = LayoutInflater.from(this).inflate(R.layout.dialog_bottm_share_layout, null);
            shareDialog = new BottomDialog(this, bottomExtLayout, true, true);
            shareDialog.show();
            View btnWechat = bottomExtLayout.findViewById(R.id.wechat_btn_share);
            View btnWechatCircle = bottomExtLayout.findViewById(R.id.wechat_circle_btn_share);
            View btnQQ = bottomExtLayout.findViewById(R.id.qq_btn_share);
            View btnCancel = bottomExtLayout.findViewById(R.id.cancel_btn);
            View btnMore = bottomExtLayout.findViewById(R.id.more_btn_share);
            // Declared final so the anonymous listeners can capture them along with shareUrl.
            final String shareTitle = getResources().getString(R.string.play_share_type_8);
            final String shareDesc = getResources().getString(R.string.is_living);
            btnWechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each share button guards against a null presenter and then closes the
                    // dialog.
                    if (presenter != null) {
                        presenter.share(SyncDrawBoardActivity.this, shareDesc, shareTitle, SHARE_MEDIA.WEIXIN, shareUrl);
                    }
                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                }
            });
            btnQQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null) {
                        presenter.share(SyncDrawBoardActivity.this, shareDesc, shareTitle, SHARE_MEDIA.QQ, shareUrl);
                    }
                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                }
            });
            btnWechatCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null) {
                        presenter.share(SyncDrawBoardActivity.this, shareDesc, shareTitle, SHARE_MEDIA.WEIXIN_CIRCLE, shareUrl);
                    }
                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                }
            });
            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system share chooser with just the link as plain text, titled with
                    // play_share_platform.
                    ShareIntentBuilder builder = new ShareIntentBuilder.Builder(SyncDrawBoardActivity.this)
                            .setContentType("text/plain")
                            .setTextContent(shareUrl)
                            .setTitle(getString(R.string.play_share_platform))
                            .build();
                    builder.share();
                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                }
            });

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sync is exited on every destroy, whether or not it was ever started.
        presenter.exitSync(this);

        // Stops any running animation on the countdown button.
        if (countTimerButton != null)
            countTimerButton.clearAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends an implicit ACTION_RESUME broadcast each time the screen returns to the
        // foreground.
        final Intent intent = new Intent();
        intent.setAction(RecorderService.ACTION_RESUME);
        sendBroadcast(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the screen closes only through the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNoteNameChanged(String title) {

    }

    @Override
    public void onSyncStateChanged(boolean syncing) {

    }

    @Override
    public void showRecoveryDialog() {
        // Reuses the dialog created by onCreate's recovery path, message included; otherwise it
        // creates one without a message.
        if (recoveryDialog == null) {
            recoveryDialog = new LoadingDialog(this);
        }
        recoveryDialog.show();
    }

    @Override
    public void dismissRecoveryDialog() {
        // Does nothing if no recovery dialog was ever created.
        if (recoveryDialog != null) {
            recoveryDialog.dismiss();
        }
    }



    /**
     * Static readers of the given instance's fields; each returns null until the matching view,
     * map, dialog or menu has been set.
     */
    public static RelativeLayout getCountTimerLayout(SyncDrawBoardActivity activity) {
        return activity.countTimerLayout;
    }

    public static Map getVoiceMap(SyncDrawBoardActivity activity) {
        return activity.voiceMap;
    }

    public static LinearLayout getTimeLayout(SyncDrawBoardActivity activity) {
        return activity.timeLayout;
    }

    public static BottomDialog getShareDialog(SyncDrawBoardActivity activity) {
        return activity.shareDialog;
    }

    public static BottomDialog getExitDialog(SyncDrawBoardActivity activity) {
        return activity.exitDialog;
    }

    /**
     * Runs showShareDialog for the given activity, subject to the same package-name check.
     */
    public static void triggerShare(SyncDrawBoardActivity activity) {
        activity.showShareDialog();
    }

    public static PopupMenuView getMoreMenu(SyncDrawBoardActivity activity) {
        return activity.moreMenu;
    }

    public static PopupMenuView getSyncMenu(SyncDrawBoardActivity activity) {
        return activity.syncMenu;
    }

    public static GuideView getGuideView(SyncDrawBoardActivity activity) {
        return activity.guideView;
    }


}
