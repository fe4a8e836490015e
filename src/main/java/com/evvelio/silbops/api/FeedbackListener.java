package com.evvelio.silbops.api;

import com.evvelio.silbops.model.Notification;

/**
 * To be notified of the feedback a subscriber generates by using 
 * {@link SubEndpoint#sendFeedback(com.evvelio.silbops.model.Notification, com.evvelio.silbops.model.Notification) }
 */
public interface FeedbackListener {
    /**
     * Receive the feedback {@code feedback} for the notification sent via
     * {@link PubEndpoint#publish(com.evvelio.silbops.model.Notification) }
     * @param notification
     * @param feedback 
     */
    void receiveFeedback(Notification notification, Notification feedback);
}
