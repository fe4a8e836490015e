/*
 * Holds one message's feature name, type, payload and id, and turns the feature name into its
 * prefix only when writing the wire form.
 */
package com.evvelio.xjsp.features;

import org.json.simple.JSONObject;

public class ImmutableMessage implements Message {

    private final String feature;
    private final String type;
    private final Object payload;
    private final String id;

    public ImmutableMessage(String feature, String type, Object payload, String id) {
        this.feature = feature;
        this.type = type;
        this.payload = payload;
        this.id = id;
    }

    @Override
    public String getMessageType() {
        return type;
    }

    @Override
    public Object getPayload() {
        return payload;
    }

    @Override
    public JSONObject toJSONObject(FeatureMap featureMap) {
        JSONObject json = new JSONObject();
        // A null id is written as JSON null.
        json.put("id", id);
        // getPrefix throws IllegalArgumentException when no handler in the map serves this
        // feature.
        json.put("type", featureMap.getPrefix(feature) + ":" + type);
        json.put("message", payload);
        return json;
    }

    @Override
    public String toString() {
        return "#" + id + " " + feature + ":" + type + " " + payload;
    }
}
