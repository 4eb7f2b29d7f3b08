/*
 * Wraps one integer status code from a server reply.
 */
package com.cydavia.sdk.appcatalog.model;

public class StatusCode {

    /**
     * Starts at -100, so an object never given a code reports -100.
     */
    private int code = -100;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
