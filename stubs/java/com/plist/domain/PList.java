/*
 * Stand-in for the plist parser library the game bundles (it is not served by Maven Central): a
 * parsed property list, the value under its plist element.
 */
package com.plist.domain;

public class PList {
    private PListObject rootElement;

    public PListObject getRootElement() {
        return rootElement;
    }

    public void setRootElement(PListObject rootElement) {
        this.rootElement = rootElement;
    }
}
