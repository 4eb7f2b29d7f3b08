/*
 * Maps each call to a one-based integer taken from declaration order: toInt adds one to the
 * ordinal and fromInt subtracts one to index values(), so the two are inverse for 1 through 50.
 */
package com.cydavia.sdk.core;

/**
 * JSON-RPC call ids of the core (login) calls. The constants mirror EASWebserviceMethod in the same
 * order, so EASWebserviceMethod.fromInt and the reply "id" map onto the same numbers
 * (Authenticate = 32); UpdateToken follows them (= 50).
 */
public enum EASEWebserviceMethod {

  /**
   * Position is the id: inserting, removing or reordering any constant shifts every later id, so a
   * constant added before Authenticate would turn it from 32 into 33 and break the match with
   * EASWebserviceMethod and with reply ids.
   */
  EASWebserviceMethodLogin, EASWebserviceMethodAddUser, EASWebserviceMethodAllApps, EASWebserviceMethodAppsByCategory, EASWebserviceMethodAppsByOrganization,
  EASWebserviceMethodAppsWithSearchQuery, EASWebserviceMethodStoreFilesForAppVersion, EASWebserviceMethodInstallFilesForAppVersion,
  EASWebserviceMethodRequestAppForDownload, EASWebserviceMethodGetAppsMarkedForDownload, EASWebserviceMethodGetDownloadInfo, EASWebserviceMethodMarkDownloadComplete, EASWebserviceMethodClearMarkedApplications, EASWebserviceMethodCategoriesForUser, EASWebserviceMethodScreenshotsForVersion,
  EASWebserviceMethodIconForApp, EASWebserviceMethodAppDetailsForVersion, EASWebserviceMethodMediaForVersion,
  EASWebserviceMethodGetMediaGroups, EASWebserviceMethodGetMediaForGroup,
  EASWebserviceMethodGetUpdatesForUser, EASWebserviceMethodGetUpdateCountForUser, EASWebserviceMethodClearQueuesForUser, EASWebserviceMethodRegisterEnterpriseCatalog, EASWebserviceMethodRegisterRecoedCatalog,
  EASWebserviceMethodRegisterInstallAppCatalog, EASWebserviceMethodRegisterClickOnAppCatalog, EASWebserviceMethodRegisterOperation, EASWebserviceMethodThirdPartyLogin, EASWebserviceMethodHasManditoryApplications, EASWebserviceMethodALLVIDEOS,
  EASEWebserviceMethodAuthenticate, EASEWebserviceMethodGetApplicationEnv,
  EASWebserviceMethodWSDMGetByPSK, EASWebserviceMethodWSDMGetByFilter, EASWebserviceMethodWSDMAdd, EASWebserviceMethodWSDMEdit, EASWebserviceMethodWSDMDelete,
  EASWebserviceMethodFileUploadStart, EASWebserviceMethodFileUploadChunk, EASWebserviceMethodFileUploadComplete,
  EASWebserviceMethodSettingsForAccount, EASWebserviceMethodInstallsForUser, EASWebserviceMethodGetMediaForUser,
  EASWebserviceMethodChangeP13Password,
  EASWebserviceMethodRegisterForNotifications, EASWebserviceMethodAppswellUrlForRating, EASWebserviceMethodAppswellUrlForAppIdeas, EASWebserviceMethodClearRatingsCache,
  /**
   * Last constant, so calls appended after it get 51 and up without moving existing ids.
   */
  EASEWebserviceMethodUpdateToken;

  /**
   * One-based, like EASWebserviceMethod.toInt.
   */
  public int toInt() {
    // EASWebserviceMethodLogin gives 1 and EASEWebserviceMethodGetApplicationEnv gives 33.
    return ordinal() + 1;
  }

  /**
   * Expects a one-based value; out of range throws ArrayIndexOutOfBoundsException.
   */
  public static EASEWebserviceMethod fromInt(int value) {
    // fromInt(0) computes index -1 and throws; fromInt(50) returns UpdateToken.
    return values()[value - 1];
  }
}
