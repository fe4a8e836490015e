/*
 * Publishes notifications and advertisements through the XJSP session and passes incoming feedback
 * on to registered listeners. Each outgoing call builds a JSON payload and sends it under the
 * endpoint's feature name, turning IOException into IOError. Incoming messages arrive through
 * handleMessage, which reads only the listener set and not the session field.
 */
package com.evvelio.silbops.api.impl;

import com.evvelio.silbops.api.FeedbackListener;
import com.evvelio.silbops.api.PubEndpoint;
import com.evvelio.silbops.model.AdvFilter;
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
 * Implementation to interact with a XJSP SilboPS as a publisher or provider of notifications.
 * <p>
 * A XJSPPubEndpoint does not indicate the location of the publisher from the broker point of view. It may be hosted in
 * a broker, or in a remote location, either locally or even publicly reachable over Internet.
 */
class XJSPPubEndpoint extends XJSPEndpoint implements PubEndpoint {

    private static final Logger logger = LoggerFactory.getLogger(XJSPPubEndpoint.class);

    /**
     * A HashSet, so registering the same listener twice still delivers each feedback only once;
     * the order in which listeners are called is unspecified.
     */
    private final Set<FeedbackListener> listeners = new HashSet<>();

    public XJSPPubEndpoint() {
        super();
    }

    XJSPPubEndpoint(FeedbackListener listener) {
        this();
        this.listeners.add(listener);
    }

    @Override
    public void handleMessage(Message message, Session session) throws Exception {
        // The payload keys read here match those that XJSPSubEndpoint.sendFeedback writes. A
        // missing key reaches Notification.fromJSON as null and fails there. Any other message
        // type is only logged.
        if ("feedback".equals(message.getMessageType())) {
            JSONObject payload = (JSONObject) message.getPayload();
            Notification not = Notification.fromJSON((JSONObject) payload.get("notification"));
            Notification feedback = Notification.fromJSON((JSONObject) payload.get("feedback"));
            for (FeedbackListener l : listeners) {
                l.receiveFeedback(not, feedback);
            }
        } else {
            logger.warn("Unhandled message: {}", message);
        }
    }

    @Override
    public void advertise(AdvFilter filter) {
        sendAdvertise(filter, "advertise");
    }

    @Override
    public void unadvertise(AdvFilter filter) {
        sendAdvertise(filter, "unadvertise");
    }

    /**
     * Advertise and unadvertise share the payload key "advertise" and differ only in message type.
     * No local record of advertised filters is kept, so every call sends a message.
     */
    private void sendAdvertise(AdvFilter advFilter, String type) {
        JSONObject payload = new JSONObject();
        payload.put("advertise", advFilter.toJSON());
        try {
            session.sendMessage(getFeatureName(), type, payload);
        } catch (IOException ex) {
            throw new IOError(ex);
        }
    }

    @Override
    public void publish(Notification not) {
        JSONObject payload = new JSONObject();
        // The notification goes under the key "notification", in the alternating type and value
        // form that Notification.toJSON produces.
        payload.put("notification", not.toJSON());
        try {
            session.sendMessage(getFeatureName(), "publish", payload);
        } catch (IOException ex) {
            throw new IOError(ex);
        }
    }

    @Override
    public void addFeedbackListener(FeedbackListener l) {
        listeners.add(l);
    }

    @Override
    public void removeFeedbackListener(FeedbackListener l) {
        listeners.remove(l);
    }
}
