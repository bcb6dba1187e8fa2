/*
 * Shows a bundled QR code picture, choosing between the beta and release drawables from a build
 * flag. It also has a helper that renders a string as a QR bitmap with ZXing.
 */
package com.elnoren.mobile.settings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import app.core.ui.base.BaseActivity;
import core.app.library.base.statusbar.StatusBarHelper;
import app.common.util.DensityUtils;

/**
 * 展示App二维码图片
 * Param String appDownloadUrl  App下载链接
 * */
public class ShowAppQRCodeActivity extends BaseActivity {
    public ImageView ivQRCode;

    /**
     * Encodes the content into a square QR BitMatrix and copies it cell by cell into an ARGB pixel
     * array, then into a new bitmap. On a WriterException it logs and returns null.
     */
    private Bitmap createQRCodeBitmap(String content) {
        Bitmap bitmap = null;
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            // 210dp converted to pixels for this screen, so the code keeps the same physical size
            // across screen densities.
            final int size = DensityUtils.dp2px(this, 210.0F); // 生成二维码图片大小
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Pixels are stored row by row, so cell (x, y) lands at y * width + x. Set
                        // cells become opaque black and all others opaque white.
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_app_qrcode);
        StatusBarHelper.getStatusBar(this).setLightStatusBar(false);
        getIntent().getStringExtra("appDownloadUrl");
        ivQRCode = (ImageView) findViewById(R.id.ivQRCode);
        // The image comes from a compiled-in resource chosen by the build flag. The intent extra
        // read above does not affect it.
        if (StudyBuildConfig.IS_BETA) {
            ivQRCode.setImageResource(R.drawable.app_innerbeta_qrcode);
        } else {
            ivQRCode.setImageResource(R.drawable.app_release_qrcode);
        }
    }
}
