/*
 * Maps each catalog operation to the exact JSON-RPC method string the server expects.
 * CatalogWebservice calls toString on the chosen constant and sends that string as the request's
 * method, so the text in parentheses, not the constant name, is what goes out. Constant names and
 * strings often differ; for example, GetOperation sends com.cydavia.easesdk.hotline and
 * GetReadTime sends com.cydavia.easesdk.clientlog. To trace a server call back to its constant,
 * search for the string.
 */
package com.cydavia.sdk.appcatalog.ws;

/**
 * The JSON method names that can be invoked on the web service.
 */
public enum CatalogMethod {
    /**
     * Strings use either the com.cydavia.eas namespace, split by area such as apps, media, user or
     * appswell, or the com.cydavia.easesdk namespace; any edit to a string is sent as is, with no
     * check here.
     */
    GetAllApps("com.cydavia.eas.apps.getallapplications"),
    GetCategoriesByUser("com.cydavia.eas.apps.getcategoriesbyuser"),
    GetAppsByCategory("com.cydavia.eas.apps.getapplicationsbycategory"),
    /**
     * The -iphone suffix is part of the method name and must be sent unchanged.
     */
    GetAppDetails("com.cydavia.eas.apps.getappdetails-iphone"),
    GetIconForApp("com.cydavia.eas.apps.geticonforapp"),
    GetMediaGroups("com.cydavia.eas.media.getmediagroups"),
    GetMediaForGroup("com.cydavia.eas.media.getmediaforgroup"),
    GetMediaForApp("com.cydavia.eas.apps.getmediafilesforappversion"),
    // Get All Media
    GetAllMediaForUser("com.cydavia.eas.media.getallmediasforuser"),
    // end Get All Media
    UpdateCount("com.cydavia.eas.apps.updatecountforuser"),
    UpdatesForUser("com.cydavia.eas.apps.updatesforuser"),
    UpdatesForUserCPIC("com.cydavia.eas.apps.updatesforusercpic"),
    GetRequiredApps("com.cydavia.eas.apps.getrequiredapplications"),
    GetScreenShots("com.cydavia.eas.apps.getstorefilesforappversion"),
    Search("com.cydavia.eas.apps.search"),
    // General
    GetInstallFiles("com.cydavia.eas.apps.getinstallfilesforappversion"),
    RequestAppForDownload(
            "com.cydavia.eas.apps.requestapplicationfordownload"),
    GetAppsForDownload("com.cydavia.eas.apps.getapplicationsfordownload"),
    MarkDownloadComplete("com.cydavia.eas.apps.markdownloadrequestcomplete"),
    // Registering for back end services
    RegisterEnterpriseCatalog(
            "com.cydavia.eas.user.registerenterprisecatalog"),
    GetInstallsForUser("com.cydavia.eas.apps.installsforuser"),
    AssociateDeviceWithUser("com.cydavia.eas.user.thirdpartylogin"),
    RegisterForNotifications(
            "com.cydavia.eas.user.notificationregistration"),
    GetAppswellRatingUrl("com.cydavia.eas.appswell.geturlappswellrating"),
    GetAppswellAppIdeasUrl("com.cydavia.eas.appswell.geturlappswellideas"),

    // AppCore: P07 登录验证
    CpicSSoRequestValidate("com.cydavia.easesdk.authenticateserver"),

    GetApplicationEnv("com.cydavia.easesdk.getapplicationenv"),

    GetVideoPathInfoUrl("com.cydavia.easesdk.videolist"),

    GetSoftInfoUrl("com.cydavia.easesdk.deviceversion"),

    // Clear ratings cache
    ClearRatingsCache("com.cydavia.eas.apps.clearratingcache"),

    GetMyCardInfo("com.cydavia.easesdk.getusercard"),
    GetAppsByPackName("com.cydavia.eas.apps.getapplicationbyname"),
    GetReadTime("com.cydavia.easesdk.clientlog"),
    GetSXTBsubarea("com.cydavia.easesdk.networkchannel"),
    GetClickOnApp("com.cydavia.easesdk.set_click_appinfo_to_p11"),
    GetPhoneMobile("com.cydavia.easesdk.update_phone_info"),
    GetInstallAppLog("com.cydavia.easesdk.set_appupdateinfo_to_p11"),
    GetOperation("com.cydavia.easesdk.hotline"),
    // AppCore: 微服务
    GetFangzhen("com.cydavia.easesdk.fangzhen"),
    // AppCore: 微服务-应用公告
    GetNotification("com.cydavia.easesdk.notice"),
    // AppCore: P13修改密码
    changeP13Password("com.cydavia.easesdk.changeP13Password");

    private final String value;

    private CatalogMethod(String val) {
        value = val;
    }

    /**
     * Returns the wire string rather than the constant name, which is what lets CatalogWebservice
     * pass methodName.toString() directly; changing this would change the method of every catalog
     * request.
     */
    @Override
    public String toString() {
        return value;
    }
}
