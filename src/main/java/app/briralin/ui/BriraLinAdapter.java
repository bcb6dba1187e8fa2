/*
 * Binds grid cells to entries, each showing an abbreviated praise count, a picture or text
 * content, and the poster's user and school names. Recycled cells keep their child views in a
 * ViewHolder stored as the view tag. resetHolder returns every reused cell to defaults before
 * binding, so values from a previous row do not carry over. Pictures are read only from the local
 * disk cache. An entry whose file is not cached yet keeps the default drawable until something
 * writes the file and calls notifyDataSetChanged.
 */
package app.briralin.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.bestbeautiful.BriraLinInfo;

import app.base.cache.ImageCacheUtils;
import app.common.util.ImageLoader2;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;
import app.common.util.StringUtils2;

/**
 * Grid adapter over rows that each hold one BriraLinInfo under the key "briraLinInfo". The list is
 * shared by reference with the caller, so changes made there show up after notifyDataSetChanged.
 */
public class BriraLinAdapter extends BaseAdapter {
    public Context context = null;
    public LayoutInflater inflater = null;
    public ArrayList<Map<String, BriraLinInfo>> items = null;
    public ImageLoader imageLoader = null;
    /**
     * Static, so every adapter shares it. It replaces "{type}" in image URLs and also keys the
     * cache path, so it must match the size used when the cache files were written.
     */
    public static String imageSize = "small";

    public BriraLinAdapter(Context context, ArrayList<Map<String, BriraLinInfo>> items) {
        imageLoader = ImageLoader2.getInstance();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Appends to the list the caller passed in, so the caller's list grows as well, then redraws.
     */
    public void addItem(Map<String, BriraLinInfo> item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<Map<String, BriraLinInfo>> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when rows are inserted before a cell.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.best_beautiful_libs_new_content_item, null);
            holder = new ViewHolder();
            holder.praiseView = (TextView) convertView.findViewById(R.id.tvPraise);
            holder.contentView = (TextView) convertView.findViewById(com.fanzhou.R.id.tvContent);
            holder.schoolView = (TextView) convertView.findViewById(R.id.tvSchool);
            holder.picView = (ImageView) convertView.findViewById(R.id.ivPic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset before binding because a recycled view still holds the old row's text and picture.
        // Without the reset, a text-only row would show the previous row's image.
        resetHolder(holder);
        Map<String, BriraLinInfo> libInfo = items.get(position);
        // A row without the "briraLinInfo" key yields null and fails on the next call.
        BriraLinInfo briraLinInfo = libInfo.get("briraLinInfo");
        int praiseCount = briraLinInfo.getGoodSize();
        String goodCountDesc = "";
        // Abbreviates with integer division: 999 shows "999", 2500 becomes 2500/1000 = "2k+", and
        // 34000 becomes 34000/10000 = "3w+". Any value of 10000 or more uses the "w+" form.
        if (praiseCount < 1000) {
            goodCountDesc += praiseCount;
        } else if (praiseCount >= 1000 && praiseCount < 10000) {
            goodCountDesc = (praiseCount / 1000) + "k+";
        } else {
            goodCountDesc = (praiseCount / 10000) + "w+";
        }
        holder.praiseView.setText(goodCountDesc);

        boolean isImage = true;

        // An empty image URL makes the cell text-only. The content view is filled and made visible
        // only when the content is not empty either.
        if (StringUtils2.isEmpty(briraLinInfo.getImageUrl())) {
            isImage = false;
            if (!StringUtils2.isEmpty(briraLinInfo.getContent())) {
                holder.contentView.setText(briraLinInfo.getContent());
                holder.contentView.setVisibility(View.VISIBLE);
                isImage = false;
            }
        }

        if (isImage) {
            // The file URI points at the cached copy on disk. A null bitmap (not cached yet)
            // leaves the default drawable that resetHolder set, while a loaded picture is cropped
            // to fill the cell.
            String url = briraLinInfo.getImageUrl().replace("{type}", imageSize);
            String cachePath = ImageCacheUtils.getCachePath(url, imageSize);
            Bitmap bmp = imageLoader.loadImageSync("file://" + cachePath);
            if (bmp != null) {
                holder.picView.setScaleType(ScaleType.CENTER_CROP);
                holder.picView.setImageBitmap(bmp);
            }
        }
        // User name and school name go on two lines of the same view.
        holder.schoolView.setText(briraLinInfo.getUserName() + "\n" + briraLinInfo.getSchoolName());
        if (!StringUtils2.isEmpty(briraLinInfo.getContent()) && !isImage) {
            holder.contentView.setText(briraLinInfo.getContent());
        }
        return convertView;
    }

    /**
     * Defaults are an empty content, praise "0", empty names, and the default drawable kept whole
     * with CENTER_INSIDE.
     */
    private void resetHolder(ViewHolder holder) {
        holder.contentView.setText("");
        holder.praiseView.setText("0");
        holder.schoolView.setText("");
        holder.picView.setScaleType(ScaleType.CENTER_INSIDE);
        holder.picView.setImageResource(R.drawable.best_libs_default);
    }

    /**
     * Holds the four child views so each recycled cell runs findViewById only once.
     */
    public class ViewHolder {
        public TextView contentView;
        public TextView praiseView;
        public TextView schoolView;
        public ImageView picView;
    }
}
