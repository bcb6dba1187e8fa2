/*
 * A horizontal, non-reversed LinearLayoutManager whose saved state is only the position of the
 * first visible picture. On restore it scrolls straight to that position. SavedState writes and
 * reads one int in a Parcel.
 */
package com.elnoren.mobile.study.home.homepage.ui.banner;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Lays out a banner's pictures in a row and remembers which one is shown.
 */
public class BannerLayoutManager extends LinearLayoutManager {

    /** The position of the picture shown. */
    public static class SavedState implements Parcelable {
        public final int position;

        public SavedState(int position) {
            this.position = position;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(position);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source.readInt());
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public BannerLayoutManager(Context context) {
        // false keeps the natural left-to-right order, so position 0 is the leftmost picture.
        super(context, HORIZONTAL, false);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // findFirstVisibleItemPosition returns -1 when nothing is laid out. Clamping with max
        // turns that into 0, so an empty banner saves position 0.
        return new SavedState(Math.max(0, findFirstVisibleItemPosition()));
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any other Parcelable, including the parent's own state type, is ignored, and nothing is
        // restored from it.
        if (state instanceof SavedState) {
            scrollToPosition(((SavedState) state).position);
        }
    }
}
