/*
 * Stand-in for the plist parser library the game bundles (it is not served by Maven Central): a
 * plist string value.
 */
package com.plist.domain;

public class String implements PListObject {
    private java.lang.String value;

    public java.lang.String getValue() {
        return value;
    }

    public void setValue(java.lang.String value) {
        this.value = value;
    }
}
