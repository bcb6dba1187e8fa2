/*
 * Hosts a rich-text notice editor in a scrolling layout that also holds a title field and two
 * recipient rows, a "to" row and a duplicate row, and passes their taps and changes to the host as
 * EventBus events. onCreateView swaps the inherited editor view for the notice layout. initView
 * then reads view references and argument flags before setupListeners configures the recipient
 * rows and the title watcher. The editor WebView's height is set from the scroll height the JS
 * bridge reports, and the outer scroll view does the scrolling, adding the receiver and title
 * heights to keep the cursor visible. Attachment choices go to the image picker, gated by an
 * upload-in-progress preference and a 20-image cap, or to screens opened for a result.
 */
package app.notice.detail;

import android.arch.lifecycle.Observer;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.widget.NoticeScrollView;
import com.elnoren.mobile.notify.widget.ViewNoticeReceiver;
import com.elnoren.mobile.notify.widget.WordWrapViewReceiver;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.R;

import app.base.common.input.DialogHelper;
import app.common.util.DensityUtils;
import editor.EditorEvent;
import app.base.editor.user.UserManager;
import editor.webbridge.BaseFragment;
import app.net.ApiUrls;
import app.mobile.main.common.AppConstants;
import app.base.mobile.live.LiveLauncher;
import app.base.mobile.notice.event.ContentChangedEvent;
import app.base.mobile.notice.event.EditorFocusEvent;
import app.base.mobile.notice.event.NoticeDragEvent;
import app.base.mobile.notice.event.NoticeEditorEvent;
import app.base.mobile.notice.event.NoticeEditorStateEvent;
import app.base.mobile.notice.event.SelectedPersonEvent;
import app.base.mobile.notice.event.ToolbarVisibilityEvent;
import app.base.mobile.router.AppRouter;
import app.note.upload.PrefUtils;
import app.note.upload.UploadTaskHelper;
import app.common.json.JsonParser;
import app.common.util.ImageLoader2;
import app.common.util.ToastUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NoticeEditorFragment extends BaseFragment {

    public NoticeScrollView scrollView;
    public ViewNoticeReceiver receiver;
    public View titleView;
    public EditText titleEdit;
    public View coverView;

    /**
     * Read from the fragment arguments in initView and consulted once in setupListeners; all stay
     * false when the fragment has no arguments.
     */
    public boolean allowDrag;
    public boolean canChangeReceiver;
    public boolean showCc;
    public boolean showReplyMode;

    public ArrayList<NoticeInfo> notices;

    /**
     * Last known focus of the editor WebView: the focus listener compares against it so
     * EditorFocusEvent fires only on a change, and onEditorResume reads it.
     */
    public boolean editorFocused;

    /**
     * Drag start coordinates stored by onStartDragReveiver and handed back to receiver.onDrop when
     * the scroll view reports the drop.
     */
    public int dragX;
    public int dragY;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView and editorWebView come from the base class, and the super call runs before
        // either is touched here.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(com.elnoren.mobile.R.layout.layout_notice_editor, container, false);
        // Replace the default editor view with the notice layout, which brings its own editor
        ((ViewGroup) rootView).removeView(editorWebView);
        ((ViewGroup) rootView).addView(view, 0);
        // initView searches rootView, so it finds the views of the newly added notice layout,
        // including the wv_editor WebView that takes the removed view's place in editorWebView.
        initView(rootView);
        return contentView;
    }

    @Override
    public void onEditorResume() {
        super.onEditorResume();
        // Rescrolls only when the editor held focus, so resuming with the title or a recipient
        // input focused leaves the scroll position alone.
        if(editorFocused){
            editorBridge.executeJs("zss_editor.clientscrollToCursorPos()");
        }
    }

    @Override
    public String getDraftKey() {
        // The draft key is the current user's ID and does not vary by notice.
        return UserManager.get(getContext()).getUserId();
    }

    @Override
    public void initPanelController() {
        // The panel buttons become NoticeEditorEvent codes 3 (more) and 2 (select), which the host
        // handles.
        panelController = new EditorPanelController();
        ((EditorPanelController) panelController).setListener(new EditorPanelController.EditorPanelListener() {
            @Override
            public void onMoreClick() {
                EventBus.getDefault().post(new NoticeEditorEvent(3));
            }

            @Override
            public void onSelectClick() {
                EventBus.getDefault().post(new NoticeEditorEvent(2));
            }

            @Override
            public void onInsertHtml(String id) {
                if (editorBridge != null) {
                    editorBridge.insertHtml(id);
                    // Records the insert in the editor's undo history straight after it is made.
                    editorBridge.undoManagerSave();
                }
            }

            @Override
            public void onPanelVisibilityChanged(boolean flag) {
                // The cover view is visible exactly while the panel is, and the same flag goes to
                // the host as ToolbarVisibilityEvent.
                coverView.setVisibility(flag ? View.VISIBLE : View.GONE);
                EventBus.getDefault().post(new ToolbarVisibilityEvent(flag));
            }

            @Override
            public void onKeyboardStateChanged(boolean flag) {
                if(flag) {
                    DialogHelper.showSoftInput(editorWebView);
                } else {
                    DialogHelper.hideSoftInput(editorWebView);
                }
            }
        });
        ((EditorPanelController) panelController).bindViews(rootView.findViewById(com.elnoren.mobile.R.id.btn_editor_select),
                rootView.findViewById(com.elnoren.mobile.R.id.btn_editor_more));
    }

    @Override
    public void focusEditor() {
        // Announces editor state code 2 with the reply-mode flag, then opens the keyboard and
        // focuses the editor inside the page through JS.
        EventBus.getDefault().post(new NoticeEditorStateEvent(2, showReplyMode));
        DialogHelper.showSoftInput(editorWebView);
        editorBridge.executeJs("zss_editor.focusEditor()");
    }

    @Override
    public void scrollCursorDelayed() {
        // Waits 300 ms before asking the page to scroll to its cursor, instead of asking at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editorBridge.executeJs("zss_editor.clientscrollToCursorPos()");
            }
        }, 300);
    }

    public String getTitleText() {
        return titleEdit.getText().toString();
    }

    private void initView(View view) {
        scrollView = view.findViewById(R.id.scrollView);
        receiver = view.findViewById(com.elnoren.mobile.R.id.view_receiver);
        titleView = view.findViewById(com.elnoren.mobile.R.id.ll_title);
        titleEdit = view.findViewById(com.elnoren.mobile.R.id.et_title);
        coverView = view.findViewById(com.elnoren.mobile.R.id.view_cover);
        editorWebView = view.findViewById(com.elnoren.mobile.R.id.wv_editor);
        editorWebView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focused) {
                // Android can report the same focus state twice, so only a real change posts an
                // event, while the stored flag is always updated.
                if (editorFocused != focused) {
                    EventBus.getDefault().post(new EditorFocusEvent(focused));
                }
                editorFocused = focused;
            }
        });
        // With no arguments the flags stay false and the title stays empty; a missing notice_title
        // also gives empty text.
        Bundle bundle = getArguments();
        if (bundle != null) {
            allowDrag = bundle.getBoolean("allowDrag");
            canChangeReceiver = bundle.getBoolean("canChangeReceiver");
            showCc = bundle.getBoolean("showCc");
            showReplyMode = bundle.getBoolean("showReplyMode");
            String title = bundle.getString("notice_title", "");
            titleEdit.setText(title);
        }

        // Once this is true, onAttachSelected checks the existing image count through the bridge
        // instead of opening the picker directly.
        bridgeReady = true;

        setupListeners();
        // On drop, the drop point and the stored drag start point go to the receiver view
        // together.
        scrollView.setDropListener((x, y)->{
            receiver.onDrop(x, y, dragX, dragY);
        });
    }

    private void setupListeners() {
        receiver.toReceiver.setTextStr(com.elnoren.mobile.R.string.pcenter_message_Tosomeone_d);
        receiver.duplicateReceiver.setTextStr(com.elnoren.mobile.R.string.pcenter_message_Duplicate);
        // Tapping either row opens that row's input; the show methods below keep only one row's
        // input visible.
        receiver.toReceiver.setOnClickListener(v -> {
            showToSomeoneInput();
        });
        receiver.duplicateReceiver.setOnClickListener(v -> {
            showDuplicateInput();
        });
        // When the input's popup opens, scrolls so the input sits 86dp below the window top.
        // Example: input at y=500 px on a 2x screen gives 500 - 172 = 328 px of upward scroll; a
        // negative delta scrolls back down.
        receiver.toReceiver.input.setOnPopStateChangeListener((b)->{
            if (b) {
                int[] location = new int[2];
                receiver.toReceiver.input.getLocationInWindow(location);
                int deltaY = location[1] - DensityUtils.dp2px(activity, 86.0F);
                scrollView.smoothScrollBy(0, deltaY);
            }
        });
        receiver.duplicateReceiver.input.setOnPopStateChangeListener((b)->{
            if (b) {
                int[] location = new int[2];
                receiver.duplicateReceiver.input.getLocationInWindow(location);
                int deltaY = location[1] - DensityUtils.dp2px(activity, 86.0F);
                scrollView.smoothScrollBy(0, deltaY);
            }
        });
        // Both rows forward taps the same way and differ only in onAddClick, which posts code 0
        // here and code 1 for the duplicate row, so the host can tell which row to add to.
        receiver.toReceiver.setItemListener(new WordWrapViewReceiver.ItemListener() {
            @Override
            public void onPersonClick(ContactPersonInfo personInfo) {
                SelectedPersonEvent event = new SelectedPersonEvent(personInfo, null);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onContentChanged() {
                EventBus.getDefault().post(new ContentChangedEvent());
            }

            @Override
            public void onClazzClick(Clazz clazz) {
                SelectedPersonEvent event = new SelectedPersonEvent(null, clazz);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onAddClick() {
                EventBus.getDefault().post(new NoticeEditorEvent(0));
            }
        });
        receiver.duplicateReceiver.setItemListener(new WordWrapViewReceiver.ItemListener() {
            @Override
            public void onPersonClick(ContactPersonInfo personInfo) {
                SelectedPersonEvent event = new SelectedPersonEvent(personInfo, null);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onContentChanged() {
                EventBus.getDefault().post(new ContentChangedEvent());
            }

            @Override
            public void onClazzClick(Clazz clazz) {
                SelectedPersonEvent event = new SelectedPersonEvent(null, clazz);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onAddClick() {
                EventBus.getDefault().post(new NoticeEditorEvent(1));
            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {

            // Held per watcher instance: the title length just before each edit, compared after
            // the edit.
            private int previousLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = s.toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) return;

                String str = s.toString();
                // Setting the truncated text runs this watcher again with 128 characters, which
                // passes the check; the cursor then moves to the end. Example: pasting a
                // 130-character title keeps the first 128 and shows the limit toast.
                if (str.length() > 128) {
                    titleEdit.setText(str.substring(0, 128));
                    titleEdit.setSelection(titleEdit.getText().length());
                    ToastUtils.show(activity, "最多128个字哦");
                }

                // The three conditions together hold whenever either length is nonzero, so a
                // change is posted unless the title was empty and stays empty. Example: 0→1 posts,
                // 5→0 posts, 0→0 does not.
                int currentLength = s.toString().length();
                if (previousLength == 0 && currentLength > 0
                        || previousLength > 0 && currentLength == 0
                        || previousLength > 0 && currentLength > 0) {
                    EventBus.getDefault().post(new ContentChangedEvent());
                }
            }
        });
        if (allowDrag) {
            receiver.toReceiver.setAllowDrag(false);
            receiver.duplicateReceiver.setAllowDrag(false);
        }
        // With canChangeReceiver set, both rows lose their labels, clickability, receiver changes
        // and dragging, and showCc also hides the duplicate row and its divider; otherwise only
        // the duplicate label starts hidden.
        if (canChangeReceiver) {
            receiver.toReceiver.label.setVisibility(View.GONE);
            receiver.toReceiver.setClickable(false);
            receiver.toReceiver.setCanChangeReceiver(false);
            receiver.toReceiver.setAllowDrag(false);
            receiver.duplicateReceiver.label.setVisibility(View.GONE);
            receiver.duplicateReceiver.setClickable(false);
            receiver.duplicateReceiver.setCanChangeReceiver(false);
            receiver.duplicateReceiver.setAllowDrag(false);
            if (showCc) {
                receiver.duplicateReceiver.setVisibility(View.GONE);
                receiver.divider.setVisibility(View.GONE);
            }
        } else {
            receiver.duplicateReceiver.label.setVisibility(View.GONE);
        }
    }

    /**
     * Shows this row's label and input and hides the duplicate row's, then focuses the input and
     * opens the keyboard on it; showDuplicateInput mirrors this.
     */
    private void showToSomeoneInput() {
        receiver.toReceiver.label.setVisibility(View.VISIBLE);
        receiver.duplicateReceiver.label.setVisibility(View.GONE);
        receiver.toReceiver.input.setVisibility(View.VISIBLE);
        receiver.duplicateReceiver.input.setVisibility(View.GONE);
        receiver.toReceiver.input.requestFocus();
        DialogHelper.showSoftInput(receiver.toReceiver.input);
    }

    private void showDuplicateInput() {
        receiver.duplicateReceiver.label.setVisibility(View.VISIBLE);
        receiver.toReceiver.label.setVisibility(View.GONE);
        receiver.toReceiver.input.setVisibility(View.GONE);
        receiver.duplicateReceiver.input.setVisibility(View.VISIBLE);
        receiver.duplicateReceiver.input.requestFocus();
        DialogHelper.showSoftInput(receiver.duplicateReceiver.input);
    }

    @Subscribe
    public void onStartDragReveiver(NoticeDragEvent event) {
        // Drag events go through the global EventBus, so events from other activities are ignored.
        if (event.getActivity() == activity) {
            dragX = event.getDragX();
            dragY = event.getDragY();

            // The receiver turns the raw start coordinates into the Point given to startDrag.
            Point point = receiver.getDragPoint(dragX, dragY);
            scrollView.startDrag(event.getDragView(), point);
        }
    }

    @Override
    public void scrollToCursor(final int top, int scroll) {
        // Sizes the WebView to its content so the outer scroll view does all scrolling. Example:
        // scroll 400 at scale 1.5 gives a height of 600 px.
        int webViewHeight = (int) (scroll * editorWebView.getScale());
        ViewGroup.LayoutParams layoutParams = editorWebView.getLayoutParams();
        layoutParams.height = webViewHeight;
        editorWebView.setLayoutParams(layoutParams);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed runnable may run after the activity is destroyed, and then it does
                // nothing.
                if (ImageLoader2.isDestroyed(getActivity())) {
                    return;
                }
                int scrollY = scrollView.getScrollY();
                int height = scrollView.getMeasuredHeight();
                // Cursor bottom relative to the visible area: the scaled cursor offset plus the
                // receiver and title heights above the editor, minus the current scroll. Example:
                // top 300 at scale 1.5 is 450, plus 200 and 100, minus scrollY 50, gives 700; in a
                // 600 px viewport it scrolls by 100.
                int bottom = (int) (top * editorWebView.getScale()) +
                        receiver.getMeasuredHeight() + titleView.getMeasuredHeight() - scrollY;

                if (bottom > height) {
                    scrollView.smoothScrollBy(0, bottom - height);
                }
            }
        }, 10);
    }

    @Override
    public void adjustEditorHeight(int scroll) {
        // The same content-height step as scrollToCursor, without scrolling afterwards.
        int webViewHeight = (int) (scroll * editorWebView.getScale());
        ViewGroup.LayoutParams layoutParams = editorWebView.getLayoutParams();
        layoutParams.height = webViewHeight;
        editorWebView.setLayoutParams(layoutParams);
    }

    public void onEditorEvent(EditorEvent event) {
        editorBridge.contrastAllData(event);
    }

    /**
     * Stores the selection on the duplicate row and redraws it; onRecipientSelected does the same
     * for the "to" row.
     */
    public void onDuplicateSelected(SelPersonInfo info) {
        receiver.duplicateReceiver.setSelPersonInfo(info);
        receiver.duplicateReceiver.refresh();
    }

    public void onRecipientSelected(SelPersonInfo info) {
        receiver.toReceiver.setSelPersonInfo(info);
        receiver.toReceiver.refresh();
    }

    @Override
    public void onAttachSelected(int attach, boolean showPlus) {
        // A running video upload blocks every attachment: choosing video shows the upload tip, and
        // any other choice shows a please-wait toast.
        boolean state = (boolean) PrefUtils.get(activity, "UPLOADTASKSTATE", false);
        if (attach == com.elnoren.mobile.R.string.attach_video) {
            if (state) {
                UploadTaskHelper.showTip(activity, contentView);
            } else {
                UploadTaskHelper.pickVideo(activity);
            }
            return;
        } else {
            if (state) {
                ToastUtils.show(activity, "视频上传中,请稍后...");
                return;
            }
        }

        if (attach == com.elnoren.mobile.R.string.attach_picture) {
            // Before the bridge is ready the image count cannot be read, so the picker opens
            // without the 20-image check.
            if (!bridgeReady) {
                pickImage(0);
                return;
            }
            // The page returns image IDs as a JSON array string. Example: 20 IDs shows the limit
            // toast, 19 opens the picker; an empty result does neither.
            editorBridge.getAllImageId().observe(this, new Observer<String>() {
                @Override
                public void onChanged(@Nullable String s) {
                    if (!TextUtils.isEmpty(s)) {
                        ArrayList<String> imgList = JsonParser.getInstance().fromJson(s, new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
                        }.getType());
                        if (imgList.size() >= 20) {
                            ToastUtils.show(activity, "最多添加20张图片");
                        } else {
                            pickImage(0);
                        }
                    }
                }
            });
        } else if (attach == com.elnoren.mobile.R.string.attach_qa) {
            openQa();
        } else if (attach == com.elnoren.mobile.R.string.attach_red_packet) {
            openRedPaper();
        } else if (attach == com.elnoren.mobile.R.string.attach_live) {
            openLive();
        } else if (attach == com.elnoren.mobile.R.string.attach_sign_in) {
            openSignIn();
        } else if (attach == com.elnoren.mobile.R.string.attach_preemptive_answer) {
            openPreemptiveAnswer();
        } else if (attach == com.elnoren.mobile.R.string.attach_grade) {
            openGrade();
        } else if (attach == com.elnoren.mobile.R.string.attach_aubum) {
            if (!bridgeReady) {
                pickImage(2);
                return;
            }
            editorBridge.getAllImageId().observe(this, new Observer<String>() {
                @Override
                public void onChanged(@Nullable String s) {
                    if (!TextUtils.isEmpty(s)) {
                        ArrayList<String> imgList = JsonParser.getInstance().fromJson(s, new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
                        }.getType());
                        // For the album choice, reaching 20 images shows the toast and still calls
                        // pickImage, but with 1 instead of 2.
                        if (imgList.size() >= 20) {
                            ToastUtils.show(activity, "最多添加20张图片");
                            pickImage(1);
                        } else {
                            pickImage(2);
                        }
                    }
                }
            });
        } else {
            // Any other attachment type falls back to the base fragment's handling.
            super.onAttachSelected(attach, showPlus);
        }
    }

    private void openRedPaper() {
        RedPaperParam param = new RedPaperParam();
        // Passes stype 5 and the notice origin to the red packet screen, and its result returns
        // under request code 65346.
        param.setStype("5");
        Bundle bundle = new Bundle();
        bundle.putParcelable("attachs", param);
        bundle.putInt(AppConstants.KEY_FROM, AppConstants.FROM_NOTICE);
        AppRouter.getRedPaperRouter().openForResult(activity, this, bundle, 65346);
    }

    private void openLive() {
        // Only a confirmed live setup reaches onLiveCreated.
        LiveLauncher.start(activity, new LiveLauncher.LiveCallback() {
            @Override
            public void onConfirm() {
                onLiveCreated();
            }
        });
    }

    private void openSignIn() {
        // The sign-in, QA, preemptive-answer and grade screens share one pattern: a web viewer
        // with a URL, the editor's post data and a client tool mode, opened for a result under
        // request code 65320.
        WebViewerParams params = new WebViewerParams();
        String signUrl = ApiUrls.getSignInUrl(activity, 2);
        params.setUrl(signUrl);
        params.setUseClientTool(1);
        params.setPostData(getPostData());
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", params);
        AppRouter.getWebRouter().startForResult(getActivity(), this, bundle, 65320);
    }

    private void openQa() {
        WebViewerParams params = new WebViewerParams();
        String qaUrl = ApiUrls.getQaUrl(activity, 2);
        params.setUrl(qaUrl);
        params.setPostData(getPostData());
        // QA uses client tool mode 2, while the other three web screens use 1.
        params.setUseClientTool(2);
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", params);
        AppRouter.getWebRouter().startForResult(getActivity(), this, bundle, 65320);
    }

    private void openPreemptiveAnswer() {
        WebViewerParams params = new WebViewerParams();
        String answerUrl = ApiUrls.getPreemptiveAnswerUrl(activity, 2);
        params.setUrl(answerUrl);
        params.setUseClientTool(1);
        params.setPostData(getPostData());
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", params);
        AppRouter.getWebRouter().startForResult(getActivity(), this, bundle, 65320);
    }

    private void openGrade() {
        WebViewerParams params = new WebViewerParams();
        // This URL is a fixed string, while the other three web screens build theirs through
        // ApiUrls.
        String gradeUrl = "http://portal.example/newGrade/createGrade?&appType=2";
        params.setUrl(gradeUrl);
        params.setUseClientTool(1);
        params.setPostData(getPostData());
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", params);
        AppRouter.getWebRouter().startForResult(getActivity(), this, bundle, 65320);
    }
}
