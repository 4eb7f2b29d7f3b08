package com.cydavia.sdk.appcatalog.model;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.Serializable;
import java.util.List;

import com.cydavia.sdk.core.utils.SdkUtils;
import unnamed.PackageUtils;

/**
 * This is the super-basic representation of an app. It is used to populate all
 * kinds of lists of apps, but does not guarantee to have images. i.e. Use it
 * when populating an App List UI, and then when you click on something go to an
 * AppDetail UI.
 */
public class AppDescriptor extends AppItemBase implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -2328663542479186906L;

    private String urlScheme;
    private int status;
    private boolean installable;
    private boolean mandatory;
    private boolean forced;
    private double averageRatingScore;
    private String updateStatus;
    private int sortWeight;
    // this is the app name in lower-case.
    private String lowAppName;

    /**
     * 功能描述：获取更新内容描述
     */
    private String update_context;

    private String version_name;

    /**
     * Held as a String rather than an int, so version codes compare as text unless parsed first.
     */
    private String version_code;

    private String uri;
    /**
     * Stored and returned as the same list reference, with no copy on set or get.
     */
    private List<AppResource> resourcelist;

    /**
     * @return the update_context
     */
    public String getUpdate_context() {
        return update_context;
    }

    /**
     * @param update_context
     *            the update_context to set
     */
    public void setUpdate_context(String update_context) {
        this.update_context = update_context;
    }

    /**
     * @return the version_name
     */
    public String getVersion_name() {
        return version_name;
    }

    /**
     * @param version_name
     *            the version_name to set
     */
    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    /**
     * @return the version_code
     */
    public String getVersion_code() {
        return version_code;
    }

    /**
     * @param version_code
     *            the version_code to set
     */
    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    /**
     * @return the uri
     */
    public String getUri() {
        return uri;
    }

    /**
     * @param uri
     *            the uri to set
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * @return the resourcelist
     */
    public List<AppResource> getResourcelist() {
        return resourcelist;
    }

    /**
     * @param resourcelist
     *            the resourcelist to set
     */
    public void setResourcelist(List<AppResource> resourcelist) {
        this.resourcelist = resourcelist;
    }

    /**
     * 获取updateStatus
     */
    public String getUpdateStatus() {
        return updateStatus;
    }

    /**
     * 设置updateStatus
     */
    public void setUpdateStatus(String updateStatus) {
        this.updateStatus = updateStatus;
    }

    /**
     * 获取sortWeight This value is used to sort apps among update items.
     */
    public int getSortWeight() {
        return sortWeight;
    }

    /**
     * 设置sortWeight
     */
    public void setSortWeight(int sortWeight) {
        this.sortWeight = sortWeight;
    }

    /**
     * 获取lowercaseAppName
     */
    public String getLowercaseAppName() {
        return lowAppName;
    }

    /**
     * 设置lowercaseAppName
     */
    public void setLowercaseAppName(String lowerCaseAppName) {
        this.lowAppName = lowerCaseAppName;
    }

    /**
     * 获取urlScheme for launching the app if it is installed
     */
    public String getUrlScheme() {
        return urlScheme;
    }

    /**
     * 设置urlScheme for launching the app if it is installed
     */
    public void setUrlScheme(String urlScheme) {
        this.urlScheme = urlScheme;
    }

    /**
     * 获取status A status of 2 means downloaded.
     */
    public int getStatus() {
        return status;
    }

    /**
     * 设置status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 获取installable flag.
     */
    public boolean isInstallable() {
        return installable;
    }

    /**
     * 设置installable flag.
     */
    public void setInstallable(boolean isInstallable) {
        this.installable = isInstallable;
    }

    /**
     * Checks if app is installed. Uses status from "status" string if bundleId
     * is not valid since maybe it is not initialized.
     */
    public boolean isInstalled(Context context) {
        boolean isInstalled = false;

        // URI-launchable apps skip every check and return false.
        if (!isURILaunchable()) {
            String bundleId = getBundleId();
            if ((context != null) && (!SdkUtils.isEmpty(bundleId))) {
                isInstalled = PackageUtils.isPackageInstalled(context,
                        bundleId);
            } else {
                // status 2 means the download is complete
                if (status == 2) {
                    isInstalled = true;
                }
            }
        }

        return isInstalled;
    }

    /**
     * Get the package installed information synchronously.
     */
    public PackageInfo getPackageInstalledInfo(Context context) {
        PackageInfo packageInfo = null;
        if (!isURILaunchable()) {
            String bundleId = getBundleId();
            if ((context != null) && (!SdkUtils.isEmpty(bundleId))) {
                packageInfo = PackageUtils.getPackageInfo(context, bundleId);
            }
        }
        return packageInfo;
    }

    /**
     * get the package info synchronously if device has it installed
     */
    public PackageInfo getPackageInstalledInfo(Context context, String bundleId) {
        PackageInfo packageInfo = null;
        if ((context != null) && (!SdkUtils.isEmpty(bundleId))) {
            packageInfo = PackageUtils.getPackageInfo(context,
                    bundleId);
        }
        return packageInfo;
    }

    /**
     * 用来判断升级app是否为必须升级
     */
    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean isMandatory) {
        this.mandatory = isMandatory;
    }

    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean isForced) {
        this.forced = isForced;
    }

    public double getAverageRatingScore() {
        return averageRatingScore;
    }

    public void setAverageRatingScore(double averageRatingScore) {
        this.averageRatingScore = averageRatingScore;
    }

    @Override
    public String toString() {
        // Only some fields are printed. update_context, version_name, version_code, uri and
        // resourcelist are left out.
        return "AppDescriptor [sortWeight=" + sortWeight + ", lowAppName="
                + lowAppName + ", iconName=" + getIconName() + ", urlScheme="
                + urlScheme + ", status=" + status + ", installable="
                + installable + ", bundleId=" + getBundleId() + ", mandatory="
                + mandatory + ", forced=" + forced + ", averageRatingScore="
                + averageRatingScore + ", updateStatus=" + updateStatus
                + ", version=" + getVersion() + "]";
    }
}
