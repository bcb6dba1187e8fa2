/*
 * Builds full search addresses, parameters in the order appended, to pass to CloudApi.searchFiles.
 */
package com.app.main.cloud.api;

import android.net.Uri;

import app.net.ApiUrls;

/**
 * The addresses of the cloud disk's searches.
 */
public class CloudUrls {

    /** Searches the unit's disk of the unit fid. */
    public static String buildUnitSearchUrl(String puid, String keyword, int pageSize, int page, String fid) {
        // appendQueryParameter percent-encodes each value, so a keyword with spaces or non-ASCII
        // text is sent intact; numbers go as decimal text.
        return search("pan/unit/search").appendQueryParameter("puid", puid).appendQueryParameter("keyword", keyword)
                .appendQueryParameter("size", String.valueOf(pageSize)).appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("fid", fid).toString();
    }

    /** Searches the user's disk below the folder; categoryType 1 includes resources. */
    public static String buildSearchUrl(String puid, String keyword, int pageSize, int page, String folderId, int categoryType) {
        // Same pattern on the personal path, with folderId limiting the search and categoryType
        // sent as decimal text.
        return search("pan/personal/search").appendQueryParameter("puid", puid).appendQueryParameter("keyword", keyword)
                .appendQueryParameter("size", String.valueOf(pageSize)).appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("folderId", folderId).appendQueryParameter("categoryType", String.valueOf(categoryType)).toString();
    }

    /** Searches the shared folder of the share. */
    public static String buildShareSearchUrl(String puid, String keyword, String shareId, int pageSize, int page,
                                             String folderId, int categoryType) {
        // Adds shareid so the search stays inside one share; the builder takes keyword before
        // shareId and pageSize before page.
        return search("pan/share/search").appendQueryParameter("puid", puid).appendQueryParameter("keyword", keyword)
                .appendQueryParameter("shareid", shareId).appendQueryParameter("size", String.valueOf(pageSize))
                .appendQueryParameter("page", String.valueOf(page)).appendQueryParameter("folderId", folderId)
                .appendQueryParameter("categoryType", String.valueOf(categoryType)).toString();
    }

    /**
     * Joins by plain concatenation, so the separator between ApiUrls.DISK and the path has to come
     * from DISK itself.
     */
    private static Uri.Builder search(String path) {
        return Uri.parse(ApiUrls.DISK + path).buildUpon();
    }
}
