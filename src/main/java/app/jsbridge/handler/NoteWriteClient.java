/*
 * Opens the note editor with an attachment sent by the page. handle first requests the default
 * notebook over the network and saves it locally. If that yields nothing, the editor falls back to
 * the last-used notebook cid. The editor starts only when the attachment's subject settings carry
 * an "id" in otherConfig; that id becomes releateId. When the editor returns, the page is told
 * through CLIENT_NOTE_CHECK_DRAFT whether drafts exist for it.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.SubjectSettings;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.fanzhou.to.TData;
import com.fanzhou.ui.WebClient;

import app.net.ApiUrls;
import app.mobile.main.common.AppConstants;
import app.common.util.ImageLoader2;
import app.core.mobile.forward.ForwardHelper;
import app.core.study.note.data.NoteBookStore;
import app.note.db.NoteDao;
import app.mobile.core.note.util.NoteDraftHelper;
import app.jsbridge.JsClientName;
import app.common.task.InviteCodeRequestTask;
import app.common.task.TaskCallback;
import app.common.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写笔记
 */
@JsClientName(name = "CLIENT_WRITE_READNOTE")
public class NoteWriteClient extends BaseJsClient {

	/**
	 * Request code for the editor, matched in onActivityResult.
	 */
	public static final int REQUEST_NOTE = 1004;

	private NoteBookStore noteDao;
	private NoteDao draftDao;
	/**
	 * True from the start of the notebook request until its result reaches a live activity.
	 */
	private boolean loading;
	private InviteCodeRequestTask<NoteBook> noteTask;
	/**
	 * Written by openNoteEditor and read in onActivityResult; it keeps its value across requests.
	 */
	private String releateId = "";

	public NoteWriteClient(Activity activity, WebClient webClient) {
		super(activity, webClient);
		noteDao = NoteBookStore.getInstance(activity);
		draftDao = NoteDao.getInstance(activity);
	}

	@Override
	public void handle(final String json) {
		if (StringUtils2.isEmpty(json)) {
			return;
		}
		loadNoteBooks(json);
	}

	private void loadNoteBooks(final String json) {

		// A request that arrives while one is loading is dropped, not queued.
		if (loading) {
			return;
		}
		// 请求网络的地址
		String url = ApiUrls.getNoteBookUrl("11", null);

		loading = true;

		noteTask = new InviteCodeRequestTask<NoteBook>(activity, url, NoteBook.class, new TaskCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onUpdateProgress(Object values) {
			}

			@Override
			public void onPostExecute(Object result) {
				// Returns before clearing loading when the activity is destroyed.
				if (ImageLoader2.isDestroyed(activity)) {
					return;
				}

				loading = false;
				if (result == null) {
					return;
				}
				TData<NoteBook> data = (TData<NoteBook>) result;
				NoteBook noteBook = null;
				// Only result 1 supplies a notebook; any other result passes null, which triggers
				// the fallback in openNoteEditor.
				if (data.getResult() == 1) {
					noteBook = data.getData();
					if (noteBook != null) {
						noteDao.save(noteBook);
					}
				}
				openNoteEditor(json, noteBook);
			}
		});
		noteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	public void openNoteEditor(String json, NoteBook defaultNoteBook) {
		// A null parse result stops here, so no editor opens.
		Attachment attachment = ForwardHelper.parseAttachment(json, 3);
		if (attachment == null) {
			return;
		}

		ArrayList<Attachment> attachList = new ArrayList<>();
		attachList.add(attachment);
		Intent intent = new Intent(activity, CreateNoteActivity.class);
		intent.putExtra("listAttachment", attachList);

		// Fallback: cid "-1" builds a placeholder notebook without a store lookup. Any other cid
		// is looked up in the store, and an empty cid leaves the notebook null.
		if (defaultNoteBook == null) {
			String noteCid = NoteDraftHelper.getLastNoteBookCid(activity, 1);
			if (!TextUtils.isEmpty(noteCid)) {
				if ("-1".equals(noteCid)) {
					defaultNoteBook = new NoteBook();
					defaultNoteBook.setCid("-1");
				} else {
					defaultNoteBook = NoteBookStore.getInstance(activity).getNoteBook(noteCid);
				}
			}
		}

		intent.putExtra("noteBook", defaultNoteBook);
		intent.putExtra("isPersonGroupDynamic", true);
		intent.putExtra("useNewEditor", true);
		// The editor opens only if the subject, its settings and a non-blank otherConfig "id" are
		// all present; otherwise the method returns without starting it.
		if (attachment.getAtt_subject() == null) {
			return;
		}

		SubjectSettings subjectSettings = attachment.getAtt_subject().getSettings();
		if (subjectSettings == null) {
			return;
		}
		String config = subjectSettings.getOtherConfig();
		if (StringUtils2.isBlank(config)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(config);
			// Overwritten even when blank; for example, otherConfig {"x":1} sets releateId to "".
			releateId = jsonObject.optString("id", "");
			if (!StringUtils2.isBlank(releateId)) {
				intent.putExtra("releateId", releateId);
				intent.putExtra(AppConstants.RELATE_TYPE, AppConstants.TYPE_READ_NOTE);
				intent.putExtra("isSaveDraft", true);
				intent.putExtra("isShowSaveDraftPmt", false);
				intent.putExtra("isReadNoteDraft", true);
				startForResult(intent, REQUEST_NOTE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs for any result code. has_draft is 1 only when releateId is non-blank and queryDrafts(5,
	 * releateId) returns a non-empty list, so a blank id always reports 0.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_NOTE) {
			boolean hasReleateId = StringUtils2.isBlank(releateId) ? false : true;
			List<?> tempNoteBooks = draftDao.queryDrafts(5, releateId);
			boolean hasDraft = (tempNoteBooks == null || tempNoteBooks.isEmpty()) ? false : true;
			int hasDraftInt = hasReleateId && hasDraft ? 1 : 0;
			String jSon = "{\"has_draft\":" + hasDraftInt + "}";
			triggerJs("CLIENT_NOTE_CHECK_DRAFT", jSon);
		}
	}

}
