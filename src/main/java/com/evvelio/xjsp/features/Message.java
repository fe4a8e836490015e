/*
 * Keeps the message type apart from its feature prefix, which depends on the connection's
 * FeatureMap and is applied only when writing.
 */
package com.evvelio.xjsp.features;

import org.json.simple.JSONObject;

/**
 * One XJSP message: a type within a feature, and a JSON payload.
 */
public interface Message {

    /**
     * The type without the feature prefix, such as "notify".
     */
    String getMessageType();

    Object getPayload();

    /**
     * The wire form {@code {"id": ..., "type": "<prefix>:<type>", "message": <payload>}}.
     */
    JSONObject toJSONObject(FeatureMap featureMap);
}
