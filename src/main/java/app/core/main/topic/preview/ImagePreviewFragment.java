/*
 * Shows one image of a paged viewer and, when editing is enabled, lets the user edit it on the
 * device. onCreateView builds the ImageView, loads the picture through reloadImage and adds an
 * Edit button only for editable images. The button goes through editImage, which makes sure a
 * local file exists, and then openImageEditor, which starts the editor for a result.
 * onActivityResult records the saved file on the image argument, reloads, and reports the path and
 * page offset to the listener.
 */
package app.core.main.topic.preview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;

import app.base.cache.ImageCacheUtils;
import app.base.util.SignUtils;
import app.common.util.ImageLoader2;
import app.mobile.kit.common.SeedProvider;

import java.io.File;

/**
 * One picture of the image viewer, from the "imageItem" argument: its large image, or its local
 * file where it has one. With editing on (its config's edit 1) it offers Edit, which opens the
 * picture editor; the picture saved is shown and told to the listener with the page's "offset".
 */
public class ImagePreviewFragment extends Fragment {
    /**
     * Request code for the editor; it fits in the lower 16 bits, which support-library fragments
     * require of request codes.
     */
    public static final int REQUEST_EDIT_IMAGE = 0xff00;
    private ImageView imageView;
    /**
     * Optional; with none set, an edit still updates this page but nothing else hears of it.
     */
    private ImageEditListener imageEditListener;

    /** Told of a picture edited on the phone: its new file and its page. */
    public interface ImageEditListener {
        void onImageEdited(String localPath, int position);
    }

    public static ImagePreviewFragment newInstance(Bundle args) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setImageEditListener(ImageEditListener imageEditListener) {
        this.imageEditListener = imageEditListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is created before reloadImage runs, since reloadImage does nothing while
        // imageView is null.
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        reloadImage();
        TopicImage image = getArguments() == null ? null : (TopicImage) getArguments().getParcelable("imageItem");
        // Without the argument, its config, or an edit value equal to 1, the page is the bare
        // image with no button.
        if (image == null || image.getConfig() == null || image.getConfig().getEdit() != 1) {
            return imageView;
        }
        FrameLayout page = new FrameLayout(getContext());
        page.addView(imageView);
        Button editButton = new Button(getContext());
        editButton.setText(R.string.edit);
        editButton.setOnClickListener(v -> editImage(image));
        page.addView(editButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        return page;
    }

    /**
     * Opens the picture editor on the picture's file; a picture known only by its address is first
     * saved under its image cache path, as EditImageClient does.
     */
    private void editImage(TopicImage image) {
        // A local path wins; otherwise the cache path for the image URL is where the file is
        // expected, or where it will be written.
        final String path = image.getLocalPath() != null ? image.getLocalPath() : ImageCacheUtils.getCachePath(image.getImgUrl());
        // An existing file, local or cached, opens the editor without any download.
        if (new File(path).exists()) {
            openImageEditor(path);
            return;
        }
        // Loads the URL as a bitmap, writes it to path, then opens the editor. If the load fails
        // nothing opens, and Glide.with(this) ties the request to this fragment's lifecycle.
        Glide.with(this).asBitmap().load(image.getImgUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                ImageLoader2.saveBitmap(resource, path);
                openImageEditor(path);
            }
        });
    }

    /** Starts EditImageActivity with the extras EditImageClient gives it; the edit goes beside the file. */
    private void openImageEditor(String path) {
        // A new name leaves the original file untouched, e.g. /pics/a.png with generated name N
        // gives the output /pics/N.jpg beside it.
        String newFileName = SignUtils.generateName(SeedProvider.get()) + ".jpg";
        Intent intent = new Intent(getContext(), EditImageActivity.class);
        intent.putExtra("file_path", path);
        intent.putExtra("extra_output", path.replace(new File(path).getName(), newFileName));
        startActivityForResult(intent, REQUEST_EDIT_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As in EditImageClient, only a picture the editor reports changed counts; a cancel changes nothing.
        if (requestCode == REQUEST_EDIT_IMAGE && resultCode == Activity.RESULT_OK && data != null
                && data.getBooleanExtra("image_is_edit", false)) {
            String path = data.getStringExtra("save_file_path");
            ((TopicImage) getArguments().getParcelable("imageItem")).setLocalPath(path);
            // Reloading after the path is set shows the edited file, since reloadImage prefers the
            // local path.
            reloadImage();
            if (imageEditListener != null) {
                // offset defaults to 0 when that argument was never set.
                imageEditListener.onImageEdited(path, getArguments().getInt("offset"));
            }
        }
    }

    /** Loads the picture again, as after the server turned or zoomed it. */
    public void reloadImage() {
        TopicImage image = getArguments() == null ? null : (TopicImage) getArguments().getParcelable("imageItem");
        if (imageView == null || image == null) {
            return;
        }
        String path = image.getLocalPath() != null ? "file://" + image.getLocalPath() : image.getImgUrl();
        Glide.with(this).load(path).into(imageView);
    }

    /** The page became the one shown. */
    public void onPageShown() {
    }

    /** The page stopped being the one shown. */
    public void onPageHidden() {
    }

    public boolean isFinishing() {
        // True once the fragment is detached or its activity is finishing, so callers can skip
        // view work then.
        return getActivity() == null || getActivity().isFinishing();
    }
}
