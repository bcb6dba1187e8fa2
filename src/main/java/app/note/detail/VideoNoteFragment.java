/*
 * Runs the note editor beside a playing video, with header buttons to capture a frame, mark the
 * current time and save. The recorder is given saveBitmap as its callback; captured frames are
 * written to the image cache off the main thread and inserted into the note as pictures. Marked
 * times are kept sorted in selectedTimes and mirrored as ticks in the editor, keyed by cid. On
 * save, the video attachment carrying that cid is appended to the note's attachments. The recorder
 * and attachment are set from the "videoAttachment" argument once the view exists, so the capture
 * and tick buttons do nothing before then.
 */
package app.note.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;
import com.fanzhou.common.AlbumItem;

import app.floating.NoteFloatManager;
import app.note.db.NoteDao;
import app.note.widget.NoteSaveDialog;
import app.video.VideoRecorder;
import app.base.cache.ImageCacheUtils;
import app.common.json.JsonParser;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;
import common.log.Logger;
import editor.EditorEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 视频截屏fragment
 */
public class VideoNoteFragment extends NoteEditorFragment {

    public Attachment attachment;

    public NoteSaveDialog saveDialog;
    public View headerView;
    public TextView tickView;
    public TextView captureView;
    public View saveLayout;
    public TextView saveView;

    public VideoRecorder recorder;

    /**
     * Times are in whole seconds, kept ascending and without duplicates by onClick, so index i
     * matches the editor's tick i.
     */
    public List<Long> selectedTimes = new ArrayList<>();
    public String cid = null;

    @Override
    public void loadSavedTimes() {
        // Without an attachment or a cid there is nothing to look up, so the list stays as it is.
        if (attachment == null || StringUtils2.isEmpty(cid)) {
            return;
        }
        editorFragment.requestVideoTicks(cid, new EditorEvent() {
            @Override
            public void onValue(String json) {
                if (!StringUtils2.isEmpty(json)) {
                    try {
                        // A parse failure throws before clear is reached, so the list keeps its
                        // earlier times; a null or empty array clears it.
                        long[] posts = JsonParser.getInstance().fromJson(json, long[].class);
                        Logger.info("CreateVideoNoteFragment", "--------onAfterSetData--------");
                        selectedTimes.clear();
                        if (posts != null && posts.length > 0) {
                            for (long post : posts) {
                                selectedTimes.add(post);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    public boolean canExit() {
        // Leaving is refused while the recorder is recording; with no recorder it is always
        // allowed.
        if (recorder != null) {
            return !recorder.isRecording();
        }
        return true;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
        if (attachment != null) {
            cid = attachment.getCid();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == saveLayout) {
            onNotebookSelect();
        } else if (v == captureView) {
            if (recorder != null) {
                recorder.capture();
            }
        } else if (v == tickView) {
            if (recorder != null) {
                // Integer division by 1000 truncates, so readings of 12400 and 12900 both give 12,
                // and the second tap is skipped as a duplicate.
                long currentSeconds = recorder.getCurrentTime() / 1000;
                // A new cid is made on the first tick, so the editor can key its ticks and the
                // attachment later takes the same value in doSaveNote.
                if (StringUtils2.isEmpty(cid)) {
                    cid = UUID.randomUUID().toString();
                }
                if (selectedTimes.isEmpty()) {
                    selectedTimes.add(currentSeconds);
                    if (editorFragment != null) {
                        editorFragment.insertVideoTick(cid, currentSeconds, 0);
                    }
                } else {
                    // keep the list sorted and skip times that are already marked
                    int addPos = 0;
                    // Example with [10, 30]: 20 goes in at index 1 after being compared with 30;
                    // 40 reaches the last entry and is appended at index 2; 5 goes in at index 0;
                    // 30 returns without telling the editor.
                    for (int i = 0; i < selectedTimes.size(); i++) {
                        long time = selectedTimes.get(i);
                        if (currentSeconds == time) {
                            return;
                        }
                        if (currentSeconds <= time) {
                            selectedTimes.add(i, currentSeconds);
                            addPos = i;
                            break;
                        } else {
                            if (i + 1 >= selectedTimes.size()) {
                                selectedTimes.add(currentSeconds);
                                addPos = i + 1;
                                break;
                            } else if (currentSeconds < selectedTimes.get(i + 1)) {
                                selectedTimes.add(i + 1, currentSeconds);
                                addPos = i + 1;
                                break;
                            }
                        }
                    }
                    // addPos is the new entry's index, so the editor inserts its tick at the same
                    // place and later indices stay in step for unselectTime.
                    if (editorFragment != null) {
                        editorFragment.insertVideoTick(cid, currentSeconds, addPos);
                    }
                }
            }
        }
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_create_video_note_editor, null);
        bindViews(root);
        return root;
    }

    @Override
    public void setSaveButtonEnabled(boolean enabled) {
        // A fragment's resources need an attached host, so the colour lookups below are skipped
        // when the fragment is not added.
        if (!isAdded()) {
            return;
        }
        super.setSaveButtonEnabled(enabled);
        if (enabled) {
            saveView.setTextColor(getResources().getColor(R.color.elnorenBlue));
            // Besides the colours, the clickability of saveLayout follows the flag, so onClick
            // cannot reach onNotebookSelect while saving is disabled.
            saveView.setBackgroundResource(R.drawable.bg_btn_video_save_0099ff);
            saveLayout.setClickable(true);
        } else {
            saveView.setTextColor(getResources().getColor(R.color.color_550099ff));
            saveView.setBackgroundResource(R.drawable.bg_btn_video_save_80bfff);
            saveLayout.setClickable(false);
        }
    }

    public void saveBitmap(final Bitmap bitmap) {
        // The bitmap is written on a pool thread, and the result comes back on the main thread for
        // the editor.
        AsyncTask<Void, Void, AlbumItem> imageItem = new AsyncTask<Void, Void, AlbumItem>() {

            @Override
            public AlbumItem doInBackground(Void... params) {
                if (bitmap != null) {
                    String imgName = UUID.randomUUID().toString();
                    String imgPath = ImageCacheUtils.getCachePath(imgName);
                    // Each capture gets a new random file name. A null bitmap or a failed write
                    // yields null, and nothing is inserted.
                    if (ImageLoader2.saveBitmap(bitmap, imgPath)) {
                        AlbumItem ai = new AlbumItem();
                        ai.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                        ai.setMediaPath(imgPath);
                        ai.setUploadOriginal(false);
                        return ai;
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(AlbumItem aiTemp) {
                super.onPostExecute(aiTemp);
                if (editorFragment != null && aiTemp != null) {
                    ArrayList<AlbumItem> ais = new ArrayList<>();
                    ais.add(aiTemp);
                    editorFragment.insertImages(ais, false);
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets several saves run in parallel rather than queuing on
        // AsyncTask's default serial executor.
        imageItem.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }



    /**
     * Plays the video of the "videoAttachment" argument in the header, each frame taken going
     * into the note.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        Attachment video = args == null ? null : (Attachment) args.getParcelable("videoAttachment");
        if (video != null) {
            setAttachment(video);
            setRecorder(new VideoRecorder((VideoView) view.findViewById(R.id.vv_video), video, this::saveBitmap));
        }
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        headerView = rootView.findViewById(R.id.ll_video_header);
        tickView = (TextView) rootView.findViewById(R.id.tv_tick);
        captureView = (TextView) rootView.findViewById(R.id.tv_capture);
        saveLayout = rootView.findViewById(R.id.rl_save);
        saveView = (TextView) rootView.findViewById(R.id.tv_save);
        tickView.setOnClickListener(this);
        captureView.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        // The inherited toolbar is hidden, which leaves the video header's buttons as the
        // controls.
        toolbar.setVisibility(View.GONE);
        NoteFloatManager.getInstance().setCallback((NoteFloatManager.NoteFloatCallback) null);
    }

    @Override
    public void doSaveNote(Note note, boolean clearDraft, boolean callPublisher) {
        // Without an attachment the note is not saved at all, not even by the parent class.
        if (attachment == null) {
            return;
        }
        ArrayList<Attachment> attachments = note.getAttachment();
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        // The attachment takes the current cid, which the first tick may have created, so the
        // saved ticks and the attachment share a key.
        attachment.setCid(cid);
        attachments.add(attachment);
        note.setAttachment(attachments);
        super.doSaveNote(note, clearDraft, callPublisher);
    }

    @Override
    public void onSaveAction(EditorData editorData, boolean isDraft) {
        // The dialog is built once and reused, but its callback is replaced on every call.
        if (saveDialog == null) {
            saveDialog = new NoteSaveDialog(activity);
            saveDialog.setTitleText("是否保存学习笔记？");
            String positiveText = activity.getString(R.string.note_Save);
            saveDialog.setSaveText(positiveText);
            saveDialog.setButtonColor(0xFFFF3B30);
        }
        saveDialog.setCallback(new NoteSaveDialog.Callback() {

            @Override
            public void onSave() {
                setEditFinishedListener(null);
                onNotebookSelect();
            }

            @Override
            public void onDiscard() {
                // Discarding deletes the stored note with this cid and closes the whole activity.
                NoteDao.getInstance(activity).delete(note.getCid());
                activity.finish();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }
        });
        saveDialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onConfirmSave(EditorData editorData, boolean isDraft) {
        // When no attachment came in the arguments, the recorder's attachment is used; if the
        // recorder has none either, the save stops here.
        if (attachment == null) {
            if (recorder != null) {
                attachment = recorder.getAttachment();
                if(attachment == null) {
                    return;
                }
            }
        }
        super.onConfirmSave(editorData, isDraft);
    }

    public void setRecorder(VideoRecorder recorder) {
        this.recorder = recorder;
    }

    /**
     * Asks the editor to remove the tick whose index holds this time, and removes the time from
     * selectedTimes.
     */
    public void unselectTime(String cid, long time) {
        // Only the first matching time is removed, which is enough because onClick never stores a
        // time twice.
        if (selectedTimes != null && !selectedTimes.isEmpty()) {
            for (int i = 0; i < selectedTimes.size(); i++) {
                long t = selectedTimes.get(i);
                if (time == t) {
                    if (editorFragment != null) {
                        editorFragment.removeVideoTick(cid, i);
                    }
                    // The editor is told before the entry is removed, while i is still the tick's
                    // index.
                    selectedTimes.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onRecordEvent(int code, String message) {
        // Record events are ignored until a recorder has been set.
        if (recorder != null) {
            recorder.handleEvent(code, message);
        }
    }


}
