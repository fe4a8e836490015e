package com.evvelio.silbops.api;

import com.evvelio.silbops.model.AdvFilter;
import com.evvelio.silbops.model.Notification;

/**
 * Interface to interact with a SilboPS broker as a publisher of notifications or advertisements.
 * <p>
 * A PubEndpoint does not indicate the location of the publisher from the broker point of view. It may be hosted in a
 * broker, or in a remote location, either locally or even publicly reachable over Internet.
 */
public interface PubEndpoint {
    /**
     * Advertise that this publication client plans to send notifications that match {@code adv}. After being advertised,
     * subscriptions that are covered by {@code adv} will hint towards this publisher, which may send corresponding
     * notifications.
     * <p>
     * Note: By calling this method several times a client can notify several different advertisements to the broker.
     * However, this endpoint will only track an specific advertisement once. That is, the set of advertisements this
     * endpoint represents is akin to a set and therefore repeating the same filter does not have any effect
     * (idempotent).
     * <p>
     * So far there is not any mechanism that guarantees that the notifications are published according to the
     * advertised information. An invalid publisher may cause performance penalties.
     * 
     * @param adv
     */
    public void advertise(AdvFilter adv);

    /**
     * Removes an advertised filter from this publisher registry. If the same filter has been advertised several times
     * the publisher will still offer publications by calling this method once. However, to completely forget the
     * publisher from the broker perspective, {@code unadvertise} for all relevant advertisements must be called.
     * 
     * @param adv
     */
    public void unadvertise(AdvFilter adv);

    /**
     * Disseminate a notification to SilboPS.
     * <p>
     * It is guaranteed by the current implementation that if there is any subscriber whose subscriptions match
     * {@code not}, it will receive it. As a consequence, publications that have not been advertised that much as a
     * subscriber will not be received by any client.
     * <p>
     * ATTENTION: It is guaranteed that the broker will forward matching publications to any subscriber interested. It is
     * not guaranteed that advertising that this publisher has published a publication will reach any subscriber or that
     * the publication will reach those subscribers that have subscribed previously to publishing. So uncovered
     * publications may not reach their subscribers. This is the case of implementations that do not keep track of
     * advertisements.
     * 
     * @param notification
     */
    public void publish(Notification notification);

    /**
     * Add a listener to receive feedback for sent notifications. Also see
     * {@link SubEndpoint#sendFeedback(Notification, Notification) }.
     * 
     * @param listener
     */
    public void addFeedbackListener(FeedbackListener listener);

    /**
     * Remove a listener from the set of listeners that receive feedback about published notifications.
     * 
     * @param listener
     */
    public void removeFeedbackListener(FeedbackListener listener);
    
    /**
     * Close this endpoint.
     */
    void close();
}
