/*
 * Builds, in code, the row under a notice: a praise panel holding the praise count, a reply bar
 * holding the order switch, and a load-all text. Taps are passed on to the BodyListener set by
 * setNoticeBodyListener, and until one is set, taps do nothing. The order switch keeps the current
 * order in a field and flips it before telling the listener. The visibility setters let the owner
 * show or hide each part.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.notify.NoticeInfo;

/**
 * The sort-bar row under a notice: the praise panel with its praise-user row (a tap opens who
 * liked it), the reply bar with the reply order switch, and "load all".
 */
public class NoticeBodySecondItem extends LinearLayout {
    private final LinearLayout praisePanel;
    private final TextView praiseUsers;
    private final LinearLayout replyBar;
    private final TextView replyOrder;
    private final TextView loadAll;
    private ViewNoticeBody.BodyListener listener;
    /**
     * 0 means oldest first and any other value newest first. It starts at 0, but the switch's text
     * stays empty until setReplyOrder is first called.
     */
    private int order;

    public NoticeBodySecondItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        praisePanel = new LinearLayout(context);
        praiseUsers = new TextView(context);
        praisePanel.addView(praiseUsers);
        addView(praisePanel);
        replyBar = new LinearLayout(context);
        replyOrder = new TextView(context);
        replyBar.addView(replyOrder);
        addView(replyBar);
        loadAll = new TextView(context);
        loadAll.setText("Load all");
        addView(loadAll);
        replyOrder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips first so the listener receives the new order: from 0 the listener gets 1,
                // and from 1 it gets 0.
                setReplyOrder(order == 0 ? 1 : 0);
                if (listener != null) {
                    listener.onReplyOrderChanged(order);
                }
            }
        });
        praiseUsers.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPraiseUsersClick();
                }
            }
        });
        loadAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoadAll();
                }
            }
        });
    }

    public void setData(NoticeInfo notice) {
        // Shows the praise count as plain digits, or nothing when no notice is given.
        praiseUsers.setText(notice == null ? "" : String.valueOf(notice.getPraise_count()));
    }

    public void setReplyOrder(int order) {
        this.order = order;
        replyOrder.setText(order == 0 ? "Oldest first" : "Newest first");
    }

    public void setNoticeBodyListener(ViewNoticeBody.BodyListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE, as do the setters below.
     */
    public void setReplyBarVisible(int visibility) {
        replyBar.setVisibility(visibility);
    }

    public void setLoadAllVisibility(int visibility) {
        loadAll.setVisibility(visibility);
    }

    public void setPraisePanelVisiable(int visibility) {
        praisePanel.setVisibility(visibility);
    }

    public void setRlPraiseUserVisibility(int visibility) {
        praiseUsers.setVisibility(visibility);
    }

    public void setReplyOrderVisiable(int visibility) {
        replyOrder.setVisibility(visibility);
    }

    public void setReplyOrderEnable(boolean enabled) {
        replyOrder.setEnabled(enabled);
    }
}
