/*
 * Read-only record of one download: there are no setters or constructor arguments, so the fields
 * keep Java defaults (null, 0, false) unless set another way.
 */
package com.cydavia.sdk.appcatalog.model;

/**
 * One queued app package download.
 */
public class DownloadItem {

    private String downloadUri;
    private String name;
    private String bundleId;
    private int psk;
    private boolean update;

    public String getDownloadUri() {
        return downloadUri;
    }

    public String getName() {
        return name;
    }

    public String getBundleId() {
        return bundleId;
    }

    public int getPsk() {
        return psk;
    }

    public boolean isUpdate() {
        return update;
    }
}
