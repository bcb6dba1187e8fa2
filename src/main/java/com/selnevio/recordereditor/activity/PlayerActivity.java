/*
 * Plays back a recorded note. It reads the note id and flags from the launching intent and asks a
 * MediaNotePresenter to load the note. It then reacts to the presenter's callbacks (showNoteInfo,
 * onInitFinished, showDuration, updateProgress) to fill the item list, enable the transport
 * controls and keep the time labels and seek bar in step with playback. Two fields gate almost
 * every user action: status, copied from the loaded note, and videoReady, which turns true only in
 * showDuration. From the overflow menu and from dialogs it hands off to the editor, the merge and
 * upload services, sharing and deletion. It also collects timed comments that are posted to a
 * server and shown as a summary page in a web fragment, and it returns results to the caller
 * through setResult with the note id and flags such as isDelete, isModify or needCombine.
 */
package com.selnevio.recordereditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.playerUtils.PlayerUtils;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.recordereditor.adapter.VoiceNoteItemAdapter;
import com.selnevio.recordereditor.entity.ElnorenPair;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.service.RecorderIntentService;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.recordereditor.service.UploadService;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.common.core.http.HttpClientHelper;
import app.common.core.http.request.UploadRequest;
import app.common.core.ui.dialog.BottomShareDialog;
import app.common.core.ui.dialog.LoadingDialog;
import app.common.recorder.note.BaseNoteActivity;
import app.common.recorder.note.data.NoteDataSource;
import app.recorder.notedetail.present.MediaNotePresenter;
import app.recorder.notedetail.present.MediaNotePresenterImpl;
import app.common.recorder.note.view.MediaNoteView;
import recorder.note.dialog.WebViewFragment;
import app.common.recorder.widget.TopSmoothScroller;
import base.lib.common.ShareIntentBuilder;
import app.common.util.ClickUtils;
import app.common.util.StringUtils2;
import app.common.util.TimeUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.PopupMenuView;
import recorder.note.core.listener.NoteActionListener;

/**
 * Registered under this router path so callers can open it by path. The extras read later (noteId,
 * classId, personId, noteType, local, edit, judgeClass, hasError, title, writer) must be supplied
 * by the caller, since no defaults other than false or null are applied.
 */
@Route(path = "/recordereditor/activity/PlayerActivity")
public class PlayerActivity extends BaseNoteActivity implements View.OnClickListener,
        MediaNoteView, NoteActionListener {

    /**
     * Result code used when the user leaves through the back button, or after the summary page is
     * saved while exiting. This is distinct from RESULT_OK, which carries the note-change extras.
     */
    public static final int RESULT_CLOSED           = 0x0002;
    /**
     * requestCodeComment tags the CommentActivity launch. onActivityResult compares
     * requestCodeEditNote and requestCodeComment to decide whether playback restarts. Editor
     * launches in this class use the literal 2001 instead of these fields.
     */
    public static       int requestCodeRecord       = 0x7d5;
    public static       int requestCodeEditNote     = 0x7d5;
    public static       int requestCodeComment      = 0x7d6;

    /**
     * Taken from the local extra and passed to the presenter only on the first load;
     * loadNote(true) from the refresh button always passes false.
     */
    public boolean                 localNote            = false;
    /**
     * Set from the edit extra. When true, the activity is never shown and exists only to check the
     * loaded note in showDuration and forward to the editor.
     */
    public boolean                 editMode;
    /**
     * Set by loadNote from the intent before initPopupMenu runs. It chooses which presenter call
     * loads the note and, when true, hides the creator menu options.
     */
    public boolean                 judgeClass;
    public MediaNotePresenter      playerPresenter;
    public String                  classId;
    public String                  personId;
    public String                  noteId;
    public String                  noteType;
    /**
     * Copied from NoteInfo.getStatu in showNoteInfo. A value of 0 blocks playback controls,
     * editing and comments, and triggers the merge prompt. A value of 4 blocks editing and
     * triggers the upload prompt. Only 2 allows link copying, sharing and the comment summary.
     */
    public int                     status               = 0;        // 笔记状态
    public SharedPreferences       userPrefs;
    public WebViewFragment         webFragment;
    /**
     * Points to the same list object as comments whenever the summary page is opened; an empty
     * list is substituted only if comments is null.
     */
    public List                    exportedComments;

    public RecyclerView            noteList;               //笔记列表
    public LinearLayoutManager     layoutManager;
    public VoiceNoteItemAdapter    noteAdapter;
    public List<VoiceNoteItem>     noteItems;

    public View                    backButton;
    public TextView                titleView;
    public TextView                infoView;
    public View                    moreButton;
    public ImageView               syncIcon;                   //同步按钮
    public ImageView               playButton;
    public View                    pauseButton;
    public SeekBar                 playerSeekBar;
    public TextView                currentTimeView;
    public TextView                totalTimeView;
    public ImageView               prevSecondsIcon;
    public ImageView               nextSecondsIcon;
    public View                    syncLayout;
    public PopupMenuView           popupMenu;
    public View                    noDataLayout;
    public AlertDialog             dialog;
    public AlertDialog             confirmDialog;
    public View                    refreshButton;
    public RelativeLayout          webviewLayout;
    public LoadingDialog           loadingDialog;
    public LinearLayout            fastCommentLayout;
    public LinearLayout            fastOptionLayout;
    public FrameLayout             webviewContainer;
    public TextView                thumbsUpView;
    public TextView                highlightView;
    public TextView                questionView;
    public TextView                commentCountView;
    public ImageView               commentIcon;
    /**
     * Holds ElnorenPair entries of (time label, comment text). The quick-comment buttons append to
     * it, and the list returned by CommentActivity replaces it entirely. It is cast to ArrayList
     * when put into an intent, so it must stay an ArrayList.
     */
    public List                    comments             = new ArrayList<ElnorenPair>();
    public SharedPreferences       sharedPrefs;
    public LinearLayout            addCommentLayout;
    /**
     * True only while playback was paused to open CommentActivity; onActivityResult resumes
     * playback and clears the flag.
     */
    public boolean                 resumeOnReturn       = false;
    public String                  shareType            = null;
    public BottomShareDialog       shareDialog;
    public String                  extraText            = null;
    public String                  title                = null;
    public String                  abstractText;

    /**
     * Set by the back button so that onSummarySaved finishes the activity instead of only
     * collapsing the summary page.
     */
    public boolean                 exiting;

    /**
     * Read by every playback control, the menu and onPause. It is set only in showDuration and is
     * never reset in this class.
     */
    public boolean                 videoReady           = false;    // 笔记内容准备好，视频渲染好为true

    /**
     * Order matters here. The no-display theme must be applied before super.onCreate and
     * setContentView to take effect. The presenter must exist before initNoteList reads its item
     * list and before loadNote starts loading. loadNote also sets judgeClass, which initPopupMenu
     * reads immediately after.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle icicle) {

        editMode = getIntent().getBooleanExtra("edit", false);
        if (editMode) {
            setTheme(R.style.NoDisplay);
        }

        super.onCreate(icicle);
        setContentView(R.layout.activity_player);

        userPrefs = getSharedPreferences("elnoren_userinfo_share_prefrence", MODE_PRIVATE);

        classId = getIntent().getStringExtra("classId");
        personId = getIntent().getStringExtra("personId");
        noteId = getIntent().getStringExtra("noteId");
        noteType = getIntent().getStringExtra("noteType");
        localNote = getIntent().getBooleanExtra("local", false);

        //noteId跟录音服务的型闻id一致时，隐藏中间界面，进入编辑界面
        if (null != noteId && noteId.equals(RecorderService.recordingNoteId)) {
            // The requested note is the one the recorder service is recording, so this screen is
            // skipped. The editor is opened with needRestore, and this activity finishes before
            // the presenter is created, which is why onDestroy checks playerPresenter for null.
            Intent intent = new Intent(this, RecorderEditorActivity.class);
            intent.putExtra("noteId", noteId);
            intent.putExtra("local", true);
            intent.putExtra("hasError", false);
            intent.putExtra("needRestore", true);
            startActivity(intent);
            finish();
            return;
        }

        playerPresenter = new MediaNotePresenterImpl(this, new NoteDataSource());

        // In edit mode the title bar, player area and item list are hidden. All views are still
        // initialised below, because later callbacks write to them regardless of mode.
        if (editMode) {
            findViewById(R.id.top_menu).setVisibility(View.GONE);
            findViewById(R.id.fl_play).setVisibility(View.GONE);
            findViewById(R.id.note_item_list).setVisibility(View.GONE);
        }

        // 初始化页面控件
        initViews();
        initNoteList();

        // 根据笔记状态初始化页面
        loadNote(false);

        //初始化菜单
        initPopupMenu();

        //初始化评论相关
        initCommentViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pauses only when a note is loaded, rendered and the player reports PLAYING, then swaps to
     * the play button so the controls match. Nothing restarts playback automatically when the
     * activity resumes.
     */
    @Override
    public void onPause() {
        super.onPause();

        // 如果还在播放，就停下来。
        if (0 != status && videoReady
                && playerPresenter.getMediaPlayerService().getPlayer().getStatus() == PlayerUtils.Status.PLAYING) {
            playerPresenter.getMediaPlayerService().getPlayer().pause();
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Both dialog fields are dismissed before super.onDestroy so no dialog window outlives the
     * activity.
     */
    @Override
    public void onDestroy() {

        if (playerPresenter != null) {
            // Stops the player through the presenter before the presenter reference is dropped.
            playerPresenter.stopMediaPlayer(new WeakReference<Activity>(this));
            playerPresenter = null;
        }
        if (null != confirmDialog) {
            confirmDialog.dismiss();
        }
        if (null != dialog) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    // ---------------------方法定义区---------------------------------------------------------

    private void initViews() {
        // Every control registers this activity as its click listener, and onClick later routes by
        // view id. Both skip icons start with the same tint that showDuration applies.
        // disablePlayControls and failed loads switch them to a different tint.
        findViewById(R.id.comment_layout).setOnClickListener(this);

        // 后退键
        backButton = findViewById(R.id.top_menu_back);
        backButton.setOnClickListener(this);

        // 标题栏更多按钮
        moreButton = findViewById(R.id.top_menu_more);
        moreButton.setOnClickListener(this);

        // 标题
        title = getIntent().getStringExtra("title");
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(title);

        // 播放按钮
        playButton = (ImageView) findViewById(R.id.play_btn);
        playButton.setOnClickListener(this);


        // 暂停按钮
        pauseButton = findViewById(R.id.pause_btn);
        pauseButton.setOnClickListener(this);

        // prevSeconds
        prevSecondsIcon = (ImageView) findViewById(R.id.prev_seconds_icon);
        prevSecondsIcon.setOnClickListener(this);
        //未开始播放前与播放后的字体颜色不同
        prevSecondsIcon.setColorFilter(getResources().getColor(R.color.color_7b7b7b));

        // nextSeconds
        nextSecondsIcon = (ImageView) findViewById(R.id.next_seconds_icon);
        nextSecondsIcon.setColorFilter(getResources().getColor(R.color.color_7b7b7b));
        nextSecondsIcon.setOnClickListener(this);

        // 数据加载失败
        noDataLayout = findViewById(R.id.no_data_layout);
        refreshButton = findViewById(R.id.refresh_btn);
        refreshButton.setOnClickListener(this);

        // 同步移动
        syncLayout = findViewById(R.id.sync_layout);
        syncLayout.setOnClickListener(this);
        syncIcon = (ImageView) findViewById(R.id.sync_layout_image);

        // play seekbar
        playerSeekBar = (SeekBar) findViewById(R.id.player_duration);
        // Only user drags seek the player. Progress set from code in updateProgress, resetPlayView
        // and resumePlayAt arrives with fromUser false and is ignored, which keeps progress
        // updates from feeding back into seekTo. A drag before the note is ready only shows a
        // toast and leaves the thumb where it was dropped.
        playerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (status == 0 || !videoReady) {
                        Toast.makeText(PlayerActivity.this, getString(R.string.play_loading_video_tips), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (playerPresenter != null) {
                        // The bar's progress value is passed unchanged to seekTo, so the bar's
                        // range and the player's seek units must agree.
                        playerPresenter.getMediaPlayerService().getPlayer().seekTo(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 时间长度
        currentTimeView = (TextView) findViewById(R.id.cur_play_time);
        totalTimeView = (TextView) findViewById(R.id.total_play_time);
        commentIcon = (ImageView) findViewById(R.id.iv_comment);
        commentCountView = (TextView) findViewById(R.id.tv_comment_num);
    }

    /**
     * The same noteItems reference is handed to the adapter and later edited in place by
     * refreshView and checkTaskResults before they notify it. The second layout manager replaces
     * the first one and is kept in layoutManager for smooth scrolling in setCurrentItem.
     */
    private void initNoteList() {
        //笔记列表
        noteList = (RecyclerView) findViewById(R.id.note_item_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        noteList.setLayoutManager(manager);
        noteItems = playerPresenter.getVoiceNoteItems();

        noteAdapter = new VoiceNoteItemAdapter(this, noteItems, VoiceNoteItemAdapter.Status.VIEW, true, this);

        noteList.setItemAnimator(new DefaultItemAnimator());
        noteList.setAdapter(noteAdapter);

        layoutManager = new LinearLayoutManager(this);
        noteList.setLayoutManager(layoutManager);
    }

    /**
     * Builds the overflow menu from one of four menu resources. The app's package name picks a
     * pair, and showCreatorOptions picks within that pair. Creator options require judgeClass to
     * be false and either the logged-in id matching the writer extra or a note id starting with
     * voice_. showNoteInfo calls this again, so the menu is rebuilt with the loaded note's id.
     */
    @SuppressLint("RestrictedApi")
    private void initPopupMenu() {
        //菜单操作项
        String loginUserId = userPrefs.getString("login_user_id", "");
        String ownerId = getIntent().getStringExtra("writer");
        boolean showCreatorOptions = false;
        if (!judgeClass && (loginUserId.equals(ownerId) || noteId.startsWith("voice_"))) {
            showCreatorOptions = true;
        }
        popupMenu = new PopupMenuView(this, R.layout.bubble_pop_menu_item);

        if ("com.elnoren.lubo".equals(getPackageName())) {
            if (showCreatorOptions) {
                popupMenu.inflate(R.menu.menu, new MenuBuilder(this));
            } else {
                popupMenu.inflate(R.menu.menu_others, new MenuBuilder(this));
            }
        } else {
            if (showCreatorOptions) {
                popupMenu.inflate(R.menu.menu_study, new MenuBuilder(this));
            } else {
                popupMenu.inflate(R.menu.menu_others_study, new MenuBuilder(this));
            }
        }

        popupMenu.setOrientation(1);
        popupMenu.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, final OptionMenu optionMenu) {
                // Editing is refused, checked in this order, while rendering is unfinished, while
                // status is 0, while status is 4, or while the recorder service records. Otherwise
                // the editor opens for request 2001 with the total duration parsed from the label,
                // and local playback is paused so it does not run underneath. The fast-click guard
                // drops repeated taps.
                if (optionMenu.getId() == R.id.menu_edit) {
                    if (!ClickUtils.isFastClick()) {
                        if (!videoReady) {
                            Toast.makeText(PlayerActivity.this, getString(R.string.play_loading_video_tips), Toast.LENGTH_SHORT).show();
                            return true;
                        }

                        if (status == 0) {
                            Toast.makeText(PlayerActivity.this, getString(R.string.play_loading_video_tips1), Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        if (status == 4) {
                            Toast.makeText(PlayerActivity.this, getString(R.string.play_loading_video_tips2), Toast.LENGTH_SHORT).show();
                            return true;
                        }

                        if (RecorderService.isRecording) {
                            Toast.makeText(PlayerActivity.this, getString(R.string.play_loading_video_tips3), Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        Intent intent = new Intent(PlayerActivity.this, RecorderEditorActivity.class);
                        intent.putExtra("noteId", noteId);
                        intent.putExtra("local", true);
                        intent.putExtra("mediaTime", TimeUtils.parseDuration(totalTimeView.getText().toString()));
                        String clickStr = noteId + "----" + TimeUtils.parseDuration(totalTimeView.getText().toString());

                        startActivityForResult(intent, 2001);
                        if (playerPresenter != null) {
                            playerPresenter.getMediaPlayerService().getPlayer().pause();
                        }
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                    }
                } else if (optionMenu.getId() == R.id.menu_delete) {
                    showDeleteDialog();
                } else if (optionMenu.getId() == R.id.menu_copy_link) {
                    if (status != 2) {
                        Toast.makeText(PlayerActivity.this, getString(R.string.play_loading_video_tips4), Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    int duration = (int) (TimeUtils.parseDuration(currentTimeView.getText().toString()) / 1000);
                    // The note id is Base64-encoded and then encoded again before it becomes part
                    // of the link.
                    cm.setPrimaryClip(ClipData.newPlainText("text", "http://notes.example/viewRecordNote/" + StringUtils2.encode(Base64.encodeToString(noteId.getBytes(), Base64.DEFAULT)) + "?duration=" + duration));
                    Toast.makeText(PlayerActivity.this, getString(R.string.play_copy_success), Toast.LENGTH_SHORT).show();
                } else {
                    if (status != 2) {
                        Toast.makeText(PlayerActivity.this, getString(R.string.play_loading_video_tips5), Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    if (TextUtils.isEmpty(title)) {
                        Toast.makeText(PlayerActivity.this, getString(R.string.play_loading_video_tips6), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    showShareDialog();
                }
                // Every branch returns true, so the menu treats each click as handled.
                return true;
            }
        });
    }

    /**
     * The ok button calls the presenter's openNoteById with the current note id and closes the
     * dialog; cancel only closes it.
     */
    private void showDeleteDialog() {

        View view = LayoutInflater.from(this).inflate(R.layout.confirm_info_layout, null);
        TextView loadLabel = (TextView) view.findViewById(R.id.confirm_tv);
        loadLabel.setText(getString(R.string.play_delete_tips));
        dialog = new AlertDialog.Builder(this, R.style.ios_dialog)
                .setCancelable(true).create();
        dialog.setView(getLayoutInflater().inflate(R.layout.confirm_info_layout, null));
        dialog.show();
        // setContentView runs after show, once the dialog has built its own layout, so the custom
        // view replaces that layout. The view passed to setView is therefore not what the user
        // sees, and the listeners are attached to view, the instance actually shown.
        dialog.setContentView(view);
        View buttonClose = view.findViewById(R.id.dialog_cancel_btn);
        View buttonCheck = view.findViewById(R.id.dialog_ok_btn);
        TextView okLabel = (TextView) view.findViewById(R.id.dialog_ok_tv);
        okLabel.setText(getString(R.string.play_delete));

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        buttonCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (playerPresenter != null) {
                    playerPresenter.openNoteById(PlayerActivity.this, noteId);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Shown when play is pressed while the recorder service is recording and not paused. The early
     * return keeps a dialog that is already showing in the shared dialog field from being
     * replaced. Confirm dismisses the dialog and tries to play, and the buttons swap only if play
     * returns true.
     */
    private void showPauseDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.confirm_info_layout, null);
        TextView titleLabel = (TextView) view.findViewById(R.id.dialog_title);
        titleLabel.setText(getString(R.string.play_tips));
        TextView loadLabel = (TextView) view.findViewById(R.id.confirm_tv);
        loadLabel.setText(getString(R.string.play_recording_pause_tips));
        dialog = new AlertDialog.Builder(this).setCancelable(true).create();
        dialog.setView(getLayoutInflater().inflate(R.layout.confirm_info_layout, null));
        dialog.show();
        dialog.setContentView(view);
        View buttonClose = view.findViewById(R.id.dialog_cancel_btn);
        View buttonCheck = view.findViewById(R.id.dialog_ok_btn);
        TextView okLabel = (TextView) view.findViewById(R.id.dialog_ok_tv);
        okLabel.setText(getString(R.string.note_detail_dialog_confirm));
        TextView cancelLabel = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        cancelLabel.setText(getString(R.string.play_cancel));

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        buttonCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (playerPresenter.getMediaPlayerService().getPlayer().play()) {
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Used for notes opened with the hasError flag. Labels and button actions depend on whether
     * the recorder service is recording at the moment the buttons are pressed. While recording,
     * both buttons finish the activity. Otherwise, cancel asks the presenter to delete the note,
     * and confirm reopens it in the editor with hasError true for request 2001.
     */
    private void showRecordingStatusDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.confirm_info_layout, null);
        TextView loadLabel = (TextView) view.findViewById(R.id.confirm_tv);
        //显示文本
        if (RecorderService.isRecording) {
            loadLabel.setText(getString(R.string.play_recording_pause_tips1));
        } else {
            loadLabel.setText(getString(R.string.play_recording_pause_tips2));
        }
        dialog = new AlertDialog.Builder(this, R.style.ios_dialog)
                .setCancelable(true).create();
        dialog.setView(getLayoutInflater().inflate(R.layout.confirm_info_layout, null));
        dialog.show();
        dialog.setContentView(view);
        // Cancelable is turned off after show, so neither back nor an outside tap can close the
        // dialog; one of the two buttons must be chosen.
        dialog.setCancelable(false);
        View buttonClose = view.findViewById(R.id.dialog_cancel_btn);
        View buttonCheck = view.findViewById(R.id.dialog_ok_btn);
        if (RecorderService.isRecording) {
            TextView okLabel = (TextView) view.findViewById(R.id.dialog_ok_tv);
            okLabel.setText(getString(R.string.play_confirm));
            TextView cancelLabel = (TextView) view.findViewById(R.id.dialog_cancel_tv);
            cancelLabel.setText(getString(R.string.play_cancel));
        } else {
            TextView okLabel = (TextView) view.findViewById(R.id.dialog_ok_tv);
            okLabel.setText(getString(R.string.play_continue));
            TextView cancelLabel = (TextView) view.findViewById(R.id.dialog_cancel_tv);
            cancelLabel.setText(getString(R.string.play_abandon));
        }
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (!RecorderService.isRecording) {
                    if (playerPresenter != null) {
                        playerPresenter.deleteExceptionNote(new WeakReference<Context>(PlayerActivity.this), noteId);
                    }
                } else {
                    finish();
                }
            }
        });
        buttonCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (!RecorderService.isRecording) {
                    Intent intent = new Intent(PlayerActivity.this, RecorderEditorActivity.class);
                    intent.putExtra("noteId", noteId);
                    intent.putExtra("local", true);
                    intent.putExtra("hasError", true);
                    startActivityForResult(intent, 2001);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * shareType depends only on whether noteType is empty. The URL embeds the note id and the
     * current position in seconds, built the same way as the copy-link item. Under the
     * package-name check, a bottom sheet offers three SHARE_MEDIA targets plus a system share of
     * the bare URL. Otherwise the presenter is asked to share with a null target.
     */
    private void showShareDialog() {

        if (!TextUtils.isEmpty(noteType)) {
            shareType = getString(R.string.play_share_type_default);
        } else {
            shareType = getString(R.string.play_share_chars);
        }

        // These locals shadow the personId field, so sharing uses the logged-in user from
        // preferences, not the personId extra.
        final String personId = userPrefs.getString("login_user_id", "");
        final String personName = userPrefs.getString("login_user_personal_name", "");
        int duration = (int) (TimeUtils.parseDuration(currentTimeView.getText().toString()) / 1000);
        final String sharePageUrl = "http://notes.example/viewRecordNote/" + StringUtils2.encode(Base64.encodeToString(noteId.getBytes(), Base64.DEFAULT)) + "?duration=" + duration;

        if ("com.elnoren.lubo".equals(getPackageName())) {

            View view = LayoutInflater.from(this).inflate(R.layout.dialog_bottm_share_layout, null);
            shareDialog = new BottomShareDialog(this, view, true, true);
            shareDialog.show();

            View wechatBtn = view.findViewById(R.id.wechat_btn_share);
            View wechatCircleBtn = view.findViewById(R.id.wechat_circle_btn_share);
            View qqBtn = view.findViewById(R.id.qq_btn_share);
            View cancelBtn = view.findViewById(R.id.cancel_btn);
            View moreBtn = view.findViewById(R.id.more_btn_share);

            wechatBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playerPresenter != null) {
                        // Each target button shares and then dismisses the sheet only when the
                        // presenter still exists; with a null presenter the sheet stays open.
                        playerPresenter.shareNoteDetails(PlayerActivity.this, noteId, title, shareType, personId, personName, SHARE_MEDIA.WEIXIN, sharePageUrl, getString(R.string.play_share_chars), noteType);
                        if (shareDialog != null) {
                            shareDialog.dismiss();
                        }
                    }
                }
            });
            qqBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playerPresenter != null) {
                        playerPresenter.shareNoteDetails(PlayerActivity.this, noteId, title, shareType, personId, personName, SHARE_MEDIA.QQ, sharePageUrl, getString(R.string.play_share_chars), noteType);
                        if (shareDialog != null) {
                            shareDialog.dismiss();
                        }
                    }
                }
            });
            wechatCircleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playerPresenter != null) {
                        playerPresenter.shareNoteDetails(PlayerActivity.this, noteId, title, shareType, personId, personName, SHARE_MEDIA.WEIXIN_CIRCLE, sharePageUrl, getString(R.string.play_share_chars), noteType);
                        if (shareDialog != null) {
                            shareDialog.dismiss();
                        }
                    }
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                }
            });

            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the URL, as plain text, goes to the system share builder; the title and
                    // share type are not included.
                    new ShareIntentBuilder.Builder(PlayerActivity.this)
                            .setContentType("text/plain")
                            .setTextContent(sharePageUrl)
                            .setTitle(getString(R.string.play_share_platform))
                            .build().share();
                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                }
            });
        } else {
            if (playerPresenter != null) {
                playerPresenter.shareNoteDetails(PlayerActivity.this, noteId, title, shareType, personId, personName, null, sharePageUrl, getString(R.string.play_share_chars), noteType);
            }
        }
    }

    /**
     * Uses confirmDialog rather than dialog, so this prompt can be open at the same time as one of
     * the other dialogs, and onDestroy dismisses both. Confirm starts the merge service with the
     * presenter's media title and path, then finishes, so the merge runs without this screen.
     */
    private void showMergeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.confirm_info_layout, null);
        TextView loadLabel = (TextView) view.findViewById(R.id.confirm_tv);
        loadLabel.setText(getString(R.string.play_need_merge_again));
        confirmDialog = new AlertDialog.Builder(this, R.style.ios_dialog)
                .setCancelable(true).create();
        confirmDialog.setView(getLayoutInflater().inflate(R.layout.confirm_info_layout, null));
        confirmDialog.show();
        confirmDialog.setContentView(view);
        View buttonClose = view.findViewById(R.id.dialog_cancel_btn);
        View buttonCheck = view.findViewById(R.id.dialog_ok_btn);
        TextView okLabel = (TextView) view.findViewById(R.id.dialog_ok_tv);
        okLabel.setText(getString(R.string.play_merge_again));
        TextView cancelLabel = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        cancelLabel.setText(getString(R.string.play_cancel));

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });
        buttonCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                RecorderIntentService.startMerge(PlayerActivity.this, noteId, playerPresenter.getMediaTitle(), playerPresenter.getMediaPath());
                finish();
            }
        });
    }

    /**
     * Built like the merge prompt. Confirm starts UploadService for this note and finishes the
     * activity; cancel only closes the prompt.
     */
    private void showUploadDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.confirm_info_layout, null);
        TextView loadLabel = (TextView) view.findViewById(R.id.confirm_tv);
        loadLabel.setText(getString(R.string.play_need_upload_again));
        confirmDialog = new AlertDialog.Builder(this, R.style.ios_dialog)
                .setCancelable(true).create();
        confirmDialog.setView(getLayoutInflater().inflate(R.layout.confirm_info_layout, null));
        confirmDialog.show();
        confirmDialog.setContentView(view);
        View buttonClose = view.findViewById(R.id.dialog_cancel_btn);
        View buttonCheck = view.findViewById(R.id.dialog_ok_btn);
        TextView okLabel = (TextView) view.findViewById(R.id.dialog_ok_tv);
        okLabel.setText(getString(R.string.play_upload_again));
        TextView cancelLabel = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        cancelLabel.setText(getString(R.string.play_cancel));

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });
        buttonCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                UploadService.start(PlayerActivity.this, noteId);
                finish();
            }
        });
    }

    /**
     * A series of independent id checks rather than else-if; each view id matches at most one
     * branch, and a guarded branch's return ends the method. Branches that touch the player first
     * require status to be non-zero and videoReady to be true.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pause_btn) {
            if (status == 0 || !videoReady) {
                Toast.makeText(this, getString(R.string.play_loading_video_tips), Toast.LENGTH_SHORT).show();
                return;
            }

            playerPresenter.getMediaPlayerService().getPlayer().pause();
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }

        // Toggles between the item list and the summary web page. Opening needs status 2 and
        // rebuilds the page from the current comments each time.
        if (v.getId() == R.id.comment_layout) {
            if (status == 0 || !videoReady) {
                Toast.makeText(this, getString(R.string.play_loading_video_tips), Toast.LENGTH_SHORT).show();
                return;
            }
            if (status != 2) {
                Toast.makeText(this, getString(R.string.play_loading_video_tips7), Toast.LENGTH_SHORT).show();
                return;
            }
            if (webviewLayout.getVisibility() == View.VISIBLE) {
                webviewLayout.setVisibility(View.GONE);
                noteList.setVisibility(View.VISIBLE);
            } else {
                webviewLayout.setVisibility(View.VISIBLE);
                noteList.setVisibility(View.GONE);
                exportedComments = (ArrayList) comments;
                if (exportedComments == null) {
                    exportedComments = new ArrayList<VoiceNoteItem>();
                }

                showSummaryPage();
            }
        }

        // Each quick button appends a pair of the current time label and a fixed text, then posts
        // the matching operate type (1, 3 or 4). The pair is added before the request, so on
        // success the badge count already includes it. A failed post leaves the pair in the list
        // with the badge unchanged.
        if (v.getId() == R.id.tv_thumbs_up) {
            ElnorenPair compliment = new ElnorenPair(currentTimeView.getText().toString(), getString(R.string.comment_compliment));
            comments.add(compliment);
            postPraise(1);
        }

        if (v.getId() == R.id.tv_key) {
            ElnorenPair hightlight = new ElnorenPair(currentTimeView.getText().toString(), getString(R.string.comment_highlight));
            comments.add(hightlight);
            postPraise(3);
        }

        if (v.getId() == R.id.tv_doubt) {
            ElnorenPair question = new ElnorenPair(currentTimeView.getText().toString(), getString(R.string.comment_question));
            comments.add(question);
            postPraise(4);
        }

        // If the player is playing, it is paused, looping is set to true and resumeOnReturn is
        // remembered; otherwise looping is set to false. The current comments travel with the
        // intent so CommentActivity can return an updated list.
        if (v.getId() == R.id.ll_add_comment) {
            if (playerPresenter.getMediaPlayerService().getPlayer().getStatus() == PlayerUtils.Status.PLAYING) {
                resumeOnReturn = true;
                playerPresenter.setMediaLooping(true);
                playerPresenter.getMediaPlayerService().getPlayer().pause();
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
            } else {
                playerPresenter.setMediaLooping(false);
            }
            Intent intent = new Intent(this, CommentActivity.class);
            intent.putExtra("viewMode", true);
            intent.putExtra("currentTime", currentTimeView.getText().toString());
            intent.putExtra("noteTitle", titleView.getText().toString());
            intent.putExtra("noteId", noteId);
            intent.putParcelableArrayListExtra("EXPORT_COMMENT_LIST", (ArrayList) comments);
            startActivityForResult(intent, requestCodeComment);
        }

        // Switches between VISIBLE and INVISIBLE, so the option row keeps its space in the layout
        // when hidden.
        if (v.getId() == R.id.ll_fast_add_comment) {
            if (fastOptionLayout.getVisibility() == View.VISIBLE) {
                fastOptionLayout.setVisibility(View.INVISIBLE);
            } else {
                fastOptionLayout.setVisibility(View.VISIBLE);
            }
        }

        // A refresh reloads through loadNote(true), which makes the presenter load with the local
        // flag forced to false.
        if (v.getId() == R.id.refresh_btn) {
            loadNote(true);
        }

        // While the recorder is actively recording and not paused, a confirmation dialog comes
        // first. Otherwise the buttons swap only when play reports success.
        if (v.getId() == R.id.play_btn) {
            if (status == 0 || !videoReady) {
                Toast.makeText(this, getString(R.string.play_loading_video_tips), Toast.LENGTH_SHORT).show();
                return;
            }

            if (RecorderService.isRecording && !RecorderService.isPaused) {
                showPauseDialog();
            } else if (playerPresenter.getMediaPlayerService().getPlayer().play()) {
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
            }
        }

        // With a summary fragment open, its save is triggered first, and onSummarySaved finishes
        // because exiting is already set. Otherwise the activity finishes at once with
        // RESULT_CLOSED.
        if (v.getId() == R.id.top_menu_back) {
            exiting = true;
            if (webFragment != null) {
                webFragment.triggerSaveSummaryNote();
            } else {
                setResult(RESULT_CLOSED);
                finish();
            }
        }
        if (v.getId() == R.id.next_seconds_icon) {
            if (status == 0 || !videoReady) {
                Toast.makeText(this, getString(R.string.play_loading_video_tips), Toast.LENGTH_SHORT).show();
                return;
            }

            playerPresenter.getMediaPlayerService().getPlayer().seekForward();

        }
        if (v.getId() == R.id.prev_seconds_icon) {
            if (status == 0 || !videoReady) {
                Toast.makeText(this, getString(R.string.play_loading_video_tips), Toast.LENGTH_SHORT).show();
                return;
            }

            playerPresenter.getMediaPlayerService().getPlayer().seekBackward();

        }
        // Branches on isMediaPlaying. When it is true, muting is turned off and one tint is
        // applied. When it is false, muting is turned on, a second tint is applied, and the list
        // scrolls to the presenter's current index.
        if (v.getId() == R.id.sync_layout) {
            if (status == 0 || !videoReady) {
                Toast.makeText(this, getString(R.string.play_loading_video_tips), Toast.LENGTH_SHORT).show();
                return;
            }
            if (playerPresenter.isMediaPlaying()) {
                syncIcon.setColorFilter(getResources().getColor(R.color.color_999999));
                playerPresenter.setMediaMuted(false);
            } else {
                syncIcon.setColorFilter(getResources().getColor(R.color.color_3399cc));
                playerPresenter.setMediaMuted(true);
                setCurrentItem(playerPresenter.getCurrentIndex());
            }
        }
        if (v.getId() == R.id.top_menu_more) {
            popupMenu.show(moreButton);
        }
    }

    // 更新播放进度
    @Override
    public void updateProgress(long progress, final String timeValue, final int position) {
        // Called by the presenter during playback. The label and bar take the preformatted values,
        // while the raw progress goes to loadNoteById. setProgress here reports fromUser as false,
        // so it does not seek.
        currentTimeView.setText(timeValue);
        playerSeekBar.setProgress(position);


        if (playerPresenter != null) {
            playerPresenter.loadNoteById(progress);
        }
    }


    // 显示播放时长，时间格式：12:12:12
    @Override
    public void showDuration(final String timeString) {
        // Reached once the media is rendered. It resets the elapsed label, tints the controls and
        // sets videoReady, which unlocks every guarded action.
        currentTimeView.setText("00:00:00");
        totalTimeView.setText(timeString);

        playButton.setColorFilter(getResources().getColor(R.color.color_7b7b7b));
        nextSecondsIcon.setColorFilter(getResources().getColor(R.color.color_7b7b7b));
        prevSecondsIcon.setColorFilter(getResources().getColor(R.color.color_7b7b7b));

        // 笔记内容准备好，视频渲染好。可以播放
        videoReady = true;
        findViewById(R.id.loading_tip).setVisibility(View.GONE);

        boolean hasError = getIntent().getBooleanExtra("hasError", false);

        // These prompts are separate checks. Status 0 without hasError offers a merge, and status
        // 4 offers an upload. hasError shows the recording status dialog, so status 4 together
        // with hasError opens two dialogs.
        if (0 == status && !hasError) {
            showMergeDialog();
        }
        if (4 == status) {
            showUploadDialog();
        }
        if (hasError) {
            showRecordingStatusDialog();
        }

        // Edit mode repeats the menu's edit checks; any failure shows a toast, closes the loading
        // dialog and finishes. On success the editor opens with edit true for request 2001, and
        // this invisible activity waits for its result.
        if (editMode) {
            if (!videoReady) {
                Toast.makeText(this, getString(R.string.play_loading_video_tips), Toast.LENGTH_SHORT).show();
                hideLoading();
                finish();
                return;
            }
            if (status == 0) {
                Toast.makeText(PlayerActivity.this, getString(R.string.play_loading_video_tips1), Toast.LENGTH_SHORT).show();
                hideLoading();
                finish();
                return;
            }
            if (status == 4) {
                Toast.makeText(PlayerActivity.this, getString(R.string.play_loading_video_tips2), Toast.LENGTH_SHORT).show();
                hideLoading();
                finish();
                return;
            }

            if (RecorderService.isRecording) {
                Toast.makeText(PlayerActivity.this, getString(R.string.play_loading_video_tips3), Toast.LENGTH_SHORT).show();
                hideLoading();
                finish();
                return;
            }
            Intent intent = new Intent(PlayerActivity.this, RecorderEditorActivity.class);
            intent.putExtra("noteId", noteId);
            intent.putExtra("local", true);
            intent.putExtra("edit", true);
            intent.putExtra("mediaTime", TimeUtils.parseDuration(totalTimeView.getText().toString()));
            startActivityForResult(intent, 2001);
            hideLoading();
        }

    }

    // 实现选中index笔记项的功能。
    @Override
    public void onItemClick(int index) {
        // Item taps seek through the presenter by item index rather than by a time value.
        playerPresenter.seekMediaPlayer(new WeakReference<Activity>(this), index);
    }

    // 列表选中 pos 位置
    @Override
    public void setCurrentItem(int pos) {
        // Scrolls the list with a TopSmoothScroller through layoutManager, the manager attached
        // last in initNoteList.
        RecyclerView.SmoothScroller smoothScroller = new TopSmoothScroller(this);
        smoothScroller.setTargetPosition(pos);
        layoutManager.startSmoothScroll(smoothScroller);
    }

    @Override
    public void togglePlaying(int statusCode) {
    }

    @Override
    public void hideLoading() {
        // Does nothing if showLoading never ran.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCheckChanged(int position, boolean lightness) {
        // Selection changes reach the presenter only after the note is ready; before that the tap
        // only shows a toast.
        if (status == 0 || !videoReady) {
            Toast.makeText(this, getString(R.string.play_loading_video_tips), Toast.LENGTH_SHORT).show();
        } else {
            playerPresenter.setItemSelected(position, lightness);
        }
    }

    // 重置播放界面
    @Override
    public void resetPlayView() {
        currentTimeView.setText("00:00:00");
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        playerSeekBar.setProgress(0);
    }

    // 延时500毫秒后跳到指定进度并开始播放
    @Override
    public void resumePlayAt(long time) {
        // The Handler binds to the looper of the calling thread, so this must be called on a
        // thread that has one, normally the main thread. After 500 ms the bar moves to time, cast
        // to int, and playback starts. Because setProgress from code does not trigger seekTo in
        // the bar's listener, the player itself is not moved by this step.
        Handler showHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                long time = (Long) msg.obj;
                super.handleMessage(msg);
                playerSeekBar.setProgress((int) time);

                playerPresenter.getMediaPlayerService().getPlayer().play();
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
            }
        };
        Message msg = new Message();
        msg.obj = time;
        showHandler.sendMessageDelayed(msg, 500);
    }

    @Override
    public void showLoading() {
        // Each call creates a new dialog and overwrites the field, so hideLoading dismisses only
        // the most recent one.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    @Override
    public void checkNeedMerge() {
        // The media title is used as a file path. The merge prompt appears only while status is 0
        // and that file exists, and an exception while showing the dialog is printed instead of
        // propagating.
        File file = new File(playerPresenter.getMediaTitle());
        if (status == 0 && file.exists()) {
            try {
                showMergeDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPlayStopped() {
        // Called when playback stops; only the buttons are swapped, and the time label and bar
        // keep their last values.
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
    }

    @Override
    public void disablePlayControls() {
        // Only changes tints. The controls still receive clicks, which stay guarded by status and
        // videoReady.
        playButton.setColorFilter(getResources().getColor(R.color.color_999999));
        nextSecondsIcon.setColorFilter(getResources().getColor(R.color.color_999999));
        prevSecondsIcon.setColorFilter(getResources().getColor(R.color.color_999999));
    }

    // 清空评论；退出时关闭页面，否则收起总结页
    public void onSummarySaved() {
        // Called after the web fragment saves the summary. runOnUiThread lets the caller be on any
        // thread. Both paths reset the comment badge and clear comments. When exiting, the
        // activity returns RESULT_CLOSED and finishes. Otherwise the list is shown again and the
        // fragment is destroyed and dropped, so the next open builds a new one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (exiting) {
                    commentIcon.setColorFilter(getResources().getColor(R.color.color_999999));
                    commentCountView.setTextColor(getResources().getColor(R.color.color_999999));
                    commentCountView.setText("0");
                    comments.clear();
                    setResult(RESULT_CLOSED);
                    finish();
                } else {
                    commentIcon.setColorFilter(getResources().getColor(R.color.color_999999));
                    commentCountView.setTextColor(getResources().getColor(R.color.color_999999));
                    commentCountView.setText("0");
                    comments.clear();
                    webviewLayout.setVisibility(View.GONE);
                    noteList.setVisibility(View.VISIBLE);
                    if (webFragment != null) {
                        webFragment.onDestroy();
                        webFragment = null;
                    }
                }
            }
        });
    }

    @Override
    public void performDrawAction(View view, INoteDetailView.DrawType drawType) {
    }

    @Override
    public void onDataLoaded(JSONObject parseObject, String content) {
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
    }

    /**
     * Main load callback from the presenter. A null note shows a toast and closes the screen.
     */
    @Override
    public void showNoteInfo(final NoteInfo noteInfo) {
        if (noteInfo == null) {
            Toast.makeText(PlayerActivity.this, getString(R.string.play_loading_video_tips8), Toast.LENGTH_SHORT).show();
            hideLoading();
            finish();
            return;
        }
        // When the recorder service is recording for this note's class and user and the note type
        // is 6, the editor is opened with needRestore plus the class and person ids, and this
        // activity finishes.
        if (RecorderService.isRecording) {
            if (RecorderService.recordingClassId != null && RecorderService.recordingClassId.equals(noteInfo.getClassid())) {
                if (RecorderService.recordingUserId != null && RecorderService.recordingUserId.equals(noteInfo.getUserId())) {
                    if ("6".equals(noteInfo.getNoteType())) {
                        Intent intent = new Intent(PlayerActivity.this, RecorderEditorActivity.class);
                        intent.putExtra("noteId", noteInfo.getNoteId());
                        intent.putExtra("local", true);
                        intent.putExtra("hasError", false);
                        intent.putExtra("needRestore", true);
                        intent.putExtra("classId", classId);
                        intent.putExtra("personId", personId);
                        startActivity(intent);
                        hideLoading();
                        finish();
                    }
                }
            }
        }

        // status is taken from the note here, before the media callbacks, so the later guards in
        // showDuration and onClick see the loaded state.
        boolean hasError = getIntent().getBooleanExtra("hasError", false);
        if (null != noteInfo) {
            status = noteInfo.getStatu();
        }
        // From this point, the note's own id replaces the intent's id for links, sharing, editing
        // and comments.
        noteId = noteInfo.getNoteId();
        String abs = noteInfo.getAbstractText();
        if (!TextUtils.isEmpty(abs)) {
            abstractText = abs;
        }

        // Without content, the no-data layout replaces the list and the controls take the disabled
        // tint; with hasError set, the recording status dialog is also shown.
        if (noteInfo == null || noteInfo.getContent() == null || noteInfo.getContent() == null) {

            if (hasError) {
                showRecordingStatusDialog();
            }

            findViewById(R.id.loading_tip).setVisibility(View.GONE);
            playButton.setColorFilter(getResources().getColor(R.color.color_999999));
            nextSecondsIcon.setColorFilter(getResources().getColor(R.color.color_999999));
            prevSecondsIcon.setColorFilter(getResources().getColor(R.color.color_999999));

            noDataLayout.setVisibility(View.VISIBLE);
            noteList.setVisibility(View.GONE);
        } else {

            // The content JSON decides the next step. A missing recordFileUrl together with
            // hasError shows the recording status dialog instead of loading media. Every other
            // case hands the note to playNote.
            JSONObject content = JSON.parseObject(noteInfo.getContent());

            if (TextUtils.isEmpty(content.getString("recordFileUrl")) && hasError) {
                showRecordingStatusDialog();
            } else {
                // 加载视频
                playerPresenter.playNote(new WeakReference<Activity>(this), noteInfo, hasError);
            }
            title = noteInfo.getTitle();
            titleView.setText(title);
        }

        // The menu is rebuilt now that noteId comes from the loaded note. Loading stays visible in
        // edit mode, where showDuration or showToast closes it.
        initPopupMenu();
        if (!editMode) {
            hideLoading();
        }
    }

    @Override
    public void showStatus(boolean hasStarted, String status) {
    }

    // 是否初始化完毕
    @Override
    public void onInitFinished(boolean hasInit, final String title, String contentJson) {
        // On success the no-data layout is hidden, the list is shown unless in edit mode, and
        // playback is prepared with the hasError extra. On failure the controls take the disabled
        // tint.
        if (hasInit) {
            noDataLayout.setVisibility(View.GONE);
            if (!editMode) {
                noteList.setVisibility(View.VISIBLE);
            }
            playerPresenter.toggleMediaPlayback(new WeakReference<Activity>(this), getIntent().getBooleanExtra("hasError", false));
            // Items whose speech-to-text task is still running get their text from the server.
            checkTaskResults();
        } else {
            playButton.setColorFilter(getResources().getColor(R.color.color_999999));
            nextSecondsIcon.setColorFilter(getResources().getColor(R.color.color_999999));
            prevSecondsIcon.setColorFilter(getResources().getColor(R.color.color_999999));
        }
    }

    @Override
    public void showResult(boolean flag, String errMsg) {
        // A successful delete returns RESULT_OK with the note id and isDelete true, then finishes.
        // A failure only shows a toast and keeps the screen open.
        if (flag) {
            setResult(Activity.RESULT_OK, getIntent().putExtra("noteId", noteId).putExtra("isDelete", true));
            finish();
        } else {
            Toast.makeText(this, getString(R.string.play_delete_failed), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    @Override
    public void onTypeAction(VoiceNoteItem.Type fileType, int startIndex, int length) {
    }

    @Override
    public void showPage(int index) {
        // Rebinds just the one row at index instead of the whole list.
        noteAdapter.notifyItemChanged(index);
    }

    @Override
    public void refreshView() {
        // Under the package-name check, TITLE and USER items are removed in place. The index steps
        // back after each removal so the item that shifts into the freed slot is still checked.
        // For example, with [A, TITLE, USER, B], removing TITLE at i=1 sets i to 0, the loop
        // increments it to 1, and USER, now at index 1, is removed as well.
        if ("com.elnoren.lubo".equals(getPackageName())) {
            for (int i = 0; i < noteItems.size(); i++) {
                VoiceNoteItem noteItem = noteItems.get(i);
                if (noteItem.getFileType() == VoiceNoteItem.Type.TITLE || noteItem.getFileType() == VoiceNoteItem.Type.USER) {
                    noteItems.remove(i);
                    i -= 1;
                }
            }
            noteAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(VoiceNoteItem noteItem, int status) {
    }

    @Override
    public void onVisibilityChanged(int position, boolean playing) {
    }

    @Override
    public void onViewAction(View view, int pos) {
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * The share SDK receives every result first so share callbacks can complete before this screen
     * reacts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // When the editor returns OK, its noteId and needCombine extras are passed to this
            // activity's caller with isDelete false, and this screen closes; with null data it
            // simply closes.
            if (requestCode == 2001) {
                if (data != null) {
                    String noteId = data.getStringExtra("noteId");
                    boolean needCombine = data.getBooleanExtra("needCombine", false);
                    setResult(Activity.RESULT_OK, getIntent().putExtra("noteId", noteId).putExtra("isDelete", false)
                            .putExtra("needCombine", needCombine));
                    finish();
                } else {
                    finish();
                }
            }

            // The comment screen's returned list replaces comments, and the badge shows its size.
            // The summary page is toggled open or closed the same way the comment button does it.
            if (requestCode == requestCodeComment) {
                if (resumeOnReturn) {
                    if (playerPresenter.getMediaPlayerService().getPlayer().play()) {
                        playButton.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.VISIBLE);
                    }
                    resumeOnReturn = false;
                }

                if (data != null) {
                    comments = data.getParcelableArrayListExtra("EXPORT_COMMENT_LIST");
                    commentIcon.setColorFilter(getResources().getColor(R.color.color_dd4141));
                    commentCountView.setText("" + comments.size());
                    commentCountView.setTextColor(getResources().getColor(R.color.color_dd4141));
                    if (webviewLayout.getVisibility() == View.VISIBLE) {
                        webviewLayout.setVisibility(View.GONE);
                        noteList.setVisibility(View.VISIBLE);
                    } else {
                        webviewLayout.setVisibility(View.VISIBLE);
                        noteList.setVisibility(View.GONE);
                        exportedComments = (ArrayList) comments;
                        if (exportedComments == null) {
                            exportedComments = new ArrayList<VoiceNoteItem>();
                        }

                        showSummaryPage();
                    }
                }
            }
        }

        // Runs for any result code, including a cancel. After the comment screen, or a request
        // matching requestCodeEditNote, a prepared player is restarted.
        if ((requestCode == requestCodeEditNote || requestCode == requestCodeComment) && playerPresenter.isMediaPrepared()) {
            playerPresenter.getMediaPlayerService().getPlayer().play();
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        }
    }

    //加载笔记
    private void loadNote(boolean needRefresh) {
        // judgeClass is read here, so it is set before initPopupMenu runs. Class notes load by
        // classId and personId. Other notes load by id, with the local flag passed only on the
        // first load: loadNote(false) with local true passes true, while loadNote(true) always
        // passes false.
        Intent intent = getIntent();
        judgeClass = intent.getBooleanExtra("judgeClass", false);
        //判断是否课堂笔记
        if (judgeClass) {
            if (playerPresenter != null) {
                playerPresenter.updateNote(this, classId, personId);
            }
        } else {
            if (playerPresenter != null) {
                playerPresenter.createNoteWithFlag(this, noteId, !needRefresh ? localNote : false, noteType);
            }
        }
    }

    /**
     * In edit mode the message is shown and the invisible activity finishes. Otherwise the screen
     * switches to the no-data state with disabled tints, keeping the refresh button available.
     */
    @Override
    public void showToast(String toast) {
        if (editMode) {
            Toast.makeText(PlayerActivity.this, toast, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            playButton.setColorFilter(getResources().getColor(R.color.color_999999));
            nextSecondsIcon.setColorFilter(getResources().getColor(R.color.color_999999));
            prevSecondsIcon.setColorFilter(getResources().getColor(R.color.color_999999));
            noDataLayout.setVisibility(View.VISIBLE);
            noteList.setVisibility(View.GONE);
            Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A successful modify returns RESULT_OK with the note id and isModify true, then finishes; a
     * failure only shows a toast.
     */
    @Override
    public void showModifyResult(boolean isSuccess, String errMsg) {
        if (isSuccess) {
            setResult(Activity.RESULT_OK, getIntent().putExtra("noteId", noteId).putExtra("isModify", true));
            finish();
        } else {
            Toast.makeText(this, getString(R.string.play_delete_error_msg_failed), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Called last in onCreate. webviewLayout and fastOptionLayout are assigned only here, and the
     * comment and quick-comment branches of onClick depend on them. sharedPrefs reads the same
     * preference file as userPrefs.
     */
    private void initCommentViews() {
        webviewLayout = (RelativeLayout) findViewById(R.id.rl_webview);
        addCommentLayout = (LinearLayout) findViewById(R.id.ll_add_comment);
        addCommentLayout.setOnClickListener(this);
        fastCommentLayout = (LinearLayout) findViewById(R.id.ll_fast_add_comment);
        fastCommentLayout.setOnClickListener(this);
        fastOptionLayout = (LinearLayout) findViewById(R.id.ll_fast_option);
        webviewContainer = (FrameLayout) findViewById(R.id.fl_webview);
        thumbsUpView = (TextView) findViewById(R.id.tv_thumbs_up);
        thumbsUpView.setOnClickListener(this);
        highlightView = (TextView) findViewById(R.id.tv_key);
        highlightView.setOnClickListener(this);
        questionView = (TextView) findViewById(R.id.tv_doubt);
        questionView.setOnClickListener(this);
        sharedPrefs = getSharedPreferences("elnoren_userinfo_share_prefrence", MODE_PRIVATE);
    }

    private void showSummaryPage() {
        StringBuffer stringBuffer = new StringBuffer();
        JSONObject postParams = new JSONObject();
        String old = null;
        for (int i = 0; i < comments.size(); i++) {
            ElnorenPair item = (ElnorenPair) comments.get(i);
            if (item.first.equals(old)) {
                stringBuffer.append("#");
                stringBuffer.append(item.second);
                stringBuffer.append("<br/>");
            } else {
                stringBuffer.append("@");
                stringBuffer.append(item.first);
                stringBuffer.append("<br/>");
                stringBuffer.append("#");
                stringBuffer.append(item.second);
                stringBuffer.append("<br/>");
            }

            old = item.first;
        }

        JSONArray commentsJson = new JSONArray();
        commentsJson.add(stringBuffer.toString());

        postParams.put("comments", commentsJson);
        postParams.put("title", titleView.getText().toString());
        postParams.put("noteId", noteId);
        postParams.put("from", sharedPrefs.getString("login_user_personal_name", ""));
        postParams.put("notetype", 4);
        postParams.put("hideNav", true);
        postParams.put("setTitleLanguage", getString(R.string.summary_title));
        // A non-empty abstract overwrites the from value set above.
        if (!TextUtils.isEmpty(abstractText)) {
            postParams.put("from", abstractText);
        }
        String postStr = postParams.toJSONString();
        // Flag 0 is Base64.DEFAULT, which wraps long output with line breaks. Uri.encode then
        // escapes those breaks along with the characters +, / and = before the data goes into the
        // query.
        String postData = Base64.encodeToString(postStr.getBytes(), 0);
        String url = "http://notes.example/addNote?comments=" + Uri.encode(postData);
        String personalId = sharedPrefs.getString("login_user_id", "");
        String personalName = sharedPrefs.getString("login_user_personal_name", "");

        // Any previous fragment is destroyed before the replace, so only one summary page is alive
        // at a time.
        if (webFragment != null) {
            webFragment.onDestroy();
            webFragment = null;
        }
        webFragment = WebViewFragment.newInstance(url, personalId, personalName);
        getFragmentManager().beginTransaction().replace(R.id.fl_webview, webFragment).commit();
    }

    // 提交快捷评论，成功后刷新总结页
    private void postPraise(int type) {
        // Sends the note id, user id, operate type and the current label parsed as a duration.
        // Only success updates the badge and reloads the summary page; errors and cancellations
        // are ignored.
        UploadRequest uploadRequest = new UploadRequest("http://notes.example/newnote/addrecordnotepraise");
        uploadRequest.addBodyParameter("noteid", (Object) noteId);
        uploadRequest.addBodyParameter("userid", sharedPrefs.getString("login_user_id", ""));
        uploadRequest.addBodyParameter("operatetype", type);
        uploadRequest.addBodyParameter("operatetime", TimeUtils.parseDuration(currentTimeView.getText().toString()));
        HttpClientHelper.getInstance().post(uploadRequest, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                commentIcon.setColorFilter(getResources().getColor(R.color.color_dd4141));
                commentCountView.setText("" + comments.size());
                commentCountView.setTextColor(getResources().getColor(R.color.color_dd4141));
                showSummaryPage();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }
        });
    }

    // 查询转写任务结果并更新对应笔记项
    private void checkTaskResults() {
        // Collects the task index and id of every item whose task index is non-zero, then formats
        // the indexes as quoted values. For example, indexes 3 and 5 give [3, 5], trimmed to 3, 5;
        // the pattern quotes each single-character token, giving '3', '5', and removing spaces
        // gives '3','5'.
        List taskIndexes = new ArrayList<>();
        final List taskItemIds = new ArrayList<>();
        for (int i = 0; i < noteItems.size(); i++) {
            VoiceNoteItem noteItem = noteItems.get(i);
            int taskIndex = noteItem.getTaskIndex();
            if (taskIndex != 0) {
                taskIndexes.add("" + taskIndex);
                taskItemIds.add(noteItem.getId());
            }
        }
        String taskIds = Pattern.compile("\\b([\\w\\W])\\b")
                .matcher(taskIndexes.toString().substring(1, taskIndexes.toString().length() - 1)).replaceAll("'$1'")
                .replaceAll(" ", "");
        UploadRequest uploadRequest = new UploadRequest("http://notes.example/bstmicro/getcoverresult");
        uploadRequest.addQueryStringParameter("userid", userPrefs.getString("login_user_id", ""));
        uploadRequest.addQueryStringParameter("taskid", taskIds);
        HttpClientHelper.getInstance().get(uploadRequest, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Results are matched to items by position: the i-th entry in data is applied to
                // the i-th collected item id, so the response must follow the request order.
                JSONObject resultJson = JSON.parseObject(result);
                if (resultJson.getBoolean("statu")) {
                    JSONArray data = resultJson.getJSONArray("data");
                    for (int i = 0; i < data.size(); i++) {
                        JSONObject task = (JSONObject) data.get(i);
                        String content = task.getString("content");
                        String taskStatus = task.getString("status");
                        // Status 3 sets the item's text to its task time, a newline and the
                        // returned content. Status 4 sets the text to empty. Both clear the task
                        // index and the tasking flag; any other status leaves the item pending.
                        if (taskStatus.equalsIgnoreCase("3")) {
                            String itemId = (String) taskItemIds.get(i);
                            for (int j = 0; j < noteItems.size(); j++) {
                                VoiceNoteItem noteItem = noteItems.get(j);
                                if (itemId.equalsIgnoreCase(noteItem.getId())) {
                                    noteItem.setFileContent(noteItem.getTaskTime() + "\n" + content);
                                    noteItem.setTaskIndex(0);
                                    noteItem.setTasking(false);
                                }
                            }
                        } else if (taskStatus.equalsIgnoreCase("4")) {
                            String itemId = (String) taskItemIds.get(i);
                            for (int j = 0; j < noteItems.size(); j++) {
                                VoiceNoteItem noteItem = noteItems.get(j);
                                if (itemId.equalsIgnoreCase(noteItem.getId())) {
                                    noteItem.setFileContent("");
                                    noteItem.setTaskIndex(0);
                                    noteItem.setTasking(false);
                                }
                            }
                        }
                    }
                    // refreshView notifies the adapter only inside its package-name check.
                    refreshView();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }
        });
    }

    @Override
    public int getLimit() {
        return 0;
    }
}
