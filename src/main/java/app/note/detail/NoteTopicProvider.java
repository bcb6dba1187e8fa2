/*
 * Binds an image row of the note. The NoteImage's small image URL and size go through
 * ImageUrlBuilder to ImageLoader2, which shows a default background meanwhile. A tap collects
 * every NoteImage in the adapter's data into a list and opens TopicImageViewerActivity on it.
 */
package app.note.detail;

import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.NoteImage;

import app.attachment.forward.DynamicActionListener;
import app.common.util.ImageLoader2;
import app.list.adapter.BaseAdapter2;
import common.app.ui.util.ImageUrlBuilder;
import viewholder.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws an image of the note's content (NoteDetailAdapter.TYPE_IMAGE); a tap opens the note's images
 * in the viewer at that image.
 */
public class NoteTopicProvider extends BaseAdapter2<Parcelable, ItemViewHolder> {
    public DynamicActionListener listener;

    @Override
    public int getViewType() {
        return NoteDetailAdapter.TYPE_IMAGE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_note_detail_image;
    }

    @Override
    public void onBind(ItemViewHolder holder, Parcelable item, int position) {
        final NoteImage image = (NoteImage) item;
        ImageView ivImage = holder.getView(R.id.iv_image);
        ImageLoader2.load(context, ImageUrlBuilder.build(image.getLitimg(), image.getWidth(), image.getHeight()),
                ivImage, R.drawable.bg_img_default);
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built at tap time from the current data, so the viewer gets the images in list
                // order, including rows added after this bind; non-image rows are skipped.
                List<TopicImage> images = new ArrayList<>();
                for (Parcelable p : data) {
                    if (p instanceof NoteImage) {
                        images.add((NoteImage) p);
                    }
                }
                // indexOf finds this image in the filtered list, so the viewer starts at its place
                // among the images, not at its row: the second image, at row 5, opens at index 1.
                TopicImageViewerActivity.startViewer(context, images, images.indexOf(image), true);
            }
        });
    }

    public void setListener(DynamicActionListener listener) {
        this.listener = listener;
    }
}
