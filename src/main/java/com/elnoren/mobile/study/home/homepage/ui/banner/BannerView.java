/*
 * Shows pictures in a horizontal RecyclerView that snaps one page at a time, and draws a row of
 * indicator dots over it. Pictures are path strings shown through an ImageLoader the caller sets,
 * and setImages replaces the list and redraws. When autoPlay is on and the view is attached, the
 * turn runnable moves to the next picture every intervalTime milliseconds and reposts itself.
 * Detaching cancels it, and attaching restarts it. Taps report the adapter position to the
 * OnBannerClickListener, and state is saved and restored through BannerLayoutManager.
 */
package com.elnoren.mobile.study.home.homepage.ui.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A carousel of pictures that turns by itself every interval, with a dot for each picture; a tap
 * reports the picture's position.
 */
public class BannerView extends FrameLayout {

    /**
     * Receives the tapped picture's position in the list last given to setImages.
     */
    public interface OnBannerClickListener {
        void onItemClick(int position);
    }

    /** Shows one picture. */
    public interface ImageLoader {
        void displayImage(Context context, String path, ImageView imageView);
    }

    private final RecyclerView pager;
    private final BannerLayoutManager layoutManager;
    private final List<String> images = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ImageLoader imageLoader;
    private OnBannerClickListener clickListener;
    private float aspectRatio;
    private int itemSpace;
    private float cornerRadius;
    private int indicatorNormalColor = Color.WHITE;
    private int indicatorSelectedColor = Color.WHITE;
    private int indicatorWidth;
    private int indicatorSelectedWidth;
    private int indicatorHeight;
    private int indicatorMargin;
    /**
     * -1 means no right offset was set, so dispatchDraw centres the dots. setIndicatorPosition
     * replaces it with a dp value.
     */
    private int indicatorRight = -1;
    private int indicatorBottom;
    /**
     * Milliseconds between turns. It is read each time turn reposts, so a change takes effect from
     * the next turn.
     */
    private int intervalTime = 4000;
    private boolean autoPlay;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // With one picture or none there is nothing to turn to. The runnable still reposts
            // itself, so turning starts once more pictures are set.
            if (images.size() > 1) {
                // The modulo wraps from the last picture to the first: with 3 pictures and current
                // 2, (2 + 1) % 3 = 0.
                pager.smoothScrollToPosition((current() + 1) % images.size());
            }
            postDelayed(this, intervalTime);
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        pager = new RecyclerView(context);
        layoutManager = new BannerLayoutManager(context);
        pager.setLayoutManager(layoutManager);
        // PagerSnapHelper makes a fling or smooth scroll stop with one picture snapped into place,
        // which turns the list into a pager.
        new PagerSnapHelper().attachToRecyclerView(pager);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each picture is the pager's width less the padding on both sides, so the
                // neighbours peek into the padding. The width is taken when the holder is created,
                // so holders made before setItemSpace keep the old width.
                image.setLayoutParams(new RecyclerView.LayoutParams(parent.getWidth() - 2 * itemSpace,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ImageView image = (ImageView) holder.itemView;
                if (imageLoader != null) {
                    imageLoader.displayImage(getContext(), images.get(position), image);
                }
                // A new listener is set on each bind. getAdapterPosition is read at tap time, so
                // it reports the holder's position then, not at bind.
                image.setOnClickListener(v -> {
                    if (clickListener != null) {
                        clickListener.onItemClick(holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return images.size();
            }
        });
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Redraws on every scroll step so the selected dot follows the pager while it
                // moves.
                invalidate();
            }
        });
    }

    /** Height to width of the pictures. */
    public void setAspectRatio(float aspectRatio) {
        // A value of 0 or less leaves the height to the normal layout; onMeasure only overrides it
        // for a positive ratio.
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    /** Gaps in dp: beside each picture, and how much of the neighbours shows. */
    public void setItemSpace(int space, int peek) {
        // space and peek are added before the dp-to-pixel step. Example: space 8 and peek 12 at
        // density 2 give (8 + 12) * 2 = 40 px of padding on each side.
        itemSpace = (int) ((space + peek) * getResources().getDisplayMetrics().density);
        pager.setPadding(itemSpace, 0, itemSpace, 0);
        // Without this, the padding would clip the neighbouring pictures instead of letting them
        // show.
        pager.setClipToPadding(false);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        // Clipping turns on only for a positive radius. How round the corners are depends on the
        // view's outline provider.
        setClipToOutline(cornerRadius > 0);
    }

    public void setIndicatorPosition(int right, int bottom) {
        // Both values are in dp. A negative right stays negative after conversion, for example
        // dp(-1) at density 2 is -2, so the dots stay centred.
        indicatorRight = dp(right);
        indicatorBottom = dp(bottom);
    }

    public void setIndicatorNormalColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a colour string it does not know.
        indicatorNormalColor = Color.parseColor(color);
    }

    public void setIndicatorSelectedColor(String color) {
        indicatorSelectedColor = Color.parseColor(color);
    }

    public void setIndicatorWidth(int width) {
        indicatorWidth = dp(width);
    }

    public void setIndicatorSelectedWidth(int width) {
        indicatorSelectedWidth = dp(width);
    }

    public void setIndicatorHeight(int height) {
        indicatorHeight = dp(height);
    }

    public void setIndicatorMargin(int margin) {
        indicatorMargin = dp(margin);
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        // Removing any pending turn first means repeated calls never queue two runnables.
        removeCallbacks(turn);
        // Before attachment nothing is posted. onAttachedToWindow calls this again with the stored
        // flag.
        if (autoPlay && isAttachedToWindow()) {
            postDelayed(turn, intervalTime);
        }
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        clickListener = listener;
    }

    public void setImages(List<String> paths) {
        images.clear();
        images.addAll(paths);
        // The adapter reads images directly, so the list must change only together with this
        // notify.
        pager.getAdapter().notifyDataSetChanged();
        invalidate();
    }

    public void clear() {
        setImages(new ArrayList<String>());
    }

    /**
     * Returns BannerLayoutManager's SavedState. Handing that object back to restoreInstanceState
     * scrolls to the saved picture.
     */
    public Parcelable saveInstanceState() {
        return layoutManager.onSaveInstanceState();
    }

    public void restoreInstanceState(Parcelable state) {
        layoutManager.onRestoreInstanceState(state);
    }

    private int current() {
        // findFirstCompletelyVisibleItemPosition is -1 mid-scroll when no picture is fully in
        // view. Clamping it to 0 makes the dots and the next turn fall back to the first picture
        // at that moment.
        return Math.max(0, layoutManager.findFirstCompletelyVisibleItemPosition());
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            // Height follows the picture width, not the view width. Example: a 1080 px wide view
            // with itemSpace 40 and aspectRatio 0.5 gets height (1080 - 80) * 0.5 = 500 px, set
            // EXACTLY.
            int width = MeasureSpec.getSize(widthMeasureSpec) - 2 * itemSpace;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * aspectRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setAutoPlay(autoPlay);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops the posted runnable from outliving the window. autoPlay keeps its
        // value, so attaching again resumes turning.
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    /** Draws the dots: the selected one wider, from the right edge or centred. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = images.size();
        // A single picture or none shows no dots.
        if (count < 2) {
            return;
        }
        // The row is the selected dot, plus count - 1 normal dots, plus count - 1 margins.
        // Example: 4 dots, selected width 16, normal width 6, margin 4 give 16 + 3 * (6 + 4) = 46
        // px.
        int total = indicatorSelectedWidth + (count - 1) * (indicatorWidth + indicatorMargin);
        // When indicatorRight is 0 or more, the row ends that far from the right edge; otherwise
        // it is centred. Example: width 1000, right 20, total 46 start the row at 934.
        int left = indicatorRight >= 0 ? getWidth() - indicatorRight - total : (getWidth() - total) / 2;
        // The dots end indicatorBottom above the view's bottom, or twice the dot height above it
        // when no positive bottom was set.
        int top = getHeight() - (indicatorBottom > 0 ? indicatorBottom : indicatorHeight * 2) - indicatorHeight;
        int selected = current();
        for (int i = 0; i < count; i++) {
            int width = i == selected ? indicatorSelectedWidth : indicatorWidth;
            paint.setColor(i == selected ? indicatorSelectedColor : indicatorNormalColor);
            // A corner radius of half the height makes the normal dots circles, or pills when
            // wider than high.
            canvas.drawRoundRect(left, top, left + width, top + indicatorHeight, indicatorHeight / 2f,
                    indicatorHeight / 2f, paint);
            // Steps past this dot and its margin, so the wider selected dot pushes the dots after
            // it to the right.
            left += width + indicatorMargin;
        }
    }
}
