package com.cydavia.ease.appcatalog.cordova.plugin.picture;

import belletec.plugins.m.cordova.picture.MPictureAlbumActivity;

/**
 * CXPicture's album picker: the same gallery multi-select as MPicture's (extra "maxdcim", result
 * "list" of picture paths).
 */
public class CXGetPhotoActivity extends MPictureAlbumActivity {
}
