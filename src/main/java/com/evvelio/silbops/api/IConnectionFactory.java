package com.evvelio.silbops.api;

import java.io.IOError;

/**
 * Connection factories allow opening {@link PubEndpoint} and {@link SubEndpoint} connections to a SilboPS network entry
 * point. They abstract several common operations like the configuration of asynchronous listeners, TCP/TLS connections,
 * etc.
 */
public interface IConnectionFactory {
    /**
     * Open a new Publisher endpoint.
     * 
     * @return A new publisher endpoint.
     * @throws IOError
     *             If the broker cannot be contacted
     */
    public PubEndpoint openPubEndpoint() throws IOError;

    /**
     * Open a new Publisher endpoint with an asynchronous feedback listener
     * 
     * @param feedbackListener
     *            Feedback listener that will receive feedback callbacks asynchronously
     * @return A new publisher endpoint
     * @throws IOError
     *             If the broker cannot be contacted
     */
    public PubEndpoint openPubEndpoint(FeedbackListener feedbackListener) throws IOError;

    /**
     * Open a new Subscriber endpoint.
     * 
     * @return A new subscriber endpoint.
     * @throws IOError
     *             If the broker cannot be contacted
     */
    public SubEndpoint openSubEndpoint() throws IOError;

    /**
     * Open a new Subscriber endpoint with an asynchronous notification listener.
     * 
     * @param notificationListener
     * @return A new subscriber endpoint
     * @throws IOError
     *             If the broker cannot be contacted
     */
    public SubEndpoint openSubEndpoint(NotificationListener notificationListener) throws IOError;
}
