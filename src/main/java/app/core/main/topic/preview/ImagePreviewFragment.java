package app.core.main.topic.preview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.group.TopicImage;

/**
 * One picture of the image viewer, from the "imageItem" argument: its large image, or its local
 * file where it has one.
 */
public class ImagePreviewFragment extends Fragment {
    private ImageView imageView;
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
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        reloadImage();
        return imageView;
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
        return getActivity() == null || getActivity().isFinishing();
    }
}
