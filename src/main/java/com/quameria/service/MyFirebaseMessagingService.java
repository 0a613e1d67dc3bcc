/*
 * Turns each incoming FCM message into a local notification through Constants.PostNotification.
 * Each newly issued registration token is stored through Constants.saveFCMToken.
 */
package com.quameria.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quameria.utils.Constants;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Title and text come from the notification part, else from the data part.
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String text = data.get("body");
        // When a notification part is present it replaces both title and text, even if one of them
        // is null there.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            text = remoteMessage.getNotification().getBody();
        }
        // url and image are always read from the data part; Map.get gives null for a missing key.
        Constants.PostNotification(this, title, text, data.get("url"), data.get("image"));
    }

    @Override
    public void onNewToken(String token) {
        Constants.saveFCMToken(this, token);
    }
}
