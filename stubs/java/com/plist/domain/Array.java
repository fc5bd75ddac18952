/*
 * Stand-in for the plist parser library the game bundles (it is not served by Maven Central): a
 * plist array, its values in document order.
 */
package com.plist.domain;

import java.util.ArrayList;

public class Array extends ArrayList<PListObject> implements PListObject {
}
