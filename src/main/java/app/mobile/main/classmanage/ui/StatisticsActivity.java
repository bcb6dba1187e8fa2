/*
 * Shows only a title: the name of the "class" Clazz when present, otherwise the "className" string
 * extra, and empty if neither was sent.
 */
package app.mobile.main.classmanage.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;

import app.core.ui.base.BaseActivity;

/**
 * The statistics of a class ("class").
 */
public class StatisticsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Clazz clazz = getIntent().getParcelableExtra("class");
        TextView title = new TextView(this);
        title.setText(clazz == null ? getIntent().getStringExtra("className") : clazz.name);
        setContentView(title);
    }
}
