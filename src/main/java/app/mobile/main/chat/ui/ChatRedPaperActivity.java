/*
 * Builds its views in code and picks one of two modes from the intent. When a packetId is present
 * it shows only a title; otherwise the RedPaperParam in "attachs" is required and drives the send
 * form. send asks PayService for a payment id. A null id leaves the screen open with a message,
 * while a non-null id becomes a chat attachment returned with RESULT_OK.
 */
package app.mobile.main.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.redpaper.RedPaperParam;

import app.core.ui.base.BaseActivity;
import pay.PayService;

/**
 * The red packet of a chat. Opened from a chat (the "attachs" extra names it), it shows the chat and the
 * packet's form, amount and, in a group, the number of packets; the packet is paid through the payment
 * service, and only a paid one goes back to the chat as its attachment. Opened on a received packet (the
 * "packetId" extra), it shows that packet.
 */
public class ChatRedPaperActivity extends BaseActivity {
    public TextView titleView;
    public EditText amountEdit;
    public EditText countEdit;
    public Button sendButton;
    public TextView stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        root.addView(titleView);
        setContentView(root);
        String packetId = getIntent().getStringExtra("packetId");
        // A received packet ends setup here, so amountEdit, sendButton and stateView stay null in
        // this mode.
        if (packetId != null) {
            titleView.setText("红包 " + packetId);
            return;
        }
        // Without packetId, the "attachs" extra must be present, because param is used without a
        // null check.
        RedPaperParam param = getIntent().getParcelableExtra("attachs");
        titleView.setText("发红包给 " + param.getName());
        amountEdit = addEdit(root, "金额（元）");
        // stype 1: a group chat, whose packet is shared out among several.
        if ("1".equals(param.getStype())) {
            // Outside a group chat, countEdit stays null.
            countEdit = addEdit(root, "红包个数");
        }
        sendButton = new Button(this);
        sendButton.setText("塞钱进红包");
        sendButton.setOnClickListener(v -> send());
        root.addView(sendButton);
        stateView = new TextView(this);
        root.addView(stateView);
    }

    private EditText addEdit(LinearLayout root, String hint) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        // Numeric keyboard with decimals allowed, for amounts such as 1.50.
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        root.addView(edit);
        return edit;
    }

    private void send() {
        // The title text and the raw amount text go to PayService, and the string it returns
        // serves as the packet id.
        String payment = PayService.pay(titleView.getText().toString(), amountEdit.getText().toString());
        if (payment == null) {
            stateView.setText("支付未完成，红包未发出");
            return;
        }
        // The payment id fills both the attachment id and att_red_packet.id, in an attachment of
        // type 19.
        Attachment packet = Attachment.getAttachmentFromJson("{\"attachmentType\":19,\"id\":\"" + payment
                + "\",\"att_red_packet\":{\"id\":\"" + payment + "\"}}");
        // The caller reads the packet from the "attachment" extra; the screen only finishes after
        // a payment id came back.
        setResult(RESULT_OK, new Intent().putExtra("attachment", packet));
        finish();
    }
}
