package com.evvelio.silbops.model;

import com.evvelio.silbops.util.JSONUtil;
import com.evvelio.silbops.util.JSONizable;
import com.evvelio.silbops.util.MultiValueMap;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Instances of this class represent advertisement filters, which specify the set of possible notifications that
 * intended to be sent by a specific source. Advertisement filters are groups of attributes, each having one or more
 * value types and a name, thereby:
 * <p>
 * <code>
 * AdvertisementFilter := {Attribute+} </br>
 * Attribute := [[Name]:[ValueType]]+
 * </code>
 *
 * <em>Note</em>: Currently, there is no language to express constraints over attributes (as there is in
 * {@link Filter}s). Such a hypothetical language will allow two things. Firstly, it will enable brokers to route
 * notifications that match both advertisements and filters more accurately. Secondly, it will allow them to avoid
 * duplicating notifications even when their routing table have duplicate paths to a matching subscriber.
 */
public class AdvFilter implements JSONizable {

    /**
     * One attribute name maps to one or more value types. A name that allows several types keeps
     * each of them.
     */
    private MultiValueMap<String, ValueType> attributes = new MultiValueMap<String, ValueType>();

    /**
     * Add a typed-attribute to the advertisement filter.
     * <p>
     * Example:
     *
     * <pre>
     * {
     *     &#064;code
     *     AdvFilter adv = new AdvFilter();
     *     adv.attribute("StationName", ValueType.StringType);
     *     adv.attribute("Temperature", ValueType.FloatType);
     * }
     * </pre>
     *
     * <p>
     * Under the hood it creates the following advertisement filter:
     *
     * <pre>
     * StationName:&quot;string&quot;, Temperature:&quot;float&quot;
     * </pre>
     *
     * @param attribute Attribute name
     * @param valueType Value type
     */
    public void attribute(String attribute, ValueType valueType) {
        // Nulls are rejected here, so the map never holds a null name or type when toJSON, equals
        // or hashCode read it.
        if (attribute == null || valueType == null) {
            throw new NullPointerException("Name or valueType are null: name=" + attribute
                    + ", valueType=" + valueType);
        }
        attributes.add(attribute, valueType);
    }

    /**
     * Get the filter's attribute names.
     *
     * @return Filter's attribute names
     */
    public Set<String> getAttributes() {
        // Returns a new set, so callers can modify it without changing this filter.
        return new HashSet<String>(attributes.keys());
    }

    /**
     * Get attribute types the filter's attribute is related to.
     *
     * @param attributeName
     * @return Attribute types the filter's attribute is related to.
     */
    public Collection<ValueType> getValueTypes(String attributeName) {
        return attributes.get(attributeName);
    }

    /**
     * Create a new advertisement filter from its JSON serialization.
     *
     * @param json Serialized form of an advertisement filter
     * @return An advertisement filter
     */
    public static AdvFilter fromJSON(JSONObject json) {
        // Expected shape: each key is an attribute name mapped to an array of value-type strings.
        // A non-array value rejects the whole object. An empty array adds nothing, so that name is
        // absent from the resulting filter.
        AdvFilter advfilter = new AdvFilter();
        for (Object key : json.keySet()) {
            String attribute = (String) key;
            if (! (json.get(key) instanceof JSONArray)) {
                throw new IllegalArgumentException("Malformed object");
            }
            JSONArray valueTypes = (JSONArray) json.get(key);
            for (Object obj : valueTypes) {
                ValueType type = ValueType.fromJSON(JSONUtil.unboxString(obj));
                advfilter.attribute(attribute, type);
            }
        }
        return advfilter;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        for (String key : attributes.keys()) {
            JSONArray valueTypeJSON = new JSONArray();
            for (ValueType type : attributes.get(key)) {
                valueTypeJSON.add(type.toJSON());
            }
            json.put(key, valueTypeJSON);
        }
        return json;
    }

    @Override
    public String toJSONString() {
        return toJSON().toJSONString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AdvFilter) { // Implies that obj is not null
            AdvFilter other = (AdvFilter) obj;
            return this.attributes.equals(other.attributes);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Derived only from the attribute map, the same state equals compares.
        int hash = 5;
        hash = 43 * hash + this.attributes.hashCode();
        return hash;
    }
}
