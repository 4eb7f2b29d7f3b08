/*
 * Holds a single label string, null until setLabel is called.
 */
package com.cydavia.sdk.appcatalog.model;

public class AppLabel {
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
