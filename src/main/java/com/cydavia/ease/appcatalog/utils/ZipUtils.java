/*
 * Extracts a zip archive into a target directory and reports the outcome as an int code. unzipFile
 * opens the archive and passes each entry to extractEntry. extractEntry asks isWithinDir whether
 * the entry's path resolves inside the target and silently skips it if not; otherwise it creates
 * directories or copies file bytes. A failed write in extractEntry surfaces as an IOException,
 * which unzipFile turns into RESULT_ERROR.
 */
package com.cydavia.ease.appcatalog.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressWarnings("rawtypes")
public class ZipUtils {
    private static final String TAG               = ZipUtils.class.getSimpleName();

    /**
     * unzipFile returns RESULT_NONE for a blank archive path, RESULT_OK after extraction and
     * RESULT_ERROR after any IOException.
     */
    public static int           RESULT_NONE       = 0;
    public static int           RESULT_NO_ENTRIES = 1;
    public static int           RESULT_UNUSED_2   = 2;
    public static int           RESULT_OK         = 3;
    public static int           RESULT_UNUSED_4   = 4;
    public static int           RESULT_ERROR      = 5;

    public static int unzipFile(String path, String filePath) {
        int out = 0;
        if (path == null || "".equals(path.trim())) {
            out = RESULT_NONE;

            return out;
        }

        File file = new File(path);

        ZipFile zFile = null;

        try {
            // Throws IOException for a missing or unreadable archive, which leads to RESULT_ERROR.
            zFile = new ZipFile(file);

            File unzipFilePath = new File(filePath);

            // If the target already exists, entries are written here and then written again by the
            // loop below. If it does not, only the directory is created here.
            if (unzipFilePath.exists()) {
                Enumeration entries = zFile.entries();
                String absFilePath = unzipFilePath.getAbsolutePath();

                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    extractEntry(zFile, entry, absFilePath);
                }
            } else {
                unzipFilePath.mkdirs();
            }

            if (file.exists()) {
                Enumeration entries = zFile.entries();
                String absFilePath = unzipFilePath.getAbsolutePath();

                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    extractEntry(zFile, entry, absFilePath);
                }
            } else {
                out = RESULT_NO_ENTRIES;

                return out;
            }

            out = RESULT_OK;
        } catch (IOException e) {
            if (zFile != null) {
                try {
                    zFile.close();
                } catch (IOException closeError) {
                    CpicLog.logErrorWithTag(TAG, Log.getStackTraceString(e));
                }
            }

            out = RESULT_ERROR;
        } finally {
            if (zFile != null) {
                try {
                    zFile.close();
                    zFile = null;
                } catch (IOException e) {
                    CpicLog.logErrorIfEnabled(TAG, Log.getStackTraceString(e));
                }
            }
        }

        return out;
    }

    private static void extractEntry(ZipFile zipFile, ZipEntry entry, String unzipFilePath) throws IOException {
        InputStream is = null;
        FileOutputStream fos = null;

        byte[] buffer = new byte[1024];
        int count = 0;
        String entryFilePath = entry.getName();
        String entryDirPath = "";

        // Entries whose names resolve outside the target, such as "../x", are skipped, so no entry
        // can write beyond the target directory.
        if (!isWithinDir(unzipFilePath, new File(unzipFilePath + File.separator + entryFilePath))) {
            return;
        }

        if (entry.isDirectory()) {
            File entryFile = new File(unzipFilePath + File.separator + entryFilePath);

            if (!entryFile.exists()) {
                entryFile.mkdirs();
            }
        } else {
            // Splits at the last separator, and the name keeps its leading separator. For target
            // /data/out and entry a/b.txt, the directory is "a", the name "/b.txt" and the full
            // path /data/out/a/b.txt. Without a separator the directory stays empty and the path
            // becomes /data/out/b.txt.
            int index = entryFilePath.lastIndexOf(File.separator);

            if (index != -1) {
                entryDirPath = entryFilePath.substring(0, index);
                entryFilePath = entryFilePath.substring(index, entryFilePath.length());

                File entryDir = new File(unzipFilePath + File.separator + entryDirPath);

                if (!entryDir.exists()) {
                    entryDir.mkdirs();
                }
            }

            String fullPath = unzipFilePath + File.separator + entryDirPath + entryFilePath;
            File entryFile = new File(fullPath);

            try {
                is = zipFile.getInputStream(entry);

                if (!entryFile.exists()) {
                    entryFile.createNewFile();
                }

                // FileOutputStream truncates an existing file, so each write replaces earlier
                // content.
                fos = new FileOutputStream(entryFile);

                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
            } catch (Exception e) {
                // A failed write fails the whole unzip, which then returns RESULT_ERROR.
                throw new IOException(e);
            } finally {
                // Close failures are swallowed, so they never replace an exception already being
                // thrown.
                try {
                    if (is != null) {
                        is.close();
                        is = null;
                    }

                    if (fos != null) {
                        fos.close();
                        fos = null;
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The prefix gets a
     * trailing separator so that /data/out2 does not count as inside /data/out, while the base
     * itself does count. When resolution fails, the target is treated as outside.
     */
    private static boolean isWithinDir(String baseDir, File target) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String dest = target.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;

            return dest.equals(base) || dest.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
