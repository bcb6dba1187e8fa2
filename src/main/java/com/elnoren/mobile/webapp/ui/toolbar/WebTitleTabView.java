/*
 * Shows up to four radio buttons as a segmented tab bar whose titles and selection come from a
 * TabAdapter. The constructor inflates the buttons hidden and registers this view as both their
 * click listener and the group's checked-change listener. Callers set the adapter and then call
 * updateTabs, which shows one button per tab and checks the selected one. Checking a button makes
 * the group call onCheckedChanged, which picks edge or middle backgrounds by tab count and turns
 * the checked title white. A click only reports the tapped index back to the adapter.
 */
package com.elnoren.mobile.webapp.ui.toolbar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;

public class WebTitleTabView extends FrameLayout implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    public RadioGroup tabGroup;
    public RadioButton tab1;
    public RadioButton tab2;
    public RadioButton tab3;
    public RadioButton tab4;

    /**
     * Supplies the tab count, titles and selected index. It is null until setAdapter, and
     * updateTabs, onCheckedChanged and onClick each handle that case.
     */
    public TabAdapter adapter;

    private void initViews() {
        // With a null root, the container's own layout_ attributes are dropped, so addView gives
        // it FrameLayout's default params.
        View container = LayoutInflater.from(getContext()).inflate(R.layout.view_web_toolbar_title_tab,null);
        tabGroup = container.findViewById(R.id.rgTabs);
        tab1 = container.findViewById(R.id.rb_tab01);
        tab2 = container.findViewById(R.id.rb_tab02);
        tab3 = container.findViewById(R.id.rb_tab03);
        tab4 = container.findViewById(R.id.rb_tab04);
        // All tabs start hidden, and only updateTabs makes any of them visible.
        tab1.setVisibility(GONE);
        tab2.setVisibility(GONE);
        tab3.setVisibility(GONE);
        tab4.setVisibility(GONE);
        addView(container);
    }

    private void bindListeners() {
        tabGroup.setOnCheckedChangeListener(this);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
    }

    /**
     * Does nothing without an adapter. Otherwise it hides all four tabs, then for each index below
     * getCount shows button index+1, sets its title and checks it only if it is the selected
     * index. A count of 0 leaves every tab hidden. Indices from 4 up match no branch, so a count
     * of 6 shows four tabs. setAdapter does not call this method, so call it after setting or
     * changing the adapter.
     */
    public void updateTabs() {
        if (adapter != null) {
            tab1.setVisibility(GONE);
            tab2.setVisibility(GONE);
            tab3.setVisibility(GONE);
            tab4.setVisibility(GONE);
            for (int tabIndex = 0; tabIndex < adapter.getCount(); tabIndex++) {
                if (tabIndex == 0) {
                    tab1.setVisibility(VISIBLE);
                    tab1.setText(adapter.getTitle(tabIndex));
                    // With a selected index outside 0..count-1, every shown tab is set unchecked,
                    // while tabs hidden by this pass keep their earlier checked state.
                    tab1.setChecked(tabIndex == adapter.getSelectedIndex());
                } else if (tabIndex == 1) {
                    tab2.setVisibility(VISIBLE);
                    tab2.setText(adapter.getTitle(tabIndex));
                    tab2.setChecked(tabIndex == adapter.getSelectedIndex());
                } else if (tabIndex == 2) {
                    tab3.setVisibility(VISIBLE);
                    tab3.setText(adapter.getTitle(tabIndex));
                    tab3.setChecked(tabIndex == adapter.getSelectedIndex());
                } else if (tabIndex == 3) {
                    tab4.setVisibility(VISIBLE);
                    tab4.setText(adapter.getTitle(tabIndex));
                    tab4.setChecked(tabIndex == adapter.getSelectedIndex());
                }
            }
        }
    }



    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        int tabCount = adapter == null ? 0 : adapter.getCount();
        if (tabCount == 1) {
            tab1.setBackgroundResource(R.drawable.blue_border_solid);
        } else if (tabCount == 2) {
            tab1.setBackgroundResource(R.drawable.blue_selector_left);
            tab2.setBackgroundResource(R.drawable.blue_selector_right);
        } else if (tabCount == 3) {
            tab1.setBackgroundResource(R.drawable.blue_selector_left);
            tab2.setBackgroundResource(R.drawable.blue_selector_middle);
            tab3.setBackgroundResource(R.drawable.blue_selector_right);
            tab4.setBackgroundResource(R.drawable.blue_selector_middle);
        } else if (tabCount == 4) {
            tab1.setBackgroundResource(R.drawable.blue_selector_left);
            tab2.setBackgroundResource(R.drawable.blue_selector_middle);
            tab3.setBackgroundResource(R.drawable.blue_selector_middle);
            tab4.setBackgroundResource(R.drawable.blue_selector_right);
        }

        // The checked tab's text turns white and the rest turn normal_blue. A checkId that matches
        // no tab, such as -1 when the group is cleared, leaves the colors unchanged.
        if (checkId == R.id.rb_tab01) {
            tab1.setTextColor(getResources().getColor(R.color.white));
            tab2.setTextColor(getResources().getColor(R.color.normal_blue));
            tab3.setTextColor(getResources().getColor(R.color.normal_blue));
            tab4.setTextColor(getResources().getColor(R.color.normal_blue));
        } else if (checkId == R.id.rb_tab02) {
            tab1.setTextColor(getResources().getColor(R.color.normal_blue));
            tab2.setTextColor(getResources().getColor(R.color.white));
            tab3.setTextColor(getResources().getColor(R.color.normal_blue));
            tab4.setTextColor(getResources().getColor(R.color.normal_blue));
        } else if (checkId == R.id.rb_tab03) {
            tab1.setTextColor(getResources().getColor(R.color.normal_blue));
            tab2.setTextColor(getResources().getColor(R.color.normal_blue));
            tab3.setTextColor(getResources().getColor(R.color.white));
            tab4.setTextColor(getResources().getColor(R.color.normal_blue));
        } else if (checkId == R.id.rb_tab04) {
            tab1.setTextColor(getResources().getColor(R.color.normal_blue));
            tab2.setTextColor(getResources().getColor(R.color.normal_blue));
            tab3.setTextColor(getResources().getColor(R.color.normal_blue));
            tab4.setTextColor(getResources().getColor(R.color.white));
        }
    }

    public WebTitleTabView(@NonNull Context context) {
        this(context, null);
    }

    public WebTitleTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The views must exist before listeners are bound to them, so initViews runs before
     * bindListeners.
     */
    public WebTitleTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        bindListeners();
    }

    /**
     * Only stores the adapter; the tabs keep their old state until updateTabs runs.
     */
    public void setAdapter(TabAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter == null)
            return;
        int id = v.getId();
        if (id == R.id.rb_tab01) {
            adapter.setSelectedIndex(0);
        } else if (id == R.id.rb_tab02) {
            adapter.setSelectedIndex(1);
        } else if (id == R.id.rb_tab03) {
            adapter.setSelectedIndex(2);
        } else if (id == R.id.rb_tab04) {
            adapter.setSelectedIndex(3);
        }
    }

    /**
     * Feeds the tab bar. getSelectedIndex is read during updateTabs, and setSelectedIndex receives
     * each tapped index, so a later updateTabs checks whatever index the adapter then reports.
     */
    public static abstract class TabAdapter {
        public abstract int getCount();

        public abstract int getSelectedIndex();

        public abstract String getTitle(int tabIndex);

        public abstract void setSelectedIndex(int selectedIndex);
    }
}
