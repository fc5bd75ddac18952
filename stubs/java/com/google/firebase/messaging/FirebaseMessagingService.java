/*
 * Stand-in for Firebase Cloud Messaging's service (Firebase is served only as AARs and needs
 * Google's servers): an Android Service that is handed new tokens and incoming messages.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
