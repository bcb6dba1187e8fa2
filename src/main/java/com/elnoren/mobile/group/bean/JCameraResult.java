/*
 * Carries a capture result across Android components as a Parcelable: a mode number, a list of
 * image Uris and an optional video Uri. writeToParcel and the Parcel constructor must read and
 * write the fields in the same order.
 */
package com.elnoren.mobile.group.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What the camera screen took: photos (mode 1) or a video (mode 2).
 */
public class JCameraResult implements Parcelable {
    private int optMode;
    /**
     * Never null. Both constructors fill this list in place and never replace it.
     */
    private List<Uri> imageUris = new ArrayList<>();
    private Uri videoUri;

    public JCameraResult(int optMode, List<Uri> imageUris, Uri videoUri) {
        this.optMode = optMode;
        // A null list leaves imageUris empty. Otherwise the Uris are copied into this object's own
        // list, so later changes to the caller's list do not show here.
        if (imageUris != null) {
            this.imageUris.addAll(imageUris);
        }
        this.videoUri = videoUri;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: int, typed Uri list, parcelable Uri.
     * Reordering either side would shift every later field.
     */
    protected JCameraResult(Parcel in) {
        optMode = in.readInt();
        // Fills the list the field initializer already created, which runs before this constructor
        // body.
        in.readTypedList(imageUris, Uri.CREATOR);
        videoUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public int getOptMode() {
        return optMode;
    }

    public List<Uri> getImageUris() {
        return imageUris;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(optMode);
        dest.writeTypedList(imageUris);
        dest.writeParcelable(videoUri, flags);
    }

    public static final Creator<JCameraResult> CREATOR = new Creator<JCameraResult>() {
        @Override
        public JCameraResult createFromParcel(Parcel in) {
            return new JCameraResult(in);
        }

        @Override
        public JCameraResult[] newArray(int size) {
            return new JCameraResult[size];
        }
    };
}
