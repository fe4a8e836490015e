/*
 * Normalises Java numbers and strings into three typed forms, reads and writes them as [type,
 * value] JSON arrays, and evaluates an operator between two values of the same type. Equality and
 * hashing use both the type and the held object, so the normalisation decides which values are
 * equal.
 */
package com.evvelio.silbops.model;

import static com.evvelio.silbops.util.JSONUtil.unboxFloat;
import static com.evvelio.silbops.util.JSONUtil.unboxInteger;
import static com.evvelio.silbops.util.JSONUtil.unboxString;

import org.json.simple.JSONArray;
import org.json.simple.JSONAware;

/**
 * A typed attribute value: a String, an integer held as a Long, or a float held as a Double. It
 * writes itself as the JSON array {@code [type, value]} that {@link #fromJSON(JSONArray)} reads.
 */
public class Value implements JSONAware {

    private final ValueType type;
    private final Object value;

    public Value(String value) {
        this(ValueType.StringType, value);
    }

    /**
     * Private so that every value built from an object goes through fromObject's normalisation,
     * which pairs each type with exactly one Java class.
     */
    private Value(ValueType type, Object value) {
        this.type = type;
        this.value = value;
    }

    /**
     * An Integer or Long gives an integer value, a Float or Double a float value, a String a string
     * value; anything else is rejected.
     */
    public static Value fromObject(Object value) {
        // Widening to Long makes the Integer 3 and the Long 3L the same value, with equal type and
        // equal Long.
        if (value instanceof Integer || value instanceof Long) {
            return new Value(ValueType.IntegerType, ((Number) value).longValue());
        }
        if (value instanceof Float || value instanceof Double) {
            return new Value(ValueType.FloatType, ((Number) value).doubleValue());
        }
        if (value instanceof String) {
            return new Value((String) value);
        }
        throw new IllegalArgumentException("Unsupported value: " + value);
    }

    /**
     * The type tag chooses how the second element is unboxed: ["float", 3] gives the float 3.0,
     * while ["integer", 2.5] throws, as does an array of any length other than two.
     */
    public static Value fromJSON(JSONArray json) {
        if (json.size() != 2) {
            throw new IllegalArgumentException("Malformed object");
        }
        Object rawValue = json.get(1);
        switch (ValueType.fromJSON(unboxString(json.get(0)))) {
            case FloatType:
                return fromObject(unboxFloat(rawValue));
            case IntegerType:
                return fromObject(unboxInteger(rawValue));
            default:
                return new Value(unboxString(rawValue));
        }
    }

    public ValueType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    /**
     * True when "this op other" holds, such as this &gt; other for Gt or this starting with other
     * for Prefix. Values of two different types never compare.
     */
    public boolean compare(OperatorType op, Value other) {
        // Checked before any cast, so the integer 5 and the float 5.0 give false for every
        // operator, even Ne.
        if (other == null || type != other.type) {
            return false;
        }
        switch (op) {
            case Eq:
                return value.equals(other.value);
            case Ne:
                return !value.equals(other.value);
            case Gt:
                return compareTo(other) > 0;
            case Ge:
                return compareTo(other) >= 0;
            case Lt:
                return compareTo(other) < 0;
            case Le:
                return compareTo(other) <= 0;
            case Prefix:
                return type == ValueType.StringType && ((String) value).startsWith((String) other.value);
            case Suffix:
                return type == ValueType.StringType && ((String) value).endsWith((String) other.value);
            case Contains:
                return type == ValueType.StringType && ((String) value).contains((String) other.value);
            default:
                return false;
        }
    }

    @SuppressWarnings("unchecked")
    private int compareTo(Value other) {
        // The unchecked cast holds because compare has already made both types equal, so both
        // objects are the same class out of Long, Double and String; strings therefore order
        // lexicographically, with "b" above "a".
        return ((Comparable<Object>) value).compareTo(other.value);
    }

    @Override
    public String toJSONString() {
        JSONArray json = new JSONArray();
        json.add(type.toJSON());
        // The raw Long, Double or String is added, and json-simple writes it as a number or an
        // escaped string that fromJSON reads back.
        json.add(value);
        return json.toJSONString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Value)) {
            return false;
        }
        Value other = (Value) obj;
        return type == other.type && (value == null ? other.value == null : value.equals(other.value));
    }

    @Override
    public int hashCode() {
        return 31 * type.hashCode() + (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
