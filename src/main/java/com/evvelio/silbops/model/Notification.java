/*
 * Holds a notification as attribute names mapped to one or more typed values, and converts it to
 * and from JSON. Values enter through attribute, which wraps each raw object with
 * Value.fromObject. toJSON writes each name's values as pairs of type tag and raw value. fromJSON
 * reads those pairs back, converting each raw value to its declared type before calling attribute
 * again. Equality and hashing depend only on the attribute map.
 */
package com.evvelio.silbops.model;

import static com.evvelio.silbops.model.Value.fromObject;
import static com.evvelio.silbops.util.JSONUtil.unboxFloat;
import static com.evvelio.silbops.util.JSONUtil.unboxInteger;
import static com.evvelio.silbops.util.JSONUtil.unboxString;

import com.evvelio.silbops.util.JSONizable;
import com.evvelio.silbops.util.MultiValueMap;

import java.util.Collection;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Instances of this class represents a complex notification, which might contain one or multiple pairs of "attribute"
 * and "value". So values can be expressed as:
 * <p>
 * <code>
 * Notification := {Attribute+} </br>
 * Attribute := [[Name]:[ValueType,Value]+
 * </code>
 */
public class Notification implements JSONizable {

    private final MultiValueMap<String, Value> attributes = new MultiValueMap<String, Value>();

    /**
     * Add an attribute to notification message.
     *
     * @param name Attribute name
     * @param value Attribute value
     * @return
     */
    public Notification attribute(String name, Object value) {
        // A name can hold several values, and Filter.match tries each of them. The method returns
        // this so that additions can be chained.
        attributes.add(name, fromObject(value));
        return this;
    }

    /**
     * Get the value from the {@code name} attribute.
     *
     * @param attributeName
     * @return Collection of values found for the selected attribute.
     */
    public Collection<Value> getValues(String attributeName) {
        return attributes.get(attributeName);
    }

    @Override
    public String toString() {
        return attributes.toString();
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        for (String attribute : attributes.keys()) {
            JSONArray valuesJson = new JSONArray();
            for (Value value : attributes.get(attribute)) {
                // Pairs are flattened into one array: a name with two integer values becomes [tag,
                // 3, tag, 5], which fromJSON reads two entries at a time.
                valuesJson.add(value.getType().toJSON());
                valuesJson.add(value.getValue());
            }
            json.put(attribute, valuesJson);
        }
        return json;
    }

    @Override
    public String toJSONString() {
        return toJSON().toJSONString();
    }

    public static Notification fromJSON(JSONObject json) {
        Notification notification = new Notification();
        for (Object key : json.keySet()) {
            String attribute = (String) key;
            if (! (json.get(key) instanceof JSONArray)) {
                throw new IllegalArgumentException("Malformed object");
            }
            JSONArray values = (JSONArray) json.get(key);
            // Steps through the array by pairs, so a four-entry array gives pairs 0 and 1. An
            // empty array adds no value, so the name is absent from the result. An odd-length
            // array makes the last pair read past the end and throw.
            for (int pair = 0; pair * 2 < values.size(); ++pair) {
                Object rawValue = values.get(pair * 2 + 1);
                ValueType type = ValueType.fromJSON(unboxString(values.get(pair * 2)));
                // The raw JSON value is converted to match its tag before attribute wraps it. A
                // tag outside the three handled types raises IllegalStateException.
                switch (type) {
                    case StringType:
                        rawValue = unboxString(rawValue);
                        break;
                    case FloatType:
                        rawValue = unboxFloat(rawValue);
                        break;
                    case IntegerType:
                        rawValue = unboxInteger(rawValue);
                        break;
                    default:
                        throw new IllegalStateException();
                }
                notification.attribute(attribute, rawValue);
            }
        }
        return notification;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Notification other = (Notification) obj;
        if (this.attributes != other.attributes && (this.attributes == null || !this.attributes.equals(other.attributes))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 67 * hash + (this.attributes != null ? this.attributes.hashCode() : 0);
        return hash;
    }
}
