/*
 * Holds a single note string; AppNoteWebservice's parser yields one.
 */
package com.cydavia.sdk.appcatalog.model;

public class AppNoteInfo {

    private String note;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
