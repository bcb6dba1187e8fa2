/*
 * A TextView that formats a user's flower total through the user_flower_count string and returns
 * that total to the caller.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.model.Account;

/**
 * Shows a user's flower count beside the name.
 */
public class StatisUserDataView extends TextView {

    public StatisUserDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the account's flowers and returns how many there are (0: nothing to show). */
    public int setUserData(UserFlowerData data, Account account) {
        // data must not be null; the total is formatted into the text and returned unchanged.
        int total = data.getTotal();
        setText(getContext().getString(R.string.user_flower_count, total));
        return total;
    }
}
