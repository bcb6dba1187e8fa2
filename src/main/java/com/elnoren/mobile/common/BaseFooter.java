/*
 * Footer for lists that load more items on demand: it shows a hint text and a spinner, and on tap
 * asks a LoadMoreListener for the next page. It keeps a three-state status: idle allows a request,
 * while loading and end block further requests. loadMore moves from idle to loading only when
 * loading is enabled. Afterwards the caller returns it to idle with showLoadMore or showHint, or
 * ends it with showNoMore or showEnd. setLoadEnable also collapses or restores the footer's
 * height.
 */
package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Description: 上拉加载Footer
 */

public class BaseFooter extends RelativeLayout {

    public final static int STATUS_IDLE = 0;
    public final static int STATUS_LOADING = 1;
    public final static int STATUS_END = 2;

    /**
     * These hint strings are static, so every footer shares them, and each footer's init
     * overwrites them, taking noMoreText from the list_end resource.
     */
    public static String loadMoreText = "加载更多";
    public static String loadingText = "正在努力加载";
    public static String noMoreText = "没有更多了";
    public View footerView;
    public Context context;
    public TextView hintText;
    public ProgressBar progressBar;

    /**
     * updateHint reads this to decide whether the spinner shows, so status must be set before
     * updateHint is called.
     */
    public int status = STATUS_IDLE;

    /**
     * False by default, so taps do nothing until setLoadEnable(true) is called.
     */
    public boolean loadEnabled;

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public LoadMoreListener loadMoreListener;

    public BaseFooter(Context context) {
        super(context);
        init(context);
    }

    public BaseFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The cast holds because the footer was added with RelativeLayout params in init; a height of
     * zero in hideFooter collapses it without removing it.
     */
    private void showFooter() {
        LayoutParams layoutParams = (LayoutParams) footerView.getLayoutParams();
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        footerView.setLayoutParams(layoutParams);
    }

    private void hideFooter() {
        LayoutParams layoutParams = (LayoutParams) footerView.getLayoutParams();
        layoutParams.height = 0;
        footerView.setLayoutParams(layoutParams);
    }

    private void init(Context context) {
        this.context = context;
        setTexts("加载更多", "正在努力加载", getResources().getString(R.string.list_end));
        // Inflated without a parent and then added with explicit params, so the width matches this
        // view and the height wraps the content.
        footerView = LayoutInflater.from(context).inflate(R.layout.common_list_footer, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(footerView, layoutParams);
        initFooterView(footerView);
        // This listener removes itself on the first layout pass and does nothing else.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // This outer tap checks for idle itself, while the inner footer tap below calls loadMore
        // directly and relies on its guard.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == STATUS_IDLE) {
                    loadMore();
                }

            }
        });
    }

    private void setTexts(String loadMoreText, String loadingText, String noMoreText) {
        BaseFooter.loadMoreText = loadMoreText;
        BaseFooter.loadingText = loadingText;
        BaseFooter.noMoreText = noMoreText;
    }

    private void initFooterView(View footerView) {
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        progressBar = (ProgressBar) footerView.findViewById(R.id.pb_loading);
        hintText = (TextView) footerView.findViewById(R.id.tv_hint);
        // A new footer starts idle, showing loadMoreText without the spinner.
        showLoadMore();
    }

    public void showLoadMore() {
        showHint(loadMoreText);
    }

    public void loadMore() {
        // A second tap during a fetch, or any tap after the end, is a no-op, so onLoadMore is not
        // called twice for one page.
        if (status == STATUS_LOADING || status == STATUS_END) return;
        if (loadEnabled) {
            status = STATUS_LOADING;
            // Status is set to loading first so that updateHint shows the spinner.
            updateHint(loadingText);

            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * Enabling resets the status to idle and shows the footer; disabling sets the end status and
     * collapses the footer to zero height.
     */
    public void setLoadEnable(boolean loadEnable) {
        this.loadEnabled = loadEnable;
        if (loadEnable) {
            showLoadMore();
            showFooter();
        } else {
            showNoMore();
            hideFooter();
        }
    }

    public void showNoMore() {
        showEnd(noMoreText);
    }

    /**
     * The end status makes loadMore refuse requests until showHint or showLoadMore resets it to
     * idle.
     */
    public void showEnd(String hint) {
        status = STATUS_END;
        updateHint(hint);
    }

    public void showHint(String msg) {
        status = STATUS_IDLE;
        updateHint(msg);
    }

    private void updateHint(String msg) {
        hintText.setText(msg);
        // The spinner shows only in the loading state; idle and end hide it with GONE, so it takes
        // no space.
        if (status == STATUS_LOADING) {
            progressBar.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(GONE);
        }
    }
}
