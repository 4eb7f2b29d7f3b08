/*
 * Writes tagged text to a PrintStream, keeping only messages whose verbosity is at most the
 * writer's level, and stops for good once a character budget is passed. init must run before any
 * write, and subclasses reuse it to reset state. logLine appends CRLF and then flushes only when
 * level is above zero.
 */
package unnamed;

import android.util.Log;

import java.io.PrintStream;

public class LogWriter {

    PrintStream out;
    String tag;
    int level;
    /**
     * A negative maxBytes means no limit.
     */
    long maxBytes;
    boolean enabled;
    long bytesWritten;
    int tagPrefixLength;

    protected void init(PrintStream out, String tag, int level, long maxBytes) {
        this.out = out;
        this.tag = tag;
        this.level = level;
        this.maxBytes = maxBytes;
        if (tag != null) tagPrefixLength = tag.length() + 2; // added length of ": "
        else tagPrefixLength = 0;
        this.enabled = true;
        this.bytesWritten = 0;
    }

    protected LogWriter flushIfNeeded(){
        if (level > 0) out.flush();
        return this;
    }

    public LogWriter logException(Exception ex, int verbosity){
        logLine("Exception: " + Log.getStackTraceString(ex), verbosity);
        return this;
    }

    public LogWriter logException(Exception ex){
        return logException(ex, 1);
    }

    public LogWriter logLine(String message, int verbosity){
        // RollingFileLogger.write gives null when it cannot reopen its file
        LogWriter writer = write(message + "\r\n", verbosity);
        if (writer != null) writer.flushIfNeeded();
        return this;
    }

    public LogWriter logLine(String message){
        return logLine(message, 1);
    }

    public LogWriter write(String message, int verbosity){
        if (enabled && verbosity <= level) {
            String msg = (tag != null) ? tag + ": " + message : message;
            out.print(msg);
            if (maxBytes >= 0) {
                // Counts characters, not encoded bytes, and the message that crosses the limit is
                // still printed in full. Example: tag "Cam" with "hi\r\n" adds 5 + 4 = 9.
                bytesWritten += tagPrefixLength + message.length();
                if (bytesWritten > maxBytes) {
                    out.println("\r\n----MAXIMUM LOG SIZE----\r\nSuccessive logs are lost.");
                    enabled = false;
                }
            }
        }
        return this;
    }

}
