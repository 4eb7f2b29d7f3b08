/*
 * Mutable holder of one picture path string; path is null until setPath is called.
 */
package com.cydavia.sdk.appcatalog.model;

/**
 * One picture address shown by the picture pager.
 */
public class PreviewPicModel {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
