// Stand-in for iFlytek MSC's speech error type (com.iflytek.cloud.SpeechError): only the type is named by the
// project (MXFTTS's completion callback); MXFTTS passes null for a completed utterance.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private final int errorCode;

    public SpeechError(int errorCode) {
        super("speech error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
