package com.evvelio.silbops.api;

import com.evvelio.silbops.model.Notification;

/**
 * To be notified of the notifications that match a subscription of a {@link SubEndpoint}.
 */
public interface NotificationListener {
    /**
     * Receive a notification that matched one of the endpoint's subscriptions.
     * @param notification
     */
    void receiveNotification(Notification notification);
}
