/*
 * Shows a fixed list of countries as rows of English name plus code and returns the tapped one to
 * the caller. The caller starts it through startForResult with its own request code. On a tap, the
 * matching NationalCode from CODES goes back under the extra "nationalCode" with RESULT_OK, and
 * the screen closes. Rows are built in CODES order, so a list position is also an index into
 * CODES.
 */
package com.elnoren.mobile.study.account;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists countries with their telephone codes; the one picked goes back as the parcelable
 * "nationalCode".
 */
public class NationalCodeActivity extends ListActivity {
    /**
     * Arrays.asList gives a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<NationalCode> CODES = Arrays.asList(
            new NationalCode("86", "中国", "China", "zhongguo"),
            new NationalCode("852", "中国香港", "Hong Kong, China", "zhongguoxianggang"),
            new NationalCode("853", "中国澳门", "Macao, China", "zhongguoaomen"),
            new NationalCode("886", "中国台湾", "Taiwan, China", "zhongguotaiwan"),
            new NationalCode("1", "美国", "United States", "meiguo"),
            new NationalCode("44", "英国", "United Kingdom", "yingguo"),
            new NationalCode("81", "日本", "Japan", "riben"),
            new NationalCode("82", "韩国", "Korea", "hanguo"));

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, NationalCodeActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> rows = new ArrayList<>();
        for (NationalCode code : CODES) {
            // Example: the entry for 852 becomes the row "Hong Kong, China +852".
            rows.add(code.getEn() + " +" + code.getCode());
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // position indexes CODES directly because onCreate built the rows from it in the same
        // order. Leaving by back sets no result here, so the caller gets the default cancelled
        // result.
        setResult(RESULT_OK, new Intent().putExtra("nationalCode", CODES.get(position)));
        finish();
    }
}
