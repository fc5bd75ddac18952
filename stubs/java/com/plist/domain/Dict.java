/*
 * Stand-in for the plist parser library the game bundles (it is not served by Maven Central): a
 * plist dict, its values by key. The getters read a key's value as a string value.
 */
package com.plist.domain;

import java.util.HashMap;

public class Dict extends HashMap<java.lang.String, PListObject> implements PListObject {

    /** The key's value, or null when the dict has no such key. */
    public String getConfiguration(java.lang.String key) {
        return (String) get(key);
    }

    public String getConfigurationWithDefault(java.lang.String key, String defaultValue) {
        return containsKey(key) ? (String) get(key) : defaultValue;
    }
}
