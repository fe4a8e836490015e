package com.evvelio.xjsp.features;

/**
 * Handles the messages that a session receives under the prefix the handler is registered with.
 */
public interface FeatureHandler {

    /**
     * The feature this handler sends its messages under; the session writes its prefix instead.
     */
    String getFeatureName();

    /**
     * Called on the session's reading thread. Whatever it throws is answered with an "xjsp:error".
     */
    void handleMessage(Message message, Session session) throws Exception;
}
