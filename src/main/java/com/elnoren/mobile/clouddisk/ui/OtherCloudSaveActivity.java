/*
 * Takes a file that another app opens or shares with this activity, previews it, and lets a
 * logged-in user save it to a cloud-disk folder, open it locally, or share it. A file URI is
 * loaded directly once storage permission is granted, while a content URI is first copied into a
 * temp directory on an IO thread. Saving picks a folder through CloudDiskSelector and then runs
 * either FileSaver or an UploadTask, whose callback drives the upload overlay. Sharing runs two
 * loaders in order: one fetches an upload token, and the other sends the file's CRC with that
 * token to ask whether the cloud already holds the file; a hit is forwarded through ForwardHelper
 * and a miss offers the upload list. The fields filePath, localFile, token and cloudFile carry
 * state between these steps.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.LoaderManager;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.loader.Result;

import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;
import app.common.util.ToastHelper;
import account.callback.AccountLoginCallback;
import app.core.base.util.RunnableWithThrowable;
import app.core.base.util.TaskRunner;
import app.core.ui.base.BaseActivity;
import app.common.util.ToastUtils;
import app.main.config.AppPaths;
import app.net.ApiUrls;
import app.core.mobile.clouddisk.CloudDiskSelector;
import app.client.mobile.clouddisk.CloudDiskUtils;
import app.main.net.clouddisk.FileTypeUtils;
import app.core.mobile.net.StreamUtils;
import app.main.net.clouddisk.UploadTask;
import app.main.net.clouddisk.save.FileSaver;
import app.core.mobile.forward.ForwardHelper;
import app.mobile.ui.dialog.AlertDialogBuilder;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他应用发起的保存到云盘的动作
 */

public class OtherCloudSaveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * REQUEST_UPLOAD_LIST is matched in onActivityResult, and MSG_CHOOSE_DIRECTORY in
     * ActivityHandler. Both ResultLoaderCallbacks and LoadCompleteListener route results by the
     * two loader ids, so those ids must stay distinct.
     */
    public static final int REQUEST_UPLOAD_LIST = 0x5802;
    public static final int MSG_CHOOSE_DIRECTORY = 0x5904;
    public static final int LOADER_FETCH_TOKEN = 0x5905;
    public static final int LOADER_CHECK_FILE = 0x5906;

    public CToolbar titleBar;
    public View contentLayout;
    public ImageView iconView;
    public ImageView imageView;
    public TextView nameView;
    public TextView saveButton;
    public TextView openButton;
    public View loadingView;

    /**
     * Path of the file being handled, set by loadFile. openUploadList and saveFileToCloud read it,
     * and onRestart finishes the activity while it is blank.
     */
    public String filePath;

    /**
     * Set in loadFile and used only after it exists. Its name, length and CRC feed the preview,
     * the check request and the cloud file built in parseCheckResult.
     */
    public File localFile;

    /**
     * Upload token from the LOADER_FETCH_TOKEN request. While it is empty, checkFileExists fetches
     * it first and is called again from handleTokenResult. FileSaver also receives it.
     */
    public String token;


    /**
     * Directory picked in chooseCloudDirectory. uploadLocalFile reads its resid and
     * saveFileToCloud passes it on, so both must run after a selection.
     */
    public CloudDiskFile1 cloudFile;

    public View uploadView;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView closeButton;
    public View uploadLayout, uploadFailView, uploadSuccessView;
    public TextView failReloadView, uploadText;

    /**
     * Kept so the close button and the back key can cancel the running upload; null until the
     * first upload starts.
     */
    public UploadTask uploadTask;

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_cloud_save);
        // initViews must come before doOnCreate, because handleIntent leads to loadFile, which
        // writes into these views.
        initViews();
        doOnCreate();
    }

    private void requestStorageAndLoad(final String path) {
        // requestEach emits one Permission per requested permission, so with a single permission
        // accept runs once. A denial shows a toast and closes the activity instead of showing a
        // file it may not read.
        new RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission result) {
                        if (result.granted) {
                            loadFile(path);
                        } else {
                            ToastUtils.show(OtherCloudSaveActivity.this,
                                    R.string.public_permission_external_storage_failed);
                            finish();
                        }
                    }
                });
    }

    /**
     * A blank path or a missing file closes the activity. Otherwise the suffix picks the preview:
     * a video gets a thumbnail in imageView, an image is loaded into iconView, and any other file
     * gets a type icon in iconView.
     */
    private void loadFile(String path) {
        filePath = path;
        if (StringUtils2.isBlank(filePath)) {
            finish();
            return;
        }
        localFile = new File(filePath);
        if (localFile == null || !localFile.exists()) {
            finish();
            return;
        }
        String fileName = localFile.getName();
        titleBar.getTitleView().setText(fileName);
        nameView.setText(fileName);
        String path2 = localFile.getAbsolutePath();
        String suffix = FileTypeUtils.getSuffix(path2);
        // A suffix counts as video when FileTypeUtils.getVideoSuffix hands back the same string.
        // The image and openable checks below follow the same pattern.
        if (StringUtils2.isEqual(suffix, FileTypeUtils.getVideoSuffix(suffix))) {
            imageView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            //视频缩略图
            Bitmap bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail
                            (localFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND),
                    200, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            // The frame is taken at micro kind and cropped to 200 by 200. OPTIONS_RECYCLE_INPUT
            // recycles the intermediate frame bitmap once the crop exists.
            imageView.setImageBitmap(bitmap);
        } else if (StringUtils2.isEqual(suffix, FileTypeUtils.getImageSuffix(suffix))) {
            imageView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            ImageLoader2.load(this, localFile.getAbsolutePath(), iconView);
        } else {
            int id = CloudDiskUtils.getFileIcon(this, localFile);
            imageView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(id);
        }

        //判断文件是否可打开
        if (StringUtils2.isEqual(suffix,FileTypeUtils.getOpenableSuffix(localFile.getAbsolutePath()))){
            openButton.setVisibility(View.VISIBLE);
        }else{
            openButton.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing before an upload has started. Otherwise it calls the task's onCancelled and
     * hides the overlay.
     */
    private void cancelUpload() {
        if (uploadTask != null) {
            uploadTask.onCancelled();
            uploadView.setVisibility(View.GONE);
        }
    }

    /**
     * Entry point of the share flow. Without a token it only starts the token loader.
     * handleTokenResult re-enters here once a token is stored, so the CRC check runs on that
     * second pass.
     */
    private void checkFileExists() {
        if (StringUtils2.isEmpty(token)) {
            loadUploadInfo();
            return;
        }
        // The file's CRC is sent to the check URL as the crc argument. If the read fails, an empty
        // string is sent.
        String crc = readFileContent();
        Bundle args;
        loadingView.setVisibility(View.VISIBLE);
        // initLoader reuses an existing loader with the same id and would keep its old URL.
        // Destroying it first makes initLoader build a new DataLoader from these args.
        getSupportLoaderManager().destroyLoader(LOADER_CHECK_FILE);
        args = new Bundle();
        args.putString("apiUrl", ApiUrls.getFileCheckUrl(AccountManager.getInstance().getAccount().getPuid(), crc, token));
        getSupportLoaderManager().initLoader(LOADER_CHECK_FILE, args, new ResultLoaderCallbacks());
    }

    /**
     * Gives the local file's CRC. Any failure is printed and gives "", so this never returns null.
     */
    private String readFileContent() {
        FileInputStream fis = null;
        String content = "";
        try {
            fis = new FileInputStream(localFile);
            content = StreamUtils.getCrc(fis);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringUtils2.isEmpty(content) ? "" : content;
    }

    /**
     * Looks for the URI in this order: the "uri" extra, the intent data, then EXTRA_STREAM. With
     * no URI, or a scheme other than file or content, the activity stays open and no file is
     * loaded.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        Uri uri = getIntent().getParcelableExtra("uri");
        // Another app hands the file over as the data of ACTION_VIEW or the stream of ACTION_SEND.
        if (uri == null) {
            uri = intent.getData() != null ? intent.getData() : (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        // A file URI that points into this app's own data directory closes the activity. A file
        // URI therefore never loads a file from there.
        if (StringUtils2.isEqual(scheme, "file")) {
            String path = uri.getPath();
            if (isInAppDataDir(path)) {
                finish();
                return;
            }
            requestStorageAndLoad(path);
        } else if (StringUtils2.isEqual(scheme, "content")) {
            try {
                copyUriToTempFile(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links, so "/data/data/pkg/files/../../x"
     * is judged by where it really points. The added separator stops a sibling such as
     * "/data/data/pkg2/a" from matching the prefix "/data/data/pkg". A blank path counts as
     * outside. A path that cannot be resolved counts as inside, so it is refused.
     */
    private boolean isInAppDataDir(String path) {
        if (StringUtils2.isBlank(path)) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Finds every view and wires the click listeners; the upload widgets are looked up inside
     * uploadView. The overlay and the loading view start hidden, and the save button starts
     * enabled.
     */
    private void initViews() {
        titleBar = (CToolbar) findViewById(R.id.titleBar);
        titleBar.setOnActionClickListener(toolbarListener);
        contentLayout = findViewById(R.id.ll_content);
        imageView = (ImageView) findViewById(R.id.iv_image);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
        saveButton = (TextView) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);

        // The right action shows a share icon, and toolbarListener starts the share flow from it.
        titleBar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.public_ic_share_blue_24dp, 0, 0, 0);
        titleBar.getRightAction().setVisibility(View.VISIBLE);


        openButton=(TextView) findViewById(R.id.btn_open);
        openButton.setOnClickListener(this);


        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        uploadView = findViewById(R.id.upload_view);
        uploadView.setVisibility(View.GONE);
        progressBar = (ProgressBar) uploadView.findViewById(R.id.progress_bar);
        closeButton = (TextView) uploadView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        progressText = (TextView) uploadView.findViewById(R.id.tv_progress);
        uploadLayout = uploadView.findViewById(R.id.rl_upload);
        uploadSuccessView = uploadView.findViewById(R.id.rl_upload_success);
        uploadFailView = uploadView.findViewById(R.id.rl_upload_fail);
        failReloadView = (TextView) uploadView.findViewById(R.id.tv_fail_reload);
        failReloadView.setText("上传失败");
        uploadText = (TextView) uploadView.findViewById(R.id.tv_upload);

        setSaveButtonState(true);

    }

    /**
     * Shows the loading view and restarts the token loader. The response is parsed first by
     * parseTokenResult in the background, then handled by handleTokenResult.
     */
    private void loadUploadInfo() {
        loadingView.setVisibility(View.VISIBLE);
        getSupportLoaderManager().destroyLoader(LOADER_FETCH_TOKEN);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getUploadTokenUrl());
        getSupportLoaderManager().initLoader(LOADER_FETCH_TOKEN, args, new ResultLoaderCallbacks());
    }

    /**
     * A guest must log in before the intent is read, so handleIntent runs from the login callback.
     * A user who is already logged in has the intent handled at once.
     */
    private void doOnCreate() {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().runAfterLogin(this, new AccountLoginCallback() {
                @Override
                public void onLogin() {
                    OtherCloudSaveActivity.this.handleIntent();
                }
            });
        } else {
            handleIntent();
        }
    }

    /**
     * The picked directory is stored in cloudFile before chooseSaveAction, since both save paths
     * read it. Cancelling the selector changes nothing.
     */
    private void chooseCloudDirectory() {
        CloudDiskSelector.select(this, new CloudDiskSelector.CloudDiskSelectListener() {
            @Override
            public void onSelected(CloudDiskFile1 directory, CloudDiskFile1 file) {
                cloudFile = directory;
                chooseSaveAction(directory, file);
            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * The suffix is the text after the last dot: "a.tar.gz" gives "gz". A name with no dot gives
     * the whole name, because lastIndexOf returns -1 and substring then starts at 0.
     */
    private void openLocalFile(){
        if (localFile!=null&&localFile.exists()){
            String name=localFile.getName();
            String suffix=name.substring(name.lastIndexOf(".")+1);
            CloudDiskUtils.openFile(this,localFile.getAbsolutePath(),suffix);
        }

    }

    /**
     * Shown when the CRC check finds no cloud copy. OK opens the upload list; No only closes the
     * dialog. Any failure while building or showing the dialog is printed.
     */
    private void showUploadConfirmDialog() {
        try {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
            alertDialogBuilder.setTitle(getString(R.string.prompt));
            alertDialogBuilder.setMessage(getString(R.string.transfer_need_upload_file));
            alertDialogBuilder.setPositiveButton(
                    getString(R.string.btn_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openUploadList();
                            dialog.dismiss();
                        }
                    });
            alertDialogBuilder.setNegativeButton(
                    getString(R.string.btn_no),
                    null);
            alertDialogBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the single file as a one-item list with mode 0 and folder id "0". The uploaded cloud
     * files come back in onActivityResult. A blank filePath starts nothing.
     */
    private void openUploadList() {
        Intent intent = new Intent(this, UploadListActivity.class);
        ArrayList<ImportFileInfo> files = new ArrayList<>();
        if (StringUtils2.isBlank(filePath)) {
            return;
        }
        files.add(new ImportFileInfo(filePath));
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectFile", files);
        bundle.putInt("mode", 0);
        bundle.putString("folderId", "0");
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_UPLOAD_LIST);
    }

    /**
     * The upload goes into the resid of cloudFile. It runs on the shared AsyncTask thread pool and
     * reports through uploadCallback.
     */
    private void uploadLocalFile() {
        if (localFile == null || !localFile.exists()) {
            return;
        }
        String folderId = cloudFile.getResid();
        uploadTask = new UploadTask(localFile, folderId, this);
        uploadTask.setUploadCallback(uploadCallback);
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs FileSaver through TaskRunner with whatever token handleTokenResult last stored. The
     * observer toasts one message for status 1 and another for any other status.
     */
    private void saveFileToCloud() {
        TaskRunner.execute(new RunnableWithThrowable() {
            @Override
            public void run() throws Throwable {
                ImportFileInfo file = new ImportFileInfo(filePath);

                FileSaver.getInstance().save(OtherCloudSaveActivity.this, token, file, cloudFile, new Observer<Result>() {
                    @Override
                    public void onChanged(@Nullable Result result) {
                        if (result.getStatus() == 1) {
                            ToastHelper.show(OtherCloudSaveActivity.this, "保存成功");
                        } else {
                            ToastHelper.show(OtherCloudSaveActivity.this, "保存失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * With no file picked, the directory decides: if it needs an upload, an UploadTask runs,
     * otherwise FileSaver. With a file picked, that file decides in the same way.
     */
    private void chooseSaveAction(CloudDiskFile1 directory, CloudDiskFile1 file) {
        if (file == null) {
            if (!CloudDiskUtils.needsUpload(directory)) {
                //进行云盘保存流程
                saveFileToCloud();
            } else {
                uploadLocalFile();
            }
        } else {
            if (CloudDiskUtils.needsUpload(file)) {
                uploadLocalFile();
            } else {
                saveFileToCloud();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the upload list's result is handled. On RESULT_OK its "data" list of cloud files
        // goes to shareCloudFiles.
        if (requestCode == REQUEST_UPLOAD_LIST) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<CloudDiskFile1> files = data.getParcelableArrayListExtra("data");
                shareCloudFiles(files);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the upload overlay is visible, back cancels the upload and hides the overlay
        // instead of leaving. The overlay is hidden even when no task exists.
        if (uploadView != null && uploadView.getVisibility() == View.VISIBLE) {
            cancelUpload();
            uploadView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning to the activity with no file loaded closes it. This happens, for example, when
        // handleIntent found no URI or the temp copy produced no file.
        if (StringUtils2.isBlank(filePath)) {
            finish();
        }
    }

    /**
     * Forwards only the first item. When the file has an object id, parentPath becomes a JSON
     * object holding that id, unless it already contains the text objectId. For example, id "ab1"
     * with an empty parentPath becomes {"objectId":"ab1"}. The current account is attached as the
     * user.
     */
    private void shareCloudFiles(ArrayList<CloudDiskFile1> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        CloudDiskFile1 file = items.get(0);
        SourceData sourceData;
        try {
            sourceData = new SourceData();
            sourceData.setSourceType(18);
            if (!StringUtils2.isEmpty(file.getObjectId())) {
                String parentPath = file.getParentPath();
                if (StringUtils2.isEmpty(parentPath)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("objectId", file.getObjectId());
                    file.setParentPath(jsonObject.toString());
                } else {
                    if (!parentPath.contains("objectId")) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("objectId", file.getObjectId());
                        file.setParentPath(jsonObject.toString());
                    }
                }
            }
            sourceData.setCloudDiskFile(file);
            sourceData.setUser(AccountManager.getInstance().getAccount());
            ForwardHelper.forward(this, sourceData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Status 1 means parseCheckResult built a cloud file for an existing copy, and that file is
     * shared right away. Any other status asks the user to upload first.
     */
    private void handleUploadResult(Result result) {
        if (result.getStatus() == 1) {
            CloudDiskFile1 file = (CloudDiskFile1) result.getData();
            ArrayList<CloudDiskFile1> files = new ArrayList<>();
            files.add(file);
            shareCloudFiles(files);
        } else {
            showUploadConfirmDialog();
        }
    }

    /**
     * Every callback returns early once the activity is finishing, so no view is touched after
     * finish. Blank raw data in onResult leaves the overlay as it is.
     */
    public UploadTask.UploadCallback uploadCallback = new UploadTask.UploadCallback() {
        @Override
        public void onResult(Result result) {
            if (isFinishing()) {
                return;
            }
            String json = result.getRawData();
            if (StringUtils2.isBlank(json)) {
                return;
            }
            try {
                JSONObject object = new JSONObject(json);
                boolean hasError = object.optBoolean("result");
                final String msg = object.optString("msg");
                // A true "result" field shows the success panel, hides the overlay after a second
                // and switches the save button to its saved state. Otherwise the fail panel shows,
                // and after a second the overlay hides and the server's msg is toasted.
                if (hasError) {
                    uploadLayout.setVisibility(View.GONE);
                    uploadFailView.setVisibility(View.GONE);
                    uploadSuccessView.setVisibility(View.VISIBLE);
                    uploadView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadView.setVisibility(View.GONE);
                        }
                    }, 1000);
                    setSaveButtonState(false);
                } else {
                    uploadView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadView.setVisibility(View.GONE);
                            ToastHelper.show(OtherCloudSaveActivity.this, msg);
                        }
                    }, 1000);
                    uploadSuccessView.setVisibility(View.GONE);
                    uploadFailView.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStart() {
            if (isFinishing()) {
                return;
            }
            // Resets the overlay to the progress panel at zero each time an upload starts.
            uploadView.setVisibility(View.VISIBLE);
            uploadLayout.setVisibility(View.VISIBLE);
            uploadFailView.setVisibility(View.GONE);
            uploadSuccessView.setVisibility(View.GONE);
            progressBar.setProgress(0);
            progressText.setText("");
        }

        @Override
        public void onProgress(int current, int total) {
            if (isFinishing()) {
                return;
            }
            progressBar.setMax(total);
            progressBar.setProgress(current);
            // The percentage is computed in double so that it is not cut to zero by integer
            // division: 512 of 2048 gives 25. A total of 0 gives NaN or infinity, which the int
            // cast turns into 0 or Integer.MAX_VALUE.
            int progress = (int) (100 * (1.0 * current / total));
            progressText.setText("" + progress + "%");
            // At 100 the close button hides and the text switches to transcoding, so the overlay
            // no longer offers a cancel.
            if (progress == 100) {
                closeButton.setVisibility(View.GONE);
                uploadText.setText("正在转码");
            } else {
                closeButton.setVisibility(View.VISIBLE);
                uploadText.setText("正在上传");
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Save needs a login, then opens the folder picker. Open starts the local file. Close
        // cancels a running upload.
        int id = v.getId();
        if (id == R.id.btn_save) {
            AccountManager.getInstance().runAfterLogin(OtherCloudSaveActivity.this,
                    new AccountLoginCallback() {
                        @Override
                        public void onLogin() {
                            chooseCloudDirectory();
                        }
                    });
        } else if (id == R.id.btn_open) {
            openLocalFile();
        } else if (id == R.id.btn_close) {
            cancelUpload();
        }
    }

    /**
     * Each loader is a DataLoader built from an args bundle holding apiUrl, with a
     * LoadCompleteListener that parses the raw response in the background.
     */
    public class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(OtherCloudSaveActivity.this, args);
            loader.setOnCompleteListener(new LoadCompleteListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            loadingView.setVisibility(View.GONE);
            // The loading view is hidden for both ids, and the loader is destroyed after delivery.
            // A later initLoader with the same id then sends a fresh request instead of handing
            // back this result.
            getSupportLoaderManager().destroyLoader(loader.getId());
            int id = loader.getId();
            if (id == LOADER_FETCH_TOKEN) {
                handleTokenResult(data);
            } else if (id == LOADER_CHECK_FILE) {
                handleUploadResult(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Runs in the loader's background step and sets status and data on the Result it receives,
     * choosing the parser by loader id. The handlers read those fields from the Result passed to
     * onLoadFinished.
     */
    public class LoadCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_FETCH_TOKEN) {
                parseTokenResult(result);
            } else if (id == LOADER_CHECK_FILE) {
                parseCheckResult(result);
            }
        }
    }

    /**
     * Sets status 1 only when "result" is true and a non-empty crc comes back. In that case it
     * builds a cloud file from the returned objectId and crc, plus the local file's name and
     * length, with parentPath set to {"objectId": id}. Empty raw data leaves the status untouched,
     * and a JSON error is only printed.
     */
    private void parseCheckResult(Result result) {
        String json = result.getRawData();
        if (StringUtils2.isEmpty(json)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(json);
            boolean hasError = object.optBoolean("result");
            if (hasError) {
                String objectId = object.optString("objectId");
                String crc = object.optString("crc");
                if (StringUtils2.isEmpty(crc)) {
                    //失败
                    result.setStatus(0);
                } else {
                    //成功
                    result.setStatus(1);
                    CloudDiskFile1 file = new CloudDiskFile1();
                    file.setObjectId(objectId);
                    JSONObject object1 = new JSONObject();
                    object1.put("objectId", objectId);
                    file.setParentPath(object1.toString());
                    file.setPuid(AccountManager.getInstance().getAccount().getPuid());
                    // The size is the byte length as text; a 2048-byte file gives "2048".
                    file.setSize("" + localFile.length());
                    file.setIsfile(true);
                    file.setCrc(crc);
                    file.setName(localFile.getName());
                    result.setData(file);
                }
            } else {
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A true "result" gives status 1 with the "_token" string as data, and a false one gives
     * status 0. Empty raw data leaves the status untouched.
     */
    private void parseTokenResult(Result result) {
        String json = result.getRawData();
        if (StringUtils2.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            boolean hasError = object.optBoolean("result");

            if (hasError) {
                String token = object.optString("_token");
                result.setStatus(1);
                result.setData(token);
            } else {
                result.setStatus(0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the token and re-enters checkFileExists, which now goes on to the CRC check. A failed
     * fetch only shows a toast.
     */
    private void handleTokenResult(Result result) {
        if (result.getStatus() == 1) {
            token = (String) result.getData();
            checkFileExists();
        } else {
            ToastHelper.show(this, "token验证出错");
        }
    }

    /**
     * Enabled shows the save label and background. Disabled shows the saved label, which
     * uploadCallback sets after a successful upload.
     */
    private void setSaveButtonState(boolean enabled) {
        saveButton.setEnabled(enabled);
        if (enabled) {
            saveButton.setText(getString(R.string.save_to_cloud));
            saveButton.setBackgroundResource(R.drawable.cloud_file_btn_save);
        } else {
            saveButton.setText("已保存到云盘");
            saveButton.setBackgroundResource(R.drawable.cloud_file_btn_saved);
        }

    }

    /**
     * The left action behaves like back. The right share action logs in if needed, then starts
     * checkFileExists.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == titleBar.getLeftAction()) {
                onBackPressed();
            } else if (view == titleBar.getRightAction()) {
                AccountManager.getInstance().runAfterLogin(OtherCloudSaveActivity.this, new AccountLoginCallback() {
                    @Override
                    public void onLogin() {
                        checkFileExists();
                    }
                });
            }
        }
    };

    /**
     * Copies the content behind the URI to AppPaths.rootPath/cloud/temp/<display name>, replacing
     * any file of that name, then loads the copy on the main thread. The copy runs off the main
     * thread and the result is delivered back on the main thread. If the query, the read or the
     * write fails, the error is only printed. A file is still emitted whenever targetFile was set,
     * even when the copy was partial.
     */
    private void copyUriToTempFile(final Uri uri) throws Exception {
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                Cursor cursor = null;
                InputStream is = null;
                FileOutputStream fos = null;
                File targetFile = null;
                try {
                    // A null cursor throws here and is caught, which leaves targetFile null so
                    // nothing is emitted.
                    cursor = getContentResolver().query(uri, null, null, null, null);
                    int nameColIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    cursor.getColumnIndex(OpenableColumns.SIZE);
                    cursor.moveToFirst();
                    String filename = cursor.getString(nameColIndex);
                    is = getContentResolver().openInputStream(uri);

                    File tempDir = new File(AppPaths.rootPath + "cloud/temp/");
                    if (!tempDir.exists()) {
                        tempDir.mkdirs();
                    }
                    // 只取文件名，防止名称中的路径跳出临时目录
                    targetFile = new File(tempDir, new File(filename).getName());
                    // An older copy with the same name is deleted so the new content replaces it.
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    fos = new FileOutputStream(targetFile);
                    IOUtils.copy(is, fos);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (targetFile != null) {
                    emitter.onNext(targetFile);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {
                // Runs on the main thread and loads the copy through the permission request, just
                // as a file URI is loaded.
                if (file != null && !StringUtils2.isBlank(file.getAbsolutePath())) {
                    requestStorageAndLoad(file.getAbsolutePath());
                }
            }
        });
    }

    /**
     * Calls chooseCloudDirectory for MSG_CHOOSE_DIRECTORY and ignores any other message.
     */
    public class ActivityHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CHOOSE_DIRECTORY) {
                chooseCloudDirectory();
            }
        }
    }


}
