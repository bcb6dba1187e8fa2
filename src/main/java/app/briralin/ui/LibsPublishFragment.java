/*
 * A single form screen that publishes a text, an optional photo and contact details. The user
 * picks a photo from the album or camera through a popup, and a text watcher enforces a
 * 300-character limit. submit() validates the form and fills a BriraLinUploadParam, then runs a
 * server check (CheckCodeTask) whose positive answer starts an UploadTask. One reusable dialog
 * shows check and upload progress and then the result. A connectivity receiver cancels the upload
 * when both mobile and Wi-Fi networks report disconnected, and the host activity must implement
 * ErrorListener2 to receive error messages.
 */
package app.briralin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.net.ApiUrls;
import app.mobile.main.briralin.UploadTask;
import app.common.util.BitmapScaler;
import app.base.common.input.DialogHelper;
import base.common.util.FileUtil;
import app.common.util.HttpUtils;
import app.common.util.ToastUtils;
import app.mobile.ui.dialog.AlertDialogBuilder;
import common.util.NetworkUtils2;
import app.base.file.FileManager;
import app.base.task.BackgroundTask;
import app.common.task.TaskCallback;
import app.common.task.TaskCallback2;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import app.common.util.StringUtils2;
import app.common.util.DensityUtils;
import e.app.util.ImageUtils;

@SuppressLint("ValidFragment")
public class LibsPublishFragment extends Fragment implements View.OnClickListener {

	public Activity activity = null;
	public LayoutInflater inflater = null;
	public View popupView = null;
	public PopupWindow popupWindow = null;
	public View cameraView = null;
	public View albumView = null;
	/**
	 * These values serve both as startActivityForResult request codes and as the values stored in
	 * pickSource.
	 */
	public final int ALBUM_REQUEST = 1;
	public final int CAMERA_REQUEST = 2;
	public final int NO_REQUEST = 0;
	/**
	 * Records which picker is pending, because onActivityResult branches on this field rather than
	 * on the request code it receives.
	 */
	public int pickSource = NO_REQUEST;
	public String picturePath = null;
	public Bitmap photoBitmap;
	public File cameraFile = null;
	public File imageFile = null;

	public EditText talkInput = null;
	public ImageView uploadImage = null;
	public View stroke = null;
	public EditText schoolInput = null;
	public EditText nameInput = null;
	public EditText phoneInput = null;
	public EditText checkCodeInput;
	public EditText emailInput = null;

	public BriraLinUploadParam uploadParams = null;
	public Button sendCodeButton;
	public TextView sendedText;

	public Dialog progressDialog = null;
	public UploadTask uploadTask = null;
	public ImageView resultIcon = null;
	public TextView resultText = null;
	public View messageView = null;
	public View progressView = null;
	public SeekBar progressBar = null;
	public TextView progressText = null;
	public TextView loadingText = null;
	public ImageView cancelButton = null;

	public NetworkReceiver networkReceiver = null;

	public PageLoadListener listener = null;

	/**
	 * Set only by showUploadSuccess; the cancel icon clears the form and notifies the listener
	 * only while this is true.
	 */
	public boolean uploadSucceeded = false;

	/**
	 * Kept current by WordLimitWatcher; submit() refuses to proceed while it is true.
	 */
	public boolean overLimit = false;

	public String photoName = "";
	public TextView limitText;
	public static final int MAX_WORD_COUNT = 300;

	/**
	 * These message codes are handled by the handler below; submit() posts both.
	 */
	public int checkWhat = 17;
	public int countdownWhat = 18;

	/**
	 * The handler is created with no Looper argument, so it runs on the thread that constructs the
	 * fragment. CheckCodeCountdown is also posted to it from a background job so that its view
	 * updates happen here.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == checkWhat) {
				String name = getTextString(nameInput);
				String phone = getTextString(phoneInput);
				String dept = getTextString(schoolInput);
				String email = getTextString(emailInput);
				applyFields(name, dept, phone, email);
			} else if (msg.what == countdownWhat) {
				buildUploadParams();
			}
		};
	};

	/**
	 * Written by CheckCodeTask.onPostExecute and reset by verifyImage; together with checkMessage
	 * it decides between startUpload and showUploadFailure.
	 */
	public AtomicBoolean checkPassed = new AtomicBoolean(false);

	public String checkMessage = null;

	public CheckCodeTask checkCodeTask = null;

	/**
	 * Sends a GET to the check URL built in verifyImage and turns the JSON reply into either an
	 * upload start or a failure message in the progress dialog.
	 */
	public class CheckCodeTask extends AsyncTask<String, Void, String> {
		@Override
		public String doInBackground(String... url) {
			return HttpUtils.get(url[0]);
		};

		@Override
		public void onPreExecute() {
			// The dialog opens on its progress view at 0% while the check runs.
			progressDialog.show();
			DialogHelper.getInstance().show(progressDialog);
			showProgress(0);
		}

		@Override
		public void onPostExecute(String json) {
			// With an empty response no field is updated; checkPassed stays false from
			// verifyImage, so the failure path below runs with the previous checkMessage or the
			// default text.
			if (!StringUtils2.isEmpty(json)) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					// optInt yields 0 when "result" is absent, so such a reply takes the result ==
					// 0 branch; optString then gives "", and showUploadFailure falls back to its
					// default text.
					int result = jsonObject.optInt("result");
					JSONObject msg = jsonObject.optJSONObject("msg");
					if (result == 1 && msg != null) {
						int can = msg.optInt("can");
						String info = msg.optString("info");
						// checkPassed is reset to false before each new check, so only a response
						// with can == 1 leads to startUpload.
						checkPassed.set(can == 1 ? true : false);
						checkMessage = info;
					} else if (result == 0) {
						String errorMsg = jsonObject.optString("errorMsg");
						checkMessage = errorMsg;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// After a parse failure the checkPassed test below runs as well, so
					// showUploadFailure can be called twice.
					showUploadFailure(checkMessage);
				}
			}
			if (checkPassed.get()) {
				startUpload();
			} else {
				showUploadFailure(checkMessage);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private void verifyImage() {
		// Any check still running is cancelled before a new one starts, so only the latest check's
		// reply drives the dialog.
		cancelTaskFrom(checkCodeTask);
		checkPassed.set(false);
		checkCodeTask = new CheckCodeTask();
		String url = ApiUrls.canUploadUrl;
		// Without an existing image file the plain check URL is used; otherwise the file size in
		// bytes fills the format. For example, a 204800-byte file puts "204800" into
		// canUploadLengthUrl.
		if (imageFile != null && imageFile.exists()) {
			long length = imageFile.length();
			url = String.format(ApiUrls.canUploadLengthUrl, length + "");
		}
		checkCodeTask.execute(url);
	}

	public void setErrorListener(ErrorListener2 listener) {
		errorListener = listener;
	}

	/**
	 * Wires the shared progress/result dialog: one layout holds a progress view and a message
	 * view, and showProgress, showUploadSuccess and showUploadFailure switch between them.
	 */
	private void initResultDialog() {
		View contentView = activity.getLayoutInflater().inflate(
				R.layout.best_beautiful_libs_publish_result, null);
		messageView = contentView.findViewById(R.id.viewMessage);
		progressView = contentView.findViewById(R.id.viewProgress);
		progressDialog.setContentView(contentView);
		progressDialog.setCanceledOnTouchOutside(false);
		cancelButton = (ImageView) contentView.findViewById(R.id.ivCancel2);
		progressBar = (SeekBar) contentView.findViewById(R.id.sbDownload);
		progressText = (TextView) contentView.findViewById(R.id.tvProgress);
		loadingText = (TextView) contentView.findViewById(R.id.tvLoading);
		resultText = (TextView) contentView.findViewById(R.id.tvResult);
		resultIcon = (ImageView) contentView.findViewById(R.id.ivTip);
		resultIcon = (ImageView) messageView.findViewById(R.id.ivTip);
		cancelButton.setOnClickListener(this);
		// Back key events with repeat count 0 are consumed, so the dialog cannot be closed with
		// Back; the cancel icon is the way out.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Switches the dialog to its progress view; for example, a value of 42 sets the bar to 42 and
	 * the label to "42%".
	 */
	private void showProgress(int value) {
		progressView.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.GONE);
		progressBar.setProgress(value);
		progressText.setText(value + "%");
	}

	public ErrorListener2 errorListener = null;

	public interface ErrorListener2 {
		public void onError(int errorId);
	}

	private void showErrorMessage(int errorId) {
		if (errorListener != null) {
			errorListener.onError(errorId);
		}
	}

	/**
	 * Builds the photo-source popup and, only on first use, the progress dialog. It must run after
	 * activity is set in onAttach and after blurView is found in initViews.
	 */
	private void initPopup() {
		inflater = LayoutInflater.from(activity);
		popupView = inflater.inflate(
				R.layout.best_beautiful_libs_publish_upload_imag_popup, null);
		popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		cameraView = popupView.findViewById(R.id.viewCamera);
		albumView = popupView.findViewById(R.id.viewAlbum);
		popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);

		albumView.setOnClickListener(this);
		cameraView.setOnClickListener(this);
		// However the popup closes (outside touch, Back or dismiss()), the blur overlay is hidden
		// again.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				blurView.setVisibility(View.GONE);
			}
		});

		popupWindow.setFocusable(true);

		if (progressDialog == null) {
			progressDialog = new Dialog(activity,
					R.style.NoBoundDialog);
			initResultDialog();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A click on btnCancal is ignored; every other known id is routed to its action.
		if (id != R.id.btnCancal) {
			if (id == R.id.ivUpLoad) {
				setPopupVisible(true);
			} else if (id == R.id.viewAlbum) {
				pickSource = ALBUM_REQUEST;
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, ALBUM_REQUEST);
			} else if (id == R.id.viewCamera) {
				openCamera();
			} else if (id == R.id.ivCancel2) {
				// Closing the result dialog also cancels any check or upload still in progress.
				progressDialog.dismiss();
				cancelTaskFrom(checkCodeTask);
				cancelTaskFrom(uploadTask);
				// After a successful upload the text, photo preview and stored photo are cleared
				// so the form is ready for a new post.
				if (uploadSucceeded) {
					talkInput.setText("");
					stroke.setVisibility(View.INVISIBLE);
					uploadImage.setImageResource(R.drawable.btn_best_beautiful_libs_publish_add);
					resetPhoto();
					if (listener != null) {
						listener.onLoadFinish();
					}
				}
			}
		}
	}

	public View blurView = null;

	/**
	 * The popup is centred over the fragment's root view, and the blur overlay becomes clickable
	 * so touches do not reach the form behind it.
	 */
	private void setPopupVisible(boolean visible) {
		if (visible) {
			popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
			DialogHelper.getInstance().register(popupWindow);
			blurView.setVisibility(View.VISIBLE);
			blurView.setClickable(true);
		} else {
			blurView.setVisibility(View.GONE);
			blurView.setClickable(false);
		}
	}

	/**
	 * Does nothing for a null task or one already cancelled. An UploadTask is stopped and its
	 * callback cleared first, so a late result or progress update cannot reach this fragment's
	 * dialog.
	 */
	private void cancelTaskFrom(AsyncTask task) {
		if (task != null && !task.isCancelled()) {
			if (task instanceof UploadTask) {
				UploadTask ut = (UploadTask) task;
				ut.stop();
				ut.setCallback((TaskCallback) null);
			}
			task.cancel(true);
		}
	}

	public static LibsPublishFragment newInstance() {
		return new LibsPublishFragment();
	}

	public void setListener(PageLoadListener l) {
		listener = l;
	}

	/**
	 * Starts the system camera with an output file. When external storage is not mounted, the host
	 * activity's error listener is called instead.
	 */
	private void openCamera() {
		pickSource = CAMERA_REQUEST;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = FileManager.getInstance().getDir("beautiful_library_photo");
			String path = dir.getPath();
			new File(path).getAbsoluteFile();
			FileUtil.logDebug("lxy", "path = " + path);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (!dir.exists()) {
				dir.mkdir();
			}

			ContentValues values = new ContentValues();
			// The file name is the current time as 14 digits (year through second) plus ".jpg"; it
			// names both cameraFile and the MediaStore entry added later.
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			photoName = formatTime(System.currentTimeMillis(), sDateFormat)
					+ ".jpg";
			values.put(MediaStore.Images.Media.TITLE, photoName);
			cameraFile = new File(dir, photoName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));

			// Asks the media scanner to scan the photo directory before the capture starts.
			Uri contentUri = Uri.fromFile(dir);
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			mediaScanIntent.setData(contentUri);
			getActivity().sendBroadcast(mediaScanIntent);

			// Started through the activity, so the result arrives in the activity's
			// onActivityResult rather than directly in this fragment's.
			getActivity().startActivityForResult(intent, CAMERA_REQUEST);
		} else {
			showErrorMessage(com.fanzhou.R.string.msg_no_sdcard);
		}
	}

	/**
	 * Returns true only when it actually closed a showing popup.
	 */
	public boolean dismissPopup() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * School, name and phone must be non-blank (whitespace alone counts as blank). The checks then
	 * run in order: content present, network available, text within the limit.
	 */
	public void submit() {
		if (!isBlank(schoolInput) && !isBlank(nameInput)
				&& !isBlank(phoneInput)) {
			// A post needs text or a photo; either one alone is accepted.
			if (isBlank(talkInput) && StringUtils2.isEmpty(picturePath)) {
				showErrorMessage(R.string.none_content);
				return;
			}
			if (!NetworkUtils2.isNetworkAvailable(activity)) {
				showErrorMessage(R.string.message_no_network);
				return;
			}

			if (overLimit) {
				ToastUtils.show(activity, "输入文字超过300字");
				return;
			}
			// checkWhat leads to applyFields with the four field values, and countdownWhat leads
			// to buildUploadParams once more when the handler runs it. Each run of
			// buildUploadParams calls verifyImage, which cancels the check started by the previous
			// run.
			handler.obtainMessage(checkWhat).sendToTarget();
			handler.obtainMessage(countdownWhat).sendToTarget();
			buildUploadParams();
		} else {
			showErrorMessage(R.string.not_corrent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are found before initPopup because its dismiss listener and setPopupVisible use
		// blurView.
		View view = inflater.inflate(R.layout.best_beautiful_libs_publish_content, null);
		initViews(view);
		uploadImage.setOnClickListener(this);
		initPopup();
		return view;
	}

	private void initViews(View view) {
		uploadImage = (ImageView) view.findViewById(R.id.ivUpLoad);
		stroke = view.findViewById(R.id.viewStroke);
		talkInput = (EditText) view.findViewById(R.id.etTalkLibs);
		nameInput = (EditText) view.findViewById(R.id.etName);
		phoneInput = (EditText) view.findViewById(R.id.etTeleNo);
		schoolInput = (EditText) view.findViewById(R.id.etSchool);
		emailInput = (EditText) view.findViewById(R.id.etEmail);
		limitText = (TextView) view.findViewById(R.id.tvLimit);
		// The watcher updates limitText and overLimit on every edit of the text.
		talkInput.addTextChangedListener(new WordLimitWatcher());
		blurView = view.findViewById(R.id.viewBlur);
	}

	public class WordLimitWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The limit counts Java chars. For example, 280 chars shows 20 remaining; 305 chars
			// shows an overflow of 5 in red and sets overLimit.
			int textLength = talkInput.getText().toString().length();
			if (textLength <= MAX_WORD_COUNT) {
				limitText.setTextColor(getResources().getColor(com.fanzhou.R.color.divider_line));
				limitText.setText(getString(R.string.weibo_word_limit, MAX_WORD_COUNT - textLength));
				overLimit = false;
			} else {
				limitText.setTextColor(0xFFFF0000);
				limitText.setText(getString(R.string.weibo_word_overflow, textLength - MAX_WORD_COUNT));
				overLimit = true;
			}
		}
	}

	private String formatTime(long time, DateFormat sFormatter) {
		return sFormatter.format(new Date(time));
	}

	/**
	 * Keeps the activity for later use and casts it to ErrorListener2, so a host that does not
	 * implement it fails here with a ClassCastException.
	 */
	@Override
	public void onAttach(Activity aActivity) {
		super.onAttach(aActivity);
		activity = aActivity;
		errorListener = (ErrorListener2) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerNetworkReceiver();
		// The contact fields are prefilled from the current account; this needs the views created
		// in onCreateView.
		Account account = AccountManager.getInstance().getAccount();
		schoolInput.setText(account.getSchoolname());
		nameInput.setText(account.getName());
		phoneInput.setText(account.getPhone());
		emailInput.setText(account.getEmail());
	}

	/**
	 * Releases the preview bitmap unless resetPhoto already recycled it, then unregisters the
	 * connectivity receiver.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (photoBitmap != null && !photoBitmap.isRecycled()) {
			photoBitmap.recycle();
		}
		unregisterNetworkReceiver();
	}

	/**
	 * Reacts to connectivity broadcasts. If either network is connected it does nothing. If both
	 * network infos exist and both are disconnected, it closes the dialog, cancels the upload and
	 * reports no network. If either info is null, neither branch runs.
	 */
	public class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mobNetInfo != null && mobNetInfo.isConnected() ||
					wifiNetInfo != null && wifiNetInfo.isConnected()) {
			}
			else if (mobNetInfo != null && !mobNetInfo.isConnected() &&
					wifiNetInfo != null && !wifiNetInfo.isConnected()) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				cancelTaskFrom(uploadTask);
				showErrorMessage(R.string.message_no_network);
			}
		}
	}

	/**
	 * The receiver is registered on the activity and stays registered until onDestroy.
	 */
	private void registerNetworkReceiver() {
		networkReceiver = new NetworkReceiver();
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		networkReceiver = new NetworkReceiver();
		activity.registerReceiver(networkReceiver, filter);
	}

	private void unregisterNetworkReceiver() {
		if (networkReceiver != null) {
			activity.unregisterReceiver(networkReceiver);
		}
	}

	public interface ResultCallback {
		public void onFinished();
	}

	/**
	 * Rebuilds the upload parameters from the current form. An existing params object is reused
	 * with all fields cleared first, so values from an earlier submit do not carry over. It ends
	 * by starting the server check.
	 */
	private void buildUploadParams() {
		if (!StringUtils2.isEmpty(picturePath)) {
			imageFile = new File(picturePath);
		}
		if (uploadParams == null) {
			uploadParams = new BriraLinUploadParam();
		} else {
			uploadParams.setDisplayName(null);
			uploadParams.setDepartment(null);
			uploadParams.setPhone(null);
			uploadParams.setEmail(null);
			uploadParams.setContent(null);
			uploadParams.setFile(null);
		}
		uploadParams.setContent(getTextString(talkInput));
		// The file path is set only when a picture path exists; resetPhoto nulls imageFile so a
		// cleared photo is not sent.
		if (imageFile != null)
			uploadParams.setFile(picturePath);
		uploadParams.setDisplayName(getTextString(nameInput));
		uploadParams.setDepartment(getTextString(schoolInput));
		uploadParams.setPhone(getTextString(phoneInput));
		uploadParams.setEmail(getTextString(emailInput));

		verifyImage();
	}

	/**
	 * Runs only after the check allowed it. The callback shows progress, switches the dialog to
	 * success or failure, and keeps the cancel icon disabled from 100% until the result is
	 * handled.
	 */
	private void startUpload() {
		uploadTask = new UploadTask();
		uploadTask.setCallback(new TaskCallback2() {
			@Override
			public void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
				DialogHelper.getInstance().show(progressDialog);
				loadingText.setText(activity
						.getString(R.string.msg_uploading));
				// Each new upload clears the previous success flag before it runs.
				uploadSucceeded = false;
			}

			@Override
			public void onPostExecute(Object result) {
				String json = (String) result;
				// A non-empty "number" in "msg" counts as success and is shown as the resource id.
				// Otherwise a non-empty errorMsg is shown as a failure; with neither, the dialog
				// stays on its progress view.
				if (json != null) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						JSONObject msg = jsonObject.optJSONObject("msg");
						String resourceId = "";
						String imageUrl = "";
						if (msg != null) {
							imageUrl = msg.optString("image");
							resourceId = msg.optString("number");
							if (!StringUtils2.isEmpty(imageUrl)) {
								// The derived mid-size URL is only written to the debug log.
								String midImageUrl = imageUrl.replace("big", "mid");
								FileUtil.logDebug("lxy", midImageUrl);
							}
						}
						String errorMsg = jsonObject.optString("errorMsg");
						if (!StringUtils2.isEmpty(resourceId)) {
							showUploadSuccess(resourceId);
						} else if (!StringUtils2.isEmpty(errorMsg)) {
							showUploadFailure(errorMsg);
						}
					} catch (JSONException e) {
						showUploadFailure("上传失败，请检查你的网络是否正确连接或填写信息是否正确！");
					}
				} else {
					showUploadFailure("上传失败，请检查你的网络是否正确连接或填写信息是否正确！");
				}
				cancelButton.setClickable(true);
			}

			@Override
			public void onUpdateProgress(Object args) {
				int percent = (Integer) args;
				showProgress(percent);
				if (percent == 100) {
					cancelButton.setClickable(false);
				}
			}
		});
		// The upload runs on the shared thread-pool executor with the params built in
		// buildUploadParams.
		uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				uploadParams);
	}

	/**
	 * Switches the dialog to its message view with the success icon and a text holding the
	 * resource id, and sets the flag that makes the cancel icon clear the form.
	 */
	private void showUploadSuccess(String resourceId) {
		progressView.setVisibility(View.GONE);
		messageView.setVisibility(View.VISIBLE);
		resultIcon
				.setImageResource(R.drawable.best_beautiful_libs_publish_result_success);
		String text = activity.getString(R.string.msg_success, resourceId);
		resultText.setText(text);
		uploadSucceeded = true;
	}

	/**
	 * An empty or null message is replaced by a fixed default text, so the result view never shows
	 * blank.
	 */
	private void showUploadFailure(String errorMsg) {
		if (StringUtils2.isEmpty(errorMsg)) {
			errorMsg = "上传失败，请检查你的网络是否正确连接或填写信息是否正确！";
		}
		progressView.setVisibility(View.GONE);
		messageView.setVisibility(View.VISIBLE);
		resultIcon
				.setImageResource(R.drawable.best_beautiful_libs_publish_result_fail);
		resultText.setText(errorMsg);
		uploadSucceeded = false;
	}

	/**
	 * The popup is closed first, whatever the outcome. The result code is not inspected; the
	 * branch depends on pickSource.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		popupWindow.dismiss();
		if (pickSource == ALBUM_REQUEST) {
			// With no data the method returns before pickSource is reset to NO_REQUEST.
			if (data == null) {
				return;
			}
			Uri imageUri = data.getData();
			try {
				String path = ImageUtils.getPathFromUri(activity, imageUri);
				if (path != null) {
					// Only paths ending in "jpg" or "png" are accepted; for example "a.jpeg" ends
					// in "peg" and is rejected with the not_pic message.
					if (path.endsWith("jpg") || path.endsWith("png")) {
						loadPhotoPreview(path);
						picturePath = path;
					} else {
						if (errorListener != null) {
							errorListener.onError(R.string.not_pic);
						}
					}
				}
			} catch (Exception e) {

			}
		} else if (pickSource == CAMERA_REQUEST) {
			// The capture counts only if the output file exists, so a cancelled capture leaves the
			// current photo unchanged.
			if (cameraFile.exists()) {
				picturePath = cameraFile.getPath();
				try {
					MediaStore.Images.Media.insertImage(activity.getContentResolver(), picturePath, photoName, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadPhotoPreview(picturePath);
			}
		}
		// Clearing the source ensures a later unrelated result is not taken as a photo pick.
		pickSource = NO_REQUEST;
	}

	private static final int MAX_PIXEL = 80;

	/**
	 * Decodes a downsampled copy of the photo for the preview; the path itself is kept separately
	 * in picturePath for upload.
	 */
	private void loadPhotoPreview(String path) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			// The preview is bounded by 80 dp on each side, converted to pixels for the current
			// screen density.
			int maxPixel = DensityUtils.dp2px(activity, MAX_PIXEL);
			stroke.setVisibility(View.VISIBLE);
			photoBitmap = BitmapScaler.decodeSampledBitmap(path, maxPixel, maxPixel);
			uploadImage.setImageBitmap(photoBitmap);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public CheckCodeCountdown countdown;

	/**
	 * Builds a dialog for entering a phone number and check code. Its send button copies the phone
	 * number back into the form and requests a code.
	 */
	private void showCheckCodeDialog() {
		AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.input_checkcode_dlg, null);
		final EditText phoneEdit = (EditText) contentView.findViewById(R.id.info_phone);
		checkCodeInput = (EditText) contentView.findViewById(R.id.info_checkcode);
		sendCodeButton = (Button) contentView.findViewById(R.id.btnSendCheckCode);
		sendedText = (TextView) contentView.findViewById(R.id.tvSendedText);
		phoneEdit.setText(phoneInput.getText());
		sendCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneInput.setText(phoneEdit.getText());
				sendCheckCode(getActivity(), phoneEdit.getText().toString());
			}
		});
		builder.setView(contentView);
		builder.setPositiveButton(R.string.submit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onCheckCodeSubmit();
					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				// Setting seconds to 0 makes the countdown's next run restore the send button and
				// stop posting itself.
				if (countdown != null) {
					countdown.setSeconds(0);
					countdown = null;
				}
			}
		});
		builder.show();
	}

	/**
	 * An empty phone number shows a toast and sends nothing. Otherwise the code request runs in
	 * the background and then starts a 60-second countdown on the handler, whether or not the
	 * request succeeded.
	 */
	private void sendCheckCode(final Context context, final String phone) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.show(context, "请输入手机号");
			return;
		}
		BackgroundTask task = new BackgroundTask();
		task.setJob(new BackgroundTask.BackgroundJob() {

			@Override
			public void run() {
				try {
					HttpUtils.get(String.format(ApiUrls.sendCheckCodeUrl, phone));
				} catch (Exception e) {
					e.printStackTrace();
				}
				countdown = new CheckCodeCountdown(60);
				handler.post(countdown);
			}
		});
		task.execute();
	}

	private void onCheckCodeSubmit() {

	}

	private void applyFields(String name, String dept, String phone, String email) {

	}

	/**
	 * Returns the raw text, untrimmed; isBlank trims before comparing.
	 */
	private String getTextString(EditText editText) {
		return editText.getText().toString();
	}

	private boolean isBlank(EditText editText) {
		return "".equals(getTextString(editText).trim());
	}

	/**
	 * A self-reposting Runnable that hides the send button while seconds remain. Starting at 60 it
	 * shows 60 down to 1, one second apart, and on the next run restores the button.
	 */
	public class CheckCodeCountdown implements Runnable {

		public int seconds = 0;

		public CheckCodeCountdown(int seconds) {
			this.seconds = seconds;
		}

		public void setSeconds(int seconds) {
			this.seconds = seconds;
		}

		@Override
		public void run() {
			if (seconds > 0) {
				sendCodeButton.setVisibility(View.GONE);
				sendedText.setVisibility(View.VISIBLE);
				// Post-decrement shows the current value before reducing it, so the first display
				// is the full count.
				sendedText.setText(getString(R.string.check_code_sended,
						seconds--));
				handler.postDelayed(this, 1000);
			} else {
				sendCodeButton.setVisibility(View.VISIBLE);
				sendedText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Forgets the selected photo and frees its bitmap; the field still points at the recycled
	 * bitmap, which the isRecycled check in onDestroy allows for.
	 */
	private void resetPhoto() {
		imageFile = null;
		picturePath = null;
		if (photoBitmap != null && !photoBitmap.isRecycled()) {
			photoBitmap.recycle();
		}
	}

}
