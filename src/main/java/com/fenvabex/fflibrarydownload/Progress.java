/*
 * Holds the two lengths that Response nests as its data object for a progress report.
 */
package com.fenvabex.fflibrarydownload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bytes downloaded so far and the file's total length, as decimal strings.
 */
public class Progress {
    private String currentLength;
    private String totalLength;

    public String getCurrentLength() {
        return currentLength;
    }

    public void setCurrentLength(String currentLength) {
        this.currentLength = currentLength;
    }

    public void setTotalLength(String totalLength) {
        this.totalLength = totalLength;
    }

    /**
     * Package-private so Response.toJson can nest it, giving e.g.
     * {"currentLength":"512","totalLength":"2048"}. A length that was never set is omitted.
     */
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("currentLength", currentLength).put("totalLength", totalLength);
    }
}
