/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a system notification. A
 * message with a data payload is routed by its TYPE value to the matching RmpNotificationBase
 * subclass. A message that has only a notification payload is copied into a data map and shown as
 * a default notification. A message with neither payload produces nothing.
 */
package com.cynorel.rmp.notifications;

import com.cynorel.rmp.utils.Log;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class NotificationsService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        createNotification(remoteMessage);
    }

    private void createNotification(RemoteMessage remoteMessage) {
        RmpNotificationBase notification;
        Map<String, String> data = remoteMessage.getData();

        if (!data.isEmpty()) {
            Log.e("Notification received", data.toString());
            // TYPE must name a NotificationType constant. DEFAULT, like any constant without its
            // own case, goes to the default branch.
            switch (NotificationConfig.NotificationType.lookup(data.get(NotificationConfig.Constants.TYPE))) {
                case FRIEND_REQUEST:
                    notification = new FriendsNotification(data);
                    break;
                case PRIVATE_MESSAGE:
                    notification = new MessageNotification(data);
                    break;
                case ADMIN:
                    notification = new AdminNotification(data);
                    break;
                case SESSION:
                    notification = new SessionNotification(data);
                    break;
                default:
                    notification = new DefaultNotification(data);
            }
            // show stores the application context, and the notification uses it for resource
            // lookups, Glide loads and building intents.
            notification.show(getApplicationContext());
        } else {
            if (remoteMessage.getNotification() != null) {
                // Rebuilds a data map with the keys the base class reads, so a notification-only
                // push goes through the same pipeline. A missing image URL is stored as null,
                // which is what get would also return for an absent key.
                Map<String, String> manualDataMap = new HashMap<>();
                manualDataMap.put(NotificationConfig.Constants.TITLE, remoteMessage.getNotification().getTitle());
                manualDataMap.put(NotificationConfig.Constants.CONTENT, remoteMessage.getNotification().getBody());
                manualDataMap.put(NotificationConfig.Constants.TYPE, NotificationConfig.NotificationType.DEFAULT.name());
                manualDataMap.put(NotificationConfig.Constants.IMAGE_URL, remoteMessage.getNotification().getImageUrl() != null
                        ? remoteMessage.getNotification().getImageUrl().toString() : null);
                notification = new DefaultNotification(manualDataMap);
                notification.show(getApplicationContext());
            }
        }
    }

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
    }
}
