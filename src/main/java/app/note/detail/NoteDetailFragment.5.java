package app.note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.RewardUserListActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.CreateVideoNoteActivity;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteReplyItem;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.fanzhou.to.TData;

import app.adapter.base.recycler.quick.RecyclerAdapter;
import app.common.util.ActivityUtils;
import app.common.util.StringUtils;
import app.common.util.ToastUtils;
import app.mobile.base.api.ActiveDataApi;
import app.mobile.base.api.ApiHelper;
import app.mobile.base.image.ImagePickListener;
import app.mobile.core.cache.NoteCache;
import app.mobile.main.common.AppConstants;
import app.mobile.core.data.observer.UpdateListener;
import app.mobile.core.event.NoteEventListener;
import app.mobile.core.group.reply.ReplyPresenter;
import app.mobile.core.note.NoteContentListener;
import app.mobile.core.note.api.NoteApi;
import app.mobile.core.note.js.NoteJsBridge;
import app.mobile.core.note.ppt.PptPlayer;
import app.mobile.core.tool.CloneUtils;
import app.mobile.core.ui.BaseFragment2;
import app.mobile.core.web.page.WebPageFragment;
import common.log.Logger;
import app.core.lib.net.ApiResponse;
import java.util.List;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteDetailFragment extends BaseFragment2 implements NoteDetailAdapter.TopicReplyListener,
		ImagePickListener, ApiHelper.TeacherHelper, NoteEventListener, RecyclerAdapter.ItemClickCallback,
		NoteDetailRefreshLayout.RefreshListener, WebPageFragment.EditorActionListener {

	public static final int REQUEST_CODE_CAPTURE = 0xff01;
	public int sourceType;
	public NoteDetailWebView webView;
	public boolean commentMode;
	public NoteJsBridge jsBridge;
	public NoteReplyOrder replyOrder;
	public String focusPosition;
	public TopicReply currentReply;
	public int loadType;
	public boolean needScrollToReply;
	public String noteSyncUrl;
	public PptPlayer pptPlayer;
	public View bottomBar;
	public ActionView actionView;
	public int adapterMode;
	public Button praiseButton;
	public int replyOffset;
	public AppCompatTextView titleView;
	public Button commentButton;
	public String teachPlanId;
	public LessonPlan lessonPlan;
	public TextView countText;
	public RelativeLayout lessonPlanLayout;
	public View bottomBarContainer;
	public NoteDetailView childFragment;
	public float downX;
	public float downY;
	public float moveDistance;
	public AttachmentVideoView videoView;
	public boolean isVideoNote;
	public Activity activity;
	public Attachment videoAttachment;
	public LoaderManager loaderManager;
	public Bundle args;
	public NoteHeadInfo headInfo;
	public NoteInfo noteInfo;
	public View footerView;
	public String noteId;
	public String uid;
	public Handler handler;
	public List<Parcelable> parcelables;
	public View loadingView;
	public View emptyView;
	public TextView titleText;
	public String courseId;
	public View contentView;
	public String classId;
	public RelativeLayout rootLayout;
	public String editorName;
	public int scrollPosition;
	public String teachPlanCid;
	public InputMethodManager inputMethodManager;
	public TeachPlanData teachPlanData;
	public int[] listTools;
	public String sourceId;
	public ReplyPresenter replyPresenter;
	public PowerfulRecyclerView recyclerView;
	public boolean replyLoaded;
	public int replyPage;
	public NoteDetailAdapter replyAdapter;
	public int contentType;
	public NoteDetailHeaderView headerLayout;
	public ParcelableLoaderCallbacks callback = new ParcelableLoaderCallbacks();
	public boolean loadingMore = false;
	public boolean refreshing = false;
	public boolean hasMore = false;
	public boolean dataChanged = false;
	public boolean loggedIn = false;
	public Intent resultIntent = new Intent();
	public boolean isPersonGroupDynamic = false;
	public boolean replyEnabled = true;
	public int replyTotal = 0;
	public boolean editing = false;
	public int pageIndex = 1;
	public int replyPageIndex = 1;
	public int childPageIndex = 1;
	public boolean canEditNote = false;
	public boolean replyLoading = false;
	public long lastClickTime = 0L;
	public int scrollOffset = 0;
	public boolean firstLoad = true;
	public boolean replyChanged = false;
	public boolean canLoadMore = true;
	public int selectedReplyPosition = -1;
	public boolean scrolling = false;

	/**
	 * Refreshes the reply list whenever observed data changes. It does nothing before the adapter
	 * exists.
	 */
	public class AdapterRefreshListener implements UpdateListener {
		@Override
		public void onUpdate() {
			if (NoteDetailFragment.accessReplyAdapter(NoteDetailFragment.this) != null) {
				NoteDetailFragment.accessReplyAdapter(NoteDetailFragment.this).notifyDataSetChanged();
			}
		}
	}

	/**
	 * The static setters and call helpers below give outside classes access to this fragment's
	 * fields and private methods. Each setter returns the value it stored.
	 */
	public static boolean setReplyLoaded(NoteDetailFragment fragment, boolean replyLoaded) {
		fragment.replyLoaded = replyLoaded;
		return replyLoaded;
	}

	public static void callUpdateEditState(NoteDetailFragment fragment, boolean value) {
		fragment.updateEditState(value);
	}

	public static boolean setCanLoadMore(NoteDetailFragment fragment, boolean canLoadMore) {
		fragment.canLoadMore = canLoadMore;
		return canLoadMore;
	}

	public static boolean setReplyChanged(NoteDetailFragment fragment, boolean replyChanged) {
		fragment.replyChanged = replyChanged;
		return replyChanged;
	}

	public static boolean setScrolling(NoteDetailFragment fragment, boolean scrolling) {
		fragment.scrolling = scrolling;
		return scrolling;
	}

	public static boolean setLoadingMore(NoteDetailFragment fragment, boolean value) {
		fragment.loadingMore = value;
		return value;
	}

	public static void callStartPageLoad(NoteDetailFragment fragment, boolean value) {
		fragment.startPageLoad(value);
	}

	public static boolean setRefreshing(NoteDetailFragment fragment, boolean value) {
		fragment.refreshing = value;
		return value;
	}

	public static boolean setHasMore(NoteDetailFragment fragment, boolean value) {
		fragment.hasMore = value;
		return value;
	}

	public static boolean setEditing(NoteDetailFragment fragment, boolean editing) {
		fragment.editing = editing;
		return editing;
	}

	public static boolean setCanEditNote(NoteDetailFragment fragment, boolean canEditNote) {
		fragment.canEditNote = canEditNote;
		return canEditNote;
	}

	public static boolean setReplyLoading(NoteDetailFragment fragment, boolean replyLoading) {
		fragment.replyLoading = replyLoading;
		return replyLoading;
	}

	public static void callUpdateBottomBar(NoteDetailFragment fragment, boolean value) {
		fragment.updateBottomBar(value);
	}

	public static void callBindNoteData(NoteDetailFragment fragment, boolean value) {
		fragment.bindNoteData(value);
	}

	public static boolean setFirstLoad(NoteDetailFragment fragment, boolean value) {
		fragment.firstLoad = value;
		return value;
	}

	public static boolean setDataChanged(NoteDetailFragment fragment, boolean value) {
		fragment.dataChanged = value;
		return value;
	}

	private void openNoteEditor(int position) {
		// A one-second guard drops repeated taps so that several editor activities are not
		// stacked.
		if (CommonUtils.isFastClick(1000L)) {
			return;
		}
		// Preview mode never opens an editor, whichever branch would apply.
		if (sourceType == AppConstants.TYPE_PREVIEW) {
			return;
		}
		Logger.debug("editNote",
				"location===============Y=" + webView.getDistance_Y() + "----X" + webView.getDistance_X() + "--ScrollX="
				+ webView.getScrollX() + "--ScrollY=" + webView.getScrollY() + "---RecyclerView ScrollY=" + recyclerView.getScrollY()
				+ "---" + recyclerView.getY());
		// teaching plan: edit its content with the new editor
		if (teachPlanData != null) {
			NoteDetailWebView view = webView;
			// While text is being selected in the web view, a tap is part of the selection, so it
			// must not open the editor.
			if (view != null && view.isTextSelecting()) {
				return;
			}
			Intent intent = new Intent(activity, CreateNoteActivity.class);
			intent.putExtra("isPersonGroupDynamic", false);
			intent.putExtra("canChangeFolder", false);
			intent.putExtra("isSaveDraft", false);
			intent.putExtra("isShowSaveDraftPmt", false);
			intent.putExtra("isReadNoteDraft", false);
			intent.putExtra("needReturnData", false);
			intent.putExtra("useNewEditor", true);
			intent.putExtra("courseId", courseId);
			intent.putExtra("classId", classId);
			intent.putExtra("editorName", editorName);
			intent.putExtra("focusPosition", focusPosition);
			intent.putExtra(AppConstants.EXTRA_NOTE_TYPE, AppConstants.TYPE_TEACH_PLAN);
			int[] listTools = this.listTools;
			if (listTools != null) {
				intent.putExtra("list_tools", listTools);
			}
			TeachPlan plan = teachPlanData.getPlan();
			if (!StringUtils.isEmpty(teachPlanCid) && plan != null) {
				Note note = new Note();
				note.setTitle(plan.getTitle());
				// The teaching plan keeps its existing cid, so the editor works on the same record
				// rather than on a copy.
				note.setCid(teachPlanCid);
				EditorData data = new EditorData();
				data.setId(teachPlanCid);
				data.setContent(plan.getContent());
				data.setTitle(plan.getTitle());
				note.setEditorData(data);
				note.setIsRtf(1);
				// The editor reads the note from the shared cache under the "note" key. Any
				// earlier entry under that key is replaced, so this must run before the activity
				// starts.
				NoteCache.getInstance().put("note", note);
			}
			// The teaching-plan and lesson-plan branches share this request code, while ordinary
			// notes use a different one. Result handling can therefore tell plan edits apart from
			// note edits.
			startActivityForResult(intent, 65286);
			// Each exit path clears focusPosition so a later edit does not reopen at a stale
			// location set by onEditAt.
			focusPosition = null;
			return;
		}
		// lesson plan: edit a copy under a new id
		if (lessonPlan != null) {
			NoteDetailWebView view = webView;
			if (view != null && view.isTextSelecting()) {
				return;
			}
			Intent intent = new Intent(activity, CreateNoteActivity.class);
			intent.putExtra("isPersonGroupDynamic", false);
			intent.putExtra("canChangeFolder", false);
			intent.putExtra("isSaveDraft", false);
			intent.putExtra("isShowSaveDraftPmt", false);
			intent.putExtra("isReadNoteDraft", false);
			intent.putExtra("needReturnData", false);
			intent.putExtra("useNewEditor", true);
			intent.putExtra("courseId", courseId);
			intent.putExtra("classId", classId);
			intent.putExtra("editorName", lessonPlan.getCourseName());
			intent.putExtra("focusPosition", focusPosition);
			intent.putExtra(AppConstants.EXTRA_NOTE_TYPE, AppConstants.TYPE_LESSON_PLAN);
			int[] listTools = this.listTools;
			if (listTools != null) {
				intent.putExtra("list_tools", listTools);
			}
			if (!StringUtils.isEmpty(teachPlanId) && lessonPlan != null) {
				intent.putExtra("teachPlanId", teachPlanId);
				Note note = new Note();
				note.setTitle(lessonPlan.getName());
				// The lesson-plan copy gets a fresh random cid, and the editor data shares that
				// id, so saving it cannot overwrite the note the plan came from.
				note.setCid(UUID.randomUUID().toString());
				EditorData data = new EditorData();
				data.setId(note.getCid());
				data.setContent(lessonPlan.getTeachPlanContent());
				data.setTitle(lessonPlan.getName());
				note.setEditorData(data);
				note.setIsRtf(1);
				NoteCache.getInstance().put("note", note);
			}
			startActivityForResult(intent, 65286);
			focusPosition = null;
			return;
		}
		// Only editable notes open the editor directly. Otherwise requestEditNote decides what to
		// do with the note at this position.
		if (canEditNote) {
			// This is a second, shorter guard based on lastClickTime. It also applies after the
			// one-second fast-click check has passed.
			if (System.currentTimeMillis() - lastClickTime < 500L) {
				return;
			}
			NoteDetailWebView view = webView;
			if (view != null && view.isTextSelecting()) {
				return;
			}
			Intent intent = new Intent(activity, CreateNoteActivity.class);
			if (isVideoNote) {
				intent = new Intent(activity, CreateVideoNoteActivity.class);
			}
			// The live noteInfo object is cached here, not a copy. The cooperative-draft path
			// deep-copies it first so the displayed note stays unchanged.
			NoteCache.getInstance().put("note", noteInfo);
			// Category 1 marks a cooperative note. Its folder is fixed, and the notebook name is
			// shown as the editor name.
			intent.putExtra("isCooperateNote", noteInfo.getCategory() == 1);
			if (noteInfo.getCategory() == 1) {
				intent.putExtra("canChangeFolder", false);
				intent.putExtra("editorName", noteInfo.getNotebookName());
			}
			intent.putExtra("videoAttachment", videoAttachment);
			intent.putExtra("focusPosition", focusPosition);
			intent.putExtra("useNewEditor", true);
			intent.putExtra("isPersonGroupDynamic", isPersonGroupDynamic);
			int sharedType = contentType;
			// Only the shared and sync content types are passed on as a note type. Any other
			// content type leaves the extra unset.
			if (sharedType == AppConstants.TYPE_SHARED) {
				intent.putExtra(AppConstants.EXTRA_NOTE_TYPE, sharedType);
			}
			int syncType = contentType;
			if (syncType == AppConstants.TYPE_SYNC_NOTE) {
				intent.putExtra(AppConstants.EXTRA_NOTE_TYPE, syncType);
				intent.putExtra("noteSyncUrl", noteSyncUrl);
			}
			intent.putExtra("loadType", loadType);
			startActivityForResult(intent, 65284);
		} else {
			requestEditNote(position, noteInfo);
		}
		focusPosition = null;
	}

	private void setCommentMode(boolean value) {
		commentMode = value;
	}

	private void startPageLoad(boolean value) {
		new PageLoadTask(value).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void bindNoteData(boolean hideContent) {
		if (ActivityUtils.isFinished(activity)) {
			return;
		}
		// Ordinary notes take the long path below. Teaching plans and lesson plans skip all reply
		// and adapter setup and show the plan content instead.
		if (teachPlanData == null && lessonPlan == null) {
			if (hideContent) {
				// 8 and 0 are View.GONE and View.VISIBLE. Hidden content removes the bottom bar
				// and the action view entirely.
				bottomBarContainer.setVisibility(8);
				bottomBar.setVisibility(8);
				actionView.setVisibility(8);
			} else {
				// Replies are fetched here only on the first bind. Later binds rely on onLoadMore
				// and refresh, and onLoadMore ignores calls until firstLoad is cleared.
				if (firstLoad) {
					loadReplies();
				}
				bottomBarContainer.setVisibility(0);
				bottomBar.setVisibility(0);
				actionView.setVisibility(0);
			}
			// Preview content keeps the action view usable even when hideContent has just hidden
			// it.
			if (contentType == AppConstants.TYPE_PREVIEW) {
				actionView.setClickable(true);
				actionView.setEnabled(true);
				actionView.setVisibility(0);
			}
			// An isPraise value of 0 means "not praised". Any other value shows the praised icon.
			if (noteInfo.getIsPraise() == 0) {
				praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(com.elnoren.mobile.R.drawable.group_unpraise), null, null, null);
			} else {
				praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(com.elnoren.mobile.R.drawable.group_praised), null, null, null);
			}
			updatePraiseCount(noteInfo.getPraise_count());
			// The cached parcelable list is emptied before the adapter is rebound, so old items
			// cannot mix with the new note.
			parcelables.clear();
			// The header is attached only for notes that cannot be edited.
			if (!canEditNote) {
				replyAdapter.setHeaderView(this.headerLayout);
			}
			resetWebView();
			// The bridge is handed an empty script after the web view reset, before the adapter is
			// rebound.
			jsBridge.evaluate("");
			replyAdapter.bind(this, recyclerView);
			replyAdapter.setNoteInfo(noteInfo);
			replyAdapter.setUserAuth(noteInfo.getUserAuth());
			replyAdapter.setNoteHidden(hideContent);
			replyAdapter.setMode(adapterMode);
			replyAdapter.setReplyEnabled(replyEnabled);
			replyAdapter.setOrders(replyOrder.getOrders());
			replyAdapter.setOnReplyClickListener(new ReplyClickHandler());
			replyAdapter.setContentListener(new NoteContentListener() {
				@Override
				public void onImageClicked(NoteImage image, int position) {
					NoteDetailFragment.this.onContentClicked(position);
				}

				@Override
				public void onImagePreview(NoteImage image, int position) {
					// Image positions appear to alternate with other items after a leading slot,
					// so (position - 1) / 2 maps an adapter position to an image index; for
					// example, position 5 gives index 2.
					NoteDetailFragment.this.previewImage((position - 1) / 2, image);
				}

				@Override
				public void onTextClicked(NoteText text, int position) {
					// Text clicks are shifted down by one before opening the editor, unlike image
					// clicks, which pass the position unchanged.
					NoteDetailFragment.this.onContentClicked(position - 1);
				}

				@Override
				public boolean isEditable() {
					return true;
				}

				@Override
				public boolean onTextLongClicked(NoteText text, int position) {
					return true;
				}

				@Override
				public boolean onImageLongClicked(NoteImage image, int position) {
					return true;
				}

				@Override
				public boolean onImageDoubleClicked(NoteImage image, int position) {
					return true;
				}
			});
			NoteInfo info = noteInfo;
			// A positive opened state gets the public title icon. A null noteInfo or a state of
			// zero or less gets the plain icon.
			if (info != null && info.getOpenedState() > 0) {
				titleView.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(com.elnoren.mobile.R.drawable.note_detail_title_public_icon), null, null, null);
			} else {
				titleView.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(com.elnoren.mobile.R.drawable.note_detail_title_icon), null, null, null);
			}
			replyAdapter.setReplyListener((NoteDetailAdapter.TopicReplyListener) this);
			replyAdapter.setReplyItemListener(new NoteReplyItem.ReplyListener() {
				@Override
				public void onReplyTo(String toId, String toName) {
					// Replying first goes through onTopicLoaded, which is also the path used for
					// users who are not logged in in onContentClicked.
					NoteDetailFragment.this.onTopicLoaded();
					NoteDetailFragment.this.replyTo(toId, toName);
				}

				@Override
				public void onReport(TopicReply reply) {
					// A null reply cannot be reported, because its id is required.
					if (reply == null) {
						return;
					}
					NoteDetailFragment.reportContent(NoteDetailFragment.this, "commonReply", reply.getId(), "");
				}

				@Override
				public void onReplyClicked(TopicReply reply) {
					NoteDetailFragment.this.replyToReply(reply);
				}

				@Override
				public void onAvatarClicked(TopicReply reply) {
					NoteDetailFragment.accessOpenUserInfo(NoteDetailFragment.this, "" + reply.getCreater_id(), false);
				}

				@Override
				public void onDelete(TopicReply reply) {
					NoteDetailFragment.accessDeleteReply(NoteDetailFragment.this, reply);
				}

				@Override
				public void onEdit(TopicReply reply) {
					NoteDetailFragment.accessEditReply(NoteDetailFragment.this, reply);
				}

				@Override
				public void onPraise(TopicReply reply, int position) {
					NoteDetailFragment.accessPraiseReply(NoteDetailFragment.this, reply, position);
				}

				@Override
				public void onChildReplyClicked(TopicReply reply, TopicReply childReply) {
					NoteDetailFragment.accessReplyToChild(NoteDetailFragment.this, reply, childReply);
				}

				@Override
				public void onChildReplyLongClicked(TopicReply reply, TopicReply childReply, int position) {
					NoteDetailFragment.accessShowChildMenu(NoteDetailFragment.this, reply, childReply, position);
				}

				@Override
				public UserFlower getUserFlower(TopicReply reply) {
					return NoteDetailFragment.accessUserFlower(NoteDetailFragment.this, reply.getCreaterPuid());
				}

				@Override
				public void onPopupShown(PopupWindow window) {
					NoteDetailFragment.accessSetPopupWindow(NoteDetailFragment.this, window);
				}

				@Override
				public void onExpand() {}

				@Override
				public void onShare(TopicReply reply, int position) {}

				@Override
				public void onReward(TopicReply reply, int position) {}
			});
			if (hideContent) {
				replyAdapter.setReplyVisible(false);
			} else {
				replyAdapter.setReplyVisible(true);
			}
			replyAdapter.setContentType(contentType);
			if (!hideContent) {
				initActionView();
				actionView.setEnabled(true);
			}
			updateTitleBar(hideContent);
			loadingView.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.transparent));
			loadingView.setVisibility(8);
			// Scrolling to the reply list is skipped while content is hidden, since the replies
			// are not visible then.
			if (needScrollToReply && !hideContent) {
				scrollToReply(-1);
			}
			return;
		}
		// Plan content has no reply paging, so firstLoad is cleared here, and load-more is never
		// blocked for plans.
		firstLoad = false;
		showPlanContent();
		bottomBarContainer.setVisibility(0);
		// For plans, the container stays visible but the ordinary bar and action view are hidden.
		bottomBar.setVisibility(8);
		actionView.setVisibility(8);
		// Only lesson plans have the extra layout and their own load step. Teaching plans show
		// plan content alone.
		if (lessonPlan != null) {
			lessonPlanLayout.setVisibility(0);
			loadLessonPlan();
		}
		loadingView.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.transparent));
		loadingView.setVisibility(8);
	}

	private void openRewardUserList(int rewardCount) {
		// The reward list needs the creator id from noteInfo, so nothing opens before the note has
		// loaded.
		if (noteInfo == null) {
			return;
		}
		Intent intent = new Intent(activity, RewardUserListActivity.class);
		intent.putExtra("id", noteId);
		intent.putExtra("rewardCount", rewardCount);
		// The reward list is opened for this note id, with the category passed as the fixed string
		// "9".
		intent.putExtra("category", "9");
		intent.putExtra("createid", noteInfo.getCreaterId());
		startActivity(intent);
	}

	private void loadPptActiveData(String id) {
		// An empty id means there is no PPT active data to fetch.
		if (StringUtils.isEmpty(id)) {
			return;
		}
		ActiveDataApi.load(activity, id, new Observer<ApiResponse<TData<String>>>() {
			@Override
			public void onChanged(@Nullable ApiResponse<TData<String>> response) {
				if (response.isSuccess()) {
					// The response can arrive after the activity has finished. In that case it is
					// dropped so no views are touched.
					if (ActivityUtils.isFinished(NoteDetailFragment.accessActivity(NoteDetailFragment.this))) {
						return;
					}
					TData<String> result = response.data;
					// A result code of 1 is the success value. Any other code, or missing or empty
					// data, is ignored without a message.
					if (result != null && result.getResult() == 1) {
						String data = result.getData();
						if (!StringUtils.isEmpty(data)) {
							try {
								JSONArray activeData = new JSONObject(data).optJSONArray("pptActiveData");
								if (activeData != null) {
									// Applying the data is delayed by 500 ms, and the player is
									// checked again when the task runs, because the player may not
									// exist yet or may have been released.
									NoteDetailFragment.accessHandler(NoteDetailFragment.this).postDelayed(new Runnable() {
										@Override
										public void run() {
											if (NoteDetailFragment.accessPptPlayer(NoteDetailFragment.this) != null) {
												NoteDetailFragment.accessPptPlayer(NoteDetailFragment.this).setActiveData(activeData.toString());
											}
										}
									}, 500L);
								}
							} catch (JSONException e) {
								// Malformed JSON is only logged, and the player stays without
								// active data.
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
	}

	@Override
	public int getScrollOffset() {
		return scrollOffset;
	}

	@Override
	public void onChildPageFinished() {
		if (ActivityUtils.isFinished(activity)) {
			return;
		}
		// After 150 ms the child page is stepped back when it can go back, but never while
		// editing, so an open edit is not navigated away from.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (NoteDetailFragment.accessChildFragment(NoteDetailFragment.this) != null
						&& NoteDetailFragment.accessChildFragment(NoteDetailFragment.this).canGoBack()
						&& !NoteDetailFragment.this.isEditing()) {
					NoteDetailFragment.accessChildFragment(NoteDetailFragment.this).onBackPressed();
				}
			}
		}, 150L);
	}

	@Override
	public void onResumeDetail() {
		super.onResumeDetail();
		WebPageFragment page = childFragment;
		if (page != null) {
			page.onParentResume();
		}
	}

	public Intent getResultIntent() {
		return resultIntent;
	}

	public void callPhone(String phoneNumber) {
		Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phoneNumber));
		// 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which lets the dialer start as its own task.
		intent.addFlags(268435456);
		activity.startActivity(intent);
	}

	@Override
	public void onLoadMore() {
		// Load-more stays ignored until the first bind has finished its own initial reply fetch.
		if (firstLoad) {
			return;
		}
		loadReplies();
	}

	public static void callScrollToReply(NoteDetailFragment fragment, int position) {
		fragment.scrollToReply(position);
	}

	public static int setSelectedReplyPosition(NoteDetailFragment fragment, int selectedReplyPosition) {
		fragment.selectedReplyPosition = selectedReplyPosition;
		return selectedReplyPosition;
	}

	public static int setScrollOffset(NoteDetailFragment fragment, int value) {
		fragment.scrollOffset = value;
		return value;
	}

	public static float setMoveDistance(NoteDetailFragment fragment, float moveDistance) {
		fragment.moveDistance = moveDistance;
		return moveDistance;
	}

	public static int setReplyTotal(NoteDetailFragment fragment, int replyTotal) {
		fragment.replyTotal = replyTotal;
		return replyTotal;
	}

	public static void callOpenNoteEditor(NoteDetailFragment fragment, int position) {
		fragment.openNoteEditor(position);
	}

	public static void callOpenRewardUserList(NoteDetailFragment fragment, int rewardCount) {
		fragment.openRewardUserList(rewardCount);
	}

	public static UserFlower accessUserFlower(NoteDetailFragment fragment, int puid) {
		return fragment.getUserFlower(puid);
	}

	public static int setReplyPage(NoteDetailFragment fragment, int replyPage) {
		fragment.replyPage = replyPage;
		return replyPage;
	}

	public static int setReplyOffset(NoteDetailFragment fragment, int value) {
		fragment.replyOffset = value;
		return value;
	}

	public static int setChildPageIndex(NoteDetailFragment fragment, int childPageIndex) {
		fragment.childPageIndex = childPageIndex;
		return childPageIndex;
	}

	public static int setPageIndex(NoteDetailFragment fragment, int pageIndex) {
		fragment.pageIndex = pageIndex;
		return pageIndex;
	}

	public static int setReplyPageIndex(NoteDetailFragment fragment, int replyPageIndex) {
		fragment.replyPageIndex = replyPageIndex;
		return replyPageIndex;
	}

	public static int setScrollPosition(NoteDetailFragment fragment, int scrollPosition) {
		fragment.scrollPosition = scrollPosition;
		return scrollPosition;
	}

	// Fetches the cooperative note's draft and opens it for editing
	private void loadCooperateDraft(int position) {
		// The request is keyed by the note's cid and category. Both come from noteInfo, which must
		// be non-null when this is called.
		NoteApi.getCooperateDraft(activity, 1080, noteInfo.getCid(), noteInfo.getCategory(), new Observer<ApiResponse<TData<NoteInfo>>>() {
			@Override
			public void onChanged(@Nullable ApiResponse<TData<NoteInfo>> response) {
				// A response that is neither a success nor an error shows nothing.
				boolean success = response.isSuccess();
				String defaultMessage = "\u83b7\u53d6\u534f\u4f5c\u7b14\u8bb0\u8349\u7a3f\u5931\u8d25";
				if (success) {
					TData<NoteInfo> result = response.data;
					if (result != null && result.getResult() == 1 && result.getData() != null) {
						Note draft = result.getData();
						// The draft is applied to a deep copy, so the displayed noteInfo keeps its
						// published content if editing is cancelled.
						Note note = (Note) CloneUtils.deepCopy(NoteDetailFragment.accessNoteInfo(NoteDetailFragment.this));
						// The draft's content replaces the copy's content only when the draft has
						// non-empty editor content. Otherwise the copy is edited as it is.
						if (draft.getEditorData() != null && !StringUtils.isEmpty(draft.getEditorData().getContent())) {
							note.getEditorData().setContent(draft.getEditorData().getContent());
							note.setContent(draft.getContent());
						}
						NoteDetailFragment.accessEditDraft(NoteDetailFragment.this, position, note);
					} else {
						// The server's error message is preferred, and the built-in message is
						// shown only when none is given.
						String message = result != null && !StringUtils.isEmpty(result.getErrorMsg()) ? result.getErrorMsg() : defaultMessage;
						ToastUtils.show(NoteDetailFragment.accessActivity(NoteDetailFragment.this), message);
					}
				} else if (response.isError()) {
					ToastUtils.show(NoteDetailFragment.accessActivity(NoteDetailFragment.this), "\u83b7\u53d6\u534f\u4f5c\u7b14\u8bb0\u8349\u7a3f\u5931\u8d25");
				}
			}
		});
	}

	@Override
	public void onEditAt(String position) {
		// The position is stored for openNoteEditor to pass to the editor. It is cleared once the
		// editor starts.
		focusPosition = position;
		openNoteEditor(-1);
	}

	public void onContentClicked(int position) {
		// Users who are not logged in never reach the editor. Their taps go to onTopicLoaded
		// instead.
		if (loggedIn) {
			openNoteEditor(position);
		} else {
			onTopicLoaded();
		}
	}

	public static void callUpdateReplyRange(NoteDetailFragment fragment, int start, int count) {
		fragment.updateReplyRange(start, count);
	}

	public static float setDownX(NoteDetailFragment fragment, float downX) {
		fragment.downX = downX;
		return downX;
	}

	public static float setDownY(NoteDetailFragment fragment, float downY) {
		fragment.downY = downY;
		return downY;
	}
}
