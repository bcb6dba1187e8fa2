package com.elnoren.mobile.wifi.attendance.statistics;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.bean.ASLateEarlyParams;

/**
 * The late or leave-early entries of a department, as the "params" extra names them.
 */
public class LateEarlyListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ASLateEarlyParams params = (ASLateEarlyParams) getIntent().getSerializableExtra("params");
        TextView title = new TextView(this);
        title.setText(getString(params.isLateEntry() ? R.string.wf_late : R.string.wf_leave_early));
        setContentView(title);
    }
}
