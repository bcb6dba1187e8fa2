/*
 * Uploads note and album images to a cloud store and turns each into an image URL carrying its
 * width, height and byte size. Each upload path first hashes the file (fileMd5 over computeMd5)
 * and asks the server whether that hash is already stored; it only posts the file when it is not.
 * Files whose names lack a known image extension are copied to a sibling ".jpg" for the upload,
 * and that copy is removed on each exit. uploadNoteImage also caches URLs per local path in
 * NoteImageDao, checked against the file's modification time. The album flow runs
 * collectAlbumImages, uploads the pending paths in order, then applyUploadedUrls pairs the results
 * back onto records by position.
 */
package app.note.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.R;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.apache.commons.io.IOUtils;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.json.JSONObject;

import app.main.config.AppPaths;
import common.log.Logger;
import app.common.util.HttpUtils;
import app.core.mobile.common.ThreadPools;
import app.main.mobile.cloud.auth.TokenManager;
import app.net.ApiUrls;
import app.dao.NoteImageDao;
import app.common.json.JsonParser;
import app.common.result.ResultFactory;
import app.common.util.BitmapScaler;
import app.common.util.FileUtils2;
import base.common.util.FileUtil;
import app.common.util.StringUtils2;

/**
 * Static helpers only; the one piece of shared state is the static executor below.
 */
public class ImageUploadUtil {

    /**
     * Pixel limit applied to the shorter side by decodeSampledBitmap and scaleBitmapTo; a
     * 3000x2000 image is checked by its 2000 height.
     */
    public static final int MAX_SIZE = 720;


    /**
     * Shared, mutable static executor for uploadAlbumImages and uploadBitmap; uploadEditorImages
     * does not use it and runs on AsyncTask.THREAD_POOL_EXECUTOR instead.
     */
    public static Executor UPLOAD_EXECUTOR = ThreadPools.getExecutor();


    /**
     * Fills allImgList with a record for each picture item and noUrlImgList with the local paths
     * still lacking a URL; both lists belong to the caller and are appended to, not cleared.
     */
    public static void prepareImages(Context context, List<AlbumItem> imgs,
                                     List<NoteImage> allImgList, List<String> noUrlImgList) {
        collectAlbumImages(context, imgs, allImgList, noUrlImgList);
    }


    /**
     * Returns the image URL for the file, or null on a missing file, a failed copy, an empty
     * token, an empty hash-check response, a known hash without a usable object id, or any upload
     * failure. Unlike uploadNoteImage it neither reads nor writes NoteImageDao. It makes blocking
     * network calls, so call it off the main thread.
     */
    public static String uploadImageFile(File imgFile) {

        if (imgFile == null || !imgFile.isFile()) {
            return null;
        }
        File jpgFile = imgFile;
        boolean needDelete = false;
        // The name is lower-cased before the check, so "PHOTO.JPG" is uploaded as is while
        // "photo.tmp" is uploaded as "photo.tmp.jpg".
        String upperCasePath = imgFile.getName().toLowerCase();
        if (!(upperCasePath.endsWith(".jpg") || upperCasePath.endsWith(".png") || upperCasePath.endsWith(".gif")
                || upperCasePath.endsWith(".jpeg") || upperCasePath.endsWith(".bmp"))) {
            jpgFile = new File(imgFile.getPath() + ".jpg");
            // An existing ".jpg" sibling is reused and left in place afterwards; needDelete is set
            // only for a copy made here, so each return below deletes just that copy.
            if (!jpgFile.isFile()) {
                FileUtils2.copyFile(imgFile, jpgFile);
                if (!jpgFile.isFile()) {
                    writeLog("---ImageUploadUtil----uploadEditorImgFile2Cloud=====copy failed===");
                    return null;
                } else {
                    needDelete = true;
                }
            }
        }


        String token = TokenManager.getInstance().getToken();
        // Only whether a token exists is logged, never its value.
        writeLog("---ImageUploadUtil----uploadEditorImgFile2Cloud=====token===" + (TextUtils.isEmpty(token) ? "" : "***"));
        if (TextUtils.isEmpty(token)) {
            if (needDelete) {
                jpgFile.delete();
            }
            return null;
        }

        // ask the server whether a file with the same MD5 is already stored
        String crcUrl = ApiUrls.getCrcCheckUrl(AccountManager.getInstance().getAccount().getPuid(), fileMd5(jpgFile), token);

        try {
            // Hash check. Any JSON or network exception in this block is caught below and falls
            // through to a normal upload rather than returning.
            String crcResponse = HttpUtils.get(crcUrl);
            writeLog("---ImageUploadUtil----uploadEditorImgFile2Cloud=====crc_response===" + crcResponse);

            if (TextUtils.isEmpty(crcResponse)) {
                if (needDelete) {
                    jpgFile.delete();
                }
                return null;
            }

            JSONObject result = new JSONObject(crcResponse);
            boolean exist = result.getBoolean("exist");
            // When the hash is known, the method never uploads: it either builds the URL from the
            // stored object id or returns null.
            if (exist) {
                JSONObject dataObj = result.getJSONObject("data");
                if (dataObj == null) {
                    if (needDelete) {
                        jpgFile.delete();
                    }
                    return null;
                }
                boolean resultFlag = result.getBoolean("result");
                if (resultFlag) {
                    String objectId = dataObj.getString("objectId");
                    if (!TextUtils.isEmpty(objectId)) {
                        // Width and height are measured from the local file (array index 0 and 1),
                        // and the size parameter is the byte length of the file sent, meaning the
                        // ".jpg" copy when one was made.
                        int[] widthAndHeight = Base64FileWriter.getImageSize(jpgFile.getPath());
                        int width = widthAndHeight[0];
                        int height = widthAndHeight[1];
                        String url = String.format("http://images.example/star3/origin/%s.jpg?rw=%d&rh=%d&_fileSize=%d&_orientation=1", objectId, width, height, jpgFile.length());
                        if (needDelete) {
                            jpgFile.delete();
                        }
                        return url;
                    }
                }
                if (needDelete) {
                    jpgFile.delete();
                }
                return null;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        // Reached when the server reports the hash as new or the check threw. The multipart
        // request carries the file under "file" plus the account puid and token as text fields.
        Map<String, File> fileMap = new HashMap<>();
        Map<String, String> textMap = new HashMap<>();

        String serverUrl = ApiUrls.getUploadUrl();

        try {
            fileMap.put("file", jpgFile);
            textMap.put("puid", AccountManager.getInstance().getAccount().getPuid());
            textMap.put("_token", token);

            String serverResponse = HttpUtils.upload(serverUrl, textMap, fileMap);
            writeLog("---ImageUploadUtil----uploadEditorImgFile2Cloud=====serverResponse===" + serverResponse);

            JSONObject result = new JSONObject(serverResponse);


            // optBoolean gives false for a missing key, so an unexpected body ends in the null
            // return below; any exception while reading the response is caught and ends there too.
            boolean resultFlag = result.optBoolean("result");
            if (resultFlag) {
                JSONObject dataObj = result.optJSONObject("data");
                CloudDiskFile1 diskFile = JsonParser.getInstance().fromJson(dataObj.toString(), CloudDiskFile1.class);
                if (diskFile != null) {
                    String objectId = diskFile.getObjectId();
                    if (!TextUtils.isEmpty(objectId)) {

                        int[] widthAndHeight = Base64FileWriter.getImageSize(jpgFile.getPath());
                        int width = widthAndHeight[0];
                        int height = widthAndHeight[1];

                        String url = String.format("http://images.example/star3/origin/%s.jpg?rw=%d&rh=%d&_fileSize=%d&_orientation=1", objectId, width, height, jpgFile.length());
                        if (needDelete) {
                            jpgFile.delete();
                        }
                        return url;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Common exit for every failed upload path; the temporary copy is removed before returning
        // null.
        if (needDelete) {
            jpgFile.delete();
        }
        return null;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 for the three plain rotate values, and to 0
     * for everything else, including mirrored orientations, a missing tag, or a file ExifInterface
     * cannot open.
     */
    public static int getExifRotation(String path) {
        ExifInterface exifInterface = null;
        try {
            // An unreadable path leaves exifInterface null, so the method returns 0.
            exifInterface = new ExifInterface(path);
        } catch (IOException e) {
        }

        int rotationDegrees = 0;
        if (exifInterface != null) {
            int oriantation = exifInterface. getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if (oriantation != -1) {
                if (oriantation == ExifInterface. ORIENTATION_ROTATE_90) {
                    rotationDegrees = 90;

                } else if (oriantation == ExifInterface. ORIENTATION_ROTATE_180) {
                    rotationDegrees = 180;
                } else if (oriantation == ExifInterface. ORIENTATION_ROTATE_270) {
                    rotationDegrees = 270;

                }
            }
        }
        return rotationDegrees;
    }

    /**
     * Appends one entry, a timestamp line followed by the message, to a per-day, per-account log
     * under AppPaths.rootPath + "log/temp". The file name is built from the current yyyyMMdd date,
     * the account puid and "_noteImage.log". Each call reads getAccount().getPuid(), so
     * AccountManager must return an account.
     */
    public static void writeLog(String data) {
        String fileName = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_" + AccountManager.getInstance().getAccount().getPuid() + "_noteImage.log";
        String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        File logFile = new File(AppPaths.rootPath + "log/temp", fileName);
        StringWriter logMsg = new StringWriter();
        logMsg.append(currentDateTime).append('\n');

        try {
            logMsg.append("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        logMsg.append(data).append("\n");
        FileUtil.appendText(logFile, logMsg.toString());
    }

    /**
     * Pairs uploaded URLs with records; see applyUploadedUrls for the ordering rule.
     */
    public static List<String> fillImageUrls(Context context, List<NoteImage> noteImages, List<String> urls) {
        return applyUploadedUrls(context, noteImages, urls);
    }


    /**
     * Uploads each image in turn via uploadNoteImage, which sets its URL and stores it in
     * NoteImageDao, so callers read results from the NoteImage objects rather than the callback. A
     * null or empty list calls onFailure at once on the calling thread. Otherwise onSuccess always
     * receives null once the loop ends, whether or not single uploads produced a URL.
     */
    public static void uploadEditorImages(final Context context, final List<NoteImage> images, final UploadCallback callback) {
        if (images == null || images.isEmpty()) {
            if (callback != null) {
                callback.onFailure("图片列表为空");
            }
            return;
        }

        new AsyncTask<Void, Integer, TDataList<NoteImage>>() {
            @Override
            public TDataList<NoteImage> doInBackground(Void... params) {
                // The list is iterated on a worker thread, so the caller must not change it until
                // the callback fires.
                Iterator it = images.iterator();
                while (it.hasNext()) {
                    NoteImage image = (NoteImage) it.next();
                    writeLog("---ImageUploadUtil----uploadEditorImages=====url===" + image.getLocalPath());
                    uploadNoteImage(context,image);
                }
                return null;
            }

            @Override
            public void onPostExecute(TDataList<NoteImage> result) {
                if (callback != null) {
                    callback.onSuccess((List) null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }


    /**
     * Returns the URL for one note image, recording it on img and in NoteImageDao. A missing local
     * file returns the local path unchanged; other failures return null, as in uploadImageFile.
     * Blocking; call from a background thread.
     */
    public static String uploadNoteImage(Context context, NoteImage img) {

        File originFile = new File(img.getLocalPath());
        if (!originFile.isFile()) {
            return img.getLocalPath();
        }
        writeLog("---ImageUploadUtil----uploadEditorImg2Cloud=====path===" + img.getLocalPath());
        NoteImageDao dao = NoteImageDao.getInstance(context);
        NoteImage dbNoteImage = dao.findByLocalPath(img.getLocalPath());
        // The current modification time is stored on img so that the record written below can be
        // compared with the file on the next call.
        img.setLocalFileTime(originFile.lastModified());

        // A cache hit needs a stored URL and an unchanged modification time; a changed file
        // deletes the old record by img's code and is uploaded again.
        if (dbNoteImage != null && !TextUtils.isEmpty(dbNoteImage.getImgUrl())) {
            if (originFile.lastModified() == dbNoteImage.getLocalFileTime()) {
                img.setImgUrl(dbNoteImage.getImgUrl());
                writeLog("---ImageUploadUtil----uploadEditorImg2Cloud=====url===" + img.getImgUrl());
                return img.getImgUrl();
            } else {
                dao.deleteByCode(img.getCode());
            }
        }
        File jpgFile = originFile;
        boolean needDelete = false;
        String upperCasePath = originFile.getName().toLowerCase();
        if (!(upperCasePath.endsWith(".jpg") || upperCasePath.endsWith(".png") || upperCasePath.endsWith(".gif")
                || upperCasePath.endsWith(".jpeg") || upperCasePath.endsWith(".bmp"))) {
            jpgFile = new File(originFile.getPath() + ".jpg");
            if (!jpgFile.isFile()) {
                FileUtils2.copyFile(originFile, jpgFile);
                if (!jpgFile.isFile()) {
                    writeLog("---ImageUploadUtil----uploadEditorImg2Cloud=====copy failed===");
                    return null;
                } else {
                    needDelete = true;
                }
            }
        }


        String token = TokenManager.getInstance().getToken();
        writeLog("---ImageUploadUtil----uploadEditorImg2Cloud=====token===" + (TextUtils.isEmpty(token) ? "" : "***"));
        if (TextUtils.isEmpty(token)) {
            if (needDelete) {
                jpgFile.delete();
            }
            return null;
        }

        // ask the server whether a file with the same MD5 is already stored
        String crcUrl = ApiUrls.getCrcCheckUrl(AccountManager.getInstance().getAccount().getPuid(), fileMd5(jpgFile), token);

        try {
            String crcResponse = HttpUtils.get(crcUrl);
            writeLog("---ImageUploadUtil----uploadEditorImg2Cloud=====crc_response===" + crcResponse);

            if (TextUtils.isEmpty(crcResponse)) {
                if (needDelete) {
                    jpgFile.delete();
                }
                return null;
            }

            JSONObject result = new JSONObject(crcResponse);
            boolean exist = result.getBoolean("exist");
            if (exist) {
                JSONObject dataObj = result.getJSONObject("data");
                if (dataObj == null) {
                    if (needDelete) {
                        jpgFile.delete();
                    }
                    return null;
                }
                boolean resultFlag = result.getBoolean("result");
                if (resultFlag) {
                    String objectId = dataObj.getString("objectId");
                    if (!TextUtils.isEmpty(objectId)) {
                        // Dimensions already on img are kept; the file is measured only when
                        // either one is zero or negative.
                        if (img.getWidth() <= 0 || img.getHeight() <= 0) {
                            int[] widthAndHeight = Base64FileWriter.getImageSize(jpgFile.getPath());
                            img.setWidth(widthAndHeight[0]);
                            img.setHeight(widthAndHeight[1]);
                        }
                        String url = String.format("http://images.example/star3/origin/%s.jpg?rw=%d&rh=%d&_fileSize=%d&_orientation=1", objectId, img.getWidth(), img.getHeight(), jpgFile.length());
                        img.setImgUrl(url);
                        // Saving before returning is what lets the cache check at the top skip the
                        // network next time for the same unchanged file.
                        dao.insertOrUpdate(img);

                        if (needDelete) {
                            jpgFile.delete();
                        }
                        return url;
                    }
                }
                if (needDelete) {
                    jpgFile.delete();
                }
                return null;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        Map<String, File> fileMap = new HashMap<>();
        Map<String, String> textMap = new HashMap<>();

        String serverUrl = ApiUrls.getUploadUrl();

        try {
            fileMap.put("file", jpgFile);
            textMap.put("puid", AccountManager.getInstance().getAccount().getPuid());
            textMap.put("_token", token);

            String serverResponse = HttpUtils.upload(serverUrl, textMap, fileMap);
            writeLog("---ImageUploadUtil----uploadEditorImg2Cloud=====serverResponse===" + serverResponse);

            JSONObject result = new JSONObject(serverResponse);


            boolean resultFlag = result.optBoolean("result");
            if (resultFlag) {
                JSONObject dataObj = result.optJSONObject("data");
                CloudDiskFile1 diskFile = JsonParser.getInstance().fromJson(dataObj.toString(), CloudDiskFile1.class);
                if (diskFile != null) {
                    String objectId = diskFile.getObjectId();
                    if (!TextUtils.isEmpty(objectId)) {

                        if (img.getWidth() <= 0 || img.getHeight() <= 0) {
                            int[] widthAndHeight = Base64FileWriter.getImageSize(jpgFile.getPath());
                            img.setWidth(widthAndHeight[0]);
                            img.setHeight(widthAndHeight[1]);
                        }

                        // Same URL shape as the hash-hit branch, built from the object id the
                        // upload response returned.
                        String url = String.format("http://images.example/star3/origin/%s.jpg?rw=%d&rh=%d&_fileSize=%d&_orientation=1", objectId, img.getWidth(), img.getHeight(), jpgFile.length());
                        img.setImgUrl(url);
                        dao.insertOrUpdate(img);

                        if (needDelete) {
                            jpgFile.delete();
                        }
                        return url;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (needDelete) {
            jpgFile.delete();
        }
        return null;
    }

    /**
     * Hex-encodes the digest from computeMd5 as two lowercase digits per byte: a byte of -1 is
     * shifted by 256 to 255 and written "ff", and a byte of 10 is padded to "0a". The 16-byte MD5
     * gives exactly 32 characters, so the final substring keeps them all. The stream is closed by
     * computeMd5.
     */
    public static String md5ToHex(InputStream in) throws Exception {
        byte[] b = computeMd5(in);
        StringBuffer buf = new StringBuffer();
        for (int offset = 0, bLen = b.length; offset < bLen; offset++) {
            int i = b[offset];
            if (i < 0)
                i += 256;
            if (i < 16)
                buf.append("0");
            buf.append(Integer.toString(i, 16));
        }
        return buf.toString().substring(0, 32);
    }


    /**
     * Runs collectAlbumImages, uploads every pending path with uploadImageFile, then applies the
     * URLs to the records and reports the full URL list. It stops at the first empty path, missing
     * file or failed upload and reports that error, so URLs already uploaded in the same call are
     * not applied to records.
     */
    public static void uploadAlbumImages(final Context context, List<AlbumItem> imgs, final UploadCallback callback) {
        final List<NoteImage> allImgList = new ArrayList<NoteImage>();
        final List<String> noUrlImgList = new ArrayList<>();
        new AsyncTask<Void, Integer, TDataList<String>>() {
            @Override
            public TDataList<String> doInBackground(Void... params) {
                prepareImages(context, imgs, allImgList, noUrlImgList);
                List<String> list = new ArrayList<>();
                // list keeps the same order as noUrlImgList, which applyUploadedUrls relies on.
                if (!noUrlImgList.isEmpty()) {
                    Iterator i = noUrlImgList.iterator();
                    while (i.hasNext()) {
                        String path = (String) i.next();
                        if (TextUtils.isEmpty(path)) {
                            return ResultFactory.createError(context, null, context.getString(R.string.exception_data_json_error));
                        } else {
                            File imgFile = new File(path);
                            if (imgFile.isFile()) {
                                String uploadedUrl = uploadImageFile(imgFile);
                                if (TextUtils.isEmpty(uploadedUrl)) {
                                    return ResultFactory.createError(context, null, context.getString(R.string.exception_data_is_empty));
                                }
                                list.add(uploadedUrl);
                            } else {
                                return ResultFactory.createError(context, null, context.getString(R.string.exception_data_json_error));
                            }
                        }
                    }
                }
                // Result code 1 is the success value that onPostExecute checks.
                TDataList<String> tDataList = new TDataList<>();
                tDataList.setResult(1);
                TList<String> tList = new TList<String>();
                tList.setList(list);
                tDataList.setData(tList);
                // The returned list covers all records, both cached URLs and new ones, in
                // allImgList order.
                List<String> allUrlList = fillImageUrls(context, allImgList, tDataList.getData().getList());
                tDataList.getData().setList(allUrlList);
                return tDataList;
            }

            @Override
            public void onPostExecute(TDataList<String> result) {
                // Any result other than 1 goes to onFailure with its error message.
                if (result.getResult() == 1) {
                    if (callback != null) {
                        callback.onSuccess(result.getData().getList());
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(result.getErrorMsg());
                    }
                }
            }
        }.executeOnExecutor(UPLOAD_EXECUTOR, new Void[0]);
    }


    /**
     * Listener for the async uploads: onSuccess gets a URL list (null from uploadEditorImages),
     * and onFailure gets a message.
     */
    public interface UploadCallback {
        void onFailure(String str);

        void onSuccess(List<String> list);
    }


    /**
     * Builds a record for each picture item whose path is a readable file. Items not marked for
     * original upload and of at least 204800 bytes (200 KB) go through compressImage; the rest go
     * through prepareOriginalImage. An existing record for the processed path is reused with
     * whatever URL it holds. Otherwise a new record with a random UUID code is inserted.
     */
    public static void collectAlbumImages(Context context, List<AlbumItem> albumItems,
                                          List<NoteImage> allImages, List<String> imagesToUpload) {
        NoteImageDao imageDao = NoteImageDao.getInstance(context);

        for (AlbumItem albumItem : albumItems) {
            if (albumItem.getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                String mediaPath = albumItem.getMediaPath();

                if (!TextUtils.isEmpty(mediaPath)) {
                    File file = new File(mediaPath);
                    if (file.isFile()) {
                        String processedPath;
                        if (!albumItem.isUploadOriginal() && file.length() >= 204800) {
                            processedPath = Base64FileWriter.compressImage(mediaPath);
                        } else {
                            processedPath = Base64FileWriter.prepareOriginalImage(mediaPath);
                        }

                        NoteImage existingImage = imageDao.findByLocalPath(processedPath);
                        if (existingImage != null) {
                            allImages.add(existingImage);
                        } else {
                            NoteImage newImage = new NoteImage();
                            newImage.setLocalPath(processedPath);
                            newImage.setCode(UUID.randomUUID().toString());
                            imageDao.insert(newImage);
                            allImages.add(newImage);
                        }
                    }
                }
            }
        }

        // Second pass, run after all items are resolved: pending paths are added in allImages
        // order, the same order applyUploadedUrls uses to consume URLs.
        Iterator<NoteImage> i = allImages.iterator();
        while (i.hasNext()) {
            NoteImage image = (NoteImage) i.next();
            if (TextUtils.isEmpty(image.getImgUrl())) {
                imagesToUpload.add(image.getLocalPath());
            }
        }
    }

    /**
     * Returns the hex MD5 of the file, or "" when the file cannot be opened or read; callers pass
     * that value into the hash-check URL unchanged.
     */
    public static String fileMd5(File file) {
        String result = "";
        try {
            FileInputStream in = new FileInputStream(file);
            result = md5ToHex(in);
            in.close();
        } catch (Exception e) {
        }
        if (StringUtils2.isEmpty(result))
            result = "";
        return result;
    }

    // files over 1M are hashed by their first and last 512K plus their length
    public static byte[] computeMd5(InputStream in) throws Exception {
        // Buffer of 512K. Files above 1M (1048576 bytes) feed two full buffers into the digest;
        // smaller files are read to the end in chunks of at most this size.
        final int MAX_LENGTH = 512 * 1024;// 512K
        byte[] data = new byte[MAX_LENGTH];
        MessageDigest md = MessageDigest.getInstance("MD5");
        // The length comes from available(), read before any bytes are consumed.
        long length = in.available();
        if (length > 1024 * 1024) {
            IOUtils.read(in, data);
            md.update(data);

            // After the first 512K, skipping the length minus 1M lands on the last 512K: for
            // 3145728 bytes, position 524288 plus 2097152 skipped gives 2621440, leaving 524288
            // bytes.
            in.skip(length - 1024 * 1024);
            IOUtils.read(in, data);
            md.update(data);
        } else {
            int nread = 0;
            while ((nread = in.read(data)) != -1) {
                if (nread > 0)
                    md.update(data, 0, nread);
            }
        }
        // The length in hex is mixed in for every file, so a 100-byte file hashes its bytes
        // followed by "64".
        md.update(Long.toHexString(length).getBytes());
        // The stream is closed here; fileMd5 closes it again.
        in.close();
        return md.digest();
    }


    /**
     * Walks the records in order. Each record without a URL is paired with the next unused
     * uploaded URL and saved; records that already have a URL keep it. If the URLs run out, the
     * remaining URL-less records are left out of the result, so the result can be shorter than the
     * record list. Example: records A (has url a), B, C (both empty) with URLs [u1] give [a, u1],
     * and C stays unchanged.
     */
    public static List<String> applyUploadedUrls(Context context, List<NoteImage> imageMetadata, List<String> uploadedUrls) {
        NoteImageDao imageDao = NoteImageDao.getInstance(context);
        List<String> finalUrls = new ArrayList<String>();
        int uploadIndex = 0;

        Iterator<NoteImage> i = imageMetadata.iterator();
        while (i.hasNext()) {
            NoteImage image = (NoteImage) i.next();
            if (TextUtils.isEmpty(image.getImgUrl())) {
                // This image needs an uploaded URL
                if (uploadIndex < uploadedUrls.size()) {
                    image.setImgUrl(uploadedUrls.get(uploadIndex));
                    finalUrls.add(image.getImgUrl());
                    imageDao.update(image);
                    uploadIndex++;
                }
            } else {
                finalUrls.add(image.getImgUrl());
            }
        }
        return finalUrls;
    }

    /**
     * Decodes with a whole-number sample size taken from the shorter side over MAX_SIZE. A
     * 3000x2000 image has the shorter height 2000; 2000/720 = 2, so it decodes at about 1500x1000.
     * Square and portrait images use the width. Images at most 720 on that side decode with sample
     * size 1, and an unreadable file gives null.
     */
    public static Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the bounds, filling outWidth and outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;

        int sampleSize = 1;
        if (originalHeight < originalWidth) {
            if (originalHeight > MAX_SIZE) {
                sampleSize = originalHeight / MAX_SIZE;
            }
        } else if (originalWidth > MAX_SIZE) {
            sampleSize = originalWidth / MAX_SIZE;
        }

        // The bounds flag must be cleared, or the second pass returns no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Saves the bitmap to a temporary file via Base64FileWriter.saveBitmap, uploads it with
     * uploadImageFile, then deletes the temporary file. A null bitmap returns without calling the
     * callback. A failed upload still reports success with an empty list, so callers must check
     * the list size; save failures and exceptions go to onFailure.
     */
    public static void uploadBitmap(final Context context, final Bitmap bitmap, final UploadCallback callback) {
        if (bitmap == null) {
            return;
        }

        new AsyncTask<Void, Integer, TDataList<String>>() {
            @Override
            public TDataList<String> doInBackground(Void... params) {
                try {
                    // A random UUID gives each call its own file name.
                    String tempPath = Base64FileWriter.saveBitmap(bitmap, UUID.randomUUID().toString());
                    if (TextUtils.isEmpty(tempPath)) {
                        writeLog("----------uploadImages-----------" + context.getString(R.string.exception_data_json_error));
                        return ResultFactory.createError(context, null, context.getString(R.string.exception_data_json_error));
                    }

                    File tempFile = new File(tempPath);
                    if (tempFile.exists()) {
                        String uploadedUrl = uploadImageFile(tempFile);
                        if (!TextUtils.isEmpty(uploadedUrl)) {
                            TDataList<String> tDataList = new TDataList<>();
                            tDataList.setResult(1);
                            TList<String> tList = new TList<String>();
                            List<String> list = new ArrayList<String>();
                            list.add(uploadedUrl);
                            tList.setList(list);
                            tDataList.setData(tList);
                            tempFile.delete();
                            return tDataList;
                        } else {
                            TDataList<String> tDataList = new TDataList<>();
                            tDataList.setResult(1);
                            TList<String> tList = new TList<String>();
                            List<String> list = new ArrayList<String>();
                            tList.setList(list);
                            tDataList.setData(tList);
                            tempFile.delete();
                            return tDataList;
                        }
                    } else {
                        return ResultFactory.createError(context, null, context.getString(R.string.exception_data_is_empty));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return ResultFactory.createError(context, e, null);
                }
            }

            @Override
            public void onPostExecute(TDataList<String> result) {
                if (result.getResult() == 1) {
                    if (callback != null) {
                        callback.onSuccess(result.getData().getList());
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(result.getErrorMsg());
                    }
                }
            }
        }.executeOnExecutor(UPLOAD_EXECUTOR, new Void[0]);
    }

    /**
     * Turns an image file into an in-memory JPEG body: it sample-decodes the file, passes it with
     * its EXIF rotation through scaleBitmapTo, then compresses it at quality 80. It returns null
     * when decoding runs out of memory or yields no bitmap. The body's filename is the part after
     * the last "/", or the whole path when there is none.
     */
    public static ContentBody buildBodyFromPath(String path) {
        Bitmap sampledBitmap;
        try {
            sampledBitmap = decodeSampledBitmap(path);
        } catch (OutOfMemoryError e) {
            Logger.debug("TopicUploadTask", "out of memory");
            System.gc();
            return null;
        }

        if (sampledBitmap == null) {
            return null;
        }

        int rotationDegrees = getExifRotation(path);
        Bitmap orientedBitmap = scaleBitmapTo(sampledBitmap, rotationDegrees);
        if (orientedBitmap == null) {
            return null;
        }

        ByteArrayOutputStream baos = compressToJpeg(orientedBitmap);
        String filename = path.substring(path.lastIndexOf("/") + 1);
        ByteArrayBody body = new ByteArrayBody(baos.toByteArray(), filename);

        // The bitmap is recycled once its JPEG bytes have been copied into the body.
        orientedBitmap.recycle();
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Compresses to JPEG at quality 80 into a new in-memory stream, which the caller then owns.
     */
    public static ByteArrayOutputStream compressToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        return baos;
    }

    /**
     * Builds the same kind of body from an already decoded bitmap, named with a random UUID; it
     * recycles the passed bitmap, so the caller must not use it afterwards.
     */
    public static ContentBody buildBitmapBody(Bitmap bitmap) {
        ByteArrayOutputStream baos = compressToJpeg(bitmap);
        String uuid = UUID.randomUUID().toString();
        ByteArrayBody body = new ByteArrayBody(baos.toByteArray(), uuid);
        bitmap.recycle();

        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Picks the shorter side. A landscape bitmap (height below width) goes to scaleByHeight when
     * that height exceeds MAX_SIZE; square and portrait bitmaps go to scaleByWidth when the width
     * exceeds it. Otherwise the same bitmap is returned, and the rotation is passed on only in the
     * scaled cases.
     */
    public static Bitmap scaleBitmapTo(Bitmap bitmap, int rotation) {
        int origWidth = bitmap.getWidth();
        int origHeight = bitmap.getHeight();
        if (origHeight < origWidth) {
            if (origHeight > MAX_SIZE) {
                return BitmapScaler.scaleByHeight(bitmap, MAX_SIZE, rotation);
            }
        } else if (origWidth > MAX_SIZE) {
            return BitmapScaler.scaleByWidth(bitmap, MAX_SIZE, rotation);
        }

        return bitmap;
    }

    /**
     * Same rule as scaleBitmapTo with the limit passed in: a maxDimension of 1000 on a 1200x1600
     * portrait bitmap goes to scaleByWidth because 1200 exceeds 1000.
     */
    public static Bitmap scaleBitmapByOrientation(Bitmap bitmap, int maxDimension, int rotation) {
        int origWidth = bitmap.getWidth();
        int origHeight = bitmap.getHeight();
        if (origHeight < origWidth) {
            if (origHeight > maxDimension) {
                return BitmapScaler.scaleByHeight(bitmap, maxDimension, rotation);
            }
        } else if (origWidth > maxDimension) {
            return BitmapScaler.scaleByWidth(bitmap, maxDimension, rotation);
        }

        return bitmap;
    }

}
