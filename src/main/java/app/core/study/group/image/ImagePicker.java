package app.core.study.group.image;

import java.util.List;

/**
 * Picks images for a post.
 */
public class ImagePicker {

    /**
     * Told of the picked images, of an image's uploaded address and of the page shown.
     */
    public interface ImagePickListener {
        void onImagesPicked(List<String> pickedImages, int pageNum);

        void onImageUrlLoaded(String url);

        void onPageChanged(int curPosition);
    }
}
