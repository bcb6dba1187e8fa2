/*
 * Publishes a notice to the server as one multipart HTTP POST, run off the UI thread as an
 * AsyncTask. doInBackground reads the fields of a NoticeUploadParam and adds each one that passes
 * its check as a UTF-8 text part. It adds each image either as the original file or as a
 * downscaled JPEG, then sends the body with the WebView cookies stored for the publish URL. Byte
 * progress from the multipart entity becomes a percentage and goes, with the start and finish
 * events, to an optional TaskCallback. The request is kept in mPost so that onCancelled or
 * abortRequest can abort it from another thread while execute is blocked.
 */
package notice.draft;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.elnoren.mobile.notify.NoticeUploadParam;
import com.fanzhou.common.AlbumItem;

import app.common.json.JsonParser;
import app.common.task.TaskCallback;
import app.common.util.BitmapScaler;
import app.common.util.HttpUtils;
import app.main.debug.log.DebugLog;
import app.net.ApiUrls;
import app.note.upload.ProgressMultipartEntity;
import common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import app.common.util.StringUtils2;

/**
 * 发布
 */
public class NoticeUploadTask extends AsyncTask<NoticeUploadParam, Integer, String> {
    /**
     * Response body, assigned only when the server answers 200; stays null on any other status or
     * on an I/O error, and is what doInBackground returns.
     */
    public String result = null;
    public String tag = NoticeUploadTask.class.getSimpleName().toString();
    /**
     * Progress-reporting multipart body, built fresh on each doInBackground run.
     */
    public ProgressMultipartEntity mEntity = null;
    public HttpClient mClient = null;
    /**
     * Held as a field rather than a local so that abortRequest, called on another thread, can
     * abort the request in flight.
     */
    public HttpPost mPost = null;
    /**
     * Total body size in bytes, set just before execute. The progress listener divides by it:
     * 500000 of 2000000 bytes sent gives 25.
     */
    public long contentLength;
    /**
     * Only written and read through the setter and getter shown here.
     */
    public boolean paused = false;
    /**
     * Optional listener; every lifecycle hook checks it for null before forwarding.
     */
    public TaskCallback mCallback = null;
    /**
     * Pixel bound for the shorter side of an image that is re-encoded instead of uploaded as the
     * original file.
     */
    public static final int MAX_IMAGE_SIZE = 1080;

    /**
     * @param paused the paused to set
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean getPaused() {
        return paused;
    }

    /**
     * Field initialisers run in the constructor, so this records the thread that created the task,
     * not the worker thread.
     */
    public Thread creatorThread = Thread.currentThread();

    @Override
    public void onPreExecute() {
        if (mCallback != null) {
            mCallback.onPreExecute();
        }
    }

    @Override
    public String doInBackground(NoticeUploadParam... params) {
        NoticeUploadParam mParm = params[0];
        String tocircles = mParm.getTocircles();
        String uid = mParm.getUid();
        String puid = mParm.getPuid();
        String touids = mParm.getTouids();
        String title = mParm.getTitle();
        String content = mParm.getContent();
        List<AlbumItem> images = mParm.getImageItems();
        String topuids = mParm.getTopuids();
        String uuid = mParm.getUuid();

        // Stops before any client or request is built if the task was cancelled before it started.
        if (isCancelled()) return null;
        mClient = new DefaultHttpClient();
        HttpParams httpParams = mClient.getParams();
        // 40 s to connect and 30 s of read inactivity before the request fails with an
        // IOException.
        HttpConnectionParams.setConnectionTimeout(httpParams, 40000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        HttpProtocolParams.setUserAgent(httpParams, HttpUtils.USER_AGENT);
        HttpContext httpContext = new BasicHttpContext();
        String url;
        url = ApiUrls.getNoticePublishUrl(puid, tocircles, uuid);
        mPost = new HttpPost(url);
        HttpUtils.prepareRequest(mPost);
        // Cookies come from the WebView CookieManager, so the POST carries the same session as
        // pages loaded for this URL.
        String cookie = CookieManager.getInstance().getCookie(url);
        mPost.addHeader("Cookie", cookie);
        try {
            mEntity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {
                @Override
                public void transferred(long transferred) {
                    // The float cast keeps the fraction; integer division would drop it and report
                    // 0 until the last byte.
                    publishProgress((int) ((transferred / (float) contentLength) * 100));
                }
            });

            // Each text field is added only when StringUtils2.isEmpty rejects it as empty, and the
            // parts go into the body in the order of these checks.
            if (!StringUtils2.isEmpty(touids)) {
                ContentBody contentBody = createStringPart(touids);
                mEntity.addPart("touids", contentBody);
            }
            if (!StringUtils2.isEmpty(topuids)) {
                ContentBody contentBody = createStringPart(topuids);
                mEntity.addPart("topuids", contentBody);
            }
            if (!StringUtils2.isEmpty(uid)) {
                ContentBody contentBody = createStringPart(uid);
                mEntity.addPart("uid", contentBody);
            }
            if (!StringUtils2.isEmpty(puid)) {
                ContentBody contentBody = createStringPart(puid);
                mEntity.addPart("puid", contentBody);
            }
            // Unlike the string fields, these two are only checked for null and sent through
            // toString, so an empty value is still posted.
            if (mParm.getTodeptids() != null) {
                ContentBody contentBody = createStringPart(mParm.getTodeptids().toString());
                mEntity.addPart("todeptids", contentBody);
            }
            if (mParm.getTozhuantiids() != null) {
                ContentBody contentBody = createStringPart(mParm.getTozhuantiids().toString());
                mEntity.addPart("tozhuantiids", contentBody);
            }
            if (!StringUtils2.isEmpty(mParm.getTobbsids())){
                ContentBody contentBody = createStringPart(mParm.getTobbsids().toString());
                mEntity.addPart("tobbsids", contentBody);
            }
            if (!StringUtils2.isEmpty(mParm.getToclazzids())) {
                ContentBody contentBody = createStringPart(mParm.getToclazzids().toString());
                mEntity.addPart("toclazzids", contentBody);
            }
            if (!StringUtils2.isEmpty(mParm.getTag())) {
                ContentBody contentBody = createStringPart(mParm.getTag());
                mEntity.addPart("tag", contentBody);
            }
            if (!StringUtils2.isEmpty(mParm.getMsg_show())) {
                ContentBody contentBody = createStringPart(mParm.getMsg_show());
                mEntity.addPart("msg_show", contentBody);
            }
            if (!StringUtils2.isEmpty(mParm.getPush())) {
                ContentBody contentBody = createStringPart(mParm.getPush());
                mEntity.addPart("push", contentBody);
            }
            if (!StringUtils2.isEmpty(title)) {
                ContentBody contentBody = createStringPart(title);
                mEntity.addPart("title", contentBody);
            }
            if (!StringUtils2.isEmpty(content)) {
                ContentBody contentBody = createStringPart(content);
                mEntity.addPart("content", contentBody);
            }
            if (!StringUtils2.isEmpty(mParm.getPcode())) {
                ContentBody contentBody = createStringPart(mParm.getPcode());
                mEntity.addPart("pcode", contentBody);
            }
            if (!StringUtils2.isEmpty(mParm.getSource_type())) {
                ContentBody contentBody = createStringPart(mParm.getSource_type());
                mEntity.addPart("source_type", contentBody);
            }
            if (!StringUtils2.isEmpty(mParm.getAttachments())) {
                ContentBody contentBody = createStringPart(mParm.getAttachments());
                mEntity.addPart("attachment", contentBody);
            }
            if (!StringUtils2.isEmpty(mParm.getMoocUrl())) {
                ContentBody contentBody = createStringPart(mParm.getMoocUrl());
                mEntity.addPart("moocUrl", contentBody);
            }
            if (!StringUtils2.isEmpty(mParm.getCircleId())) {
                ContentBody contentBody = createStringPart(mParm.getCircleId());
                mEntity.addPart("circleId", contentBody);
            }
            if (!StringUtils2.isEmpty(mParm.getTransfer())) {
                ContentBody contentBody = createStringPart(mParm.getTransfer());
                mEntity.addPart("transfer", contentBody);
            }
            // Concatenation with the empty string turns the getter's value into text before the
            // emptiness check and before it is sent.
            if (!StringUtils2.isEmpty(mParm.getSend_msg_email() + "")) {
                ContentBody contentBody = createStringPart(mParm.getSend_msg_email() + "");
                mEntity.addPart("send_msg_email", contentBody);
            }
            if (!StringUtils2.isEmpty(mParm.getSend_msg_sms() + "")) {
                ContentBody contentBody = createStringPart(mParm.getSend_msg_sms() + "");
                mEntity.addPart("send_msg_sms", contentBody);
            }
            if (!StringUtils2.isEmpty(mParm.getSend_msg_time() + "")) {
                ContentBody contentBody = createStringPart(mParm.getSend_msg_time() + "");
                mEntity.addPart("send_msg_time", contentBody);
            }
            if (!StringUtils2.isEmpty(mParm.getSend_email_time() + "")) {
                ContentBody contentBody = createStringPart(mParm.getSend_email_time() + "");
                mEntity.addPart("send_email_time", contentBody);
            }
            if (!StringUtils2.isEmpty(mParm.getSend_msg_voice() + "")) {
                ContentBody contentBody = createStringPart(mParm.getSend_msg_voice() + "");
                mEntity.addPart("send_msg_voice", contentBody);
            }
            if (!StringUtils2.isEmpty(mParm.getSend_voice_time() + "")) {
                ContentBody contentBody = createStringPart(mParm.getSend_voice_time() + "");
                mEntity.addPart("send_voice_time", contentBody);
            }
            if (!StringUtils2.isEmpty(mParm.getSend_app_time() + "")) {
                ContentBody contentBody = createStringPart(mParm.getSend_app_time() + "");
                mEntity.addPart("send_app_time", contentBody);
            }
            if (!StringUtils2.isEmpty(mParm.getSend_msg_app() + "")) {
                ContentBody contentBody = createStringPart(mParm.getSend_msg_app() + "");
                mEntity.addPart("send_msg_app", contentBody);
            }
            if (!StringUtils2.isEmpty(mParm.getSend_wx_time() + "")) {
                ContentBody contentBody = createStringPart(mParm.getSend_wx_time() + "");
                mEntity.addPart("send_wx_time", contentBody);
            }
            if (!StringUtils2.isEmpty(mParm.getSend_msg_wx() + "")) {
                ContentBody contentBody = createStringPart(mParm.getSend_msg_wx() + "");
                mEntity.addPart("send_msg_wx", contentBody);
            }

            // The cc list is serialised to JSON, but the check is on topuids, so the tocc part is
            // sent only when top uids are present.
            if (!StringUtils2.isEmpty(topuids)) {
                ContentBody contentBody = createStringPart(JsonParser.getInstance().toJson(mParm.getToccList()));
                mEntity.addPart("tocc", contentBody);
            }

            if (!StringUtils2.isEmpty(mParm.getAllowComments() + "")) {
                ContentBody contentBody = createStringPart(mParm.getAllowComments() + "");
                mEntity.addPart("allow_comments", contentBody);
            }

            // Images flagged as originals are streamed from disk. The others are decoded and
            // re-encoded in memory. If any re-encoding fails, the upload stops before anything is
            // sent, and a JSON failure object with result false is returned instead of a server
            // reply.
            if (images != null && images.size() > 0) {
                ContentBody cb;
                for (AlbumItem f : images) {
                    if (f.isUploadOriginal()) {
                        cb = new FileBody(new File(f.getMediaPath()));
                        mEntity.addPart("files", cb);
                    } else {
                        cb = createImagePart(f.getMediaPath());
                        if (cb != null) {
                            mEntity.addPart("files", cb);
                        } else {
                            return "{\"msg\":\"增加失败\",\"result\":false}";
                        }
                    }
                }
            }
            // Read only after every part is added, so the total covers the whole body. It must be
            // set before execute because the listener uses it during the transfer.
            contentLength = mEntity.getContentLength();
            mPost.setEntity(mEntity);
            HttpResponse httpResponse = mClient.execute(mPost, httpContext);
            StatusLine statusLine = httpResponse.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // Any other status is only logged, leaving result null for the callback.
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity mEntity = httpResponse.getEntity();
                result = EntityUtils.toString(mEntity);
            } else if (statusCode != HttpStatus.SC_OK) {
                Logger.debug(getClass().toString(), "url:" + url + " status:" + statusLine);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            // Aborting releases the connection after a protocol or I/O failure, including the one
            // thrown when abortRequest interrupts execute.
            mPost.abort();
        } catch (IOException e) {
            e.printStackTrace();
            mPost.abort();
        }
        return result;
    }

    /**
     * Wraps text as a UTF-8 part; returns null if the StringBody constructor throws.
     */
    private ContentBody createStringPart(String text) {
        StringBody stringBody = null;
        try {
            stringBody = new StringBody(text, Charset.forName("UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return stringBody;
    }

    /**
     * Decodes with subsampling, scales the shorter side to at most MAX_IMAGE_SIZE, compresses to
     * JPEG, and names the part after the file. Returns null when decoding runs out of memory or
     * yields no bitmap, and doInBackground then abandons the upload.
     */
    private ContentBody createImagePart(String path) {
        Bitmap bitmap;

        try {
            bitmap = decodeSampledBitmap(path);
        } catch (OutOfMemoryError e) {
            Logger.debug("TopicUploadTask", "out of memory");
            // Asks the VM to reclaim memory after the failed decode before the upload is
            // abandoned.
            System.gc();
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        Bitmap scaledBitmap = scaleBitmap(bitmap);
        if (scaledBitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = compressToJpeg(scaledBitmap);
        // Keeps the text after the last slash: "/sdcard/DCIM/a.jpg" gives "a.jpg". With no slash,
        // lastIndexOf returns -1 and the whole path is used.
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        ByteArrayBody bab = new ByteArrayBody(baos.toByteArray(), fileName);
        // The JPEG bytes were already copied out by toByteArray, so the scaled bitmap's pixel
        // memory can be released here.
        scaledBitmap.recycle();
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bab;
    }

    @Override
    public void onPostExecute(String result) {
        if (mCallback != null) {
            mCallback.onPostExecute(result);
        }
        // Logs the outcome after the callback has seen it; an empty or null result means no
        // successful reply.
        if (StringUtils2.isEmpty(result)) {
            Logger.debug("结果异常");
        } else {
            Logger.debug(result);
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        if (mCallback != null) {
            mCallback.onUpdateProgress(values[0]);
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // Aborting makes a blocked execute throw, which the catch blocks in doInBackground absorb,
        // so the worker thread ends promptly.
        abortRequest();
    }

    public void setCallback(TaskCallback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * Safe to call before doInBackground creates the request, because mPost is still null then.
     * The isAborted check keeps the request from being aborted twice.
     */
    public void abortRequest() {
        try {
            if (mPost != null && !mPost.isAborted()) {
                mPost.abort();
            }
        } catch (Exception e) {
            Logger.debug(" 中断线程异常");
        }
    }

    /**
     * The first decode reads only the dimensions. The sample size is the shorter side divided by
     * MAX_IMAGE_SIZE with integer division. For 3000x4000 the width is shorter, so 3000/1080 = 2,
     * and the image decodes at about 1500x2000. An unreadable file reports -1 sizes, keeps sample
     * size 1, and the second decode returns null.
     */
    public Bitmap decodeSampledBitmap(String fileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int sampleSize = 1;
        if (height < width) {
            if (height > MAX_IMAGE_SIZE) {
                sampleSize = height / MAX_IMAGE_SIZE;
            }
        } else {
            if (width > MAX_IMAGE_SIZE) {
                sampleSize = width / MAX_IMAGE_SIZE;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(fileName, options);
    }

    /**
     * Subsampling uses integer division, so the shorter side can still exceed the bound, for
     * example 1500 after halving 3000. This step scales it to exactly MAX_IMAGE_SIZE. A square
     * image takes the width branch. A bitmap already within the bound is returned unchanged.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap scaledBitmap = bitmap;
        if (height < width) {
            if (height > MAX_IMAGE_SIZE) {
                scaledBitmap = BitmapScaler.scaleByHeight(bitmap, MAX_IMAGE_SIZE);
            }
        } else {
            if (width > MAX_IMAGE_SIZE) {
                scaledBitmap = BitmapScaler.scaleByWidth(bitmap, MAX_IMAGE_SIZE);
            }
        }
        return scaledBitmap;
    }

    private ByteArrayOutputStream compressToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 60 of 100 trades image detail for a smaller upload.
        bitmap.compress(CompressFormat.JPEG, 60, baos);
        return baos;
    }

    /**
     * Gets the number of bytes readable from a file.
     *
     * @param filePath the file path
     * @return the file size, or 0 if the file is missing or cannot be read
     */
    public static long getFileSize(String filePath) {
        File f = new File(filePath);
        long s = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                // On a freshly opened file stream, available gives the bytes left to read, which
                // is the file's length.
                s = fis.available();
            } catch (Exception e) {
                // an unreadable file is reported with the size read so far
            } finally {
                try {
                    // The stream is closed in finally, whether or not available succeeded.
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            DebugLog.print("获取文件大小", "文件不存在!");
        }
        return s;
    }

}
