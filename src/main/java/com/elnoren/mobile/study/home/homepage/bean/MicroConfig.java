/*
 * Carries one server-supplied entry (title, link and image name) inside a single nullable field so
 * that it can be passed through Parcels, for example in Intents or Bundles, and rebuilt on the
 * other side. Each class writes its fields in one order and reads them back in the same order.
 */
package com.elnoren.mobile.study.home.homepage.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 微服务配置信息
 */
public class MicroConfig implements Parcelable {

    public WeiServer weiSever;

    public WeiServer getWeiSever() {
        return weiSever;
    }

    public void setWeiSever(WeiServer weiSever) {
        this.weiSever = weiSever;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the object's class name ahead of its fields, so a null weiSever
        // is allowed. That stored name is why the read side must be given a class loader.
        dest.writeParcelable(this.weiSever, flags);
    }

    public MicroConfig() {
    }

    public MicroConfig(Parcel in) {
        // The WeiServer class loader lets the Parcel resolve the nested class name written by
        // writeParcelable; with the wrong loader, unparcelling fails at runtime.
        this.weiSever = in.readParcelable(WeiServer.class.getClassLoader());
    }

    /**
     * The Parcelable contract requires a static field named exactly CREATOR, which the framework
     * uses to rebuild instances and typed arrays.
     */
    public static final Creator<MicroConfig> CREATOR = new Creator<MicroConfig>() {
        @Override
        public MicroConfig createFromParcel(Parcel source) {
            return new MicroConfig(source);
        }

        @Override
        public MicroConfig[] newArray(int size) {
            return new MicroConfig[size];
        }
    };

    public static class WeiServer implements Parcelable {
        public String title;
        public String link;
        public String imageName;

        public String getImageName() {
            return imageName;
        }

        public String getLink() {
            return link;
        }

        public String getTitle() {
            return title;
        }

        public void setImageName(String imageName) {
            this.imageName = imageName;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A Parcel is positional, so these three writes must stay in the same order as the
            // reads in WeiServer(Parcel). Swapping two of them would silently swap title, link and
            // image name.
            dest.writeString(this.title);
            dest.writeString(this.link);
            dest.writeString(this.imageName);
        }

        public WeiServer() {
        }

        public WeiServer(Parcel in) {
            this.title = in.readString();
            this.link = in.readString();
            this.imageName = in.readString();
        }

        public static final Creator<WeiServer> CREATOR = new Creator<WeiServer>() {
            @Override
            public WeiServer createFromParcel(Parcel source) {
                return new WeiServer(source);
            }

            @Override
            public WeiServer[] newArray(int size) {
                return new WeiServer[size];
            }
        };
    }

}
