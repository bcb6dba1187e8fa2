/*
 * Drives the chat input bar: a row of three button slots around a text field or a hold-to-talk
 * button, plus a footer container below it that swaps in child panel fragments. Clicks and text
 * changes update panelState and inputMode. updateButtonVisibility then re-places buttons into the
 * left, middle and right slots, and it puts the send button on the right only when the text is
 * non-blank. A reply is kept as the ChatMsgReply tag on replyPreview and handed to inputCallback
 * on send. Recording progress arrives through uploadCallback, whose uploading flag makes
 * resetPanel leave the footer alone.
 */
package app.chat.input;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.widget.ChatFooterEditText;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;

import app.core.lib.base.BaseFragment;
import shared.app.mobile.util.KeyboardUtils;
import app.chat.group.GroupMemberProvider;
import app.event.ChatStateEvent;
import app.live.LiveStateChecker;
import app.main.media.recorder.RecordingManager;
import app.common.util.DensityUtils;
import util.common.MentionParser;
import app.common.util.ToastUtils;

import java.io.File;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;

public class ChatFooterFragment extends BaseFragment implements View.OnClickListener, TextWatcher {
    /**
     * Values for inputMode; setInputMode changes views only for TEXT and VOICE, and any other
     * value is just stored.
     */
    public static final int INPUT_MODE_TEXT = 0;
    public static final int INPUT_MODE_VOICE = 1;
    public static final int INPUT_MODE_PANEL = 1;
    /**
     * Values for panelState. updateButtonVisibility has layouts for IDLE, SMILEY and OPERATION
     * only, so in STATE_PLUGIN (set by showSmileyPanel) the slots keep whatever buttons they
     * already hold.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_SMILEY = 1;
    public static final int STATE_OPERATION = 2;
    public static final int STATE_PLUGIN = 3;


    /**
     * Set in onAttach from getActivity(); used for the input method service, toasts and building
     * smiley spans.
     */
    public FragmentActivity activity;
    /**
     * Filled in onActivityCreated when the host activity implements ChatInputCallback, otherwise
     * only via setInputCallback. The child panels receive the value it holds at that moment.
     */
    public ChatInputCallback inputCallback;
    public View footerPanel;
    public Button smileyButton;
    public Button keyboardButton;
    public Button operationButton;
    public Button voiceButton;
    public TextView voiceRecordButton;
    public ChatFooterEditText messageInput;
    public TextView sendButton;
    public LinearLayout inputLayout;
    public View topDivider;
    public TextView replyPreview;
    public View bottomDivider;
    public ViewGroup leftContainer, middleContainer, rightContainer;
    public ChatFooterListener listener;
    public InputMethodManager inputMethodManager;
    /**
     * Which panel the footer container is showing; it drives the slot layout in
     * updateButtonVisibility and the open/close toggle of the operation button.
     */
    public int panelState = STATE_IDLE;
    public int inputMode = INPUT_MODE_TEXT;
    /**
     * Set by showVoiceRecordingUi and cleared by resetVoiceButton; nothing else in this class
     * changes it.
     */
    public boolean voiceRecording = false;
    public SmileyPanelFragment smileyPanel;
    public PanelPagerFragment panelPager;
    public AttachPanelFragment attachPanel;
    /**
     * uploading is true from onRecordStart until the recording completes, is cancelled, fails or
     * is stopped by stopUploadAndReset. uploadDone becomes true only in onRecordComplete. The two
     * together tell onPanelTouched that a recording is still running.
     */
    public boolean uploading;
    public boolean uploadDone;

    public View inputView;//输入框容器view，发送文件时隐藏

    public HashSet<CharSequence> mentionNames = new HashSet<>();

    /**
     * Optional. Without it the DEL key never gets mention handling, and insertMention skips
     * addMention.
     */
    public GroupMemberProvider memberProvider;

    public void setMemberProvider(GroupMemberProvider memberProvider) {
        this.memberProvider = memberProvider;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so layout_* attributes on the layout's root view are not
        // applied against the container.
        View footerView = inflater.inflate(R.layout.fra_chat_footer, null);
        bindViews(footerView);
        return footerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the footer goes back to text mode with no panel and no keyboard, unless
        // a recording is in progress.
        resetPanel();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
        if (activity instanceof ChatInputCallback) {
            inputCallback = (ChatInputCallback) activity;
        }
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        attachPanel = new AttachPanelFragment();
        // The panels get inputCallback as it is now; a later setInputCallback updates only this
        // fragment's field.
        attachPanel.setInputCallback(inputCallback);

        panelPager = new PanelPagerFragment();
        panelPager.setInputCallback(inputCallback);

        // Passes whatever observer setImageObserver stored before this point. An observer set
        // later does not reach messageInput.
        messageInput.setImageInputObserver(imageObserver);

        smileyPanel = new SmileyPanelFragment();
        Bundle args = new Bundle();
        args.putInt("type", 0);
        smileyPanel.setArguments(args);

        smileyPanel.setUploadCallback(uploadCallback);

        // A null content counts as blank, so the first layout is the idle one: voice, smiley and
        // operation buttons.
        updateButtonVisibility(null);

        if (activity instanceof CourseChatActivity) {
            topDivider.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    /**
     * Receives recording events from smileyPanel and keeps uploading and uploadDone in step.
     * Complete, cancel and failure each hide the footer and rebuild the buttons from the current
     * text.
     */
    public SmileyPanelFragment.UploadCallback uploadCallback = new SmileyPanelFragment.UploadCallback() {
        @Override
        public void onRecordComplete(int timeLength, File attachmentPath, String attachmentType, long fileSize) {
            uploading = false;
            uploadDone = true;
            hideFooterPanel();//隐藏面板
            refreshSendState();
            if (listener != null) {
                listener.onAttachmentSent(timeLength, attachmentPath, attachmentType, fileSize);
            }
        }

        @Override
        public void onAttachmentSelected(Attachment attachmentType, String path) {
        }

        @Override
        public void onRecordViewShown(boolean visible) {
            // While the record view is visible the input row is hidden, and the listener is told
            // through setPanelVisible.
            setPanelVisible(!visible);
        }

        @Override
        public void onPlayStateChanged(boolean visible) {

        }

        @Override
        public void onRecordStart() {
            uploading = true;
            uploadDone = false;
        }

        @Override
        public void onRecordPause() {

        }

        @Override
        public void onRecordResume() {

        }

        @Override
        public void onPlayStart() {

        }

        @Override
        public void onPanelTouched() {
            hideKeyboard();
            // A recording that has started but not completed posts ChatStateEvent(true) on the
            // default EventBus.
            if (uploading && !uploadDone) {
                EventBus.getDefault().post(new ChatStateEvent(true));
            }
        }

        @Override
        public void onPlayStop() {

        }

        @Override
        public void onRecordCancel() {
            // Cancel clears uploading but leaves uploadDone as it was.
            uploading = false;
            hideFooterPanel();
            refreshSendState();
        }

        @Override
        public void onRecordFailed() {
            uploading = false;
            uploadDone = false;
            hideFooterPanel();
            refreshSendState();
        }
    };

    public Observer<TData<File>> imageObserver;

    private void bindViews(View footerView) {
        leftContainer = footerView.findViewById(R.id.vg_btn1);
        middleContainer = footerView.findViewById(R.id.vg_btn2);
        rightContainer = footerView.findViewById(R.id.vg_btn3);
        voiceButton = footerView.findViewById(R.id.btn_voice);
        messageInput = footerView.findViewById(R.id.et_message);
        voiceRecordButton = footerView.findViewById(R.id.btn_voice_record);
        smileyButton = footerView.findViewById(R.id.btn_smilies);
        operationButton = footerView.findViewById(R.id.btn_operation);
        sendButton = footerView.findViewById(R.id.chatting_send_btn);
        keyboardButton = footerView.findViewById(R.id.btn_keybord);
        footerPanel = footerView.findViewById(R.id.fl_footer_panel);
        inputLayout = footerView.findViewById(R.id.ll_input);
        topDivider = footerView.findViewById(R.id.top_divider);
        bottomDivider = footerView.findViewById(R.id.bottom_divider);
        replyPreview = footerView.findViewById(R.id.tv_msg_reply);
        inputView = footerView.findViewById(R.id.vg_input);
        // Starts from an empty left slot; updateButtonGroup later fills all three slots from the
        // button fields.
        leftContainer.removeAllViews();
    }

    private void bindListeners() {
        voiceButton.setOnClickListener(this);
        messageInput.setOnClickListener(this);
        smileyButton.setOnClickListener(this);
        operationButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        messageInput.addTextChangedListener(this);
        voiceRecordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Recording starts on ACTION_DOWN only. Returning false lets the touch continue to
                // the view's own handling; release is not handled here.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startVoiceInput();
                }
                return false;
            }
        });
        //监听键盘事件
        messageInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only DEL key-down is handled. With the caret at 0 and no selection, it removes
                // the reply preview and consumes the key. Otherwise mention handling decides
                // whether the default deletion still runs.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    EditText editText = (EditText) v;
                    if (editText.getSelectionStart() == 0 && editText.getSelectionEnd() == 0) {
                        hideReplyPreview();
                        return true;
                    } else {
                        //处理回退删除特殊输入的事件（@选人）
                        return deleteMentionAtCursor();
                    }
                }
                return false;
            }
        });
        replyPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // setDraft and showReply set the tag together with visibility, and
                    // hideReplyPreview clears both, so a visible preview carries a ChatMsgReply.
                    String messageId = ((ChatMsgReply) v.getTag()).getMessageId();
                    listener.onReplyClick(messageId);
                }
            }
        });
    }

    private void startVoiceInput() {
        // Recording is refused with a toast during a voice call or a live stream. Only otherwise
        // are the UI, inputCallback and listener told of the start.
        if (VoiceCallManager.isInCall()) {
            ToastUtils.show(getContext(), com.fanzhou.R.string.on_voice_call);
        } else if (LiveStateChecker.isLiving()){
            ToastUtils.show(activity, "正在直播请稍后再试");
        } else {
            showVoiceRecordingUi();
            if (listener != null) {
                listener.onVoiceStart();
            }
        }
    }

    /**
     * Switches the hold-to-talk button to its pressed look and text; resetVoiceButton reverses
     * this.
     */
    private void showVoiceRecordingUi()
    {
        voiceRecording = true;
        voiceRecordButton.setBackgroundResource(R.drawable.voice_rcd_btn_talk_pressed);
        voiceRecordButton.setText(R.string.button_loosen_end);
        if (inputCallback != null) {
            inputCallback.onVoiceStart();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == smileyButton) {
            // 表情按钮，切换表情面板
            hideKeyboard();
            setInputMode(INPUT_MODE_TEXT);
            // Shows attachPanel in the footer container and marks STATE_SMILEY, which makes
            // updateButtonVisibility put the keyboard button in the middle slot.
            getChildFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, attachPanel).commitAllowingStateLoss();
            panelState = STATE_SMILEY;
            refreshSendButtons();
            showPanelContainer();
        } else if (v == operationButton) {
            // 更多按钮，切换更过菜单面板
            setInputMode(INPUT_MODE_TEXT);
            // A second press while the operation panel is open closes it and brings the keyboard
            // back.
            if (panelState == STATE_OPERATION) {
                panelState = STATE_IDLE;
                hideFooterPanel();
                showKeyboard();
            } else {
                hideKeyboard();
                getChildFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, panelPager).commitAllowingStateLoss();
                panelState = STATE_OPERATION;
                showPanelContainer();
            }
            refreshSendButtons();
            if (inputCallback != null) {
                // Reported with -1 on every press, whether the panel opened or closed.
                inputCallback.onAttachmentItemClick(-1);
            }

        } else if (v == voiceButton) {
            hideFooterPanel();
            //切换语音输入
            setInputMode(INPUT_MODE_VOICE);
        } else if (v == keyboardButton) {
            // 键盘
            hideFooterPanel();
            setInputMode(INPUT_MODE_TEXT);
            refreshSendButtons();
            showKeyboard();
        } else if (v == sendButton) {
            if (inputCallback != null) {
                // When a callback exists it gets the text and any reply. A false return keeps both
                // the text and the reply preview for another try. Without a callback, the input is
                // still cleared.
                Object tag = replyPreview.getTag();
                ChatMsgReply chatMsgReply = null;
                if (tag instanceof ChatMsgReply) {
                    chatMsgReply = (ChatMsgReply) tag;
                }
                if (!inputCallback.onSendText(messageInput.getText(), chatMsgReply)) {
                    return;
                }
            }
            hideReplyPreview();
            messageInput.setText("");
            refreshSendButtons();
        } else if (v == messageInput) {
            hideFooterPanel();
            setInputMode(INPUT_MODE_TEXT);
            refreshSendButtons();
            showKeyboard();
        }
    }

    /**
     * The tag is cleared as well as the view hidden, because send and getReplyPreview read the
     * tag, not the visibility.
     */
    private void hideReplyPreview()
    {
        replyPreview.setText("");
        replyPreview.setTag(null);
        replyPreview.setVisibility(View.GONE);
    }

    private boolean deleteMentionAtCursor()
    {
        if (memberProvider == null)
            return false;
        
        Editable editable = messageInput.getEditableText();
        if (editable.length() == 0) {   //避免已经删没了，然后mention内容可能在文本中存在
            mentionNames.clear();
            return false;
        }

        int start = messageInput.getSelectionStart();
        int end = messageInput.getSelectionEnd();
        CharSequence s = editable.subSequence(0, start);
        // Both the full-width and the ASCII colon are accepted; insertMention writes the
        // full-width one. A selection (start < end) disables both phases.
        if (start >= end && s.length() > 0 && (s.charAt(start - 1) == "：".charAt(0) || s.charAt(start - 1) == ":".charAt(0))) {
            //有可能是@用户之后被删除
            SparseIntArray ranges = MentionParser.findMentions(s);
            if (ranges == null || ranges.size() <= 0)
                return false;
            for (int i = 0; i < ranges.size(); ++i) {
                int keyAt = ranges.keyAt(i);
                int value = ranges.get(keyAt);
                if (value == start - 1) {
                    String ss = editable.subSequence(keyAt + "@".length(), value).toString();
                    // These three names are accepted without a member lookup. Any other name must
                    // be found by memberProvider, or nothing is recorded.
                    if ("所有人".equals(ss) || "全体成员".equals(ss) || "all".equals(ss))
                    {
                        CharSequence sus = editable.subSequence(keyAt, value);
                        mentionNames.add(sus);
                        break;
                    }

                    if (memberProvider.findMember(ss) == null)
                        return false;
                    CharSequence sus = editable.subSequence(keyAt, value);
                    mentionNames.add(sus);
                    break;
                }
            }

            // Always false here, so the colon itself is removed by the default DEL handling.
            return false;
        }

        if (start < end || s.length() == 0) {
            return false;
        }

        // Only the first matching name is deleted; the loop ends with a return right after
        // removing that name from the set.
        for (CharSequence name : mentionNames) {
            if (endsWithMention(s, name)) {
                mentionNames.remove(name);
                editable.delete(s.length() - name.length(), s.length());
                return true;
            }
        }

        return false;
    }

    private boolean endsWithMention(CharSequence s, CharSequence mention)
    {
        int s_len = s.length();
        int mention_len = mention.length();

        if (s_len < mention_len)
            return false;

        int start = s_len - mention_len, ii = 0;
        int rest = mention_len;
        while (--rest >= 0) {
            if (s.charAt(start++) != mention.charAt(ii++))
                return false;
        }

        return true;
    }

    public void showPanelContainer() {
        // Always resets panelPager to its first page, even when another fragment occupies the
        // container.
        panelPager.setCurrentItem(0);
        footerPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Only swaps smileyPanel into the container and sets STATE_PLUGIN; container visibility and
     * the buttons are left unchanged.
     */
    public void showSmileyPanel() {
        getChildFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, smileyPanel).commitAllowingStateLoss();
        panelState = STATE_PLUGIN;
    }


    public void setPanelVisible(boolean visible) {
        inputView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (listener != null) {
            // The listener receives 0 when the input row is shown and 1 when it is hidden.
            listener.onPanelVisibilityChanged(visible ? 0 : 1);
        }
    }


    public void setSendEnabled(boolean sendEnabled) {
        if (sendEnabled) {
            sendButton.setBackgroundResource(R.drawable.chat_send_btn_disable);
            setInputFocusable(false);
        } else {
            sendButton.setBackgroundResource(R.drawable.chat_send_btn);
            setInputFocusable(true);
        }
    }

    public void setInputFocusable(boolean focusable) {
        // Both flags are set, so the field can take focus neither by navigation nor by touch
        // unless focusable is true.
        messageInput.setFocusable(focusable);
        messageInput.setFocusableInTouchMode(focusable);
    }

    /**
     * Both this and refreshSendButtons end in updateButtonVisibility with the current text.
     */
    public void refreshSendState() {
        String content = messageInput.getText().toString();
        updateButtonVisibility(content);
    }

    public void stopUploadAndReset() {
        // The RecordingManager recording is cancelled only when one is in progress; the footer is
        // then hidden and the buttons rebuilt either way.
        if (uploading) {
            RecordingManager.getInstance().cancel();
            uploading = false;
        }
        hideFooterPanel();
        refreshSendState();
    }

    public String getInputText() {
        return messageInput.getText().toString();
    }

    public void setInputMode(int inputMode) {
        this.inputMode = inputMode;
        // Text mode shows the text row and recomputes the slots from the text. Voice mode fixes
        // the slots to keyboard, smiley and operation and shows the hold-to-talk button instead.
        if (inputMode == INPUT_MODE_TEXT) {
            inputLayout.setVisibility(View.VISIBLE);
            voiceRecordButton.setVisibility(View.GONE);
            refreshSendState();
        } else if (inputMode == INPUT_MODE_VOICE) {
            hideKeyboard();
            updateButtonGroup(keyboardButton, smileyButton, operationButton);
            inputLayout.setVisibility(View.GONE);
            voiceRecordButton.setVisibility(View.VISIBLE);
        }
    }

    public void showKeyboard() {
        KeyboardUtils.showSoftInput(messageInput);
    }

    public void refreshSendButtons() {
        afterTextChanged(messageInput.getText());
    }

    public void hideKeyboard() {
        KeyboardUtils.hideSoftInput(messageInput);
    }

    public void setInputCallback(ChatInputCallback inputCallback) {
        this.inputCallback = inputCallback;
    }

    public void setListener(ChatFooterListener listener) {
        this.listener = listener;
    }

    public void hideFooterPanel() {
        // panelPager is created in onActivityCreated, hence the null check. Hiding also returns
        // panelState to STATE_IDLE and shows the input row again.
        if (panelPager != null) {
            panelPager.setCurrentItem(0);
        }
        footerPanel.setVisibility(View.GONE);
        panelState = STATE_IDLE;
        setPanelVisible(true);
    }


    public void appendText(String text) {
        // The whole content is rebuilt from its plain string plus text and run through
        // getSmiledText, so existing spans are regenerated and the caret moves to the end. Null or
        // empty text is ignored.
        if (!TextUtils.isEmpty(text)) {
            Spannable spanText = SmileUtils.getSmiledText(activity, messageInput.getText() + text, 0);
            messageInput.setText(spanText);
            messageInput.setSelection(spanText.length());
        }
    }

    public void clearInput() {
        messageInput.setText("");
        hideReplyPreview();
    }

    public void setHint(String hint) {
        messageInput.setHint(hint);
    }

    public void onPanelTabChanged(int tabId) {
        // Any tab change closes the footer; tabId is not used.
        hideFooterPanel();
    }

    public void resetPanel() {
        // While uploading nothing changes, so an onResume during recording keeps the current panel
        // and mode.
        if (uploading) {
            return;
        }
        hideFooterPanel();
        hideKeyboard();
        setInputMode(INPUT_MODE_TEXT);
        refreshSendButtons();
    }


    public boolean isVoiceRecording() {
        return voiceRecording;
    }

    public void resetVoiceButton() {
        voiceRecording = false;
        voiceRecordButton.setBackgroundResource(R.drawable.voice_rcd_btn_talk_nor);
        voiceRecordButton.setText(R.string.voice_input_hold_speaking);
    }

    public ChatMsgReply getReplyPreview() {
        // Null when no reply is set or the tag is of another type.
        Object tag = replyPreview.getTag();
        ChatMsgReply chatMsgReply = null;
        if (tag instanceof ChatMsgReply) {
            chatMsgReply = (ChatMsgReply) tag;
        }
        return chatMsgReply;
    }

    public void insertMention(ContactPersonInfo contact) {
        // Inserts "@name：" at the caret when the caret lies inside the text, else appends.
        // Example: "hi" with the caret at 2 fails 2 < 2, giving "hi@Ann：". The contact is also
        // passed to memberProvider, and the field is switched to text mode with the keyboard
        // shown.
        int cursorPosition = messageInput.getSelectionStart();
        Editable editable = messageInput.getEditableText();
        String atAccount = "@" + contact.getName() + "：";
        if (memberProvider != null) {
            memberProvider.addMention(contact);
        }
        if (cursorPosition >= 0 && cursorPosition < editable.length()) {
            editable.insert(cursorPosition, atAccount);
        } else {
            editable.append(atAccount);
        }
        if (inputMode != INPUT_MODE_TEXT) {
            setInputMode(INPUT_MODE_TEXT);
        }
        showKeyboard();
    }


    public void insertSmile(SmileUtils.SmileItem smileEntity) {
        try {
            // The "[del]" item acts as a backspace by sending a DEL key-down to the field. Other
            // items insert their smiley span at the caret, or append when the caret is at the end.
            // Exceptions are ignored.
            if (!"[del]".equals(smileEntity.code)) {
                int index = messageInput.getSelectionStart();
                Spannable span = SmileUtils.getSmiledText(activity, smileEntity);
                //在光标反馈插入
                Editable editable = messageInput.getEditableText();
                if (index >= 0 && index < editable.length()) {
                    editable.insert(index, span);
                } else {
                    editable.append(span);
                }
            } else {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                messageInput.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String content = s.toString();
        updateButtonVisibility(content);
    }

    public void updateButtonVisibility(String content) {
        // Blank means null, empty or whitespace only. Slots are (left, middle, right): blank idle
        // gives voice, smiley, operation; blank smiley gives voice, keyboard, operation; blank
        // operation gives voice, smiley, keyboard. Non-blank text keeps the same left and middle
        // for each state and puts send on the right.
        if (TextUtils.isEmpty(content) || content.trim().isEmpty()) {
            if (panelState == STATE_IDLE) {
                updateButtonGroup(voiceButton, smileyButton, operationButton);
            } else if (panelState == STATE_SMILEY) {
                updateButtonGroup(voiceButton, keyboardButton, operationButton);
            } else if (panelState == STATE_OPERATION) {
                updateButtonGroup(voiceButton, smileyButton, keyboardButton);
            }
        } else {
            if (panelState == STATE_IDLE) {
                updateButtonGroup(voiceButton, smileyButton, sendButton);
            } else if (panelState == STATE_SMILEY) {
                updateButtonGroup(voiceButton, keyboardButton, sendButton);
            } else if (panelState == STATE_OPERATION) {
                updateButtonGroup(voiceButton, smileyButton, sendButton);
            }
        }
    }

    private void updateButtonGroup(Button left, Button middle, TextView right) {
        placeView(leftContainer, left);
        placeView(middleContainer, middle);
        placeView(rightContainer, right);
        // The right slot has no side margins when it holds the send button, and 7dp left and 5dp
        // right otherwise.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rightContainer.getLayoutParams();
        if (right == sendButton) {
            lp.leftMargin = 0;
            lp.rightMargin = 0;
        } else {
            lp.leftMargin = DensityUtils.dp2px(getContext(), 7);
            lp.rightMargin = DensityUtils.dp2px(getContext(), 5);
        }
        rightContainer.setLayoutParams(lp);
    }

    private void placeView(ViewGroup parent, TextView targetView) {
        // Does nothing if the view is already the first child of parent. Otherwise parent is
        // emptied and the view's current parent is emptied too. Each slot therefore has to hold
        // only its one button, or the others would be dropped with it.
        if (parent.getChildCount() > 0) {
            if (parent.getChildAt(0) == targetView) {
                return;
            }
            parent.removeAllViews();
        }
        ViewGroup container = (ViewGroup) targetView.getParent();
        if (container != null) {
            container.removeAllViews();
        }
        parent.addView(targetView);
    }

    public void setDraft(String draftText, ChatMsgReply reply) {
        // A blank draft keeps the current text, and a null reply leaves any existing preview
        // untouched.
        if (!TextUtils.isEmpty(draftText)) {
            Spannable text = SmileUtils.getSmiledText(activity, draftText, 0);
            messageInput.setText(text);
            messageInput.setSelection(text.length());
        }
        if (reply != null) {
            String replyPreviewText = reply.getName() + ": " + reply.getBody().getContent();
            replyPreview.setText(replyPreviewText);
            replyPreview.setTag(reply);
            replyPreview.setVisibility(View.VISIBLE);
        }
    }

    public void setImageObserver(Observer<TData<File>> imageObserver) {
        this.imageObserver = imageObserver;
    }

    public void showReply(ChatMsgReply reply, boolean atReplyAuthor) {
        String replyPreviewText = reply.getName() + ": " + reply.getBody().getContent();
        replyPreview.setText(replyPreviewText);
        replyPreview.setTag(reply);
        replyPreview.setVisibility(View.VISIBLE);

        // input mention (if required)
        if (atReplyAuthor
                && !TextUtils.equals(reply.getUid(), AccountManager.getInstance().getAccount().getUid())) {
            ContactPersonInfo contact = new ContactPersonInfo();
            contact.setName(reply.getName());
            contact.setUid(reply.getUid());
            insertMention(contact);
        }

        hideFooterPanel();
        setInputMode(INPUT_MODE_TEXT);
        refreshSendButtons();
        showKeyboard();
    }


    /**
     * Host callbacks. onPanelVisibilityChanged gets 0 when the input row is shown and 1 when it is
     * hidden.
     */
    public interface ChatFooterListener {
        void onVoiceStart();

        void onAttachmentSent(int timeLength, File attachmentPath, String attachmentType, long fileSize);

        void onReplyClick(String messageId);

        void onPanelVisibilityChanged(int state);
    }
}
