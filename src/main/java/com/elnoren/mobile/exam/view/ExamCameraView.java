/*
 * Camera preview that can freeze the current frame in an overlay image, with a hint strip drawn
 * along its bottom. When the camera opens with facing 1 at a 16:9 ratio, the preview texture is
 * raised by 34dp. That offset is kept in offsetY so showSnapshot can shift the captured bitmap by
 * the same amount and the frozen image lines up with the live one. A snapshot still visible at
 * that moment is cleared one second later by hideSnapshotTask, which is cancelled on detach.
 * getPictureRotation turns the display orientation into the rotation sent with taken pictures.
 */
package com.elnoren.mobile.exam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.facedetection.widget.AspectRatio;
import com.elnoren.facedetection.widget.CameraView;
import com.elnoren.mobile.R;

import app.common.util.DensityUtils;

public class ExamCameraView extends CameraView {

    private ImageView snapshotView;
    /**
     * Stays 0 until the first facing-1, 16:9 open sets it to -34dp in pixels; nothing here resets
     * it, and showSnapshot only checks that it is non-zero.
     */
    private int offsetY;


    public ExamCameraView(Context context) {
        this(context, null);
    }

    public ExamCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExamCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The snapshot view is added before the hint view, so the hint is drawn later and stays
        // visible on top of a frozen frame.
        initSnapshotView();
        initHintView();
        initCameraListener();
    }

    private void initCameraListener(){
        addCallback(new CameraView.Callback() {
            @Override
            public void onCameraOpened(CameraView cameraView) {
                // 前置摄像头
                if(cameraView.getFacing() == 1){
                    if(AspectRatio.of(16,9).equals(cameraView.getAspectRatio())){
                        TextureView textureView = cameraView.getTextureView();
                        if(textureView != null){
                            offsetY = DensityUtils.dp2px(getContext(), -34);
                            // Translation moves only the drawn texture, not its layout bounds; at
                            // density 3 this is -102px.
                            textureView.setTranslationY(offsetY);
                        }
                    }
                    if(snapshotView.getVisibility() == VISIBLE){
                        // A snapshot shown while the camera was restarting stays up for one more
                        // second after the open, covering the first frames of the new preview.
                        postDelayed(hideSnapshotTask, 1000);
                    }
                }

            }
        });
    }

    private void initSnapshotView() {
        snapshotView = new ImageView(getContext());
        snapshotView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        snapshotView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(snapshotView);
        snapshotView.setVisibility(GONE);
    }

    public void hideSnapshot(){
        snapshotView.setImageBitmap(null);
        snapshotView.setVisibility(GONE);
    }

    private void initHintView(){
        TextView  collectingHint = new TextView(getContext());
        collectingHint.setText(R.string.exam_face_collecting);
        collectingHint.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
        collectingHint.setTextColor(Color.parseColor("#FFFFFF"));
        collectingHint.setGravity(Gravity.CENTER);
        collectingHint.setSingleLine();
        collectingHint.setEllipsize(TextUtils.TruncateAt.END);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#40000000"));
        collectingHint.setBackground(gd);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        // A fixed 18dp height replaces WRAP_CONTENT, so the single-line, ellipsized 10sp text sits
        // in a strip of constant height.
        layoutParams.height = DensityUtils.dp2px(getContext(), 18);
        layoutParams.gravity = Gravity.BOTTOM;
        collectingHint.setLayoutParams(layoutParams);
        addView(collectingHint);
    }

    public void showSnapshot(){

        try {
            TextureView textureView = getTextureView();
            if(textureView != null){
                // getBitmap copies the texture's current contents at the view's size; any
                // exception in this block is only printed, and the snapshot view is left as it
                // was.
                Bitmap bitmap = textureView.getBitmap();
                snapshotView.setVisibility(VISIBLE);
                // The MATRIX scale type draws the bitmap from the top-left without scaling, so a
                // plain translation reproduces the texture's vertical shift.
                if(offsetY != 0){
                    Matrix matrix = new Matrix();
                    int offsetY = DensityUtils.dp2px(getContext(), -34);
                    matrix.postTranslate(0, offsetY);
                    snapshotView.setImageMatrix(matrix);
                }
                snapshotView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int getPictureRotation(){
        int rotation = getCameraDisplayOrientation();
        // Only 90 and 270 are kept; any other orientation becomes 0. For example, 90 stays 90 (90
        // % 360), 270 stays 270 and 180 becomes 0.
        if(rotation == 90){
            rotation = Math.abs(rotation) % 360;
        }else if(rotation == 270){
            rotation = Math.abs(rotation);
        }else {
            rotation = 0;
        }
        // 正像拍，图像有转向差
        if(getFacing() == 1){
            // Facing 1 mirrors the angle: 90 gives 270, 270 gives 90 and 0 gives 360.
            rotation = 360 - rotation;
        }
        return rotation;
    }

    private Runnable hideSnapshotTask = new Runnable() {
        @Override
        public void run() {
            hideSnapshot();
        }
    };

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending one-second hide from running after the view has left the window.
        removeCallbacks(hideSnapshotTask);
    }

    @Override
    public void addCallback(@NonNull CameraView.Callback callback) {
        super.addCallback(callback);
    }

    @Override
    public void removeCallback(@NonNull CameraView.Callback callback) {
        super.removeCallback(callback);
    }

    @Override
    public void takePicture() {
        super.takePicture();
    }

    @Override
    public void setFacing(int facing) {
        super.setFacing(facing);
    }
}
