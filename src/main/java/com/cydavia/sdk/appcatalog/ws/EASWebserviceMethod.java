/*
 * Numbers the webservice operations: CatalogWebservice passes toInt() of the chosen constant into
 * JsonRpcRequest together with the method string. The number is only the constant's position plus
 * one, so the declaration order fixes every number sent.
 */
package com.cydavia.sdk.appcatalog.ws;

import com.cydavia.sdk.core.EASEWebserviceMethod;

public enum EASWebserviceMethod {

    /**
     * Inserting, removing or reordering a constant shifts the number of every constant after it;
     * EASWebserviceMethodLogin is 1 and EASWebserviceMethodAddUser is 2.
     */
    EASWebserviceMethodLogin, EASWebserviceMethodAddUser, EASWebserviceMethodAllApps, EASWebserviceMethodAppsByCategory, EASWebserviceMethodAppsByOrganization,
    EASWebserviceMethodAppsWithSearchQuery, EASWebserviceMethodStoreFilesForAppVersion, EASWebserviceMethodInstallFilesForAppVersion,
    // general
    EASWebserviceMethodRequestAppForDownload, EASWebserviceMethodGetAppsMarkedForDownload, EASWebserviceMethodGetDownloadInfo, EASWebserviceMethodMarkDownloadComplete, EASWebserviceMethodClearMarkedApplications, EASWebserviceMethodCategoriesForUser, EASWebserviceMethodScreenshotsForVersion,
    EASWebserviceMethodIconForApp,
    EASWebserviceMethodAppDetailsForVersion, EASWebserviceMethodMediaForVersion,
    // Get All Media
    EASWebserviceMethodGetMediaGroups, EASWebserviceMethodGetMediaForGroup,
    EASWebserviceMethodGetUpdatesForUser, EASWebserviceMethodGetUpdateCountForUser, EASWebserviceMethodClearQueuesForUser, EASWebserviceMethodRegisterEnterpriseCatalog, EASWebserviceMethodRegisterRecoedCatalog, // AppCore，用户记录
    EASWebserviceMethodRegisterInstallAppCatalog, // AppCore，最新安装应用
                                                  // 列表上传接口
    EASWebserviceMethodRegisterClickOnAppCatalog, // AppCore，点击应用上传信息
                                                  // 接口
    EASWebserviceMethodRegisterOperation, // AppCore，应用消息推送点击
    // AppCore
    EASWebserviceMethodThirdPartyLogin, // P07系统登录
    EASWebserviceMethodHasManditoryApplications,
    EASWebserviceMethodALLVIDEOS,
    // P07 登录验证
    EASEWebserviceMethodAuthenticate, EASEWebserviceMethodGetApplicationEnv,
    EASWebserviceMethodWSDMGetByPSK, EASWebserviceMethodWSDMGetByFilter, EASWebserviceMethodWSDMAdd, EASWebserviceMethodWSDMEdit, EASWebserviceMethodWSDMDelete,
    // File upload.
    EASWebserviceMethodFileUploadStart, EASWebserviceMethodFileUploadChunk, EASWebserviceMethodFileUploadComplete,
    EASWebserviceMethodSettingsForAccount, EASWebserviceMethodInstallsForUser, EASWebserviceMethodGetMediaForUser,
    EASWebserviceMethodChangeP13Password,
    EASWebserviceMethodRegisterForNotifications, EASWebserviceMethodAppswellUrlForRating, EASWebserviceMethodAppswellUrlForAppIdeas, EASWebserviceMethodClearRatingsCache;

    /**
     * Adds one to the zero-based ordinal, so no constant maps to 0.
     */
    public int toInt() {
        return ordinal() + 1;
    }

    /**
     * Looks up position value - 1 in the separate core EASEWebserviceMethod enum, not in this one,
     * so it round-trips with toInt only while the two enums list their constants in the same
     * order. A value of 0, or one greater than that enum's size, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static EASEWebserviceMethod fromInt(int value) {
        return EASEWebserviceMethod.values()[value - 1];
    }
}
