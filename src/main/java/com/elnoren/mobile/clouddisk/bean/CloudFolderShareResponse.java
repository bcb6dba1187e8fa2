/*
 * A change response whose data is the FolderShare the server reports for the shared folders.
 */
package com.elnoren.mobile.clouddisk.bean;

/**
 * The share that the server made of the folders.
 */
public class CloudFolderShareResponse extends CloudBaseResponse {
    private FolderShare data;

    public FolderShare getData() {
        return data;
    }
}
