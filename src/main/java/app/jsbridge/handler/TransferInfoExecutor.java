/*
 * Forwards content a page shares and reports the outcome back to it. handle accepts "content"
 * either as a nested object or as a JSON string holding one. A non-empty "cataid" routes to
 * shareContent; otherwise an "attachmentType" routes to handleAttachmentType. shareContent builds
 * a SourceData for the category and opens the forward picker with REQUEST_SELECT, after which
 * onActivityResult posts result 1 or 0. Images take a separate path through loadAndShareImage,
 * which forwards without a request code.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.ui.WebClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.jsbridge.JsClientName;
import app.core.mobile.forward.ForwardHelper;
import app.client.mobile.clouddisk.CloudDiskUtils;
import app.common.json.JsonParser;
import app.base.cache.ImageCacheUtils;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@JsClientName(name = "CLIENT_TRANSFER_INFO")
public class TransferInfoExecutor extends BaseJsClient {

    /**
     * Every forwardForResult call here uses this code. Results with any other code reach only the
     * superclass.
     */
    public static final int REQUEST_SELECT = 65041;

    /**
     * Overwritten on each shareContent call with content's "aid", or with "" when content is null.
     */
    public String aid;
    /**
     * Reset to 0 on each shareContent call and then set for the plain categories; for example,
     * "100000005" gives 4. The live and cloud-disk branches leave it at 0.
     */
    public int sourceType;

    public TransferInfoExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Wraps a single picture, known by both its local file and its URL, and passes it to
     * ForwardHelper.forward with the fixed arguments 2, null and 0 instead of REQUEST_SELECT.
     */
    private void shareImage(String localPath, String imgUrl) {
        List<ForwardPictureInfo> lists = new ArrayList<>();
        ForwardPictureInfo info = new ForwardPictureInfo();
        info.setLocalPath(localPath);
        info.setImgUrl(imgUrl);
        lists.add(info);
        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(lists);
        ForwardHelper.forward(activity, 2, sourceData, null, 0);
    }

    /**
     * The cache path is derived from the URL first. It is used both to test for an existing file
     * and as the place where a freshly loaded bitmap is saved. When the file exists, sharing
     * happens at once; otherwise Glide loads asynchronously and the callbacks below finish the
     * job.
     */
    private void loadAndShareImage(String imgUrl) {
        String localPath = ImageCacheUtils.getCachePath(imgUrl);
        if (StringUtils2.isEmpty(localPath) || !new File(localPath).exists()) {
            Glide.with(activity).asBitmap().load(imgUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // Each callback first checks that the activity is still running, because Glide
                    // may deliver after the user has left. Once the activity is finishing, the
                    // load outcome is dropped.
                    if (activity != null && !activity.isFinishing()) {
                        webClient.showLoadError();
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    if (activity != null && !activity.isFinishing()) {
                        webClient.hideLoading();
                    }
                }

                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    if (activity != null && !activity.isFinishing()) {
                        webClient.hideLoading();
                        // Saving comes before forwarding so that the local path is written before
                        // it is shared.
                        ImageLoader2.saveBitmap(bitmap, localPath);
                        forwardImage(TransferInfoExecutor.this, localPath, imgUrl);
                    }
                }
            });
        } else {
            shareImage(localPath, imgUrl);
        }
    }

    /**
     * Takes the executor explicitly; the anonymous target passes TransferInfoExecutor.this to
     * reach shareImage.
     */
    private static void forwardImage(TransferInfoExecutor self, String localPath, String imgUrl) {
        self.shareImage(localPath, imgUrl);
    }

    @Override
    public void handle(String param) {
        if (StringUtils2.isBlank(param)) return;
        try {
            JSONObject jsonObject = new JSONObject(param);
            String cataid = jsonObject.optString("cataid");
            // A content given as JSON text is read as the object it holds.
            JSONObject content = jsonObject.opt("content") instanceof String
                    ? new JSONObject(jsonObject.getString("content")) : jsonObject.optJSONObject("content");
            // -1 is the default for a missing attachmentType and means no attachment route
            // applies. A non-empty cataid takes precedence over any attachmentType.
            int attachmentType = jsonObject.optInt("attachmentType", -1);
            if (!StringUtils2.isEmpty(cataid)) {
                shareContent(content, cataid, param);
            } else if (attachmentType != -1) {
                handleAttachmentType(attachmentType, content, param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the raw JSON again and always returns an attachment of type 15 wrapping an
     * AttChatCourse. Only cataid "100000022" fills the course fields; another cataid, or a
     * JSONException, leaves the course object empty. A missing content or description object
     * throws NullPointerException, which escapes this catch and is logged by handle's catch, so no
     * forward starts.
     */
    public Attachment buildCourseAttachment(String json) {
        AttChatCourse attChatCourse = new AttChatCourse();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String cataid = jsonObject.optString("cataid");
            JSONObject content = jsonObject.opt("content") instanceof String
                    ? new JSONObject(jsonObject.getString("content")) : jsonObject.optJSONObject("content");

            JSONObject description = content.optJSONObject("description");
            Map<String, Object> descriptionMap = JsonParser.get().fromJson(
                    description.toString(), new TypeToken<HashMap<String, Object>>() {
                    }.getType());
            if ("100000022".equals(cataid)) {
                attChatCourse.setDescription((HashMap<String, Object>) descriptionMap);
                attChatCourse.setSubTitle(content.optString("subTitle"));
                attChatCourse.setTitle(description.optString("liveTitle"));
                attChatCourse.setType(4);
                attChatCourse.setToolbarType(2);
                attChatCourse.setLogo(content.optString("logo"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(15);
        attachment.setAtt_chat_course(attChatCourse);
        return attachment;
    }

    /**
     * Only type 49 is acted on. A null content, another type, or an empty "imageUrl" returns
     * without any reply to the page.
     */
    private void handleAttachmentType(int attachmentType, JSONObject content, String param) {
        if (content == null) return;
        if (attachmentType == 49) {
            String imgUrl = content.optString("imageUrl");
            if (StringUtils2.isEmpty(imgUrl)) {
                return;
            }
            loadAndShareImage(imgUrl);
        }
    }

    private void shareContent(JSONObject content, String cataid, String param) {
        aid = content != null ? content.optString("aid") : "";
        sourceType = 0;
        // Dispatch goes by exact string match on cataid. The first two branches build dedicated
        // payloads and return early; the remaining categories differ only in sourceType and share
        // the final forward call.
        if ("100000022".equals(cataid)) {
            // 直播
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(9);
            sourceData.setChatAttachment(buildCourseAttachment(param));
            Account user = new Account();
            user.setUid(AccountManager.getInstance().getAccount().getUid());
            sourceData.setUser(user);
            ForwardHelper.forwardForResult(getViewerFragment(), sourceData, REQUEST_SELECT);
            return;
        } else if ("100000019".equals(cataid)) {
            // 网盘
            Resource resource = JsonParser.get().fromJson(param, Resource.class);
            if (resource == null) {
                return;
            }
            CloudDiskFile1 file = CloudDiskUtils.toCloudDiskFile(resource);
            if (file == null) {
                return;
            }
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(18);
            sourceData.setCloudDiskFile(file);
            ForwardHelper.forwardForResult(getViewerFragment(), sourceData, REQUEST_SELECT);
            return;
        } else {
            // Each listed cataid maps to one source type; for example, "100000018" gives 16 and
            // "100000026" gives 41. An unlisted cataid returns before any SourceData is built.
            if ("100000001".equals(cataid)) {
                sourceType = 3;
            } else if ("100000005".equals(cataid)) {
                sourceType = 4;
            } else if ("100000008".equals(cataid)) {
                sourceType = 5;
            } else if ("100000006".equals(cataid)) {
                sourceType = 6;
            } else if ("100000018".equals(cataid)) {
                sourceType = 16;
            } else if ("100000015".equals(cataid)) { //H5
                sourceType = 25;
            } else if ("100000026".equals(cataid)) {
                sourceType = 41;
            } else {
                //其他类型不处理
                return;
            }
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(sourceType);
            // A null content throws NullPointerException here, which handle's catch logs. If the
            // keys are missing, toolbarType defaults to 2 and showContent to 0.
            if ("100000015".equals(cataid)) { //H5
                AttWebPage attWebPage = new AttWebPage();
                String resTitle = content.optString("resTitle");
                String resUrl = content.optString("resUrl");
                String resLogo = content.optString("resLogo");

                int toolbarType = content.optInt("toolbarType", 2);
                int showContent = content.optInt("showContent");

                String resContent = content.optString("resContent");
                attWebPage.setContent(resContent);
                attWebPage.setTitle(resTitle);
                attWebPage.setLogo(resLogo);
                attWebPage.setUrl(resUrl);
                attWebPage.setShowContent(showContent);
                attWebPage.setToolbarType(toolbarType);

                sourceData.setAttWebPage(attWebPage);
                sourceData.setResWebJson(param);
            } else {
                sourceData.setSubjectJson(param);
            }
            ForwardHelper.forwardForResult(getViewerFragment(), sourceData, REQUEST_SELECT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any resultCode other than RESULT_OK reports result 0. On success, aid and target are
        // added only when target equals "shufang". For example, target "shufang" with aid "a1"
        // posts {"result":1,"aid":"a1","target":"shufang"}.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT) {
            try {
                JSONObject object = new JSONObject();
                if (resultCode == Activity.RESULT_OK) {
                    object.put("result", 1);
                    if (data != null && data.getExtras() != null) {
                        Bundle bundle = data.getExtras();
                        String target = bundle.getString("target");
                        if (!StringUtils2.isEmpty(target) && StringUtils2.isEqual(target, "shufang")) {
                            object.put("aid", bundle.getString("aid"));
                            object.put("target", target);
                        }
                    }
                } else {
                    object.put("result", 0);
                }
                webClient.postEvent("CLIENT_TRANSFER_INFO", object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
