/*
 * Stand-in for the Facebook SDK's Graph response (the SDK is served as AARs, and Facebook's Graph
 * service is not rebuilt). A failed request has no JSON object. Answers come in a single page.
 */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    public enum PagingDirection {
        NEXT,
        PREVIOUS
    }

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        return null;
    }
}
