/*
 * Sends subscriptions, unsubscriptions and feedback through the XJSP session and hands incoming
 * notifications to registered listeners. Each outgoing method wraps its data in a JSON payload
 * sent under the endpoint's feature name. The session must therefore already be set, which
 * ConnectionFactoryImpl does before returning the endpoint. Incoming messages go through
 * handleMessage, which uses only the listener set.
 */
package com.evvelio.silbops.api.impl;

import com.evvelio.silbops.api.NotificationListener;
import com.evvelio.silbops.api.SubEndpoint;
import com.evvelio.silbops.model.Filter;
import com.evvelio.silbops.model.Notification;
import com.evvelio.xjsp.features.Message;
import com.evvelio.xjsp.features.Session;

import java.io.IOError;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation to interact with a XJSP SilboPS as a subscriber or consumer of notifications.
 * <p>
 * A XJSPSubEndpoint does not indicate the location of the publisher from the broker point of view. It may be hosted in
 * a broker, or in a remote location, either locally or even publicly reachable over Internet.
 */
class XJSPSubEndpoint extends XJSPEndpoint implements SubEndpoint {

    private static final Logger logger = LoggerFactory.getLogger(XJSPSubEndpoint.class);
    /**
     * A HashSet, so duplicate registrations collapse to a single delivery, and delivery order is
     * unspecified.
     */
    private final Set<NotificationListener> listeners = new HashSet<>();

    /**
     * Chains to the no-argument constructor and then registers the listener before the factory
     * connects.
     */
    XJSPSubEndpoint(NotificationListener listener) {
        this();
        this.listeners.add(listener);
    }

    XJSPSubEndpoint() {
    }

    @Override
    public void subscribe(Filter filter) {
        try {
            // Subscribe and unsubscribe send the same payload shape under the key "filter" and
            // differ only in message type. The set of filters is not tracked locally.
            JSONObject payload = new JSONObject();
            payload.put("filter", filter.toJSON());
            session.sendMessage(getFeatureName(), "subscribe", payload);
        } catch (IOException ex) {
            throw new IOError(ex);
        }
    }

    @Override
    public void unsubscribe(Filter filter) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("filter", filter.toJSON());
            session.sendMessage(getFeatureName(), "unsubscribe", payload);
        } catch (IOException ex) {
            throw new IOError(ex);
        }
    }

    @Override
    public void sendFeedback(Notification msg, Notification feedback) {
        try {
            // Both keys mirror what XJSPPubEndpoint.handleMessage reads, so renaming either side
            // breaks feedback delivery.
            JSONObject payload = new JSONObject();
            payload.put("notification", msg.toJSON());
            payload.put("feedback", feedback.toJSON());
            session.sendMessage(getFeatureName(), "feedback", payload);
        } catch (IOException ex) {
            throw new IOError(ex);
        }
    }

    @Override
    public void addNotificationListener(NotificationListener l) {
        listeners.add(l);
    }

    @Override
    public void removeNotificationListener(NotificationListener l) {
        listeners.remove(l);
    }

    @Override
    public void handleMessage(Message message, Session session) throws Exception {
        // Only "notify" messages are decoded, and every listener receives the same Notification
        // instance. Other types are logged and dropped.
        if ("notify".equals(message.getMessageType())) {
            JSONObject payload = (JSONObject) message.getPayload();
            Notification not = Notification.fromJSON((JSONObject) payload.get("notification"));
            for (NotificationListener l : listeners) {
                l.receiveNotification(not);
            }
        } else {
            logger.warn("Unhandled message: {}", message);
        }
    }

}
