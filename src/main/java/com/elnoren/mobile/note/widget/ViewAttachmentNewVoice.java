/*
 * Renders one voice attachment of a note as an inflated card: a play row with a seek bar and
 * elapsed and total times, or an upload row with status text and byte counts, plus optional edit
 * and remove icons. bindData chooses between the two rows and installs the tap handler that
 * pauses, resumes, starts playlist playback through VoiceHelper or sends the audio to a cast
 * screen. While the window is visible, the view listens to VoiceHelper for play state and progress
 * and to NoteUploadHelper for upload events. Every callback is matched back to this card's
 * attachment first. The shared attachment, currentId and from fields identify the card, so set
 * them before bindData runs.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.clouddisk.CloudVideoObject;
import com.elnoren.mobile.clouddisk.bean.CloudMediaResponse;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;

import app.chat.group.NoteUploadHelper;
import com.app.main.cloud.api.CloudApi;
import lib.core.module.cloud.api.CloudInterceptor;
import app.note.db.NoteDbHelper;
import app.study.main.skin.SkinSettings;
import app.listener.NoteEventListener;
import app.core.study.audio.AudioPlayCallback;
import app.core.study.audio.AudioProgressListener;

import app.client.common.context.AppRuntime;
import app.main.base.net.ApiClient;
import app.client.common.net.request.RequestConverter;
import app.base.common.input.DialogHelper;
import app.core.base.json.GsonFactory;
import app.common.util.DensityUtils;
import app.main.mobile.task.ResourceUtils;
import app.mobile.ui.dialog.AlertDialogBuilder;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewAttachmentNewVoice extends AttachmentView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Supplies the list that playback starts from and that upload results are copied into; without
     * it, playback is limited to this single attachment.
     */
    public interface PlaylistCallback {
        List<Attachment> getAttachments();
    }

    public View contentView;    // 跟布局view
    public View progressLayout; // 进度显示
    public View playLayout;     // 播放布局
    public View container;      // 数据布局

    public View getRlcontainer() {
        return container;
    }

    public ImageView playIcon;      // 播放按钮
    public ImageView removeIcon;    // 移除按钮
    public ImageView modifyIcon;    // 修改标题按钮
    public ProgressBar progressBar; // 上传进度条

    public TextView titleText;          // 标题
    public TextView statusText;         // 状态文字
    public TextView uploadProgressText; // 上传进度

    public SeekBar seekBar;          // 进度条
    public TextView startTimeText;   // 开始播放时间
    public TextView endTimeText;     // 结束播放时间
    /**
     * Total length in milliseconds from the latest progress callback; the seek handlers use it to
     * turn the 0..100 seek position back into a time.
     */
    public int duration = 0;

    /**
     * Note id. It is compared with upload events, passed to NoteUploadHelper for upload state and
     * re-upload, and used to load the note when the title is saved.
     */
    public String currentId;
    /**
     * Source code that upload events must match and that is passed to NoteUploadHelper together
     * with currentId.
     */
    public int from;
    /**
     * When false, every upload-state method returns immediately and bindData shows the play row
     * even for a voice that has no object ids.
     */
    public boolean showProgress = false;

    public Context context;
    public LayoutInflater inflater;
    public AnimationDrawable loadingAnimation;
    /**
     * Kept by the attach and detach callbacks; refreshPlayerUi does nothing while this is false.
     */
    public boolean attached;
    public AlertDialogBuilder titleDialog;
    public PlaylistCallback playlistCallback;
    public boolean canEdit;
    /**
     * True while the user drags the seek bar, so incoming progress callbacks do not pull the thumb
     * back under the finger.
     */
    public boolean tracking = false;

    /**
     * Receives playback progress. An update is applied only when it is for this card's attachment
     * (same cid) and holds 0 <= progress <= total.
     */
    public AudioPlayCallback progressListener = new AudioPlayCallback() {

        @Override
        public void onProgress(int key, Attachment att, boolean shouldToast, int progress, int totalRecordTime) {
            if (tracking)
                return;
            if (attachment == null) {
                return;
            }
            if (!StringUtils2.isEqual(att.getCid(), attachment.getCid())) {
                return;
            }
            // Rejects out-of-range reports. Such a report would otherwise produce a seek position
            // below 0 or above the bar's max of 100.
            if (progress < 0 || totalRecordTime < 0 || progress > totalRecordTime) {
                return;
            }
            stopLoadingAnimation();
            playIcon.setBackgroundResource(R.drawable.icon_attach_voice_play);
            duration = totalRecordTime;
            seekBar.setEnabled(true);
            playLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            // Converts to a percentage of the 0..100 bar. For example, 30000 of 120000 ms gives
            // 25. The bar is only set when the value changes, which avoids extra onProgressChanged
            // calls.
            if ((int) (progress * 100.0 / totalRecordTime) != seekBar.getProgress()) {
                seekBar.setProgress((int) (progress * 100.0 / totalRecordTime));
            }
            startTimeText.setText(formatTime(progress));
            endTimeText.setText(formatTime(totalRecordTime));
        }
    };
    public AudioProgressListener playStateListener = new AudioProgressListener() {
        @Override
        public void onStateChanged(int audioType, int playState) {
            // When the helper reports that this attachment's state is 1, the spinner is shown
            // until the first progress callback clears it through stopLoadingAnimation.
            if (getPlaybackStateNow() == 1) {
                startLoadingAnimation();
            }
        }

        @Override
        public void onRefresh() {
            refreshPlayerUi();
        }
    };

    public ViewAttachmentNewVoice(Context context) {
        super(context);
        initViews(context);
    }

    public ViewAttachmentNewVoice(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Both constructors come through here, so the layout is inflated and bound no matter how the
     * view is created.
     */
    private void initViews(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.view_attachment_newvoice_file, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(contentView, lp);
        bindViews(contentView);
    }

    /**
     * Caches the child views and sets the initial state. The seek bar runs 0..100 and stays
     * disabled until playback starts, the edit icon stays hidden until setCanEdit(true), and the
     * upload row is not clickable until an upload fails.
     */
    private void bindViews(View view) {
        playIcon = (ImageView) view.findViewById(R.id.ivImage);
        // The inflated layout has already been added as a child, so searching from this view also
        // finds the remove icon.
        removeIcon = (ImageView) findViewById(R.id.iv_remove);
        titleText = (TextView) view.findViewById(R.id.tvTitle);
        container = view.findViewById(R.id.rlcontainer);
        modifyIcon = (ImageView) view.findViewById(R.id.iv_modify);
        playLayout = view.findViewById(R.id.ll_play);
        startTimeText = (TextView) view.findViewById(R.id.tvStartime);
        endTimeText = (TextView) view.findViewById(R.id.tvEndtime);
        seekBar = (SeekBar) view.findViewById(R.id.sb);
        progressLayout = view.findViewById(R.id.ll_progess);
        progressBar = (ProgressBar) view.findViewById(R.id.pb);
        progressBar.setProgress(0);
        statusText = (TextView) view.findViewById(R.id.tvStatus);
        uploadProgressText = (TextView) view.findViewById(R.id.tvUploadProcess);
        seekBar.setThumb(getContext().getDrawable(R.drawable.icon_attach_voice_thumb_noplay));
        seekBar.setMax(100);
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(this);
        playLayout.setVisibility(VISIBLE);
        modifyIcon.setVisibility(GONE);
        modifyIcon.setOnClickListener(this);
        progressLayout.setOnClickListener(this);
        progressLayout.setClickable(false);
    }

    public void setCanEdit(boolean isTrue) {
        canEdit = isTrue;
        if (isTrue) {
            modifyIcon.setVisibility(VISIBLE);
        } else {
            modifyIcon.setVisibility(GONE);

        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onClick(View v) {
        // The upload row only accepts clicks in the failed state, so a tap here asks for the
        // upload to run again and then redraws the upload status.
        if (v == progressLayout) {
            NoteUploadHelper.getInstance(context).reupload(attachment, currentId, from);
            updateUploadStatus();
        } else if (v == modifyIcon) {
            showTitleEditDialog();
        }
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setPlaylistCallback(PlaylistCallback playlistCallback) {
        this.playlistCallback = playlistCallback;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    /**
     * Listeners are registered only while the window is visible and removed otherwise, so hidden
     * cards receive no playback or upload updates.
     */
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            VoiceHelper.getInstance().addPlayStateListener(playStateListener);
            AppCompatActivity activity = null;
            // The cast fails when the context is not an AppCompatActivity. The exception is
            // caught, activity stays null, and the progress callback is then not registered.
            try {
                activity = (AppCompatActivity) getContext();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (activity != null) {
                VoiceHelper.getInstance().registerProgressCallback(activity, progressListener);
            }
            NoteUploadHelper.getInstance(getContext()).addListener(attachmentListener);
            // Redraws the player from the current state right away, because events sent while the
            // card was hidden were missed.
            playStateListener.onRefresh();
        } else {
            VoiceHelper.getInstance().removePlayStateListener(playStateListener);
            VoiceHelper.getInstance().unregisterProgressCallback(progressListener);
            NoteUploadHelper.getInstance(getContext()).removeListener(attachmentListener);
        }
    }

    /**
     * Returns VoiceHelper's play state only if its current attachment is this one, and 0
     * otherwise. bindData and other code read 1 as playing and 2 as paused.
     */
    private int getPlaybackStateNow() {
        if (attachment != null) {
            AttVoice thisVoice = attachment.getAtt_voice();
            Attachment currentAtt = VoiceHelper.getInstance().getCurrentAttachment();
            if (currentAtt != null) {
                AttVoice currentVoice = currentAtt.getAtt_voice();
                // A match needs the same sourceId first. Then either this voice has no object ids
                // and the same local path (it is not uploaded yet), or both object ids are equal.
                if (currentVoice != null && StringUtils2.isEqual(currentVoice.getSourceId(), thisVoice.getSourceId())) {
                    if (StringUtils2.isBlank(thisVoice.getObjectId2()) && StringUtils2.isBlank(thisVoice.getObjectId())
                            && StringUtils2.isEqual(thisVoice.getLocal_Path(), currentVoice.getLocal_Path())) {
                        return VoiceHelper.getInstance().getPlayState();
                    }
                    if (StringUtils2.isEqual(thisVoice.getObjectId2(), currentVoice.getObjectId2()) && StringUtils2.isEqual(thisVoice.getObjectId(), currentVoice.getObjectId())) {
                        return VoiceHelper.getInstance().getPlayState();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Shows the upload row in place of the play row. A status of 2, which onFileNotExist sets,
     * means the file is missing. A voice with no object ids gets one of three upload-state labels.
     * Otherwise the plain play row is shown.
     */
    private void updateUploadStatus() {
        AttVoice att_voice = attachment.getAtt_voice();
        playLayout.setVisibility(View.GONE);
        if (att_voice.getStatus() == 2) {
            showUploadNotExistState();
        } else if (StringUtils2.isBlank(att_voice.getObjectId2()) && StringUtils2.isBlank(att_voice.getObjectId())) {
            // NoteUploadHelper's state decides the label: 0 gives the grey waiting text, 1 gives
            // the clickable failed state, and any other value gives the red not-uploaded text with
            // no byte count.
            int state = NoteUploadHelper.getInstance(context).getUploadState(attachment, from, currentId);
            if (state == 0) {
                progressLayout.setVisibility(View.VISIBLE);
                statusText.setText(R.string.voiceattachment_wait_upload);
                statusText.setTextColor(0xFF666666);
                uploadProgressText.setVisibility(View.GONE);
            } else if (state == 1) {
                showUploadFailedState();
            } else {
                progressLayout.setVisibility(View.VISIBLE);
                statusText.setText(R.string.voiceattachment_unupload);
                statusText.setTextColor(0xFFFF3B30);
                uploadProgressText.setVisibility(View.GONE);
            }
        } else {
            progressLayout.setVisibility(View.GONE);
            playLayout.setVisibility(View.VISIBLE);
            startTimeText.setText(formatTime(0));
            // This passes the voice length unchanged, while bindData multiplies it by 1000
            // before formatTime, which expects milliseconds.
            endTimeText.setText(formatTime(attachment.getAtt_voice().getVoiceLength()));
        }
    }

    /**
     * The confirm button stops playback first when this attachment is playing, so the player does
     * not keep a removed attachment.
     */
    private void showDeleteDialog() {
        new AlertDialogBuilder(context)
                .setMessage(R.string.delete_attachemt_message)
                .setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getPlaybackStateNow() == 1) { // 播放中
                            VoiceHelper.getInstance().stop();
                        }
                        removeAttachment();
                    }
                })
                .show();
    }

    /**
     * Replaces the play icon's background with the animated drawable. The null check makes
     * repeated calls leave the running animation alone instead of restarting it.
     */
    private void startLoadingAnimation() {
        if (loadingAnimation == null) {
            playIcon.setBackgroundResource(R.drawable.voice_play_waiting_anim);
            loadingAnimation = (AnimationDrawable) playIcon.getBackground();
            loadingAnimation.setOneShot(false);
            loadingAnimation.start();
        }
    }

    /**
     * Clearing the field lets startLoadingAnimation run again later. The icon's background is not
     * changed here, so callers set it afterwards.
     */
    private void stopLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
            loadingAnimation = null;
        }
    }

    /**
     * Brings the seek bar, thumb and icon in line with getPlaybackStateNow. In state 1 seeking is
     * allowed. In state 2 the position is kept but the bar is disabled. In any other state the bar
     * returns to 0.
     */
    private void refreshPlayerUi() {
        if (!attached) {
            return;
        }
        int state = getPlaybackStateNow();
        stopLoadingAnimation();
        if (state == 1) { // 播放中
            seekBar.setEnabled(true);
            seekBar.setThumb(getContext().getDrawable(R.drawable.icon_attach_voice_thumb));
            playLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            playIcon.setBackgroundResource(R.drawable.icon_attach_voice_play);
        } else if (state == 2) { // 暂停中
            seekBar.setEnabled(false);
            playLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            seekBar.setThumb(getContext().getDrawable(R.drawable.icon_attach_voice_thumb_noplay));
            playIcon.setBackgroundResource(R.drawable.icon_attach_voice_pause);
        } else {
            seekBar.setEnabled(false);
            playLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            seekBar.setProgress(0);
            seekBar.setThumb(getContext().getDrawable(R.drawable.icon_attach_voice_thumb_noplay));
            playIcon.setBackgroundResource(R.drawable.icon_attach_voice_pause);
        }
    }

    /**
     * Formats milliseconds as elapsed time. Values of one hour or more use H:mm:ss, so 3725000
     * gives 1:02:05, and shorter values give mm:ss, so 65000 gives 01:05.
     */
    public String formatTime(long time) {
        SimpleDateFormat formatter;
        if ((time / 1000) >= 3600) {
            formatter = new SimpleDateFormat("H:mm:ss");
        } else {
            formatter = new SimpleDateFormat("mm:ss");
        }
        // The format runs in the zero-offset zone, so the value is read as a time since the epoch
        // and the local zone adds no hours.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return formatter.format(time);
    }

    /**
     * Builds a toast whose own TextView is padded and at most the screen width less 40dp. The
     * default place is the bottom with a 100px offset, and callers may move it.
     */
    private Toast createToast(Context context, String message) {
        Toast result = new Toast(context);
        result.setGravity(Gravity.BOTTOM, 0, 100);
        TextView tv = new TextView(context);
        tv.setText(message);
        tv.setBackgroundResource(ResourceUtils.getResourceId(context, "drawable", "bg_toast"));
        tv.setTextSize(14);
        tv.setPadding(
                DensityUtils.dp2px(context, 12),
                DensityUtils.dp2px(context, 10),
                DensityUtils.dp2px(context, 12),
                DensityUtils.dp2px(context, 10));
        tv.setTextColor(Color.WHITE);
        tv.setMaxWidth(DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 40));
        tv.setGravity(Gravity.CENTER);
        result.setView(tv);
        result.setDuration(Toast.LENGTH_SHORT);
        return result;

    }

    /**
     * Opens the reused dialog for renaming the voice. It keeps itself open, the confirm handler
     * saves any change to the in-memory attachment and to the stored note, and then dismisses the
     * dialog itself.
     */
    private void showTitleEditDialog() {
        String fileTitle = getAttachment().getAtt_voice().getFileTitle();
        // A title that was never edited starts with an empty input, so the user types a new name
        // instead of editing the default.
        String inputText = getAttachment().getAtt_voice().getTitleEdited() == 0 ? "" : fileTitle;
        if (titleDialog == null) {
            titleDialog = new AlertDialogBuilder(context);
        }
        titleDialog.setAutoDismiss(false);
        titleDialog.setTitle(R.string.voiceattachment_update_title)
                .setInputText(inputText)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String s = titleDialog.getInputText();
                        // The comparison is with the title captured when the dialog opened, so
                        // confirming unchanged text does not write to the database.
                        if (!StringUtils2.isEqual(s, fileTitle)) {
                            getAttachment().getAtt_voice().setFileTitle(s);
                            getAttachment().getAtt_voice().setTitleEdited(1);
                            titleText.setText(s);
                            // 更新db数据
                            Note note = NoteDbHelper.getInstance(context).getNote(currentId);
                            // When the stored note is found, only the first attachment that
                            // compareTo matches is updated before the note is saved again.
                            if (note != null) {
                                ArrayList<Attachment> list = note.getAttachment();
                                for (Attachment attachment : list) {
                                    if (getAttachment().compareTo(attachment)) {
                                        attachment.getAtt_voice().setFileTitle(s);
                                        attachment.getAtt_voice().setTitleEdited(1);
                                        // 更新db中的note实体
                                        note.setAttachment(list);
                                        NoteDbHelper.getInstance(context).saveNote(note);
                                        break;
                                    }
                                }
                            }
                        }
                        titleDialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null);

        // A title that was never edited starts with empty input, so the confirm button starts
        // disabled and grey until the watcher sees text that is not blank.
        if (getAttachment().getAtt_voice().getTitleEdited() == 0) {
            titleDialog.getPositiveButton().setClickable(false);
            titleDialog.getPositiveButton().setTextColor(getResources().getColor(R.color.normal_gray));
        }
        // Turns the confirm button on for text that is not blank. It also cuts input down to 16
        // characters while keeping the text after the edit point, using the start and count saved
        // in onTextChanged.
        titleDialog.getInputEditText().addTextChangedListener(new TextWatcher() {
            int changeStart;
            int changeCount;
            private static final int MAX_LENGTH = 16; // 16个字

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeStart = start;
                changeCount = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String sl = s.toString();
                if (s == null || StringUtils2.isBlank(s.toString())) {
                    titleDialog.getPositiveButton().setClickable(false);
                    titleDialog.getPositiveButton().setTextColor(getResources().getColor(R.color.normal_gray));
                } else {
                    titleDialog.getPositiveButton().setClickable(true);
                    titleDialog.getPositiveButton().setTextColor(getResources().getColor(R.color.normal_blue));
                    if (sl.length() > MAX_LENGTH) {
                        String tail = "";
                        // If the inserted text ends before position 16, everything after the
                        // insertion is kept and the inserted part is cut. For example, with 15
                        // characters and 3 inserted at index 5, the tail is the 10 characters from
                        // index 8, and the first 6 characters come before them.
                        if (changeStart + changeCount < MAX_LENGTH) {
                            tail = sl.substring(changeStart + changeCount);
                        }
                        String before = sl.substring(0, MAX_LENGTH - tail.length());
                        String newMessage = before + tail;
                        // The replacement text has exactly 16 characters, so the watcher runs
                        // again from setText but goes no further than the length check.
                        titleDialog.getInputEditText().setText(newMessage);
                        titleDialog.getInputEditText().setSelection(before.length());
                        Toast toast = createToast(context, "最多输入" + MAX_LENGTH + "个字");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
        titleDialog.show();
        // Opening the keyboard is delayed 150 ms so that the dialog's input field can be shown
        // first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showSoftInput(titleDialog.getInputEditText());
            }
        }, 150);
    }

    /**
     * Passes upload events to this card. Each event needs the same from value, the same note id
     * and the same attachment type, and most also need the same local path. That is needed because
     * all visible cards listen to the same NoteUploadHelper.
     */
    public NoteEventListener attachmentListener = new NoteEventListener() {
        private boolean isSameAttachment(UploadAttachment attachment) {
            if (attachment == null) {
                return false;
            }
            return StringUtils2.isEqual(currentId, attachment.getId());
        }

        @Override
        public void onProgress(UploadAttachment attachment, int task, int total) {
            if (attachment == null || attachment.getFrom() != from || !isSameAttachment(attachment) || attachment.getAttachmentType() != getAttachment().getAttachmentType()) {
                return;
            }
            // Progress is shown only while this voice has no object ids, and only for the upload
            // whose local path is this card's path.
            if (StringUtils2.isBlank(getAttachment().getAtt_voice().getObjectId()) && StringUtils2.isBlank(getAttachment().getAtt_voice().getObjectId2()) && attachment.getAttachment() != null) {
                AttVoice att_voice = attachment.getAttachment().getAtt_voice();
                if (att_voice != null && StringUtils2.isEqual(att_voice.getLocal_Path(), getAttachment().getAtt_voice().getLocal_Path())) {
                    showUploadProgress(task, total);
                }
            }
        }

        @Override
        public void onFailure(UploadAttachment attachment) {
            if (attachment == null || attachment.getFrom() != from || !isSameAttachment(attachment) || attachment.getAttachmentType() != getAttachment().getAttachmentType()) {
                return;
            }
            if (StringUtils2.isBlank(getAttachment().getAtt_voice().getObjectId()) && StringUtils2.isBlank(getAttachment().getAtt_voice().getObjectId2()) && attachment.getAttachment() != null) {
                AttVoice att_voice = attachment.getAttachment().getAtt_voice();
                if (att_voice != null && StringUtils2.isEqual(att_voice.getLocal_Path(), getAttachment().getAtt_voice().getLocal_Path())) {
                    showUploadFailedState();
                }
            }
        }

        @Override
        public void onSuccess(UploadAttachment attachment) {
            if (attachment == null || attachment.getFrom() != from || !isSameAttachment(attachment) || attachment.getAttachmentType() != getAttachment().getAttachmentType()) {
                return;
            }
            // This check needs objectId to be blank and the local path to be set, while the other
            // handlers check that both ids are blank.
            if (StringUtils2.isBlank(getAttachment().getAtt_voice().getObjectId()) && !StringUtils2.isBlank(getAttachment().getAtt_voice().getLocal_Path()) && attachment.getAttachment() != null) {
                AttVoice att_voice = attachment.getAttachment().getAtt_voice();
                if (att_voice != null && StringUtils2.isEqual(att_voice.getLocal_Path(), getAttachment().getAtt_voice().getLocal_Path())) {
                    hideUploadState();
                    // transAttVoice matches entries by this card's old local path, so it must run
                    // before the card's voice is replaced by the uploaded voice, whose path is set
                    // to null.
                    transAttVoice(attachment.getAttachment());// 为了更新所有使用到该录音的列表实体
                    att_voice.setLocal_Path(null);// 清除本地地址
                    getAttachment().setAtt_voice(att_voice);
                }
            }
        }

        @Override
        public void onFileNotExist(UploadAttachment attachment) {// 发布的录音文件不存在了
            if (attachment == null || attachment.getFrom() != from || !isSameAttachment(attachment) || attachment.getAttachmentType() != getAttachment().getAttachmentType()) {
                return;
            }
            if (StringUtils2.isBlank(getAttachment().getAtt_voice().getObjectId()) && StringUtils2.isBlank(getAttachment().getAtt_voice().getObjectId2()) && attachment.getAttachment() != null) {
                // Status 2 is saved on the voice so that updateUploadStatus shows the missing-file
                // state again when the card is redrawn.
                getAttachment().getAtt_voice().setStatus(2);
                showUploadNotExistState();
            }
        }

        @Override
        public void onStart(UploadAttachment uploadAttachment) {
            if (uploadAttachment == null || uploadAttachment.getFrom() != from || !isSameAttachment(uploadAttachment) || uploadAttachment.getAttachmentType() != getAttachment().getAttachmentType()) {
                return;
            }
            if (uploadAttachment.getAttachment() != null) {
                AttVoice att_voice = uploadAttachment.getAttachment().getAtt_voice();
                if (att_voice != null && StringUtils2.isEqual(att_voice.getLocal_Path(), getAttachment().getAtt_voice().getLocal_Path())) {
                    showUploadingState();
                }
            }
        }

        // Copies the new object ids into each playlist entry that has no ids and has the same
        // local path as this card, and clears that entry's path. Later playback then finds the
        // uploaded copy.
        private void transAttVoice(Attachment attachment) {
            // 遍历列表，更新相同数据的录音实体
            if (playlistCallback != null) {
                List<Attachment> list = playlistCallback.getAttachments();
                if (list == null || list.isEmpty()) {
                    return;
                }
                AttVoice voice1 = getAttachment().getAtt_voice();
                for (int i = 0; i < list.size(); ++i) {
                    AttVoice voice2 = list.get(i).getAtt_voice();
                    if (StringUtils2.isEmpty(voice2.getObjectId2()) && StringUtils2.isEmpty(voice2.getObjectId())) { // 匹配未上传完成的音频
                        if (StringUtils2.isEqual(voice1.getLocal_Path(), voice2.getLocal_Path())) {
                            voice2.setLocal_Path(null);
                            voice2.setObjectId(attachment.getAtt_voice().getObjectId());
                            voice2.setObjectId2(attachment.getAtt_voice().getObjectId2());
                        }
                    }
                }
            }
        }
    };

    @Override
    public void bindData() {
        // Hides the card when there is no attachment, no voice, or the attachment type is not 26,
        // and leaves it hidden without binding anything.
        if (attachment == null || attachment.getAttachmentType() != 26 || attachment.getAtt_voice() == null) {
            contentView.setVisibility(View.GONE);
            return;
        }
        refreshPlayerUi();

        AttVoice att_voice = attachment.getAtt_voice();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) playLayout.getLayoutParams();
        // An edited title gets its own line, with smaller time text and a 4dp gap above the play
        // row. Otherwise the title is filled with the formatted duration but hidden.
        if (att_voice.getTitleEdited() == 1) {  // 已经编辑过了
            titleText.setText(att_voice.getFileTitle());
            titleText.setVisibility(View.VISIBLE);
            startTimeText.setTextSize(11);
            endTimeText.setTextSize(11);
            layoutParams.topMargin = DensityUtils.dp2px(context, 4);
        } else {
            titleText.setText(formatDurationText(att_voice.getVoiceLength()));
            titleText.setVisibility(View.GONE);
            startTimeText.setTextSize(12);
            endTimeText.setTextSize(12);
            layoutParams.topMargin = 0;
        }
        // 播放点击
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap pauses in state 1 and resumes in state 2. In any other state it sends the
                // audio to the cast screen when cast mode is 1, and otherwise starts playlist
                // playback.
                if (getPlaybackStateNow() == 1) { // 播放中
                    VoiceHelper.getInstance().pause();
                } else if (getPlaybackStateNow() == 2) { // 暂停中
                    startLoadingAnimation();
                    VoiceHelper.getInstance().resume();
                } else {
                    // 投屏播放
                    if (ClassCastScreenManager.getInstance().getCastMode() == 1) {
                        getVoiceUrl();
                    } else {
                        playFromPlaylist();
                    }
                }
            }
        });

        // A voice with no object ids shows upload progress only when showProgress is set;
        // otherwise the play row shows 0 and the full length.
        if (StringUtils2.isBlank(att_voice.getObjectId2()) && StringUtils2.isBlank(att_voice.getObjectId()) && showProgress) {
            titleText.setVisibility(View.VISIBLE);
            updateUploadStatus();
        } else {
            startTimeText.setText(formatTime(0));
            // The voice length is multiplied by 1000 because formatTime reads milliseconds.
            endTimeText.setText(formatTime(attachment.getAtt_voice().getVoiceLength() * 1000L));
            playLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }

        // The remove icon is shown and wired only when the inherited mode is 1; in any other mode
        // its listener is also cleared.
        if (mode == 1) {
            removeIcon.setVisibility(View.VISIBLE);
            removeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog();
                }
            });
        } else {
            removeIcon.setVisibility(View.GONE);
            removeIcon.setOnClickListener(null);
        }
    }

    /**
     * Starts VoiceHelper on the playlist at this card's entry. The start index stays 0 if no entry
     * matches.
     */
    private void playFromPlaylist() {
        startLoadingAnimation();
        List<Attachment> list = playlistCallback != null ? playlistCallback.getAttachments() : null;
        // With no callback, or a callback that returns null, the playlist is only this card's
        // attachment.
        if (list == null) {
            list = new ArrayList<>();
            list.add(attachment);
        }
        int startIndex = 0;
        AttVoice thisVoice = attachment.getAtt_voice();
        for (int i = 0; i < list.size(); ++i) {
            Attachment attachment = list.get(i);
            AttVoice voice = attachment.getAtt_voice();
            // Among entries with the same sourceId, matching uses the first of objectId2, objectId
            // and local path that is set on this voice, in that order.
            if (StringUtils2.isEqual(thisVoice.getSourceId(), voice.getSourceId())) { // 所属id一致
                if (!StringUtils2.isEmpty(thisVoice.getObjectId2())) { // 上传成功
                    if (StringUtils2.isEqual(thisVoice.getObjectId2(), voice.getObjectId2())) {
                        startIndex = i;
                        break;
                    }
                } else if (!StringUtils2.isEmpty(thisVoice.getObjectId())) {
                    if (StringUtils2.isEqual(thisVoice.getObjectId(), voice.getObjectId())) {
                        startIndex = i;
                        break;
                    }
                } else if (!StringUtils2.isEmpty(thisVoice.getLocal_Path())) {
                    if (StringUtils2.isEqual(thisVoice.getLocal_Path(), voice.getLocal_Path())) { // 本地地址一致
                        startIndex = i;
                        break;
                    }
                }
            }
        }
        VoiceHelper.getInstance().play(AppRuntime.getInstance().getCurrentActivity(),
                list,
                startIndex);
    }

    // 投屏时先从云盘获取音频地址
    private void getVoiceUrl() {
        // Asks the cloud media API for the playable URL of this voice's objectId2, using the
        // account's puid. Failed requests and unsuccessful responses are dropped without any
        // message.
        AttVoice voice = attachment.getAtt_voice();
        ApiClient.getInstance()
                .interceptors(new Interceptor[]{new CloudInterceptor()})
                .converter(new RequestConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody body) throws IOException {
                        return GsonFactory.fromJson(body.string(), CloudMediaResponse.class);
                    }
                })
                .baseUrl("https://cloud.example/")
                .create(CloudApi.class)
                .getMediaInfo(AccountManager.getInstance().getAccount().getPuid(), "", voice.getObjectId2())
                .enqueue(new Callback<CloudMediaResponse>() {
                    @Override
                    public void onResponse(Call<CloudMediaResponse> call, Response<CloudMediaResponse> response) {
                        if (response.isSuccessful()) {
                            handleVoiceUrlResponse(response, voice);
                        }
                    }

                    @Override
                    public void onFailure(Call<CloudMediaResponse> call, Throwable throwable) {
                    }
                });
    }

    /**
     * Prefers the hd URL and falls back to sd. A false result, missing data or an empty URL shows
     * the same error toast. Otherwise the URL is cast with the voice title.
     */
    private void handleVoiceUrlResponse(Response<CloudMediaResponse> response, AttVoice voice) {
        CloudMediaResponse mediaResponse = response.body();
        if (mediaResponse != null && mediaResponse.getResult()) {
            if (mediaResponse.getData() != null) {
                CloudVideoObject data = mediaResponse.getData();
                String url = data.getHd();
                if (StringUtils2.isEmpty(url)) {
                    url = data.getSd();
                }
                if (StringUtils2.isEmpty(url)) {
                    ToastUtils.show(getContext(), "获取音频地址出错！");
                } else {
                    ClassCastScreenManager.getInstance().castAudio(getContext(), url, voice.getFileTitle());
                }
            } else {
                ToastUtils.show(getContext(), "获取音频地址出错！");
            }
        } else {
            ToastUtils.show(getContext(), "获取音频地址出错！");
        }
    }

    /**
     * Uses the current skin's drawable and color for the card border and the title.
     */
    public void applySkin() {
        container.setBackgroundResource(SkinSettings.getSkinResource(context, R.drawable.bg_circle_border_ff0099ff));
        titleText.setTextColor(SkinSettings.getSkinColor(context, R.color.textcolor_black));
    }

    /**
     * Resets the bar and shows zero bytes of the file length. Only the upload row is shown, and it
     * cannot be clicked.
     */
    public void showUploadingState() {// 开始上传
        if (!showProgress) {
            return;
        }
        progressLayout.setClickable(false);
        progressLayout.setVisibility(View.VISIBLE);
        playLayout.setVisibility(View.GONE);
        progressBar.setProgress(0);
        statusText.setText("正在上传...");
        statusText.setTextColor(0xFF666666);
        uploadProgressText.setVisibility(View.VISIBLE);
        uploadProgressText.setText(formatFileSize(0) + "/" + formatFileSize(attachment.getAtt_voice().getFileLength()));
    }

    public void hideUploadState() {// 隐藏上传状态
        if (!showProgress) {
            return;
        }
        progressLayout.setClickable(false);
        progressLayout.setVisibility(View.GONE);
        playLayout.setVisibility(View.VISIBLE);
    }

    public void showUploadFailedState() {// 上传失败
        if (!showProgress) {
            return;
        }
        // This is the only state that makes the upload row clickable, so onClick can start the
        // re-upload.
        progressLayout.setClickable(true);
        progressLayout.setVisibility(View.VISIBLE);
        playLayout.setVisibility(View.GONE);
        statusText.setText(R.string.voiceattachment_upload_failed);
        statusText.setTextColor(0xFFFF3B30);
        uploadProgressText.setVisibility(View.GONE);
    }

    public void showUploadNotExistState() {// 录音文件不存在
        if (!showProgress) {
            return;
        }
        progressLayout.setClickable(false);
        progressLayout.setVisibility(View.VISIBLE);
        playLayout.setVisibility(View.GONE);
        progressBar.setProgress(0);
        statusText.setText(R.string.voiceattachment_upload_notExist);
        statusText.setTextColor(0xFFFF3B30);
        uploadProgressText.setVisibility(View.GONE);
    }

    public void setShowProgress(boolean show) {
        this.showProgress = show;
    }

    /**
     * Formats a byte count with one digit after the point, cut off rather than rounded. For
     * example, 1023 gives 1023B, 1536 gives 1.5KB and 5767168 gives 5.5MB.
     */
    public String formatFileSize(long byteCount) {
        String result;
        if (byteCount / 1024 > 0) {
            long gb = byteCount / (1024 * 1024 * 1024);
            if (gb > 0) {
                result = gb + "." + ((byteCount % (1024 * 1024 * 1024)) * 10 / (1024 * 1024 * 1024)) + "GB";
            } else {
                long mb = byteCount / (1024 * 1024);
                if (mb > 0) {
                    result = mb + "." + ((byteCount % (1024 * 1024)) * 10 / (1024 * 1024)) + "MB";
                } else {
                    result = (byteCount / 1024) + "." + ((byteCount % 1024) * 10 / 1024) + "KB";
                }
            }
        } else {
            result = byteCount + "B";
        }
        return result;
    }

    /**
     * Unlike showUploadingState, this leaves the progress bar unchanged and only updates the text
     * and the byte counts.
     */
    public void showUploadProgress(int task, int total) {
        if (!showProgress) {
            return;
        }
        progressLayout.setClickable(false);
        progressLayout.setVisibility(View.VISIBLE);
        playLayout.setVisibility(View.GONE);
        statusText.setText("正在上传...");
        statusText.setTextColor(0xFF666666);
        uploadProgressText.setVisibility(View.VISIBLE);
        uploadProgressText.setText(formatFileSize(task) + "/" + formatFileSize(total));
    }

    /**
     * 音频时长显示（支持到秒）
     */
    public String formatDurationText(long seconds) {
        // Splits the seconds into hours, minutes and seconds and leaves out zero parts, so 3725
        // gives hours 1, minutes 2 and seconds 5, and 0 gives an empty string.
        String text = "";
        int hour = (int) seconds / (60 * 60);
        int minute = (int) ((seconds % (60 * 60)) / 60);
        int second = (int) (((seconds % (60 * 60)) % 60));
        if (hour > 0) {
            text = text + hour + "时";
        }
        if (minute > 0) {
            text = text + minute + "分";
        }
        if (second > 0) {
            text = text + second + "秒";
        }
        return text;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar.setProgress(progress);
        // Shows the time under the thumb. For example, 25 of a 120000 ms duration gives 30000 ms,
        // shown as 00:30.
        startTimeText.setText(formatTime(this.seekBar.getProgress() * duration / 100));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        // The actual seek happens only when the drag ends. It turns the 0..100 position back into
        // milliseconds with duration and then lets progress callbacks run again.
        AudioPlayerController.getInstance().seekTo(this.seekBar.getProgress() * duration / 100);
    }
}
