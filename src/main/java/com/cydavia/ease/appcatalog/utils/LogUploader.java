/*
 * Packs the app's log files into a zip named after the current user and posts it as a multipart
 * request to the uploadservice URL from app.conf, then shows the outcome in a toast. upload shows
 * a spinner, runs uploadLogs on a new thread, and returns to the UI thread to dismiss the dialog
 * and show the returned message. uploadLogs builds the archive through zipLogFiles before sending
 * it.
 */
package com.cydavia.ease.appcatalog.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import belletec.frame.http.BelletecHttp;
import belletec.frame.http.BelletecResponse;
import belletec.libraries.log.LogFile;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import unnamed.LocalDataStore;

public class LogUploader {
    private final String          tag            = LogUploader.class.getSimpleName();
    private Activity              activity       = null;
    private ProgressDialog        progressDialog = null;
    private Map<String, String>   config         = null;

    /**
     * Loads app.conf and builds the dialog up front, so upload can show the dialog at once.
     */
    public LogUploader(Activity mActivity) {
        this.activity = mActivity;
        this.config = LocalDataStore.loadAssetProperties(activity, "app.conf");

        initProgressDialog();
    }

    private void initProgressDialog() {
        this.progressDialog = new ProgressDialog(this.activity);
        this.progressDialog.setMessage("正在上传");
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setIndeterminate(false);
        // Not cancelable, so the user cannot dismiss the spinner before the background work
        // finishes.
        this.progressDialog.setCancelable(false);
    }

    public void upload() {
        if (this.progressDialog != null) {
            this.progressDialog.show();
        }

        // File and network work stay off the UI thread. Only the dialog and toast calls go back
        // through runOnUiThread, because views may be touched only on that thread.
        new Thread() {
            @Override
            public void run() {
                final String message = uploadLogs();

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        Toast.makeText(activity.getApplicationContext(),
                                    message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }.start();
    }

    /**
     * 上传日志方法
     */
    private String uploadLogs() {
        // Starts as the failure text, so any exception swallowed below returns it unchanged.
        String message = "日志上传失败";

        try {
            String logsDir = LogFile.getLogDir();

            // A missing log directory setting and a directory absent on disk get different
            // messages.
            if (logsDir == null) {
                message = "上传错误";
                return message;
            }

            File dirObj = new File(logsDir);

            if (!dirObj.exists()) {
                message = "日志文件不存在";
                return message;
            }

            List<String> filePathsList = new ArrayList<String>();

            // The listing is taken before any old archive is deleted below, so it may include that
            // archive's path; zipLogFiles skips that path.
            File[] files = dirObj.listFiles();

            for (File file : files) {
                filePathsList.add(file.getPath());
            }

            // One archive name per user, placed inside the log directory itself.
            String zipFileName = "log_Android_"
                        + LocalDataStore.getUserName(activity.getApplicationContext()) + ".zip";
            File zipFile = new File(logsDir, zipFileName);

            if (zipFile.exists()) {
                zipFile.delete();
            }
            File zipfile= zipLogFiles(filePathsList, zipFile);
            BelletecHttp belletecHttp = BelletecHttp.create().url(config.get("uploadservice"));

            belletecHttp.add("file", zipfile);
            belletecHttp.add("bussinessCode", activity.getPackageName());
            belletecHttp.add("appId", "YOUR_APP_ID");
            belletecHttp.add("subDir", "mamcxlog");
            belletecHttp.add("encryptValue", "YOUR_ENCRYPT_VALUE");

            BelletecResponse result = belletecHttp.postEncoded(true).multipart().response();
            // Success needs both a successful response and a true status field in the JSON body; a
            // missing field reads as false. Only then is the archive deleted, so after a failed
            // upload it stays in the log directory.
            if (result.success()) {
                if (JSONObjectInstrumentation.init(result.content()).optBoolean("status")) {
                    message = "日志上传成功";
                        zipfile.delete();//成功后删除压缩文件
                }else {
                    message="日志上传失败";
                }
            }else {
                message="日志上传失败";
            }
        } catch (Exception e) {
        }
        return message;
    }

    /**
     * Packs only regular files, stored flat under their bare names, so subdirectories and the
     * archive itself are skipped. Returns the archive file even when writing failed.
     */
    private File zipLogFiles(List<String> filePaths, File zipFile) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        ZipOutputStream zos = null;

        // Removes any stale archive and recreates it empty before writing.
        if (zipFile.exists()) {
            zipFile.delete();
        }

        byte[] buffer = new byte[4096];
        int readBuffer = 0;

        try {
            zipFile.createNewFile();

            fos = new FileOutputStream(zipFile);

            zos = new ZipOutputStream(fos);

            for (int i = 0; i < filePaths.size(); i++) {
                String filePath = filePaths.get(i);
                File file = new File(filePath);

                // File.equals compares paths. The listed path and zipFile are both built from the
                // log directory plus the same name, so they match and the archive is never packed
                // into itself.
                if (!file.exists() || !file.isFile() || file.equals(zipFile)) {
                    continue;
                }

                // Each input stream is closed and set to null at the end of its entry, so the
                // finally block only closes a stream left open by an exception.
                fis = new FileInputStream(file);

                ZipEntry zipEntry = new ZipEntry(file.getName());

                // putNextEntry closes the previous entry, so no explicit closeEntry call is needed
                // between files.
                zos.putNextEntry(zipEntry);

                while ((readBuffer = fis.read(buffer)) > 0) {
                    zos.write(buffer, 0, readBuffer);
                }

                if (fis != null) {
                    try {
                        fis.close();
                        fis = null;
                    } catch (IOException e) {
                        CpicLog.logErrorIfEnabled(tag, Log.getStackTraceString(e));
                    }
                }
            }
        } catch (Exception e) {
            CpicLog.logErrorWithTag(tag, Log.getStackTraceString(e));
        } finally {
            // Closing zos first writes the zip's central directory, without which the archive
            // cannot be read. Closing zos also closes fos, which the later close repeats.
            if (zos != null) {
                try {
                    zos.close();
                    zos = null;
                } catch (IOException e) {
                    CpicLog.logErrorIfEnabled(tag, Log.getStackTraceString(e));
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                    fis = null;
                } catch (IOException e) {
                    CpicLog.logErrorIfEnabled(tag, Log.getStackTraceString(e));
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                    fos = null;
                } catch (IOException e) {
                    CpicLog.logErrorIfEnabled(tag, Log.getStackTraceString(e));
                }
            }
        }

        return zipFile;
    }
}
