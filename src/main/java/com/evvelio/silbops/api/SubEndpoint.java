package com.evvelio.silbops.api;

import com.evvelio.silbops.model.Filter;
import com.evvelio.silbops.model.Notification;

/**
 * Interface to interact with a SilboPS as a subscriber or consumer of notifications.
 * <p>
 * A SubEndpoint does not indicate the location of the publisher from the broker point of view. It may be hosted in a
 * broker, or in a remote location, either locally or even publicly reachable over Internet.
 */
public interface SubEndpoint {
    /**
     * Subscribe to the broker for notifications that match {@code filter}
     * <p>
     * Note: This method can be called several times, making the set of subscriptions bigger. However, this endpoint
     * tracks the given subscription only once. That is, there is no duplication of subscriptions. The set of filters
     * managed by a subscriber is like a set.
     * 
     * @param filter
     *            Subscription information that indicates that kind of notifications this subscriber is interested in
     */
    public void subscribe(Filter filter);

    /**
     * Unsubscribes the broker for the notifications matching the given subscription. Follows semantics of
     * {@link java.util.Set#remove(java.lang.Object) }.
     * 
     * @param filter
     */
    public void unsubscribe(Filter filter);

    /**
     * Provide feedback information about the notification {@code notification}. Also see
     * {@link PubEndpoint#addFeedbackListener(FeedbackListener) }
     * 
     * @param notification
     * @param feedback
     */
    public void sendFeedback(Notification notification, Notification feedback);

    /**
     * Add a listener to the notifications received by this endpoint.
     * 
     * @param listener
     */
    public void addNotificationListener(NotificationListener listener);

    /**
     * Remove a listener from this endpoint.
     * 
     * @param listener
     */
    public void removeNotificationListener(NotificationListener listener);
    
    /**
     * Close this endpoint.
     */
    void close();
}
