/*
 * Turns image files into upload-ready JPEG copies: getImageSize reads only the bounds, and
 * compressImage picks a power-of-two sample size from the shorter side. Both compressImage and
 * prepareOriginalImage undo the EXIF rotation before saveBitmap writes into the images folder
 * under AppPaths.rootPath. Copies are named after the source's file name, so two sources with the
 * same name overwrite each other's copy.
 */
package app.note.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.main.config.AppPaths;

/**
 * Writes files for notes: base64 data as a file, and images made ready for upload (turned upright
 * and, when compressed, scaled down to at most 1920 pixels on the shorter side).
 */
public final class Base64FileWriter {

    private static final int MAX_SHORT_SIDE = 1920;

    private Base64FileWriter() {
    }

    /** Decodes base64Data into the file at path. */
    public static void write(String base64Data, String path) {
        File file = new File(path);
        // Missing parent folders are created first so the stream can open; an IOException is only
        // printed, so the method returns normally either way.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(base64Data, Base64.DEFAULT));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Width and height of the image at path, {0, 0} when it is not an image. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Bounds-only decoding leaves outWidth and outHeight at -1 when the file can't be decoded,
        // and the max turns these into 0.
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /** How far the image at path is turned, by its EXIF orientation: 0, 90, 180 or 270. */
    public static int getImageDegree(String path) {
        try {
            // Mirrored and transposed orientations fall into default and count as 0, as does a
            // file without EXIF.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** A scaled down, upright JPEG copy of the image at path; null when it can't be read. */
    public static String compressImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int[] size = getImageSize(path);
        int shortSide = Math.min(size[0], size[1]);
        int sampleSize = 1;
        // Doubles until the short side fits within 1920 times the sample size: a 5000-pixel short
        // side goes 1, 2, 4 and stops at 4, which decodes to about 1250. A non-image gives 0 and
        // stays at 1.
        while (shortSide > MAX_SHORT_SIDE * sampleSize) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // The EXIF degree is read from the source file because the decoded bitmap keeps no
        // orientation.
        return bitmap == null ? null : saveBitmap(rotate(bitmap, getImageDegree(path)), "compressed_" + new File(path).getName());
    }

    /** The image at path as it is, or an upright copy when its EXIF says it is turned. */
    public static String prepareOriginalImage(String path) {
        int degree = getImageDegree(path);
        if (degree == 0) {
            // An upright image is returned as its own path, and no copy is written.
            return path;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? path : saveBitmap(rotate(bitmap, degree), "upright_" + new File(path).getName());
    }

    /** Saves bitmap as a JPEG named name in the app's image folder; returns its path, or null. */
    public static String saveBitmap(Bitmap bitmap, String name) {
        // ".jpg" is appended unless the name already ends with it in any letter case, so
        // "photo.png" becomes "photo.png.jpg".
        File file = new File(AppPaths.rootPath + "images", name.toLowerCase().endsWith(".jpg") ? name : name + ".jpg");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Always JPEG at quality 85, whatever the source format was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // createBitmap sizes the new bitmap to fit the rotated area, so 90 and 270 swap width and
        // height; filtering smooths the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
