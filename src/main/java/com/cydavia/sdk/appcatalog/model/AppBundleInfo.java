/*
 * Holds one bundle name as a plain mutable string, null until set.
 */
package com.cydavia.sdk.appcatalog.model;

public class AppBundleInfo {

    private String bundleName;

    public String getBundleName() {
        return bundleName;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }
}
