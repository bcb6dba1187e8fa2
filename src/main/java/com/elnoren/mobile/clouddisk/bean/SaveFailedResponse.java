package com.elnoren.mobile.clouddisk.bean;

/**
 * A file that could not be saved into the disk.
 */
public class SaveFailedResponse {
}
