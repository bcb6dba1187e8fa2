/*
 * A tappable department label that opens a text picker listing the names from departments. With no
 * list it shows a single default entry. A non-empty pick replaces the label and, when a listener
 * is set, is turned back into an id by a case-insensitive name match. The id is then stored in
 * departmentId and passed on. DSHeaderView sets the list and the id and reads the id back.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.bean.DepartmentBean;
import com.elnoren.pickerview.TextPickerView;

import lib.common.mobile.tools.CollectionUtils;
import app.common.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class DepartmentSelectLayout extends LinearLayout implements View.OnClickListener {

    public TextView departmentTextView;
    /**
     * Starts empty, so the picker offers only the default entry until setDepartments is called.
     */
    public List<DepartmentBean> departments = new ArrayList<>();

    public DepartmentSelectListener listener;
    /**
     * The last known id. It starts at 0, is set by setDepartmentID, and is updated by a name match
     * in findDepartmentId.
     */
    public int departmentId;

    public interface DepartmentSelectListener {
        void onDepartmentSelected(int departmentId);
    }

    public DepartmentSelectLayout(Context context) {
        this(context, null);
    }

    public DepartmentSelectLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DepartmentSelectLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.item_department_select, this);
        setGravity(Gravity.CENTER_VERTICAL);
        departmentTextView = (TextView) findViewById(R.id.chooseDepartmentTv);
        departmentTextView.setOnClickListener(this);
    }

    public DepartmentSelectLayout setDepartments(List<DepartmentBean> departments) {
        this.departments = departments;
        // Shows the first entry, so the list must hold at least one department.
        departmentTextView.setText(this.departments.get(0).getName());
        return this;
    }

    private List<String> getDepartmentList() {
        List<String> names = new ArrayList<>();
        // The default name is added first and is returned alone when there are no departments;
        // otherwise it is cleared and replaced by the real names.
        names.add(getResources().getString(R.string.default_department));
        if (CollectionUtils.isEmpty(departments)) return names;

        names.clear();
        for (DepartmentBean departmentBean : departments) {
            names.add(departmentBean.getName());
        }
        return names;
    }

    public void setText(String department) {
        departmentTextView.setText(department);
    }

    @Override
    public void onClick(View v) {
        if (v == departmentTextView) {
            showDepartmentPicker();
        }
    }

    private void showDepartmentPicker() {
        TextPickerView dialog = new TextPickerView.a(getContext(), (content, position) -> {
            // An empty pick leaves the label and the id unchanged.
            if (!StringUtils2.isEmpty(content)) {
                departmentTextView.setText(content);
                if (listener != null) {
                    // The id lookup runs only inside this listener check, so the stored
                    // departmentId changes on a pick only when a listener is set.
                    int departmentID = findDepartmentId(content);
                    listener.onDepartmentSelected(departmentID);
                }
            }
        })
                .a(false)
                .j(0)
                .a(2f)
                .b(false)
                .c(false)
                .c(getResources().getColor(R.color.elnoren_blue))
                .g(getResources().getColor(R.color.elnoren_blue))
                .a(Gravity.CENTER)
                .a(getDepartmentList())
                .a();
        dialog.l();
    }

    /**
     * Returns the id of the first department whose name matches ignoring case, and stores it. With
     * no list, or no match (such as the default entry), the previous departmentId is returned
     * unchanged.
     */
    private int findDepartmentId(String name) {
        if (CollectionUtils.isEmpty(departments)) {
            return departmentId;
        } else {
            for (int i = 0; i < departments.size(); i++) {
                DepartmentBean departmentBean = departments.get(i);
                if (departmentBean.getName().equalsIgnoreCase(name)) {
                    departmentId = departmentBean.getId();
                    return departmentId;
                }
            }
        }
        return departmentId;
    }

    public int getDepartmentID() {
        return departmentId;
    }

    public void setDepartmentID(int departmentId) {
        this.departmentId = departmentId;
    }

    public void setOnDepartmentSelectListener(DepartmentSelectListener listener) {
        this.listener = listener;
    }
}
