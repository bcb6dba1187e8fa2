/*
 * A plain dialog with one padded text view showing a user's name, an extra mark for friends, and
 * the petal total.
 */
package app.core.net.resource.flower;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.model.Account;

/**
 * Shows a user's name and flower (petal) count.
 */
public class UserFlowerDialog extends Dialog {
    private final TextView textView;

    public UserFlowerDialog(Context context) {
        super(context);
        textView = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        setContentView(textView);
    }

    /**
     * isFriend: 1 a friend, 0 not, -1 unknown (not shown).
     */
    public void setUserFlower(String title, UserFlowerData data, Account account, int isFriend) {
        setTitle(title);
        StringBuilder text = new StringBuilder(account.getName());
        // Only 1 adds the mark; 0, -1 or any other value show the name alone.
        if (isFriend == 1) {
            text.append("（好友）");
        }
        text.append("\n花瓣：").append(data == null ? 0 : data.getTotal());
        textView.setText(text);
    }
}
