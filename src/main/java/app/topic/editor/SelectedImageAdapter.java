/*
 * Shows the editor's AlbumItem list as fixed-size square image tiles. onCreateViewHolder builds a
 * bare ImageView; onBindViewHolder picks its picture and its tap behaviour from the item's select
 * type, compared against SELECT_TYPE ordinals. Every tap and long press goes to the one
 * ImageActionListener, and nothing happens while none is set. The adapter holds the caller's list
 * itself, so the caller changes that list and then notifies the adapter.
 */
package app.topic.editor;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.fanzhou.common.AlbumItem;

import java.util.List;

/**
 * The pictures chosen in the topic editor, in a row, with the add, gallery and take-photo tiles
 * among them; a tap on a picture opens it, a long press removes it.
 */
public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.ImageViewHolder> {
    private final Activity activity;
    /**
     * The caller's list, not a copy; adapter positions are positions in this list.
     */
    private final List<AlbumItem> items;
    private ImageActionListener imageActionListener;

    /** Told what the user does with the tiles. */
    public interface ImageActionListener {
        void onItemSwiped(ImageViewHolder holder);

        void onItemDelete(ImageViewHolder holder);

        void onItemClick(ImageViewHolder holder);

        void onAlbumClick();

        void onGalleryClick();

        void onTakePhotoClick();

        void onDragStart();

        void onSelectionCleared();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ImageViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    public SelectedImageAdapter(Activity activity, List<AlbumItem> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setImageActionListener(ImageActionListener imageActionListener) {
        this.imageActionListener = imageActionListener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(activity);
        // Width and height use the same dimension, so tiles are square, and CENTER_CROP fills them
        // by cropping the picture.
        int size = activity.getResources().getDimensionPixelSize(R.dimen.topic_editor_image_size);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        final AlbumItem item = items.get(position);
        // Captured as final so both listeners act on the type seen at bind time; a rebind replaces
        // both listeners.
        final int type = item.getSelectType();
        if (type == AlbumItem.SELECT_TYPE.SELECT_TYPE_IMAGE.ordinal()) {
            Glide.with(activity).load("file://" + item.getMediaPath()).into(holder.imageView);
        } else if (type == AlbumItem.SELECT_TYPE.SELECT_TYPE_TAKE_PHOTO.ordinal()) {
            holder.imageView.setImageResource(R.drawable.photograph_icon);
        } else {
            // Every type other than picture and take-photo, the gallery and add tiles included,
            // shows this icon.
            holder.imageView.setImageResource(R.drawable.image_icon);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageActionListener == null) {
                    return;
                }
                // The last branch catches every type not named above, so an unknown type behaves
                // like the add tile.
                if (type == AlbumItem.SELECT_TYPE.SELECT_TYPE_IMAGE.ordinal()) {
                    imageActionListener.onItemClick(holder);
                } else if (type == AlbumItem.SELECT_TYPE.SELECT_TYPE_TAKE_PHOTO.ordinal()) {
                    imageActionListener.onTakePhotoClick();
                } else if (type == AlbumItem.SELECT_TYPE.SELECT_TYPE_GALLERY.ordinal()) {
                    imageActionListener.onGalleryClick();
                } else {
                    imageActionListener.onAlbumClick();
                }
            }
        });
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only picture tiles can be removed; returning false leaves the long press
                // unhandled for the other tiles.
                if (imageActionListener == null || type != AlbumItem.SELECT_TYPE.SELECT_TYPE_IMAGE.ordinal()) {
                    return false;
                }
                imageActionListener.onItemDelete(holder);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
