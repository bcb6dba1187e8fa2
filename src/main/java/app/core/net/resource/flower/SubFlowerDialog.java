/*
 * A plain dialog with one padded text view that lists the subscribe, like, topic and read counts
 * of a SubFlowerData under a title.
 */
package app.core.net.resource.flower;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.elnoren.mobile.resource.flower.SubFlowerData;

/**
 * Shows the flower (petal) counts of a course or subject.
 */
public class SubFlowerDialog extends Dialog {
    private final TextView textView;

    public SubFlowerDialog(Context context) {
        super(context);
        textView = new TextView(context);
        // 16 dp in pixels: at density 2.0 this is 32 px; the cast truncates, so 1.33 gives 21.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        setContentView(textView);
    }

    /**
     * data must not be null; each count goes on its own line.
     */
    public void setSubFlower(String title, SubFlowerData data) {
        setTitle(title);
        textView.setText("订阅：" + data.getSubCount() + "\n点赞：" + data.getPraiseCount()
                + "\n话题：" + data.getTopicCount() + "\n阅读：" + data.getReadCount());
    }
}
