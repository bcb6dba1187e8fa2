/*
 * A change response whose data lists the items that could not be saved.
 */
package com.elnoren.mobile.clouddisk.bean;

import java.util.List;

/**
 * The answer to saving files into a disk: the files that could not be saved.
 */
public class UnitCloudSaveResponse extends CloudBaseResponse {
    private List<SaveFailedResponse> data;

    public List<SaveFailedResponse> getData() {
        return data;
    }
}
