/*
 * Opens a topic page in the viewer from a local file. The file sits either directly under the root
 * download directory or inside a downloaded chapter package. handle reads type, url and title from
 * the page's JSON. With useLocalCache off, it opens ROOT_DIR plus the url. With it on, it takes
 * the chapter id found between /chapters/ and /course_detail.html and opens the extracted page,
 * unzipping the finished download first if the page is absent. Each path is checked with
 * isInsideDir against its base directory before it is opened. Unzipping shows a blocking dialog
 * and moves image entries into an images folder before opening the page, and a failure offers a
 * retry dialog.
 */
package app.jsbridge.handler;

import android.app.Activity;
import android.content.DialogInterface;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.fanzhou.ui.WebClient;

import app.common.mobile.download.core.DownloadHelper;
import app.download.manager.DownloadPaths;
import app.jsbridge.JsClientName;
import app.util.UnzipUtil;
import app.mobile.ui.dialog.AlertDialogBuilder;
import app.common.util.ToastUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开专题页面，参数包含 type、url 和 title
 */
@JsClientName(name = "ZHUANTI_TURN_PAGE")
public class ZhuantiTurnPage extends BaseJsClient {
    /**
     * Set from DownloadHelper.getInstance on each cached-mode call, and null before the first one.
     */
    public DownloadHelper downloadManager;
    /**
     * Static, so the setting applies to every instance. It is false unless set, which sends handle
     * down the ROOT_DIR branch.
     */
    public static boolean useLocalCache;//是否使用本地缓存,true:使用,false:不使用
    /**
     * This marker and CHAPTERS_PATH bound the chapter id inside the url.
     */
    public final static String COURSE_DETAIL_PAGE = "/course_detail.html";//专题对象页页面
    public final static String CHAPTERS_PATH = "/chapters/";
    public static final int FLAG_ON = 1;
    public static final int FLAG_OFF = 0;

    public ZhuantiTurnPage(Activity activity, WebClient client) {
        super(activity, client);
    }


    /**
     * Moves every file whose name contains "images\".
     */
    private void scanImages(String chapterId) {
        // 解压完毕后，将名称带 images\\ 前缀的文件移动到 images 目录下
        File temp = new File(DownloadPaths.CHAPTER_DIR + chapterId);

        // A missing chapter directory, or listFiles returning null, leaves all files where they
        // are.
        if (temp.exists()) {
            File[] files = temp.listFiles();//遍历list
            if (files == null)
                return;
            for (File file : files) {
                String fileName = file.getName();

                // Seven characters, the length of "images\", are cut from the front of the name to
                // get the target name. For example, "images\p1.png" is moved to p1.png inside the
                // images folder.
                if (fileName.contains("images\\")) {
                    //真实文件路径,没有images\\的相对路径
                    String path = fileName.substring(7);
                    //执行拷贝
                    copyImage(path, fileName, chapterId);
                }
            }
        }

    }

    @Override
    public void handle(String message) {
        // This default title stays in place when the JSON lacks a title or fails to parse.
        String title = activity.getString(R.string.downloadres_chapterDownload_notKnow);
        String url = null;
        // getInt and getString throw on a missing key, so parsing stops at the first bad field. A
        // missing or non-integer type, or a missing url, leaves url null and nothing opens; a
        // missing title keeps the default.
        try {
            JSONObject json = new JSONObject(message);
            json.getInt("type");
            url = json.getString("url");
            // The url arrives percent-encoded and is decoded as UTF-8 before the markers are
            // searched for.
            url = URLDecoder.decode(url, "utf-8");
            title = json.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String chapterModuleId = null;
        if (url != null) {
            if (useLocalCache) {
                // Example: in "x/chapters/42/course_detail.html", /chapters/ starts at 1 and the
                // id starts at 11. The page marker starts at 13, giving the chapter id "42".
                int chapterIndex = url.indexOf(CHAPTERS_PATH);
                int nextXigIndex = url.indexOf(COURSE_DETAIL_PAGE);
                // Returns when /chapters/ is missing, or when the page marker is missing (-1) or
                // comes before the id starts. This also keeps substring from throwing.
                if (chapterIndex < 0 || nextXigIndex < chapterIndex + CHAPTERS_PATH.length()) {
                    return;
                }
                //提取章节ID
                chapterModuleId = url.substring(chapterIndex + CHAPTERS_PATH.length(), nextXigIndex);
                downloadManager = DownloadHelper.getInstance(activity);
                //判断该任务是否存在
                DownloadTask downloadTask = downloadManager.getDownloadTask(chapterModuleId);
                // path is the chapter directory plus everything after /chapters/. For the url
                // above it ends in 42/course_detail.html.
                String path = DownloadPaths.CHAPTER_DIR + url.substring(chapterIndex + CHAPTERS_PATH.length());
                // Both the requested file and the chapter folder must resolve inside CHAPTER_DIR;
                // otherwise nothing opens.
                if (!isInsideDir(DownloadPaths.CHAPTER_DIR, path)
                        || !isInsideDir(DownloadPaths.CHAPTER_DIR, DownloadPaths.CHAPTER_DIR + File.separator + chapterModuleId)) {
                    return;
                }
                File downloadSrc = new File(path);
                if (downloadSrc.exists()) {
                    // The page actually opened is rebuilt from the chapter id. It is always that
                    // chapter's course_detail.html, whatever followed the id in the url.
                    path = DownloadPaths.CHAPTER_DIR + File.separator + chapterModuleId + File.separator + "course_detail.html";
                    openPage(path, title);
                } else {
                    //判断下载任务是否存在
                    if (downloadTask != null) {
                        // Only a finished task whose zip file still exists is unzipped. A finished
                        // task with no file does nothing, and an unfinished task shows the
                        // task-exists toast.
                        if (downloadTask.getDownloadState() == DownloadState.FINISHED) {
                            //存在并且下载完成
                            String zipPath = downloadTask.getFilePath() + downloadTask.getFileName();
                            File file = new File(zipPath);
                            if (file.exists()) {
                                unzipPackage(zipPath, chapterModuleId, title);
                            }
                        } else {
                            ToastUtils.show(activity, activity.getString(R.string.downloadres_chapterDownload_thetaskisexist));
                        }

                    } else {
                        // No download task for this chapter shows the task-not-exist toast and
                        // opens nothing.
                        ToastUtils.show(activity, activity.getString(R.string.downloadres_chapterDownload_thetasknotexit));
                    }

                }
            } else {
                // Without the cache, the decoded url is used as a path relative to ROOT_DIR. It
                // opens only if it resolves inside that directory.
                String localPath = DownloadPaths.ROOT_DIR + url;
                if (isInsideDir(DownloadPaths.ROOT_DIR, localPath)) {
                    openPage(localPath, title);
                }
            }
        }
    }

    /**
     * Resolves both paths canonically, which removes "." and ".." parts, then accepts the base
     * itself or anything under the base plus a separator. The separator keeps a sibling such as
     * /data/chapters2 from matching /data/chapters. An IOException during resolution counts as
     * outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void openPage(String url, String title) {
        // The local path becomes a file URL set on viewerParams along with the title. The page
        // listener, if there is one, is told the new title.
        String usedUrl = "file://" + url;
        viewerParams.setUrl(usedUrl);
        viewerParams.setTitle(title);
        if (getViewerFragment().getPageListener() != null)
            getViewerFragment().getPageListener().onTitleChanged(title);
    }

    private void copyImage(String targetName, String sourceName, String chapterId) {

        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream out = null;
        File oSrcFile = null;
        try {
            // A missing source file returns before any stream opens, so the finally block has
            // nothing to close.
            oSrcFile = new File(DownloadPaths.CHAPTER_DIR + File.separator + chapterId, sourceName);
            if (!oSrcFile.exists()) {
                return;
            }

            bufferedInputStream = new BufferedInputStream(new FileInputStream(oSrcFile));

            File distFile;
            // The images directory is created here when it is missing.
            distFile = new File(DownloadPaths.CHAPTER_DIR + File.separator + chapterId + File.separator + "images", targetName);
            distFile.getParentFile().mkdirs();

            out = new BufferedOutputStream(new FileOutputStream(distFile));

            // Data is copied in 1024-byte chunks until read returns -1. A 2500-byte file takes
            // three writes: 1024, 1024 and 452 bytes.
            byte[] nByte = new byte[1024];

            for (; ; ) {
                int nReader = bufferedInputStream.read(nByte);
                if (nReader == -1) {
                    break;

                }
                out.write(nByte, 0, nReader);
                out.flush();
            }

            // The source is deleted only after the whole copy has run. An IOException skips the
            // delete and leaves the file in place.
            oSrcFile.delete();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Offers a retry after a failed unzip. Confirming runs unzipPackage again with the same zip,
     * chapter id and title, and the cancel button has no action of its own.
     */
    private void showUnzipRetryDialog(final String zipPath, final String chapterId, final String title) {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
        alertDialogBuilder.setMessage("专题解压失败，请重新点击进行解压！");
        alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unzipPackage(zipPath, chapterId, title);
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Builds an UnzipUtil whose listener drives a non-cancelable dialog. The dialog is shown on
     * start. On completion, images are moved and the chapter page is opened before the dialog is
     * dismissed, and on error the retry dialog is shown. If the zip file is missing, unzip is
     * never called.
     */
    private void unzipPackage(final String zipPath, final String chapterId, final String title) {
        UnzipUtil unzipBookUtil = new UnzipUtil();
        final AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
        dialog.setTitle("提示");
        dialog.setMessage("专题包正在解压，请耐心等待");
        dialog.setCancelable(false);
        unzipBookUtil.setListener(new UnzipUtil.UnzipListener() {
            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onComplete(File[] files) {
                // 解压完成
                scanImages(chapterId);
                // Built the same way as the path handle opens for an already extracted chapter, so
                // both routes show the same page.
                String path = DownloadPaths.CHAPTER_DIR + File.separator + chapterId + File.separator + "course_detail.html";
                openPage(path, title);
                dialog.dismiss();
            }

            @Override
            public void onError() {
                showUnzipRetryDialog(zipPath, chapterId, title);
                dialog.dismiss();
            }
        });
        File zipFile = new File(zipPath);
        if (zipFile.exists()) {
            // Extracts into CHAPTER_DIR itself. scanImages and the page path then look for the
            // chapter-id folder under it, so the package must contain that folder.
            unzipBookUtil.unzip(zipFile, DownloadPaths.CHAPTER_DIR, "ZIP_PASSWORD", true);
        }
    }
}
