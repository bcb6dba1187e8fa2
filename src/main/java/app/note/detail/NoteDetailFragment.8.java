package app.note.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudParams;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;

import adapter.base.ItemClickListener;
import app.base.BaseFragment2;
import app.cache.NoteCache;
import app.chat.group.AttachmentCache;
import app.chat.live.LiveMessageEvent;
import app.mobile.main.common.AppConstants;
import app.dao.NoteImageDao;
import app.datasource.DataSourceHolder;
import app.listener.NoteEventListener;
import app.attachment.forward.AttachmentForwarder;
import app.note.TopicNotifier;
import app.note.event.NoteEndingEvent;
import app.note.store.NoteBookStore;
import app.topic.TopicListRefresher;
import app.topic.adapter.AttachmentAdapter;
import app.topic.editor.NoteDetailHost;
import app.common.task.TaskCallback;
import app.common.util.HttpUtils;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import common.core.callback.SubmitCallback;
import app.common.util.DensityUtils;
import common.util.NetworkUtils2;
import editor.presenter.ReplyPresenter;
import editor.webbridge.EditorActionListener;
import editor.webbridge.HtmlEditorBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NoteDetailFragment 
        extends BaseFragment2
        implements NoteDetailAdapter.TopicReplyListener,
                   EditorActionListener,
                   ReplyPresenter.ReplyCallback,
                   NoteEventListener,
                   ItemClickListener.ItemClickCallback,
                   NoteDetailRefreshLayout.RefreshCallback,
                   NoteDetailHost.HostListener {

    public static final int REQUEST_CODE_BASE = 65281;
    public TextView tipView;

    public class ReplyDeleteLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {
        public TopicReply targetReply;

        public ReplyDeleteLoaderCallbacks(TopicReply reply) {
            this.targetReply = reply;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            Loader<TData<String>> loader = null;
            switch (id) {
                // Only id 6 is handled; any other id returns a null loader.
                case 6:
                    loader = new DepDataLoader(getActivity2(NoteDetailFragment.this), args, String.class);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            // The loader with id 6 is destroyed first, so a later delete creates a fresh loader
            // with new arguments instead of getting back this finished result.
            getLoaderManager4(NoteDetailFragment.this).destroyLoader(6);
            getHeaderView(NoteDetailFragment.this).setVisibility( View.GONE);
            // Only a result of 1 counts as success; any other value falls through to the error
            // toast.
            if (data.getResult() == 1) {
                TopicListRefresher.getInstance().refresh();
                ToastUtils.show(getActivity2(NoteDetailFragment.this), data.getMsg());
                int index = 0;
                // The bound adds the loaded-reply count to the list size, so the index can run
                // past the list's end; the loop leaves only by matching the target reply or by the
                // bound.
                while (index < getReplies(NoteDetailFragment.this).size() + getRepliesLoaded(NoteDetailFragment.this)) {
                    TopicReply topicReply = (TopicReply) getReplies(NoteDetailFragment.this).get(index);
                    // Replies match by id, not by reference, so a copy of the deleted reply held
                    // by the loader callbacks still finds its entry in the list.
                    if (topicReply.getId() == this.targetReply.getId()) {
                        // A top-level match removes the whole entry and lowers both the note's
                        // reply count and the reply total; a nested match below only removes the
                        // sub-reply and leaves both counts unchanged.
                        getReplies(NoteDetailFragment.this).remove(index);
                        // The note's reply count is guarded so it never drops below zero when it
                        // is already zero, while the reply total is lowered with no such guard.
                        if (getNote(NoteDetailFragment.this).getReply_count() > 0) {
                            getNote(NoteDetailFragment.this).setReply_count(getNote(NoteDetailFragment.this).getReply_count() - 1);
                        }
                        decrementReplyTotal(NoteDetailFragment.this);
                        notifyRepliesChanged();
                        // The event is posted with true after a reply deletion; the action task
                        // callback posts it with false after a topic-body action.
                        EventBus.getDefault().post(new NoteEndingEvent(getNote(NoteDetailFragment.this),true));
                        return;
                    }
                    // Second-level replies are searched only after the top-level id check fails,
                    // so a top-level match always wins over a nested reply with the same id.
                    int innerIndex = 0;
                    // A reply with null second data is skipped, so replies without sub-replies
                    // never throw here.
                    while (topicReply.getSecond_data() != null && innerIndex < topicReply.getSecond_data().size()) {
                        if (((TopicReply) topicReply.getSecond_data().get(innerIndex)).getId() == this.targetReply.getId()) {
                            topicReply.getSecond_data().remove(innerIndex);
                            notifyRepliesChanged();
                            EventBus.getDefault().post(new NoteEndingEvent(getNote(NoteDetailFragment.this),true));
                            return;
                        }
                        innerIndex++;
                    }
                    index++;
                }
                return;
            }
            String errorMsg = data.getErrorMsg();
            // A blank server message is replaced by a fixed fallback text, so the user always sees
            // some failure notice.
            if (StringUtils2.isBlank(errorMsg)) {
                errorMsg = "抱歉，回复删除失败~~(>_<)~~，请稍后再试";
            }
            ToastUtils.show(getActivity2(NoteDetailFragment.this), errorMsg);
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> arg0) {
        }
    }
    public PopupWindow popupWindow;
    public String noteId;
    public Activity activity;
    public Handler handler;
    public AttachmentVideoView videoView;
    public Button btnSubmit;
    public NoteBookStore noteManager;
    public RelativeLayout bottomBar4;
    public View contentView;
    public View footerView;
    public NoteDetailRefreshLayout refreshLayout;
    public TextView emptyView;
    public boolean isEditing = false;
    public DataSourceHolder attachmentManager;
    public List<Parcelable> parcelables;
    public boolean isFirstLoad2 = true;
    public AttachmentAdapter commentHelper;
    public InputMethodManager inputMethodManager;
    public AttachmentCache apiCache;
    public TopicReply replyTarget;
    public NoteDetailHeaderView headerLayout;
    public LoaderManager loaderManager;
    public float downX;
    public String focusPosition;
    public TopicReply currentReply;
    public int contentType;
    public String bookCid;
    public String classId;
    public NoteInfo noteInfo;
    public Bundle arguments;
    public TeachPlanData teachPlanData;
    public LessonPlan lessonPlan;
    public String noteSyncUrl;
    public int msgId;
    public NoteHeadInfo headInfo;
    public View headerView;
    public int loadType;
    public HtmlEditorBridge editorBridge;
    public ReplyPresenter attachmentPresenter;
    public int startIndex;
    public boolean isLoading;
    public ClickHandler clickHandler = new ClickHandler();
    public boolean isLoadingMore2 = false;
    public boolean isFirstShow = true;
    public int offsetY = 0;
    public boolean isRefreshing = false;
    public int page = 1;
    public boolean isReplyShown = false;
    public int replyPosition = -1;
    @Override
    public void onUrlLoaded(String url) {
    }

    private void openEditNote(int editPos, Note mNote) {
        // Notes with edit status 2 are never opened for editing, and a null note is ignored.
        if (mNote == null || (mNote != null && mNote.getEditStatus() == 2)) {
            return;
        }
        Intent modifyPostAct = new Intent(this.getActivity(), CreateNoteActivity.class);
        modifyPostAct.putExtra("editMode", true);
        modifyPostAct.putExtra("editPos", editPos);
        // The note goes through the shared note cache under the key "note" instead of the intent
        // extras, so the editor screen must read it from that cache.
        NoteCache.getInstance().put("note", mNote);
        modifyPostAct.putExtra("isCooperateNote", mNote.getCategory() == 1);
        // Category 1 notes are cooperative: the folder cannot be changed and the notebook name is
        // passed as the editor name, which requires noteInfo to be non-null.
        if (mNote.getCategory() == 1) {
            modifyPostAct.putExtra("canChangeFolder", false);
            modifyPostAct.putExtra("editorName", noteInfo.getNotebookName());
        }
        modifyPostAct.putExtra("focusPosition", focusPosition);
        modifyPostAct.putExtra("isPersonGroupDynamic", isLoadingMore2);
        if (contentType == AppConstants.TYPE_EXTERNAL_EDIT) {
            modifyPostAct.putExtra(AppConstants.KEY_CONTENT_TYPE, contentType);
        }
        // Note-sync content also passes its sync URL along with the content type.
        if (contentType == AppConstants.TYPE_NOTE_SYNC) {
            modifyPostAct.putExtra(AppConstants.KEY_CONTENT_TYPE, contentType);
            modifyPostAct.putExtra("noteSyncUrl",noteSyncUrl);
        }
        modifyPostAct.putExtra("loadType", loadType);
        // The request code 65284 must match the code checked when the result comes back.
        startActivityForResult(modifyPostAct, 65284);
    }

    /**
     * Only the first present source is used: teach plan data, then lesson plan, then the note's
     * editor data. Attachments are set only for the note source.
     */
    private void fillEditorContent(final boolean isInitodConfirm, final ValueCallback<String> callBack) {
        if (teachPlanData != null) {                                            //备授课
            TeachPlan plan = teachPlanData.getPlan();
            String title = plan.getTitle();
            if (!StringUtils2.isEmpty(title)) {
                // Newlines become <br> and single quotes become &apos;, so the title can sit
                // inside the single-quoted script string passed to the editor.
                title = title.replaceAll("\\n", "<br>").replaceAll("'", "&apos;");
            }
            String info = buildNoteHeadInfo();
            // With no editor bridge, nothing is written and the callback is never called.
            if (editorBridge != null) {
                setEditorHtml(plan.getContent(), isInitodConfirm, callBack);
                if (!StringUtils2.isEmpty(info)) {
                    editorBridge.setNoteHtml2(info);
                }
                if (!StringUtils2.isEmpty(title)) {
                    editorBridge.setTitle(title);
                }
            }
        } else if (lessonPlan != null) {                                         //备课
            String title = lessonPlan.getName();
            if (!StringUtils2.isEmpty(title)) {
                title = title.replaceAll("\\n", "<br>").replaceAll("'", "&apos;");
            }
            String info = buildNoteHeadInfo();
            if (editorBridge != null) {
                setEditorHtml(lessonPlan.getTeachPlanContent(), isInitodConfirm, callBack);
                if (!StringUtils2.isEmpty(info)) {
                    editorBridge.setNoteHtml2(info);
                }
                if (!StringUtils2.isEmpty(title)) {
                    editorBridge.setTitle(title);
                }
            }
        }else if (noteInfo != null && noteInfo.getEditorData() != null) {
            String title = noteInfo.getEditorData().getTitle();
            if (!StringUtils2.isEmpty(title)) {
                title = title.replaceAll("\\n", "<br>").replaceAll("'", "&apos;");
            }
            String info = buildNoteHeadInfo();

            if (editorBridge != null) {
                setEditorHtml(noteInfo.getEditorData().getContent(), isInitodConfirm, callBack);
                if (!StringUtils2.isEmpty(info)) {
                    editorBridge.setNoteHtml2(info);
                }
                if (!StringUtils2.isEmpty(title)) {
                    editorBridge.setTitle(title);
                }
            }
            attachmentPresenter.setAttachments(noteInfo.getAttachment());
        }
    }

    /**
     * Empty content, or an empty serialization result, skips the editor and refreshes the views
     * directly, so the callback is then never called.
     */
    private void setEditorHtml(String content, boolean isInitodConfirm, ValueCallback<String> callBack) {
        if (!StringUtils2.isEmpty(content)) {
            Note note = new Note();
            note.setContent(content);
            String json = new e.p.c.f_2().b().a().a(note);
            if (!StringUtils2.isEmpty(json)) {
                // Escaped and raw CR/LF become spaces, &quot; gets an extra backslash, and single
                // quotes and U+2028 are replaced, because each of these would break the script
                // string passed to the web view.
                json = json.replaceAll("\\\\n", " ").replaceAll("\n", " ").replaceAll("\\\\r", " ")
                        .replaceAll("\r", " ").replaceAll("\\&quot;", "\\\\&quot;").replaceAll("'", "&apos;")
                        .replaceAll("\\u2028", " ");  //替换html代码中含有分隔符的情况
                editorBridge.setNoteContent2(json, callBack);
            } else {
                updateViews(isInitodConfirm);
            }
        } else {
            updateViews(isInitodConfirm);
        }
    }

    /**
     * The start image is found by local path when the tapped image has one, and by URL otherwise;
     * a later match overwrites an earlier one, so duplicates resolve to the last match.
     */
    public void previewImage(int curIndex, NoteImage noteImage) {
        if (noteInfo == null)
            return;
        ContentItems contentItems = new ContentItems(activity);

        contentItems.setContentText(noteInfo);
        List<NoteImage> imageUrls = contentItems.getNoteImages();
        ArrayList<TopicImage> images = new ArrayList<>();
        int curPos = 0;
        for (int i = 0; i < imageUrls.size(); i++) {
            NoteImage imgUrl = imageUrls.get(i);
            imgUrl.setPosition(i);
            String localPath = noteImage.getLocalPath();
            String localPath2 = imgUrl.getLocalPath();
            if (!TextUtils.isEmpty(localPath)) {
                if (!TextUtils.isEmpty(localPath2)) {
                    if (localPath.equals(localPath2))
                        curPos = i;
                }
            } else {
                String imgUrl1 = noteImage.getImgUrl();
                String imgUrl2 = imgUrl.getImgUrl();
                if (!TextUtils.isEmpty(imgUrl1) && !TextUtils.isEmpty(imgUrl2)) {
                    if (imgUrl1.equals(imgUrl2) )
                        curPos = i;
                }
            }
            TopicImage topicImage = new TopicImage();
            topicImage.setImgUrl(imgUrl.getImgUrl());
            // A local path is kept only when the file still exists on disk; otherwise the viewer
            // falls back to the image URL.
            File localFile = TextUtils.isEmpty(localPath2) ? null : new File(localPath2);
            if (localFile != null && localFile.exists()) {
                topicImage.setLocalPath(localPath2);
            } else {
                topicImage.setLocalPath(null);
            }
            topicImage.setUploadOriginal(imgUrl.isUploadOriginal());
            topicImage.setCode(imgUrl.getCode());
            topicImage.setPosition(i);
            images.add(topicImage);
        }
        // A negative index means the caller does not know the position, so the matched position is
        // used; with no match it stays 0.
        if (curIndex < 0)
            curIndex = curPos;

        setImagePreviewConfig(images);
        TopicImageViewerActivity.startViewerWithAnim(getContext(), images, curIndex,true);

    }

    private void openGroupReport(String type, long noteId, String noteidStr) {
        Intent intent = new Intent(activity, GroupReportActivity.class);
        Bundle args = new Bundle();
        args.putString("uid", AccountManager.getInstance().getAccount().getUid());
        args.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        args.putString("type", type);
        args.putLong("sourceId", noteId);
        args.putString("sourceIdstr", noteidStr);
        intent.putExtra("args", args);
        startActivity(intent);
    }

    private void loadReplyAttachments(List<TopicReply> replies) {
        if (replies != null) {
            for (TopicReply reply : replies) {
                attachmentManager.addAttachments(reply.getAttachment());
            }
        }
    }

    private void saveToCloudDisk(CloudDiskFile1 file) {
        if (ImageLoader2.isFinishing(activity)) {
            return;
        }
        CloudParams params=new CloudParams();
        params.setCloudDiskFile(file);
        ARouter.getInstance().navigation(ICloudDiskService.class).openCloudDisk(activity,params);

    }

    public void resumeAfterSubmit(SubmitCallback taskCallback){
        // Runs only for plan-submit content after the first load and while the fragment is
        // attached; otherwise the callback is never completed.
        if (contentType == AppConstants.TYPE_PLAN_SUBMIT&& !isFirstLoad2&&isAttached) {
            taskCallback.onComplete();
            showTeachPlanDialog();
        }
    }
    
	private void showReply(TopicReply reply,TopicReply replyTarget)
	{
		showReplyAt(reply, replyTarget, -1);
	}
	private void showReplyAt(TopicReply reply,TopicReply replyTarget, int position)
	{
		// Loading is set before the input opens; the input opens in mode 1 when the reply has
		// images and mode 0 otherwise.
		setLoading(true);
		this.currentReply = reply;
		this.replyTarget = replyTarget;
		List<TopicImage> listImg = reply.getImg_data();
		if(listImg!=null&&listImg.size()>0)
			showReplyInput(1,position);
		else
			showReplyInput(0,position);
	}

	@Override
	public void onAttachmentClick(final Attachment attachment, final int top) {

		// A click within 500 ms of the last recorded click is ignored.
		if ((System.currentTimeMillis() - lastClickTime) < 500) {
	        return;
	    }
		// Attachment clicks are ignored while the refresh layout is refreshing.
		if (refreshLayout.getCurrentRefreshStatus()==NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
	        return;
	    }
		// Posted to the handler so the web view's scale and screen location are read on the UI
		// thread, not during the click dispatch.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
			 	float scale = getWebView(NoteDetailFragment.this).getScale();
			 	// The attachment's top is in page units and is scaled to pixels. For example, a
			 	// top of 100 at scale 1.5 gives 150, plus the web view's screen y, minus 40 dp;
			 	// negative results are clamped to 0.
			 	int y = (int)(top*scale);
			 	int[] loc = new int[2];
			 	getWebView(NoteDetailFragment.this).getLocationOnScreen(loc);
			 	y += (loc[1] - DensityUtils.dp2px(getActivity2(NoteDetailFragment.this), 40));
			 	if(y<0){
			 		y = 0;
			 	} 
			 	
			 	// A known live status is copied onto the attachment's chat course before the
			 	// toolbar is shown, so the toolbar reflects it.
			 	LiveStatus liveStatus = getLiveStatus(attachment);
				if (liveStatus != null) {
					AttChatCourse chatCourse = attachment.getAtt_chat_course();
					if (chatCourse != null) {
						chatCourse.setLiveStatus(liveStatus);
					}
					
				}
			 	
				setPopupWindow(NoteDetailFragment.this, AttachmentForwarder.showToolbarIfAllowed(getWebView(NoteDetailFragment.this), attachment,y,getActivity2(NoteDetailFragment.this)));
			}
		});
	}
	@Override
	public void saveFileAsync(final String path, final String name) {
		// Saving is skipped when the activity is finishing, the fragment is not resumed, or there
		// is no network; in those cases the presenter is never told.
		if (ImageLoader2.isFinishing(activity)) {
            return;
        }
		if (!isResumed()) {
	        return;
	    }
		if (!NetworkUtils2.isConnected(activity)) {
		        return;
		    }
		// The thread pool executor lets this download run in parallel with other AsyncTasks
		// instead of waiting in the serial queue.
		new AsyncTask<Void,Void,Void>(){

			@Override
			public Void doInBackground(Void... params) {
				HttpUtils.download(path);
				return null;
			}

			@Override
			public void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The presenter is told only if both it and the web view still exist when the
				// download finishes.
				if (getPresenter(NoteDetailFragment.this)!=null&&getWebView(NoteDetailFragment.this)!=null) {
					getPresenter(NoteDetailFragment.this).onFileSaved(name);
				}
				
			}
		
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	@Override
	public void seekVideo(int posotion, String src) {
		// The position is in seconds and the player takes milliseconds, so 12 becomes 12000.
		videoView.seekTo(posotion*1000);
	}

	public void previewImages(int curIndex, List<String> imageUrls) {
		
		if (imageUrls == null) {
            return;
        }
		List<TopicImage> images = new ArrayList<TopicImage>();
		for (int i=0,len=imageUrls.size();i<len;i++) {
			String string = imageUrls.get(i);
			NoteImage _image = null;
			// Only http URLs on the elnoren.com host are rewritten and looked up in the image
			// table; other http URLs become plain URL images.
			if (string.startsWith("http")) {
				if (string.contains("elnoren.com")) {
					String pattern = "[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*";
					Pattern r = Pattern.compile(pattern);
					Matcher match = r.matcher(string);
					// The first size-like segment, such as digits_digits with optional c/f and Q50
					// letters, is replaced with "origin" so the lookup matches the stored URL.
					string = match.replaceFirst("origin");
					_image = NoteImageDao.getInstance(getActivity()).findByUrl(string);
				}
				if (_image==null) {
					_image = new NoteImage();
					_image.setImgUrl(string);
				}
			}else {
				if (string.startsWith("file://")){
					string = string.replaceFirst("file://","");
				}
				_image = NoteImageDao.getInstance(getActivity()).findByLocalPath(string);
				if (_image==null) {
					_image = new NoteImage();
					// When there is no table match, a string starting with "/" is treated as a
					// local path and anything else as a URL.
					if (string.startsWith("/")) {
						_image.setLocalPath(string);
					}else {
						_image.setImgUrl(string);
					}
				}
			}
			TopicImage topicImage = new TopicImage();
			topicImage.setImgUrl(_image.getImgUrl());
			String localPath = _image.getLocalPath();
			File localFile = TextUtils.isEmpty(localPath) ? null : new File(localPath);
			if(localFile!=null&&localFile.exists()){
		        topicImage.setLocalPath(localPath);
		    }else{
		        topicImage.setLocalPath(null);
		    }
			topicImage.setUploadOriginal(_image.isUploadOriginal());
			topicImage.setCode(_image.getCode());
			topicImage.setPosition(i);
			images.add(topicImage);
		}
		setImagePreviewConfig(images);
        // The viewer result comes back under request code 65315.
        TopicImageViewerActivity.startViewerFromFragment(this, images, curIndex,true,65315);
	}
	@Override
	public void onTagClick(String tagName) {
		
	}
	@Override
	public boolean canGoBack() {
		return false;
	}
	@Override
	public void onScrollChanged(int scrollY, int maxScrollY) {
		
	}
	@Override
	public void onAuthorClick(String uid) {
		
	}
	@Override
	public void onRefreshDone() {
	}
	@Override
	public void setFullscreen(boolean isFull) {
	}

    public void onTopicLoaded() {
    }

    public void onNoteLoaded(String note, boolean isContent) {
    }

    @Override
    public void onShareReady(String filename, String content, String imgUrl) {
    }

    @Override
    public void onReplyPosted() {
    }

    @Override
    public void setPraised(boolean isPraised) {
    }
    @Override
    public void onReplyFailed() {
    }
    @Override
    public void onReplyDeleted(TopicReply reply) {
    }
    
    @Override
    public void onAttachmentSaved(Attachment attachment, String localUrl) {
    }

    public void setEditable(boolean editable) {
    }

    @Override
    public void onPageChanged(int curPosition) {
    }

    @Override
    public void onImagesPicked(List<String> pickedImages, int pageNum) {
    }

    @Override
    public void onImageUrlLoaded(String url) {
    }
    @Override
    public boolean onRefreshStart(NoteDetailRefreshLayout noteDetailRefreshLayout) {
        return false;
    }

    @Subscribe
    public void openLive(LiveMessageEvent event) {
    }

    public class AdapterUpdateListener implements DataSourceHolder.DataChangeListener {
        @Override
        public void onUpdate() {
            // The adapter may not exist yet when data changes, so the refresh is skipped until it
            // does.
            if (getAdapter(NoteDetailFragment.this) != null) {
                getAdapter(NoteDetailFragment.this).notifyDataSetChanged();
            }
        }
    }
	public long lastClickTime = 0;
	public boolean isAttached = false;
	public final class ClickHandler implements View.OnClickListener {
		public ClickHandler() {
		}

		@Override
		public void onClick(View v) {

			int id = v.getId();
			if (id == R.id.btnLeft) {
				getActivity2(NoteDetailFragment.this).onBackPressed();
			} else if (id == R.id.viewReload) {
				getEmptyView(NoteDetailFragment.this).setVisibility(View.GONE);
				reloadReplies(NoteDetailFragment.this);
			} else if (id == R.id.btnPraise || v == getPraiseButton(NoteDetailFragment.this)) {
				refreshReplyList(NoteDetailFragment.this);
			} else if (id == R.id.rlTakePhoto) {
				loadReplies(NoteDetailFragment.this);
			} else if (v == getShareButton(NoteDetailFragment.this)) {
				dismissReplyPopup(NoteDetailFragment.this);
			} else if (v == getTitleView2(NoteDetailFragment.this)) {
				applyViewMode(NoteDetailFragment.this, -1);
			} else if (id == R.id.btnSelectImage) {
				updateReplyPosition(NoteDetailFragment.this, 1,-1);
			} else if (id == R.id.rlLoadAll) {
				resetStateFor(NoteDetailFragment.this);
			} else if (v == getTitleView3(NoteDetailFragment.this)) {
			    // Plan detail, plan list, plan submit and read-only modes ignore clicks on this
			    // title view.
			    if (getMode(NoteDetailFragment.this)== AppConstants.TYPE_PLAN_DETAIL||getMode(NoteDetailFragment.this) == AppConstants.TYPE_PLAN_LIST||getMode(NoteDetailFragment.this)==
						AppConstants.TYPE_PLAN_SUBMIT||getMode(NoteDetailFragment.this)==AppConstants.TYPE_READ_ONLY) {
					return;
				}
				updateReplyPosition(NoteDetailFragment.this, getClassId(NoteDetailFragment.this), getSessionId(NoteDetailFragment.this));
			} else if (v == getRewardButton(NoteDetailFragment.this)) {
				updateReplyPosition(NoteDetailFragment.this, 3,-1);
			} else if(id == R.id.mission_control){
				// A screen-cast state of 1 reloads everything; any other state hides the menu.
				if(getScreenCastState(NoteDetailFragment.this) == 1) {
					reloadAll(NoteDetailFragment.this);
				} else {
					setMenuVisible(NoteDetailFragment.this, false);
				}
			} else if (id == R.id.reply_bg){
				if (getDetailHelper(NoteDetailFragment.this) != null) {
					getDetailHelper(NoteDetailFragment.this).onBackPressed();
				}
            }
		}
	}
	
	public class ActionTaskCallback implements TaskCallback {

		public ActionTaskCallback() {
		}

		@Override
		public void onPostExecute(Object result) {
			// The result is cast to TData without a check, so the task must deliver a TData.
			if (((TData<?>) result).getResult() == 1) {
			    TopicListRefresher.getInstance().refresh();
				TopicNotifier.getInstance().notifyChanged(getNote(NoteDetailFragment.this), NotifyFrom.TOPICBODY);
				EventBus.getDefault().post(new NoteEndingEvent(getNote(NoteDetailFragment.this),false));
			}
			// The lock is released whatever the result, and the loading state is sent again so
			// listeners see it end.
			setLocked(NoteDetailFragment.this, false);
			TopicNotifier.getInstance().notifyLoading(isNoteLoading(NoteDetailFragment.this), NotifyFrom.TOPICBODY, getNote(NoteDetailFragment.this));
		}

		@Override
		public void onPreExecute() {
			// The note is locked before the task runs, and listeners are told it is loading.
			setLocked(NoteDetailFragment.this, true);
			TopicNotifier.getInstance().notifyLoading(isNoteLoading(NoteDetailFragment.this), NotifyFrom.TOPICBODY, getNote(NoteDetailFragment.this));
		}

		@Override
		public void onUpdateProgress(Object progress) {
		}

	}
}
