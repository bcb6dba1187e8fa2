/*
 * Edits an image from the web page in the native editor and reports the uploaded result back to
 * the page. handle reads the image URL and editor options into fields. loadImageThenEdit uses the
 * cached file when it exists; otherwise it downloads through Glide into a BitmapTarget, which
 * saves to the cache path and calls back through the two static helpers. openImageEditor starts
 * the editor with a new output path next to the source file. On an edited result the file is
 * uploaded through FileImportTask, and the returned object and resource ids are sent to the page
 * as a CLIENT_EDIT_IMAGE event. handle must set the option fields before the editor opens, because
 * the later steps read them.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import com.bumptech.glide.Glide;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.fanzhou.loader.Result;
import com.fanzhou.ui.WebClient;

import app.base.cache.ImageCacheUtils;
import app.common.json.JsonParser;
import app.common.util.StringUtils2;
import app.base.util.SignUtils;
import app.mobile.kit.common.SeedProvider;
import app.mobile.main.importer.FileImportTask;
import app.jsbridge.JsClientName;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_EDIT_IMAGE")
public class EditImageClient extends BaseJsClient {
    /**
     * Request code matched in onActivityResult to pick out results from the image editor.
     */
    public int REQUEST_CODE_EDIT_IMAGE = 0xff00;
    public String backgroundColor;
    public String canvasColor;
    /**
     * 1 asks for a PNG output; any other value gives a JPEG.
     */
    public int resultImageType;
    /**
     * Path of the image the editor opens, set either from the cache or by the download callback.
     */
    public String localImagePath;

    public EditImageClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    // Used by the image download callback to hand over the saved local file
    public static void setLocalImagePath(EditImageClient client, String path) {
        client.localImagePath = path;
    }

    /**
     * Lets the download callback open the editor even though openImageEditor is private.
     */
    public static void openImageEditorFromCallback(EditImageClient client) {
        client.openImageEditor();
    }

    @Override
    public void handle(String params) {
        if (StringUtils2.isBlank(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            String imgUrl = jsonObject.optString("imageUrl");
            // Without an image URL nothing is stored, so options from an earlier call stay in
            // place.
            if (StringUtils2.isBlank(imgUrl)) {
                return;
            }
            backgroundColor = jsonObject.optString("backgroundColor");
            canvasColor = jsonObject.optString("canvasColor");
            // optInt returns 0 when the key is missing, which selects JPEG output.
            resultImageType = jsonObject.optInt("resultImageType");
            loadImageThenEdit(imgUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void loadImageThenEdit(String url) {
        String cachePath = ImageCacheUtils.getCachePath(url);
        // Reusing a cached file skips the download; the Glide branch writes to the same cache
        // path, so a later request for the URL can find that file.
        if (!StringUtils2.isBlank(cachePath) && new File(cachePath).exists()) {
            localImagePath = cachePath;
            openImageEditor();
        } else {
            Glide.with(activity).asBitmap()
                    .load(url)
                    .into(new BitmapTarget(this, cachePath));
        }
    }

    private void openImageEditor() {
        File file = new File(localImagePath);
        // With no file on disk there is nothing to edit, so the editor is not started.
        if (!file.exists()) {
            return;
        }
        String fileName = file.getName();
        String newFileName = SignUtils.generateName(SeedProvider.get());
        if (resultImageType == 1) {
            newFileName += ".png";
        } else {
            newFileName += ".jpg";
        }
        // Example: localImagePath /cache/a.jpg, file name a.jpg and a generated name x with
        // resultImageType 1 give /cache/x.png, in the source's folder.
        String savePath = localImagePath.replace(fileName, newFileName);
        Intent intent = new Intent(activity, EditImageActivity.class);
        intent.putExtra("backgroundcolor", backgroundColor);
        //编辑画布颜色
        intent.putExtra("backCovercolor", canvasColor);
        //保存图片类型
        intent.putExtra("returnImageType", resultImageType);
        //要编辑的图片路径
        intent.putExtra("file_path", localImagePath);
        //编辑后图片保存路径
        intent.putExtra("extra_output", savePath);
        // The result comes back to onActivityResult under REQUEST_CODE_EDIT_IMAGE.
        startForResult(intent, REQUEST_CODE_EDIT_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_EDIT_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            String path = data.getStringExtra("save_file_path");
            // Upload happens only when the editor reports a change and its saved file exists; an
            // unedited image is not sent.
            boolean isEdit = data.getBooleanExtra("image_is_edit", false);
            if (isEdit && !StringUtils2.isBlank(path) && new File(path).exists()) {
                uploadEditedImage(path);
            }
        }
    }

    private void uploadEditedImage(final String path) {
        ImportFileInfo fileInfo = new ImportFileInfo(path);
        FileImportTask task = new FileImportTask(fileInfo, activity.getApplicationContext());
        // The loading indicator is shown when the upload starts and hidden when its result
        // arrives, in both cases only if a web client is present.
        task.setCallback(new FileImportTask.ImportCallback() {
            @Override
            public void onResult(Result result) {
                if (webClient != null) {
                    webClient.hideLoading();
                }
                try {
                    // An empty response ends the callback without notifying the page.
                    if (StringUtils2.isEmpty(result.getRawData())) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(result.getRawData());
                    // Only a true "result" leads to parsing "data" as the uploaded cloud file.
                    boolean r = jsonObject.optBoolean("result");
                    if (r) {
                        CloudDiskFile1 madeFile = JsonParser.getInstance().fromJson(jsonObject
                                .optString("data"), CloudDiskFile1.class);
                        if (madeFile != null) {
                            sendEditedFileInfo(path, madeFile.getObjectId(), madeFile.getResid());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int total, int transRate) {

            }

            @Override
            public void onStart() {
                if (webClient != null) {
                    webClient.showLoading();
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void sendEditedFileInfo(String path, String objectId, String resId) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        try {
            String fileName = file.getName();

            JSONObject object = new JSONObject();
            // Extension taken after the last dot, e.g. "x.png" gives "png", which is then turned
            // into a MIME type; a name without a dot yields the whole name, since lastIndexOf
            // returns -1.
            String exit = fileName.substring(fileName.lastIndexOf(".") + 1);
            object.put("name", fileName);
            object.put("type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(exit));
            object.put("objectid", objectId);
            object.put("resid", resId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("file", object);

            // The page receives {"file": {name, type, objectid, resid}} under the
            // CLIENT_EDIT_IMAGE event.
            triggerJs("CLIENT_EDIT_IMAGE", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
