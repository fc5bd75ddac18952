package com.fenvabex.network.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters added to the request's URL, in the order they were added.
 */
public class RequestParams {
    final Map<String, String> urlParams = new LinkedHashMap<>();

    public RequestParams addUrlParams(String key, String value) {
        urlParams.put(key, value);
        return this;
    }
}
