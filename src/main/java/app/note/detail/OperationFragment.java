/*
 * Builds a fixed list of attachment operations, splits it into pages of eight grid cells shown in
 * a ViewPager with a circle indicator, and reports taps to a listener as the item's string
 * resource id. onCreateView must run first, because it finds viewPager and pageIndicator.
 * onActivityCreated then builds the item list and calls initPages, which reads both views. Each
 * page view is inflated once and kept in pageViews. The inner pager adapter only adds and removes
 * those same views and never inflates new ones.
 */
package app.note.detail;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fanzhou.R;
import com.viewpagerindicator.CirclePageIndicator;

import app.base.AppConfig;
import app.core.base.util.ViewFinder;
import app.core.lib.base.BaseFragment;
import app.main.module.chat.OperationItem;
import app.study.main.group.operation.OperationItemListener;
import app.chat.input.OperationGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class OperationFragment extends BaseFragment {
    public List<OperationItem> operations;
    public OperationItemListener operationListener;
    /**
     * Filled by initPages in page order; OperationPagerAdapter uses its indexes as pager positions
     * and its size as the page count.
     */
    public List<View> pageViews;
    public ViewPager viewPager;
    public CirclePageIndicator pageIndicator;

    /**
     * The page count is a ceiling division by eight: 13 items give (13 - 1) / 8 + 1 = 2 pages, and
     * 8 items give 7 / 8 + 1 = 1. An empty list still gives one page, because Java rounds -1 / 8
     * to 0, and that page gets an empty sublist.
     */
    private void initPages() {
        pageViews = new ArrayList<View>();
        // 每页显示8个操作项
        int pageCount = (operations.size() - 1) / 8 + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The loop has no update clause because the subList call below increments i. One iteration
        // therefore makes exactly one page.
        for (int i = 0; i < pageCount; ) {
            View view = inflater.inflate(R.layout.fra_operation_sub, null);
            GridView operationGrid = (GridView) ViewFinder.findView(view, R.id.gv_operation);

            // i * 8 is evaluated before ++i, so the range is [old i * 8, new i * 8], capped at the
            // list size. With 13 items, page 0 gets indexes 0–7 and page 1 gets 8–12.
            final OperationGridAdapter adapter = new OperationGridAdapter(getActivity(), 1, operations.subList(i * 8, Math.min(operations.size(), ++i * 8)));
            operationGrid.setAdapter(adapter);
            operationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each page's listener captures its own adapter, so the page-relative position
                    // maps to the right item without any offset.
                    OperationItem operationItem = (OperationItem) adapter.getItem(position);
                    if (operationListener != null) {
                        // The name string resource id is the only identifier passed on. Taps are
                        // ignored while no listener is set.
                        operationListener.onItemClick(operationItem.getNameRes());
                    }
                }
            });

            pageViews.add(view);
        }

        OperationPagerAdapter operationPagerAdapter = new OperationPagerAdapter();
        viewPager.setAdapter(operationPagerAdapter);
        pageIndicator.setViewPager(viewPager);
        // INVISIBLE rather than GONE keeps the indicator's space in the layout when there is
        // nothing to page through.
        if (pageCount == 1) {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    public class OperationPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the cached view for this position instead of the passed object. The view
            // stays in pageViews, so instantiateItem can add it back later.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys, because instantiateItem returns the view itself.
            return view == object;
        }

    }

    /**
     * The list order sets grid positions, eight per page. The optional note entry shifts every
     * later item by one cell. With it there are 13 items, and without it 12, so both cases give
     * two pages.
     */
    public List<OperationItem> buildOperationItems() {
        List<OperationItem> operationItems = new ArrayList<OperationItem>();
        operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_picture, R.drawable.image_icon));
        operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_take_pic, R.drawable.photograph_icon));
        operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_voice, R.drawable.item_voice));
        operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_video, R.drawable.item_chat_video));
        operationItems.add(new OperationItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
        operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_local_file, R.drawable.item_att_file));
        if (AppConfig.ENABLE_NOTE) {
            operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_note, R.drawable.item_chat_note));
        }
        operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_group, R.drawable.item_chat_group));
        operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_qa, R.drawable.item_chat_qa));
        operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_live, R.drawable.item_chat_live));
        operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_location, R.drawable.item_chat_location));
        operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_linker, R.drawable.item_chat_linkers));
        operationItems.add(new OperationItem(com.elnoren.mobile.R.string.attach_grade, R.drawable.item_chat_grade));
        return operationItems;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before initPages, which reads operations to size and fill the pages.
        operations = buildOperationItems();
        initPages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_operation, null);
        viewPager = (ViewPager) ViewFinder.findView(view, R.id.viewPager);
        pageIndicator = (CirclePageIndicator) ViewFinder.findView(view, R.id.vIndicator);
        return view;
    }

    /**
     * Does nothing if called before onCreateView has found the indicator.
     */
    public void setCurrentItem(int currentItem) {
        if (pageIndicator != null) {
            pageIndicator.setCurrentItem(currentItem);
        }
    }

    public void setOperationListener(OperationItemListener operationListener) {
        this.operationListener = operationListener;
    }
}
