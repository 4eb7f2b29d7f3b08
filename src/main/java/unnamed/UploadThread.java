/*
 * Runs PhotoUploader.upload on its own thread, passing the stored context, true and the picture,
 * uploaded and unuploaded directories from StoragePaths.
 */
package unnamed;

import android.content.Context;

/**
 * 处理图片上传
 *
 */
final class UploadThread extends Thread {
    final Context context;

    UploadThread(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        new PhotoUploader(context, true, StoragePaths.pictureDir, StoragePaths.uploadedDir, StoragePaths.unuploadedDir).upload();
    }
}
