/*
 * Binds each poster entry to a recycled list row, keeping the child views in a ViewHolder stored
 * as the row's tag. Each getView call first resets the views that some branches hide or show. It
 * then fills the date, number, cached picture with like count, text and review state from the
 * row's item. Rows only change when the owner calls notifyDataSetChanged, because the adapter
 * holds the owner's list object and reads it on each bind. The delete icon reports its row
 * position to the DeleteListener set from outside, and setSelectedPosition swaps that icon for a
 * progress bar on one row.
 */
package app.briralin.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.bestbeautiful.BriraLinInfo;

import app.base.cache.ImageCacheUtils;
import app.common.util.ImageLoader2;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.common.util.BitmapScaler;
import app.common.util.DensityUtils;
import common.log.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import app.common.util.StringUtils2;

/**
 * Draws the user's poster rows from the list it shares with the fragment. Each map holds its item
 * under the key "briraLinInfo".
 */
public class BriraLinMyAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * The constructor stores the caller's list object itself, so items the fragment adds or
     * removes appear here after notifyDataSetChanged.
     */
    private List<Map<String, BriraLinInfo>> dataList;
    /**
     * Substituted for the "{type}" placeholder in image URLs and passed to the cache path lookup;
     * it matches the fragment's value, so this adapter reads the same files the fragment saves.
     */
    private final String imageSize = "small";
    private ImageLoader imageLoader = ImageLoader2.getInstance();
    /**
     * 删除回调接口
     */
    private BriraLinMyFragment.DeleteListener deleteListener = null;
    /**
     * -1 means no row is showing the delete progress bar.
     */
    private int selectedPosition = -1;

    public BriraLinMyAdapter(Context context, List<Map<String, BriraLinInfo>> dataList) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * 把内容和数据放入到item对应的view中
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.best_libs_my_list_item,
                    null);
            holder = new ViewHolder();
            //初始化view
            holder.dateView = (TextView) convertView
                    .findViewById(R.id.tvDate);
            holder.numberView = (TextView) convertView
                    .findViewById(com.fanzhou.R.id.tvNumber);
            holder.picLayout = (LinearLayout) convertView
                    .findViewById(R.id.llPic);
            holder.pictureView = (ImageView) convertView
                    .findViewById(R.id.ivPicture);
            holder.contentView = (TextView) convertView
                    .findViewById(com.fanzhou.R.id.tvContent);
            holder.goodView = (TextView) convertView
                    .findViewById(R.id.tvGood);
            holder.praiseLayout = (LinearLayout) convertView
                    .findViewById(R.id.llPraise);
            holder.checkView = (ImageView) convertView
                    .findViewById(R.id.ivCheck);
            holder.unpassedView = (TextView) convertView
                    .findViewById(R.id.tvUnPassed);
            holder.deleteProgress = (ProgressBar) convertView.findViewById(R.id.pbDelete);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.ivDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled view keeps whatever the previous row set, and the failed-review branch hides
        // checkView and shows unpassedView, so these are reset before each bind.
        holder.unpassedView.setVisibility(View.GONE);
        holder.checkView.setVisibility(View.VISIBLE);
        holder.picLayout.setVisibility(View.VISIBLE);
        // A new listener is made on each bind so the click reports this bind's position, not the
        // position the recycled view was first made for.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.confirmDelete(position);
                }
            }
        });
        if (dataList.size() > 0) {
            //用map集合包装数据
            BriraLinInfo briraLinInfo = dataList.get(position).get("briraLinInfo");
            // The time is in epoch milliseconds; 0 or less hides the date line instead of showing
            // the epoch start.
            long time = briraLinInfo.getInsertTime();
            if (time > 0) {
                Date date = new Date(time);
                Logger.debug("" + time);
                DateFormat df = new SimpleDateFormat("MM月dd日 HH:mm");
                String dateTime = df.format(date);
                holder.dateView.setText(dateTime);
                holder.dateView.setVisibility(View.VISIBLE);
            } else {
                holder.dateView.setVisibility(View.GONE);
            }
            //显示编号
            if (!StringUtils2.isEmpty(briraLinInfo.getNumber())) {
                holder.numberView.setText("编号:" + briraLinInfo.getNumber());
                holder.numberView.setVisibility(View.VISIBLE);
            } else {
                holder.numberView.setVisibility(View.GONE);
            }
            //获取展示图片
            String url = briraLinInfo.getImageUrl();
            if (!StringUtils2.isEmpty(url)) {
                String url2 = url.replace("{type}", imageSize);
                String cachePath = ImageCacheUtils.getCachePath(url2, imageSize);
                // Reads only the local file the fragment saves after download, synchronously
                // during bind; until that file exists this returns null and the default image is
                // shown, and the fragment's notifyDataSetChanged after saving rebinds the row.
                Bitmap bitmap = imageLoader.loadImageSync("file://" + cachePath);
                if (bitmap != null) {
                    // The picture keeps its aspect ratio at a fixed 130dp height; at 2 px per dp
                    // the height is 260, so a 400x300 bitmap is scaled to 260*400/300 = 346 px
                    // wide, because integer division drops the fraction.
                    int height = DensityUtils.dp2px(context, 130.0f);
                    int width = height * bitmap.getWidth() / bitmap.getHeight();
                    Bitmap bitMap0 = BitmapScaler.scale(bitmap, width, height);
                    holder.pictureView.setImageBitmap(bitMap0);
                } else {
                    holder.pictureView.setImageResource(R.drawable.best_libs_rank_default_img);
                }
                holder.pictureView.setVisibility(View.VISIBLE);
                holder.praiseLayout.setVisibility(View.VISIBLE);
                int goodSize = briraLinInfo.getGoodSize();
                //包装好评数
                String goodContent = "";
                // Counts are shortened above 999: 999 shows "999", exactly 1000 shows "1K", and
                // 1001 or more shows "1k+".
                if (goodSize < 1000) {
                    goodContent = goodSize + "";
                } else if (goodSize == 1000) {
                    goodContent = "1K";
                } else {
                    goodContent = "1k+";
                }
                holder.goodView.setText(goodContent);
            } else {
                // Without an image URL both the picture area and the like count are hidden.
                holder.picLayout.setVisibility(View.GONE);
                holder.praiseLayout.setVisibility(View.GONE);
            }
            //内容或文字
            String content = briraLinInfo.getContent();
            if (StringUtils2.isEmpty(content)) {
                holder.contentView.setVisibility(View.GONE);
            } else {
                holder.contentView.setVisibility(View.VISIBLE);
                holder.contentView.setText(briraLinInfo.getContent());
            }
            //用于检查搜索结果是否是审核
            int isCheck = briraLinInfo.getIsCheck();
            // 0 shows the pending icon and 1 clears the icon. -1 makes checkView INVISIBLE, so it
            // keeps its space, and shows the review message instead.
            if (isCheck == 0) {
                holder.checkView.setImageResource(R.drawable.checking);
            } else if (isCheck == 1) {
                holder.checkView.setImageDrawable(null);
            } else if (isCheck == -1) {
                holder.checkView.setImageResource(R.drawable.check_fail);
                holder.unpassedView.setVisibility(View.VISIBLE);
                holder.unpassedView.setText(briraLinInfo.getCheckMsg());
                holder.checkView.setVisibility(View.INVISIBLE);
            }
            //显示图片删除过程
            if (selectedPosition == position) {
                holder.deleteProgress.setVisibility(View.VISIBLE);
                holder.deleteView.setVisibility(View.INVISIBLE);
            } else {
                holder.deleteProgress.setVisibility(View.INVISIBLE);
                holder.deleteView.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * The change shows only after the caller calls notifyDataSetChanged, as the fragment does.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * While this is null, taps on the delete icon do nothing.
     */
    public void setDeleteListener(BriraLinMyFragment.DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Holds the child views found once at inflation, so recycled rows skip repeated findViewById
     * lookups.
     */
    private class ViewHolder {
        public TextView dateView;
        public TextView numberView;
        public LinearLayout picLayout;
        public ImageView pictureView;
        public TextView contentView;
        public TextView goodView;
        public LinearLayout praiseLayout;
        public ImageView checkView;
        public TextView unpassedView;
        public ProgressBar deleteProgress;
        public ImageView deleteView;
    }

}
