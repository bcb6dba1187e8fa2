/*
 * Runs the callback at once when LiveSessionHelper reports no live stream. Otherwise it shows a
 * confirm dialog: the positive button runs the callback, and the negative button only closes the
 * dialog. The callback therefore runs at most once, and never on cancel or when the dialog is
 * dismissed.
 */
package app.base.mobile.live;

import android.content.Context;
import android.content.DialogInterface;

import app.core.main.live.LiveSessionHelper;
import app.mobile.ui.dialog.AlertDialogBuilder;

/**
 * Asks before something that would end the running live stream; goes on at once when none runs.
 */
public class LiveLauncher {

    public static void start(Context context, final LiveCallback callback) {
        if (!LiveSessionHelper.hasLive()) {
            callback.onConfirm();
            return;
        }
        new AlertDialogBuilder(context).setMessage("当前直播将结束，是否继续？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                }).setNegativeButton("取消", null).show();
    }

    public interface LiveCallback {
        void onConfirm();
    }
}
