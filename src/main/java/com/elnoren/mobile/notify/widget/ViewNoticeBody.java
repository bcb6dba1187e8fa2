/*
 * Only declares the callback through which the sort bar under a shown notice reports reply-order
 * changes, a load-all tap and a tap on the likes.
 */
package com.elnoren.mobile.notify.widget;

/**
 * The body of a shown notice; its listener hears the actions on the sort bar under it.
 */
public class ViewNoticeBody {

    public interface BodyListener {
        /** The reply order was switched on the sort bar. */
        void onReplyOrderChanged(int order);

        /** "Load all" was tapped. */
        void onLoadAll();

        /** The likes were tapped. */
        void onPraiseUsersClick();
    }
}
