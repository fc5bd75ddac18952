/*
 * Built once through ClientBuilder. HttpUtils then reads headerParams, bodyParams and the query
 * map directly, which is why they are package-private.
 */
package com.fenvabex.network.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Headers, query parameters and a JSON body for one request made through HttpUtils.
 */
public class HttpRequest {
    final Map<String, String> headerParams;
    final String bodyParams;
    private final RequestParams requestParams = new RequestParams();

    private HttpRequest(ClientBuilder builder) {
        // The builder's map is referenced, not copied, so headers added to the builder after build
        // still reach this request.
        this.headerParams = builder.headerParams;
        this.bodyParams = builder.bodyParams;
    }

    /**
     * Query parameters are added on this object after build. The same instance is returned on
     * every call.
     */
    public RequestParams getRequestParams() {
        return requestParams;
    }

    public static class ClientBuilder {
        private final Map<String, String> headerParams = new LinkedHashMap<>();
        private String bodyParams;

        public ClientBuilder addHeaderParams(String key, String value) {
            headerParams.put(key, value);
            return this;
        }

        /** The body, sent as application/json. */
        public ClientBuilder addBodyParams(String json) {
            // Calling this again replaces the body. Left unset, HttpUtils posts an empty string.
            this.bodyParams = json;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
