/*
 * Holds the text for an app's detail view (title, subtitle, summary, description and a detail URL)
 * as plain mutable strings; AppDetailWebservice produces one from a server reply through its
 * parser.
 */
package com.cydavia.sdk.appcatalog.model;

public class AppDetailInfo {

    /**
     * Every field starts as an empty string, so a getter returns "" rather than null unless a
     * setter stores null.
     */
    private String title = "";
    private String subtitle = "";
    private String summary = "";
    private String description = "";

    private String detailUrl = "";

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
