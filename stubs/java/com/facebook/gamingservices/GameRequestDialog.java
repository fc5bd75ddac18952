/*
 * Stand-in for the Facebook SDK's game request dialog (the SDK is served as AARs, and Facebook's
 * services are not rebuilt). Every request shown is recorded in sentRequests. With no logged-in
 * user (no current AccessToken) the dialog ends as cancelled; otherwise it succeeds, and the
 * request id is the request's number in sentRequests. The outcome comes on the main looper.
 */
package com.facebook.gamingservices;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookDialog;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog implements FacebookDialog<GameRequestContent, GameRequestDialog.Result> {
    /** Stand-in only: every request shown, oldest first. */
    public static final List<GameRequestContent> sentRequests = new ArrayList<>();

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    @Override
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    @Override
    public void show(GameRequestContent content) {
        sentRequests.add(content);
        final String requestId = String.valueOf(sentRequests.size());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (AccessToken.getCurrentAccessToken() == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(new Result(requestId));
            }
        });
    }

    public static final class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }
}
