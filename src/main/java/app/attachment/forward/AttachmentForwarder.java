/*
 * Shows a small popup toolbar over an attachment view and runs the chosen action on that
 * attachment. The toolbar offers "save to cloud" first for types 18, 26 and 29, and always ends
 * with "forward". Forward runs forwardToChat, which blocks a type-4 chat course whose live status
 * disallows forwarding and otherwise hands a SourceData to ForwardHelper. Save runs
 * saveToCloudDisk, which opens a folder picker and then asks CloudDiskManager to store the file.
 * The long-click binders and showToolbarIfAllowed decide whether a toolbar may appear: they skip
 * type 19, and some of them unwrap type 51 to an inner attachment parsed from JSON. Every popup
 * shown is registered with DialogHelper.
 */
package app.attachment.forward;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.AttNoteVideo;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.attachment.AttachmentViewUnsupportedType;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.PopupItemButton;
import com.elnoren.mobile.chat.widget.AttachmentViewLive;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.ui.ListAttachmentView;
import com.elnoren.mobile.live.LiveStatus;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;
import app.common.util.ToastUtils;
import app.base.common.input.DialogHelper;
import app.core.mobile.clouddisk.CloudDiskManager;
import app.core.mobile.clouddisk.CloudDiskSelector;
import app.core.mobile.forward.ForwardHelper;

public class AttachmentForwarder {

    /**
     * Target of the toolbar's save button; it passes the call straight to saveToCloudDisk.
     */
    public static void saveToCloud(Context context, Attachment att) {
        saveToCloudDisk(context, att);
    }

    /**
     * Target of the toolbar's forward button; it passes the call straight to forwardToChat.
     */
    public static void shareToChat(Context context, Attachment att) {
        forwardToChat(context, att);
    }

    /**
     * Only a chat course of type 4 is checked. Any other course, or no course at all, goes
     * straight to the forward flow.
     */
    public static void forwardToChat(Context context, Attachment att) {
        AttChatCourse attChatCourse = att.getAtt_chat_course();
        if (attChatCourse != null) {
            if (attChatCourse.getType() == 4) {
                LiveStatus liveStatus = attChatCourse.getLiveStatus();
                // A missing LiveStatus counts as not forwardable, so a type-4 course with a null
                // status stops here just as one with forward == 0 does.
                if (liveStatus == null || liveStatus.getForward() == 0) {
                    ToastUtils.show(context, "该直播不允许转发");
                    return;
                }
            }
        }
        // The attachment reaches ForwardHelper wrapped in a SourceData tagged with source type 9.
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(att);
        ForwardHelper.forward(context, sourceData);
    }

    /**
     * Works in two asynchronous steps: the user picks folders in CloudDiskSelector, then
     * CloudDiskManager saves the attachment into them. Cancelling the picker does nothing.
     */
    public static void saveToCloudDisk(final Context context, final Attachment att) {
        CloudDiskSelector.select(context, new CloudDiskSelector.CloudDiskSelectListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSelected(CloudDiskFile1 sourceFolder, CloudDiskFile1 targetFolder) {
                // The result code is not inspected; errorMsg is shown as a toast for every result.
                CloudDiskManager.getInstance(context).saveAttachment(context, att, sourceFolder, targetFolder, new CloudDiskManager.SaveCallback() {
                    @Override
                    public void onResult(int code, String errorMsg) {
                        ToastUtils.show(context, errorMsg);
                    }
                });
            }
        });
    }

    public interface PopupCallback {
        void onAction();

        void onDismiss();
    }

    /**
     * Long-pressing the content shows the drop-down toolbar for any type except 19. A null view or
     * a null attachment leaves the view without a listener.
     */
    public static void bindLongClickForward(ViewAttachment attachmentView, final Attachment attachment) {
        if (attachmentView == null || attachment == null) {
            return;
        }
        attachmentView.setOnContentLongClickListener(new ViewAttachment.ContentLongClickListener() {
            @Override
            public void onContentLongClick() {
                if (attachment.getAttachmentType() != 19) {
                    showToolbarDropDown(attachmentView, attachment);
                }
            }
        });
    }

    /**
     * Builds the same toolbar as showToolbarDropDown, but places it in the window: centred
     * horizontally, y pixels from the top, with attachmentView supplying the window. Returns the
     * shown popup. Returns null when the context is destroyed or when anything throws; every
     * Throwable is caught and printed.
     */
    public static PopupWindow showToolbarAtLocation(final View attachmentView, final Attachment attachment, int y, final Context context) {
        PopupWindow popupWindow = null;
        try {
            if (ImageLoader2.isDestroyed(context)) {
                return null;
            }

            int attachmentType = attachment.getAttachmentType();
            List<PopupItemButton> visibleItemButtons = new ArrayList<>();
            // Save-to-cloud is added only for types 18, 26 and 29, and it goes first. Forward is
            // always last, so the list holds one or two entries.
            if (attachmentType == 18 || attachmentType == 26 || attachmentType == 29) {
                visibleItemButtons.add(PopupItemButton.BUTTON_SAVE_TO_CLOUD);
            }
            visibleItemButtons.add(PopupItemButton.BUTTON_FORWARD);

            final PopupWindow popWindow;
            LayoutInflater inflater = LayoutInflater.from(context);
            // pw_toolbar_1 already contains the first button (R.id.btn). Each further button comes
            // from a new pw_toolbar_item that is appended to llItems.
            View contentView = inflater.inflate(R.layout.pw_toolbar_1, null);
            LinearLayout llItems = (LinearLayout) contentView.findViewById(R.id.llItems);
            // 创建弹出窗口
            popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // The transparent background together with the outside-touchable flag lets a touch
            // outside the popup close it.
            popWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            popWindow.setOutsideTouchable(true);

            Button btn1;

            // Index 0 reuses the layout's own button. For type 18 the list is [save, forward], so
            // save fills R.id.btn and forward gets a newly inflated item.
            for (int i = 0; i < visibleItemButtons.size(); i++) {
                final PopupItemButton btnTag = visibleItemButtons.get(i);
                if (i == 0) {
                    btn1 = (Button) contentView.findViewById(R.id.btn);
                } else {
                    View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
                    btn1 = (Button) itemView.findViewById(R.id.btn1);
                    llItems.addView(itemView);
                }

                switch (btnTag) {
                    case BUTTON_FORWARD:
                        btn1.setText(R.string.forward_shard);
                        // Each click first closes the popup if it is still showing, then runs the
                        // action with the captured context and attachment.
                        btn1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popWindow != null && popWindow.isShowing()) {
                                    popWindow.dismiss();
                                }
                                shareToChat(context, attachment);
                            }
                        });
                        break;
                    case BUTTON_SAVE_TO_CLOUD:
                        btn1.setText(R.string.save_to_cloud);
                        btn1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popWindow != null && popWindow.isShowing()) {
                                    popWindow.dismiss();
                                }
                                saveToCloud(context, attachment);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
            // 显示窗口
            popWindow.showAtLocation(attachmentView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y);

            // Registration happens only after a successful show. If an earlier step throws, the
            // popup stays unregistered and the method returns null.
            DialogHelper.getInstance().register(popWindow);
            popupWindow = popWindow;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return popupWindow;
    }

    /**
     * Unlike bindLongClickForward, the toolbar uses the attachment the callback delivers (data).
     * The attachment passed here is only null-checked.
     */
    public static void bindListLongClick(ListAttachmentView attachmentView, final Attachment attachment) {
        if (attachmentView == null || attachment == null) {
            return;
        }
        attachmentView.setOnAttachmentLongClickListener(new ListAttachmentView.OnAttachmentLongClickListener() {
            @Override
            public void onAttachmentLongClick(Attachment data) {
                if (data.getAttachmentType() != 19) {
                    showToolbarDropDown(attachmentView, data);
                }
            }
        });
    }

    /**
     * The listener returns true when it handles the long click and false to let it pass on. Type
     * 19 and unsupported-type views return false. Every other case returns true, including blocked
     * ones that show no toolbar, so those presses are consumed silently or with a toast.
     */
    public static void bindLayoutLongClick(AttachmentViewLayout layout) {
        if (layout == null) {
            return;
        }
        layout.setOnItemLongClickListener(new AttachmentViewLayout.AttachmentLongClickListener() {
            @Override
            public boolean onItemLongClick(boolean result, AttachmentView view) {
                if (view.getAttachment().getAttachmentType() != 19) {
                    if (view instanceof AttachmentViewUnsupportedType) {
                        return false;
                    }
                    // For types 26 and 29 the toolbar is withheld only when both object ids of the
                    // voice or video sub-object are empty; one non-empty id is enough.
                    if (view.getAttachment().getAttachmentType() == 26) {
                        //音频动作栏控制
                        if (StringUtils2.isEmpty(view.getAttachment().getAtt_voice().getObjectId2()) &&
                                StringUtils2.isEmpty(view.getAttachment().getAtt_voice().getObjectId())) {
                            return true;
                        }
                    } else if (view.getAttachment().getAttachmentType() == 29) {
                        //视频动作栏控制
                        if (StringUtils2.isEmpty(view.getAttachment().getAtt_video().getObjectId2()) &&
                                StringUtils2.isEmpty(view.getAttachment().getAtt_video().getObjectId())) {
                            return true;
                        }
                    } else if (view instanceof AttachmentViewLive) {
                        // This live check is based on the view's class. Because it sits in the
                        // same else-if chain, it applies only when the type is neither 26 nor 29.
                        if (!((AttachmentViewLive)view).canForward()) {
                            return true;
                        }
                    } else if (view.getAttachment().getAttachmentType() == 39) {
                        // Book types 4, 5 and 6 are refused with a toast, and the long click is
                        // still consumed.
                        if (view.getAttachment().getAtt_book().getBookType() == 4 ||
                                view.getAttachment().getAtt_book().getBookType() == 5 ||
                                view.getAttachment().getAtt_book().getBookType() == 6) {
                            ToastUtils.show(view.getContext(), "不支持转发");
                            return true;
                        }
                    }
                    Attachment att = view.getAttachment();
                    // Type 51 carries another attachment as JSON, and the toolbar is built for the
                    // parsed inner one, so forward and save act on it. If the sub-object, its JSON
                    // or the parsed result is missing, nothing is shown but true is still
                    // returned.
                    if (att.getAttachmentType() == 51) {
                        AttNoteVideo attNoteVideo = att.getAtt_noteVideo();
                        if (attNoteVideo != null) {
                            String jsonStr = attNoteVideo.getSubObjectJsonString();
                            if (!StringUtils2.isEmpty(jsonStr)) {
                                Attachment att2 = Attachment.getAttachmentFromJson(jsonStr);
                                if (att2 != null) {
                                    showToolbarDropDown(view, att2);
                                }
                            }
                        }
                    } else {
                        showToolbarDropDown(view, att);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Applies the same gates as the layout long-click for code that supplies a y offset, and
     * returns the shown popup or null. It first rejects a destroyed context, a null attachment or
     * a negative y (for example y = -1). It has no live-view or unsupported-view check.
     */
    public static PopupWindow showToolbarIfAllowed(View attachmentView, Attachment attachment, final int y, Context context) {
        PopupWindow popupWindow = null;
        try {
            if (ImageLoader2.isDestroyed(context)) {
                return null;
            }

            if (attachment == null || y < 0) {
                return null;
            }

            // For type 19, popupWindow stays null and is returned as it is.
            if (attachment.getAttachmentType() != 19) {
                if (attachment.getAttachmentType() == 26) {
                    //音频动作栏控制
                    if (StringUtils2.isEmpty(attachment.getAtt_voice().getObjectId2()) &&
                            StringUtils2.isEmpty(attachment.getAtt_voice().getObjectId())) {
                        return null;
                    }
                } else if (attachment.getAttachmentType() == 29) {
                    //视频动作栏控制
                    if (StringUtils2.isEmpty(attachment.getAtt_video().getObjectId2()) &&
                            StringUtils2.isEmpty(attachment.getAtt_video().getObjectId())) {
                        return null;
                    }
                } else if (attachment.getAttachmentType() == 39) {
                    if (attachment.getAtt_book().getBookType() == 4 ||
                            attachment.getAtt_book().getBookType() == 5 ||
                            attachment.getAtt_book().getBookType() == 6) {
                        ToastUtils.show(context, "不支持转发");
                        return null;
                    }
                }
                Attachment att = attachment;
                if (att.getAttachmentType() == 51) {
                    AttNoteVideo attNoteVideo = att.getAtt_noteVideo();
                    if (attNoteVideo != null) {
                        String jsonStr = attNoteVideo.getSubObjectJsonString();
                        if (!StringUtils2.isEmpty(jsonStr)) {
                            Attachment att2 = Attachment.getAttachmentFromJson(jsonStr);
                            if (att2 != null) {
                                // The inner attachment's type decides the buttons: if the inner
                                // attachment is type 29, save-to-cloud is offered even though the
                                // wrapper is type 51.
                                popupWindow = showToolbarAtLocation(attachmentView, att2, y, context);
                            }
                        }
                    }
                } else {
                    popupWindow = showToolbarAtLocation(attachmentView, att, y, context);
                }
            }
            return popupWindow;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return popupWindow;
    }

    /**
     * Builds the one- or two-button toolbar described at showToolbarAtLocation and anchors it as a
     * drop-down, centred just above attachmentView. The context comes from the view. Throwables
     * are not caught here, and nothing is returned.
     */
    public static void showToolbarDropDown(final View attachmentView, final Attachment attachment) {

        int attachmentType = attachment.getAttachmentType();
        List<PopupItemButton> visibleItemButtons = new ArrayList<>();
        if (attachmentType == 18 || attachmentType == 26 || attachmentType == 29) {
            visibleItemButtons.add(PopupItemButton.BUTTON_SAVE_TO_CLOUD);
        }
        visibleItemButtons.add(PopupItemButton.BUTTON_FORWARD);

        final PopupWindow popWindow;
        Context context = attachmentView.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.pw_toolbar_1, null);
        LinearLayout llItems = (LinearLayout) contentView.findViewById(R.id.llItems);
        // 创建弹出窗口
        popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popWindow.setOutsideTouchable(true);

        Button btn1;

        for (int i = 0; i < visibleItemButtons.size(); i++) {
            final PopupItemButton btnTag = visibleItemButtons.get(i);
            if (i == 0) {
                btn1 = (Button) contentView.findViewById(R.id.btn);
            } else {
                View itemView = inflater.inflate(R.layout.pw_toolbar_item, null);
                btn1 = (Button) itemView.findViewById(R.id.btn1);
                llItems.addView(itemView);
            }

            switch (btnTag) {
                case BUTTON_FORWARD:
                    btn1.setText(R.string.forward_shard);
                    btn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popWindow != null && popWindow.isShowing()) {
                                popWindow.dismiss();
                            }
                            shareToChat(context, attachment);
                        }
                    });
                    break;
                case BUTTON_SAVE_TO_CLOUD:
                    btn1.setText(R.string.save_to_cloud);
                    btn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popWindow != null && popWindow.isShowing()) {
                                popWindow.dismiss();
                            }
                            saveToCloud(context, attachment);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        // 显示窗口
        contentView.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),

                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));

        // The content is measured with UNSPECIFIED specs before it is shown, so its natural size
        // is known for the offsets below.
        int popupWidth = contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();

        // The drop-down starts at the anchor's bottom-left plus these offsets. x = view/2 -
        // popup/2 centres it, and y = -(popup + view height) lifts it above the view. For example,
        // a 300x100 view and a 200x80 popup give x = 50 and y = -180, placing the popup in the 80
        // px just above the view.
        popWindow.showAsDropDown(attachmentView, -popupWidth/2 + attachmentView.getWidth()/2, -popupHeight - attachmentView.getHeight());

        DialogHelper.getInstance().register(popWindow);
    }

}
