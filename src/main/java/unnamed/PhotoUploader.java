/*
 * upload gathers regular files from the picture folder, and from the unuploaded folder when
 * retryUnuploaded is set. It then posts each file in turn and moves it according to the outcome. A
 * picture counts as sent only when the response succeeds and its JSON body has status true. Any
 * exception, including an unparsable body, counts as unsent.
 */
package unnamed;

import android.content.Context;

import belletec.frame.http.BelletecHttp;
import belletec.frame.http.BelletecResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends the pictures waiting in the picture folder (and, with retryUnuploaded, those left in the
 * unuploaded folder) to app.conf's "uploadservice" as multipart field "file"; a sent picture moves
 * to the uploaded folder, one that fails to the unuploaded folder.
 */
class PhotoUploader {
    private final Context context;
    private final boolean retryUnuploaded;
    private final String pictureDir;
    private final String uploadedDir;
    private final String unuploadedDir;

    PhotoUploader(Context context, boolean retryUnuploaded, String pictureDir, String uploadedDir, String unuploadedDir) {
        this.context = context;
        this.retryUnuploaded = retryUnuploaded;
        this.pictureDir = pictureDir;
        this.uploadedDir = uploadedDir;
        this.unuploadedDir = unuploadedDir;
    }

    void upload() {
        List<File> pictures = new ArrayList<File>();
        addFiles(pictures, pictureDir);
        if (retryUnuploaded) {
            addFiles(pictures, unuploadedDir);
        }
        // The service address is read from the app.conf asset on every call to upload.
        String url = LocalDataStore.loadAssetProperties(context, "app.conf").get("uploadservice");
        // Both target folders are created before the loop so renameTo has a directory to move
        // into. mkdirs on an existing folder does nothing.
        new File(uploadedDir).mkdirs();
        new File(unuploadedDir).mkdirs();
        for (File picture : pictures) {
            boolean sent = false;
            try {
                BelletecResponse result = BelletecHttp.create().url(url).add("file", picture)
                        .add("bussinessCode", context.getPackageName()).multipart().response();
                sent = result.success() && new JSONObject(result.content()).optBoolean("status");
            } catch (Exception e) {
                AppLog.logException(e);
            }
            // A retried picture that fails again keeps its place and name in the unuploaded
            // folder. One that succeeds leaves that folder.
            picture.renameTo(new File(sent ? uploadedDir : unuploadedDir, picture.getName()));
        }
    }

    private static void addFiles(List<File> list, String dir) {
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders are skipped. listFiles returns null for a missing folder, which adds
                // nothing.
                if (file.isFile()) {
                    list.add(file);
                }
            }
        }
    }
}
