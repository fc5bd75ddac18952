/*
 * Stand-in for the plist parser library the game bundles (it is not served by Maven Central): a
 * value in a property list.
 */
package com.plist.domain;

public interface PListObject {
}
