/*
 * Posts a Google Play purchase (package name, product id and purchase token) as a JSON body to a
 * reporting endpoint through HttpUtils and only logs the outcome. Nothing is returned to the
 * caller, and a failed submission is not retried.
 */
package com.fenvabex.utils;

import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;

import org.json.JSONObject;

public class RequestSubmitUtils {

    public static void fenvabexGoogleServices(String packageName, String productId, String purchaseToken) {
        try {
            JSONObject submitObj = new JSONObject();
            submitObj.put("packageName", packageName);
            submitObj.put("productId", productId);
            submitObj.put("purchaseToken", purchaseToken);

            HttpRequest httpRequest = new HttpRequest.ClientBuilder()
                    .addBodyParams(submitObj.toString())
                    .build();

            // The response arrives later on the callback. The catch below only covers exceptions
            // thrown while building and submitting the request; a failed response goes to
            // onFailure instead.
            HttpUtils.getInstance().post("", "https://iapreport.example/google/submit", httpRequest, new StringCallback() {
                @Override
                public void onFailure(Throwable t) {
                    LogUtils.D("Google pay submit failure:" + t.getMessage());
                }

                @Override
                public void onSuccess(String rspData) {
                    LogUtils.D("Google pay submit success:" + rspData);
                }
            });
        } catch (Exception e) {
            LogUtils.D("Google pay submit exception:" + e.getMessage());
        }
    }
}
