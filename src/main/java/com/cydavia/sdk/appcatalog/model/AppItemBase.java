/*
 * Serializable bean for one catalog app entry. Its type tests look only at which uri fields are
 * non-empty per SdkUtils.isEmpty, and getActionURI always returns the install uri whatever the
 * type.
 */
package com.cydavia.sdk.appcatalog.model;

import java.io.Serializable;

import com.cydavia.sdk.core.utils.SdkUtils;

/**
 * Catalog fields shared by every app entry (base of AppDescriptor). A market app is opened in the
 * web view at its uri, a web app is launched by uri through the SXTB app, any other app is
 * installed from its install uri.
 */
public class AppItemBase implements Serializable {

    /**
     * Fixed at 1L, so stored entries keep deserializing after compatible field changes; changing
     * the number makes stored instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int psk;
    private int versionPsk;
    /**
     * appType is stored as given; isWebApp and isMarketApp do not consult it.
     */
    private int appType;
    private int appID;
    private String name;
    private String shortDescription;
    private String releaseDate;
    private String iconName;
    /**
     * Of the three uris only installUri has a getter (getActionURI); webAppUri and marketUri are
     * read only by the type tests below.
     */
    private String installUri;
    private String webAppUri;
    private String marketUri;
    private String version;
    private String bundleId;
    /**
     * Both are plain Strings, kept as given, with no parsing here.
     */
    private String alias_nm;
    private String is_showlist;

    public int getPsk() {
        return psk;
    }

    public void setPsk(int psk) {
        this.psk = psk;
    }

    public void setVersionPsk(int versionPsk) {
        this.versionPsk = versionPsk;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public int getAppID() {
        return appID;
    }

    public void setAppID(int appID) {
        this.appID = appID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setInstallUri(String installUri) {
        this.installUri = installUri;
    }

    public void setWebAppUri(String webAppUri) {
        this.webAppUri = webAppUri;
    }

    public void setMarketUri(String marketUri) {
        this.marketUri = marketUri;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getAlias_nm() {
        return alias_nm;
    }

    public void setAlias_nm(String alias_nm) {
        this.alias_nm = alias_nm;
    }

    public String getIs_showlist() {
        return is_showlist;
    }

    public void setIs_showlist(String is_showlist) {
        this.is_showlist = is_showlist;
    }

    /**
     * Launched by uri through the SXTB app (webapp_uri given).
     */
    public boolean isWebApp() {
        return !SdkUtils.isEmpty(webAppUri);
    }

    /**
     * Opened in the web view at its uri (marketapp_uri given).
     */
    public boolean isMarketApp() {
        return !SdkUtils.isEmpty(marketUri);
    }

    /**
     * True when either uri is set; an entry with both set passes isWebApp and isMarketApp alike,
     * and nothing here ranks one above the other.
     */
    public boolean isURILaunchable() {
        return isWebApp() || isMarketApp();
    }

    /**
     * The download address of the app's package.
     */
    public String getActionURI() {
        // Not tied to the type: it returns installUri even for web and market apps, and null when
        // it was never set.
        return installUri;
    }
}
