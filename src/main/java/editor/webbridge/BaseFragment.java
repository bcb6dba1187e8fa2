/*
 * Hosts a web-page note editor in a fragment. onCreateView builds a frame holding the web view and
 * settles editorData from the arguments. onViewCreated wires HtmlEditorBridge with this fragment
 * as its listener and loads the editor page, and handleDomReady then marks the page ready and
 * pushes the data and handed attachments into it. Reads come back asynchronously through
 * EditorEvent callbacks, title then content, before the EditorListener hears of them. Pictures go
 * in by local path first and are swapped for server addresses as AlbumUploader reports success;
 * most other page events land in empty hooks that subclasses override.
 */
package editor.webbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.album.upload.AlbumUploader;
import app.base.mobile.router.AppRouter;
import app.net.ApiUrls;
import app.note.upload.Base64FileWriter;
import app.notice.detail.EditorPanelController;
import editor.EditorEvent;
import shared.app.mobile.util.KeyboardUtils;

/**
 * The rich-text editor of notes: the editor page in a web view, driven through
 * {@link HtmlEditorBridge}. It starts from the "editorData" argument, and on each action (0 back,
 * 1 done, 2 autosave, 3 save after a recording) reads the title and content back from the page
 * and hands them to its {@link EditorListener}.
 */
public class BaseFragment extends Fragment implements EditorActionListener {

    /**
     * The frame made in onCreateView and returned as the fragment's view; it is the same layout as
     * contentView.
     */
    public View rootView;
    /** The fragment's whole view, which onCreateView returns. */
    public View contentView;
    /**
     * Set in onAttach; the picker and the routing calls start from it, so they need the fragment
     * attached.
     */
    public Activity activity;
    /** Whether the page's editor is ready for scripts. */
    public boolean bridgeReady;
    /** The tool panels under the editor; made by initPanelController, if at all. */
    public EditorPanelController panelController;
    /**
     * Kept so onActivityResult can hand the gallery result to the picker that started it.
     */
    public ImagePicker imagePicker;
    public EditorWebView editorWebView;
    /**
     * Null until onViewCreated; refresh and clearDraft check for that, while the other page calls
     * assume it is set.
     */
    public HtmlEditorBridge editorBridge;
    /**
     * Survives view recreation: onCreateView reads the arguments only while this is null, and
     * otherwise makes an empty EditorData, so it is never null afterwards.
     */
    public EditorData editorData;
    public EditorListener editorListener;
    /** What the screen hands over to go into the note ("listAttachment"), put into the page once it is ready. */
    public ArrayList<Attachment> handedAttachments;
    /**
     * Main-looper handler shared with the bridge and used for the delayed scroll to the cursor.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** The screen holding the editor: told what the editor holds and does. */
    public interface EditorListener {
        /**
         * Receives the data after saveContent has filled in title and content; sync is false when
         * the save came through performAction.
         */
        void onSaveContent(EditorData editorData, boolean sync, int type);

        void onTempAttachment(Attachment tempAttachment);

        void onContentExist(boolean isContent);

        void onChangeButtonStatus(boolean isContent);

        void onStartRecord();

        void onClearTempAttachment();

        void onNetworkChanged();

        void onNoWifiCancel();

        boolean onRecordCheck();

        void onFolderDialogCheck();

        void onFinish(boolean sync, int type);

        void onUploadDone(UploadAttachment upload);

        void onAttachmentEvent(int status, String attach);
    }

    public BaseFragment() {
    }

    /**
     * The arguments may carry "editorData" and "listAttachment", both read in onCreateView.
     */
    public BaseFragment(Bundle args) {
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    public void setEditorListener(EditorListener editorListener) {
        this.editorListener = editorListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        editorWebView = new EditorWebView(inflater.getContext());
        layout.addView(editorWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView = layout;
        contentView = layout;
        Bundle args = getArguments();
        // Keeps data set earlier, through setEditorData or a previous view, instead of rereading
        // the arguments.
        if (editorData == null) {
            editorData = args == null ? null : (EditorData) args.getParcelable("editorData");
        }
        if (editorData == null) {
            editorData = new EditorData();
        }
        // Handed attachments are read and merged only before the bridge exists, on the first view
        // creation; a recreated view would otherwise add them to the data twice.
        if (editorBridge == null) {
            handedAttachments = args == null ? null : args.<Attachment>getParcelableArrayList("listAttachment");
        }
        if (editorBridge == null && handedAttachments != null) {
            // A new list with the existing attachments first and the handed ones after, e.g. [a]
            // plus [b, c] gives [a, b, c]; they reach the page only later, in handleDomReady.
            ArrayList<Attachment> attachments = new ArrayList<>();
            if (editorData.getAttachmentList() != null) {
                attachments.addAll(editorData.getAttachmentList());
            }
            attachments.addAll(handedAttachments);
            editorData.setAttachmentList(attachments);
        }
        return rootView;
    }

    /** Drives the editor's web view, the one a subclass's layout may have put in place of the plain one. */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new bridge for each view; the listener and web view settings go in before loadUrl, so
        // the page loads already configured and answered by this fragment.
        editorBridge = new HtmlEditorBridge(editorWebView, handler);
        editorBridge.setListener(this);
        editorBridge.configureWebView();
        editorWebView.loadUrl(ApiUrls.getNoteEditorUrl());
        // Subclass hook, run after the page has started loading.
        initPanelController();
    }

    @Override
    public void onResume() {
        super.onResume();
        onEditorResume();
    }

    /** Called each time the editor comes to the front again. */
    public void onEditorResume() {
    }

    /** Makes the tool panels under the editor; the plain editor has none. */
    public void initPanelController() {
    }

    /** The key the editor's draft is kept under; null keeps none. */
    public String getDraftKey() {
        return null;
    }

    /** Puts the cursor into the page and scrolls it into view once the keyboard is up. */
    public void focusEditor() {
        // Needs editorBridge, so it works only after onViewCreated.
        editorBridge.executeJs("zss_editor.focusEditor()");
        scrollCursorDelayed();
    }

    public void scrollCursorDelayed() {
        // Runs 300 ms after the call on the main looper; each call posts its own runnable, and
        // none is cancelled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editorBridge.executeJs("zss_editor.clientscrollToCursorPos()");
            }
        }, 300);
    }

    /** The page's cursor is at top in a content of the height scroll; the plain editor scrolls itself. */
    public void scrollToCursor(int top, int scroll) {
    }

    /** The page's content is scroll high; the plain editor fills its view. */
    public void adjustEditorHeight(int scroll) {
    }

    /** An attachment of the tool panel was chosen (its name's string id); the host handles the rest. */
    public void onAttachSelected(int attach, boolean showPlus) {
    }

    /** Opens the gallery for pictures to put into the page; mode 1 takes one picture, the others several. */
    public void pickImage(int mode) {
        // A new picker for each call replaces the field, so only the latest pick's result is
        // submitted.
        imagePicker = new ImagePicker(activity);
        imagePicker.setImagePickerCallback(new ImagePickerCallback() {
            @Override
            public void onImagesChosen(List<ChosenImage> images) {
                // Each chosen image becomes a picture AlbumItem with its original path; errors are
                // dropped, and insertImages gets false, so the upload is not marked original.
                ArrayList<AlbumItem> items = new ArrayList<>();
                for (ChosenImage image : images) {
                    AlbumItem item = new AlbumItem();
                    item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                    item.setMediaPath(image.getOriginalPath());
                    items.add(item);
                }
                insertImages(items, false);
            }

            @Override
            public void onError(String message) {
            }
        });
        // Any mode other than 1, e.g. 0 or 2, allows several pictures.
        if (mode != 1) {
            imagePicker.allowMultiple();
        }
        imagePicker.pickImage();
    }

    /**
     * Hands the gallery's answer to the picker; the host passes its results on. The tool pages
     * (65320) hand back their "attachmentList", the red packet (65346) its "attachment".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery result with no picker made here is dropped, and results that are not RESULT_OK
        // are ignored for every code.
        if (requestCode == ImagePicker.PICK_IMAGE_DEVICE && resultCode == Activity.RESULT_OK && imagePicker != null) {
            imagePicker.submit(data);
        } else if (requestCode == 65320 && resultCode == Activity.RESULT_OK && data != null) {
            // A null list from the extra is ignored by insertAttachments.
            insertAttachments(data.<Attachment>getParcelableArrayListExtra("attachmentList"));
        } else if (requestCode == 65346 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("attachment")) {
            // The single attachment is wrapped in a one-item list so it takes the same path as the
            // tool pages' results.
            insertAttachments(Collections.singletonList((Attachment) data.getParcelableExtra("attachment")));
        }
    }

    /** Puts the attachments into the page and adds them to the editor's data. */
    public void insertAttachments(List<Attachment> attachments) {
        // Null means nothing came back; an empty list only replaces the data's list with an equal
        // copy.
        if (attachments == null) {
            return;
        }
        // Builds a new list instead of adding to the data's own list, with the old attachments
        // first.
        ArrayList<Attachment> all = new ArrayList<>();
        if (editorData.getAttachmentList() != null) {
            all.addAll(editorData.getAttachmentList());
        }
        all.addAll(attachments);
        editorData.setAttachmentList(all);
        // Each one goes into the page in order, with the same false flag used for handed
        // attachments.
        for (Attachment attachment : attachments) {
            editorBridge.insertAttachment(attachment, false);
        }
    }

    /** A live was confirmed: its page opens, type 2 as for the other tools of the editor. */
    public void onLiveCreated() {
        WebViewerParams params = new WebViewerParams();
        // The first two arguments are empty, then come the signed-in account's puid and 2; the
        // result returns under request code 65320 and onActivityResult inserts it as an attachment
        // list.
        params.setUrl(ApiUrls.getLiveUrl("", "", AccountManager.getInstance().getAccount().getPuid(), 2));
        params.setUseClientTool(1);
        // Subclasses can change what is posted by overriding getPostData.
        params.setPostData(getPostData());
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", params);
        AppRouter.getWebRouter().startForResult(activity, this, bundle, 65320);
    }

    /** What the tool pages get posted: the data of a plain (not general) post. */
    public String getPostData() {
        return "data={\"general\":0}";
    }

    /** Reads the title and content from the page and hands them on with the action type. */
    public void saveContent(final int type, final boolean sync) {
        // Two chained asynchronous reads, the title first and then the content inside its
        // callback, so the data changes only once both have arrived; it is updated even when no
        // listener is set.
        editorBridge.getTitle(new EditorEvent() {
            @Override
            public void onValue(final String title) {
                editorBridge.getContent(new EditorEvent() {
                    @Override
                    public void onValue(String content) {
                        editorData.setTitle(title);
                        editorData.setContent(content);
                        if (editorListener != null) {
                            editorListener.onSaveContent(editorData, sync, type);
                        }
                    }
                });
            }
        });
    }

    /**
     * Always unsynced, e.g. performAction(2) hands on an autosave with sync false.
     */
    public void performAction(int type) {
        saveContent(type, false);
    }

    /** Shows the data in the page. */
    public void setEditorData(EditorData editorData) {
        // Replaces the data object itself; before onViewCreated refresh does nothing, and the page
        // gets the data on handleDomReady.
        this.editorData = editorData;
        refresh();
    }

    /** Shows the editor's data in the page again. */
    public void refresh() {
        // Before onViewCreated there is no bridge; handleDomReady calls this again once the page
        // is ready.
        if (editorBridge == null) {
            return;
        }
        editorBridge.setTitle(editorData.getTitle());
        editorBridge.setNoteHtml(editorData.getContent());
    }

    /** Closes the keyboard and whatever tool panel is open over the editor. */
    public void hidePanels() {
        // The keyboard is closed first; the panel is hidden only when initPanelController made
        // one.
        KeyboardUtils.hideSoftInput(editorWebView);
        if (panelController != null) {
            panelController.setPanelVisible(false);
        }
    }

    /** Empties the page and the data it was started from. */
    public void clearDraft() {
        // The data is cleared even before the page exists; its attachments and id stay.
        editorData.setTitle(null);
        editorData.setContent(null);
        if (editorBridge != null) {
            editorBridge.setContentEmpty();
        }
    }

    /** Hands the event the times (in seconds, a JSON array) of the video ticks of cid. */
    public void requestVideoTicks(String cid, EditorEvent event) {
        // Needs the bridge; the answer comes back through the event, not as a return value.
        editorBridge.getAllMarkTimeString(cid, event);
    }

    /** Puts a tick at seconds into the video of cid, as its index-th tick. */
    public void insertVideoTick(String cid, long seconds, int index) {
        // Both numbers go in quoted, e.g. cid "v1", 90 and 2 give zss_editor.insertVideoTick('v1',
        // '90', '2').
        editorBridge.executeJsFormatted("zss_editor.insertVideoTick('%s', '%d', '%d')", cid, seconds, index);
    }

    public void removeVideoTick(String cid, int index) {
        // Same quoting as insertVideoTick, e.g. "v1" and 2 give zss_editor.removeVideoTick('v1',
        // '2').
        editorBridge.executeJsFormatted("zss_editor.removeVideoTick('%s', '%d')", cid, index);
    }

    /**
     * Puts the pictures into the page as they are and uploads them; each uploaded picture then
     * points at its address on the server.
     */
    public void insertImages(ArrayList<AlbumItem> items, boolean original) {
        // Each picture shows at once from its local path, passed as both of the first two
        // arguments, with width and height read from the file.
        for (AlbumItem item : items) {
            item.setUploadOriginal(original);
            int[] size = Base64FileWriter.getImageSize(item.getMediaPath());
            editorBridge.insertImage(item.getMediaPath(), item.getMediaPath(), size[0], size[1]);
        }
        // The media path ties each upload back to its picture in the page: success swaps in the
        // returned url, and an error marks it failed with 0; start, progress and invalid do
        // nothing.
        AlbumUploader.getInstance().addItems(items, new AlbumUploader.UploadCallback() {
            @Override
            public void onStart(AlbumItem item) {
            }

            @Override
            public void onProgress(AlbumItem item, long current, long total) {
            }

            @Override
            public void onSuccess(AlbumItem item, String url) {
                editorBridge.updateImageUrl(item.getMediaPath(), url);
            }

            @Override
            public void onInvalid(AlbumItem item) {
            }

            @Override
            public void onError(AlbumItem item) {
                editorBridge.updateFailImage(item.getMediaPath(), 0);
            }
        });
    }

    @Override
    public int getEditorScrollTop() {
        // 0 until the web view exists.
        return editorWebView == null ? 0 : editorWebView.getScrollY();
    }

    @Override
    public void handleWindowHeight(int windowHeight) {
        // Forwards to the overridable hook, which the plain editor leaves empty.
        adjustEditorHeight(windowHeight);
    }

    @Override
    public void handleScrollToCursor(int cursorPos, int windowHeight) {
        // The arguments go through in the same order.
        scrollToCursor(cursorPos, windowHeight);
    }

    @Override
    public void handleContentExists(boolean exists) {
        // Forwarded only when a listener is set.
        if (editorListener != null) {
            editorListener.onContentExist(exists);
        }
    }

    /**
     * This and the following empty handlers are hooks for subclasses; the plain editor ignores
     * these page events.
     */
    @Override
    public void handleTitleFocus(boolean focused) {
    }

    @Override
    public void handleImageClick(List<String> images, int index) {
    }

    @Override
    public void handleReplyImageClick(List<String> images, int index) {
    }

    @Override
    public void handleOpenReply(String voiceId, String url, String param) {
    }

    @Override
    public void handleConnectUrl(String url, String attachmentJson) {
    }

    @Override
    public void handleCoursePptData(String value) {
    }

    @Override
    public void handleHint(String hint) {
    }

    @Override
    public void handleFocusPos(String pos) {
    }

    @Override
    public void handleIframeRemoved(String iframeId) {
    }

    @Override
    public void handleVideoMarkTime(int time, String markId) {
    }

    @Override
    public void handleSelectionChange(int x, int y) {
    }

    @Override
    public void handleContentHeight(int height) {
    }

    @Override
    public void handleIframeForward(Attachment attachment, int index) {
    }

    @Override
    public void handleButtonClick(String id, String value) {
    }

    @Override
    public void handleMarkTimeScroll(int height) {
    }

    @Override
    public LiveStatus getLiveStatus(Attachment attachment) {
        // Null, the unknown state, for every attachment.
        return null;
    }

    @Override
    public void handleMarkAdd(String json) {
    }

    @Override
    public void handleTitleRename(Attachment attachment, String title) {
    }

    @Override
    public void handleReupload(Attachment attachment) {
        // Nothing happens without a listener; otherwise the attachment goes out wrapped with its
        // type and the note's id from editorData.
        if (editorListener != null) {
            UploadAttachment upload = new UploadAttachment();
            upload.setAttachment(attachment);
            upload.setAttachmentType(attachment.getAttachmentType());
            upload.setId(editorData.getId());
            editorListener.onUploadDone(upload);
        }
    }

    @Override
    public void handleHtmlPaste() {
    }

    @Override
    public void handleDomReady() {
        // Marks the page scriptable, then pushes the title and content before the handed
        // attachments.
        bridgeReady = true;
        refresh();
        if (handedAttachments != null) {
            for (Attachment attachment : handedAttachments) {
                editorBridge.insertAttachment(attachment, false);
            }
            // Cleared so a second DOM ready does not insert them again; they are already in
            // editorData from onCreateView.
            handedAttachments = null;
        }
    }

    @Override
    public void handleVoiceOpened() {
    }
}
