/*
 * Keeps prefix-to-handler pairs in registration order and answers lookups both ways: prefix to
 * handler, and feature name to prefix.
 */
package com.evvelio.xjsp.features;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Which prefix stands for which feature on a connection: received messages go to the handler of
 * their prefix, and messages sent under a feature name carry that feature's prefix.
 */
public class FeatureMap {

    private final Map<String, FeatureHandler> handlers = new LinkedHashMap<String, FeatureHandler>();

    /**
     * A second handler under the same prefix replaces the first.
     */
    public void put(String prefix, FeatureHandler handler) {
        handlers.put(prefix, handler);
    }

    /**
     * Null when no handler is registered under {@code prefix}.
     */
    public FeatureHandler getHandler(String prefix) {
        return handlers.get(prefix);
    }

    /**
     * Linear search in registration order, so when two prefixes serve the same feature name the
     * first registered wins; a feature with no prefix throws.
     */
    public String getPrefix(String featureName) {
        for (Map.Entry<String, FeatureHandler> entry : handlers.entrySet()) {
            if (entry.getValue().getFeatureName().equals(featureName)) {
                return entry.getKey();
            }
        }
        throw new IllegalArgumentException("No prefix registered for feature " + featureName);
    }
}
