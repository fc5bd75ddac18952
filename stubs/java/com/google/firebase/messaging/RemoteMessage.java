/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (Firebase is served only as AARs and needs
 * Google's servers): a message with the sender it came from.
 */
package com.google.firebase.messaging;

public class RemoteMessage {
    private final String from;

    public RemoteMessage(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }
}
