/*
 * Extends LogWriter to write to the file at filePath and roll it into backups named filePath
 * followed by 1, 2 and so on. Each write first rotates once the clock passes expiryTime, then
 * reopens the file for appending if it has disappeared, and rotates again when the size budget is
 * exceeded. write is synchronized, so rotation and output from different threads do not
 * interleave.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;

public class RollingFileLogger extends LogWriter {

    int maxBackups;
    String filePath;
    int calendarField;
    int calendarAmount;
    long expiryTime;

    public RollingFileLogger rotateFiles() {
        // Renames run from the oldest backup down, so none overwrites a backup not yet moved. With
        // maxBackups 3, path1 becomes path2 and path becomes path1, leaving at most two backups
        // beside the live file; with 1 the live file is only reopened and truncated; with 0
        // nothing happens.
        if (maxBackups > 0) {
            for (int i = maxBackups - 2; i > 0; i--) {
                renameFile(filePath + i, filePath + (i + 1));
            }
            if (out != null) {
                out.close();
            }
            if (maxBackups > 1) {
                renameFile(filePath, filePath + "1");
            }
            try {
                out = new PrintStream(new FileOutputStream(filePath), false, "utf-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // init zeroes the character count and re-enables writing for the new file.
            init(out, tag, level, maxBytes);
        }
        return this;
    }

    private boolean fileExists() {
        return new File(filePath).exists();
    }

    @Override
    public synchronized LogWriter write(String message, int verbosity) {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        long currentTime = date.getTime();
        if (currentTime > expiryTime) {
            rotateFiles();
            updateExpiry();
        }

        if (!fileExists()) {
            // null after an earlier reopen failed
            if (out != null) {
                out.close();
            }
            out = null;

            try {
                out = new PrintStream(new FileOutputStream(filePath, true), false, "utf-8");
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        if (enabled && verbosity <= level) {
            String msg = (tag != null) ? tag + ": " + message : message;
            out.print(msg);

            if (out.checkError()) {
                System.out.println("some error happened");
            }
            if (maxBytes >= 0) {
                bytesWritten += tagPrefixLength + message.length();
                if (bytesWritten > maxBytes) {
                    out.println("\r\n----MAXIMUM LOG SIZE----\r\nrenew log file.");
                    enabled = false;
                    // The size notice stays at the end of the rotated-out file, and rotation
                    // re-enables logging in a fresh one.
                    rotateFiles();
                }
            }
        }
        return this;
    }

    private static void renameFile(String currentName, String newName) {
        File currentFile = new File(currentName);
        if (currentFile.exists()) {
            File newFile = new File(newName);
            if (newFile.exists()) {
                // The target is deleted first so an existing backup does not block the rename.
                newFile.delete();
            }
            currentFile.renameTo(newFile);
        }
    }

    /**
     * The next expiry is now plus calendarAmount units of calendarField, measured from this call
     * rather than a calendar boundary, e.g. 1 of Calendar.DAY_OF_MONTH means one day from now.
     */
    private void updateExpiry(){
        Calendar cal = Calendar.getInstance();
        cal.add(calendarField, calendarAmount);
        Date expiry = cal.getTime();
        expiryTime = expiry.getTime();
    }
}
