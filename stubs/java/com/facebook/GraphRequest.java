/*
 * Stand-in for the Facebook SDK's Graph request (the SDK is served as AARs, and Facebook's Graph
 * service is not rebuilt). It answers from the device's account (FacebookAccount) when the token is
 * that account's: "me" gives the requested fields among id, name and email (id and name when no
 * fields are asked for), "/<id>/friends" gives the account's friends. Any other request fails (no
 * JSON object). executeAsync calls back on the main looper, like the real SDK.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me",
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(this::executeAndWait);
    }

    public GraphResponse executeAndWait() {
        GraphResponse response = new GraphResponse(answer());
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    private JSONObject answer() {
        FacebookAccount account = FacebookAccount.signedIn();
        if (accessToken == null || accessToken.isExpired() || account == null
                || !account.getId().equals(accessToken.userId)) {
            return null;
        }
        if (graphPath.equals("me")) {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("id", account.getId());
            user.put("name", account.name);
            user.put("email", account.email);
            Map<String, Object> fields = new LinkedHashMap<>();
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                if (user.get(field.trim()) != null) {
                    fields.put(field.trim(), user.get(field.trim()));
                }
            }
            return new JSONObject(fields);
        }
        if (graphPath.equals("/" + account.getId() + "/friends")) {
            List<JSONObject> friends = new ArrayList<>();
            for (String friendId : account.friendIds) {
                friends.add(new JSONObject(Collections.singletonMap("id", friendId)));
            }
            return new JSONObject(Collections.singletonMap("data", new JSONArray(friends)));
        }
        return null;
    }
}
