/*
 * Shows the user's name and a QR code of the profile's link in a dialog built from a layout.
 * setProfile encodes the link into a square bit matrix and then copies it pixel by pixel into a
 * bitmap of the same size. Without a link, or when encoding fails, no new code is drawn.
 */
package app.person.profile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * The user's QR card: name and a QR code of the profile's link.
 */
public class PersonDialog extends Dialog {
    /**
     * Side in pixels of both the encoded matrix and the bitmap, so their coordinates match one to
     * one.
     */
    private static final int QR_SIZE = 400;

    private final TextView nameView;
    private final ImageView qrCodeView;

    public PersonDialog(Context context) {
        super(context);
        // The content view must be set before findViewById, or the views are not found.
        setContentView(R.layout.dialog_person_qrcode);
        nameView = findViewById(R.id.tvName);
        qrCodeView = findViewById(R.id.ivQRCode);
    }

    public void setProfile(UserProfile profile) {
        nameView.setText(profile.getName());
        String link = profile.getQrcodeUrl();
        // A null or empty link clears any earlier code instead of encoding an empty string.
        if (link == null || link.isEmpty()) {
            qrCodeView.setImageBitmap(null);
            return;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            // RGB_565 is enough because only black and white are drawn.
            Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.RGB_565);
            for (int x = 0; x < QR_SIZE; x++) {
                for (int y = 0; y < QR_SIZE; y++) {
                    // A set module becomes black and an unset one white; the 400 by 400 loop
                    // writes all 160000 pixels.
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            qrCodeView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // On an encoding failure the name is already shown, and the image keeps whatever it
            // showed before.
            e.printStackTrace();
        }
    }
}
