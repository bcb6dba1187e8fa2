/*
 * Collects the web screen's settings (page address, title, post data or inline HTML, and numeric
 * and boolean display flags) and moves them between activities as a Parcelable. The Parcel
 * constructor and writeToParcel walk the fields in one fixed order (strings first, then ints, then
 * booleans as single bytes), so the two must always change together. WebAppViewerActivity reads an
 * instance from its "webViewerParams" extra, or builds one from the "url" and "useClientTool"
 * extras when that extra is absent.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebSettings;

/**
 * What the web screen is to show and how: the page, its post data or inline HTML, and the
 * toolbar and button options. Handed to the web screen in an Intent under "webViewerParams".
 */
public class WebViewerParams implements Parcelable {
    public String url;
    public String title;
    public String postData;
    public String html;
    public String extraUrl;
    public String homeAction;
    public String homeBroadcastAction;
    /**
     * 0: no client toolbar; 1: the client toolbar; 2 and 3: toolbar styles the page asked for.
     */
    public int useClientTool;
    public int toolbarType;
    /**
     * cacheMode is the only field with a non-zero default. An instance read from a Parcel takes
     * whatever value was written, so this default applies only to instances made with the no-arg
     * constructor.
     */
    public int cacheMode = WebSettings.LOAD_DEFAULT;
    public int fullScreenEnable;
    public int isOffline;
    public int loadType;
    public int screenCastEnable;
    public int showBackBtnOnFrontPage;
    public int showWebHomeBtn;
    public int showWebHomeBtnOnFrontPage;
    public int showCloseBtnOnForwardPage;
    public boolean canPull;
    public boolean canLandscape;
    public boolean scalability;

    /**
     * Leaves every string null, every int 0 except cacheMode, and every boolean false;
     * useClientTool therefore starts at 0 here.
     */
    public WebViewerParams() {
    }

    /**
     * Reads seven strings, eleven ints and three bytes in the same order writeToParcel writes
     * them. A field inserted in only one of the two methods shifts every later value into the
     * wrong field.
     */
    protected WebViewerParams(Parcel in) {
        url = in.readString();
        title = in.readString();
        postData = in.readString();
        html = in.readString();
        extraUrl = in.readString();
        homeAction = in.readString();
        homeBroadcastAction = in.readString();
        useClientTool = in.readInt();
        toolbarType = in.readInt();
        cacheMode = in.readInt();
        fullScreenEnable = in.readInt();
        isOffline = in.readInt();
        loadType = in.readInt();
        screenCastEnable = in.readInt();
        showBackBtnOnFrontPage = in.readInt();
        showWebHomeBtn = in.readInt();
        showWebHomeBtnOnFrontPage = in.readInt();
        showCloseBtnOnForwardPage = in.readInt();
        // Any non-zero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        canPull = in.readByte() != 0;
        canLandscape = in.readByte() != 0;
        scalability = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(postData);
        dest.writeString(html);
        dest.writeString(extraUrl);
        dest.writeString(homeAction);
        dest.writeString(homeBroadcastAction);
        dest.writeInt(useClientTool);
        dest.writeInt(toolbarType);
        dest.writeInt(cacheMode);
        dest.writeInt(fullScreenEnable);
        dest.writeInt(isOffline);
        dest.writeInt(loadType);
        dest.writeInt(screenCastEnable);
        dest.writeInt(showBackBtnOnFrontPage);
        dest.writeInt(showWebHomeBtn);
        dest.writeInt(showWebHomeBtnOnFrontPage);
        dest.writeInt(showCloseBtnOnForwardPage);
        // Each boolean travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (canPull ? 1 : 0));
        dest.writeByte((byte) (canLandscape ? 1 : 0));
        dest.writeByte((byte) (scalability ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WebViewerParams> CREATOR = new Creator<WebViewerParams>() {
        @Override
        public WebViewerParams createFromParcel(Parcel in) {
            return new WebViewerParams(in);
        }

        @Override
        public WebViewerParams[] newArray(int size) {
            return new WebViewerParams[size];
        }
    };

    /**
     * Fields without a setter here, such as html or cacheMode, are public and are assigned
     * directly. The accessors read and write the same fields with no checks.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getHtml() {
        return html;
    }

    public String getExtraUrl() {
        return extraUrl;
    }

    public String getHomeAction() {
        return homeAction;
    }

    public String getHomeBroadcastAction() {
        return homeBroadcastAction;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public int getFullScreenEnable() {
        return fullScreenEnable;
    }

    public int getIsOffline() {
        return isOffline;
    }

    public void setIsOffline(int isOffline) {
        this.isOffline = isOffline;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public int getScreenCastEnable() {
        return screenCastEnable;
    }

    public int getShowBackBtnOnFrontPage() {
        return showBackBtnOnFrontPage;
    }

    public int getShowWebHomeBtn() {
        return showWebHomeBtn;
    }

    public int getShowWebHomeBtnOnFrontPage() {
        return showWebHomeBtnOnFrontPage;
    }

    public int getShowCloseBtnOnForwardPage() {
        return showCloseBtnOnForwardPage;
    }

    public void setShowCloseBtnOnForwardPage(int showCloseBtnOnForwardPage) {
        this.showCloseBtnOnForwardPage = showCloseBtnOnForwardPage;
    }

    public boolean isCanPull() {
        return canPull;
    }

    public void setCanPull(boolean canPull) {
        this.canPull = canPull;
    }

    public boolean isCanLandscape() {
        return canLandscape;
    }

    public void setScalability(boolean scalability) {
        this.scalability = scalability;
    }
}
