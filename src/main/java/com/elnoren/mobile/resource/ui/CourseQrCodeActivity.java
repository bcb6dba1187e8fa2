/*
 * Builds its screen in code: the class name, then, only when a CourseQrCode came with the intent,
 * a QR image made from its address and a line with the invite code. createQrBitmap draws the code
 * with ZXing's QRCodeWriter. It returns null for an empty address or an encoding failure, and the
 * image view then stays blank.
 */
package com.elnoren.mobile.resource.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.CourseQrCode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import app.core.ui.base.BaseActivity;

/**
 * Shows the QR code of a class ("ClassQRCode"), its name ("clazzName") and its invite code.
 */
public class CourseQrCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CourseQrCode qrCode = getIntent().getParcelableExtra("ClassQRCode");
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setText(getIntent().getStringExtra("clazzName"));
        content.addView(name);
        // Without the parcel only the class name shows.
        if (qrCode != null) {
            ImageView image = new ImageView(this);
            image.setImageBitmap(createQrBitmap(qrCode.getCls2dbcurl()));
            content.addView(image);
            TextView inviteCode = new TextView(this);
            inviteCode.setText(getString(R.string.class_invite_code, qrCode.getInvitecode()));
            content.addView(inviteCode);
        }
        setContentView(content);
    }

    private Bitmap createQrBitmap(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            // Asks for 400 by 400, but the matrix can come back larger when the code needs more
            // room, so the bitmap takes the matrix's own size.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    // Set bits become opaque black and unset bits opaque white.
                    bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}
