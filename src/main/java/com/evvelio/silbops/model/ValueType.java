/*
 * Names the three value types and maps each to and from its JSON name.
 */
package com.evvelio.silbops.model;

/**
 * The types an attribute value can have, named in JSON as "string", "float" and "integer".
 */
public enum ValueType {
    StringType("string"),
    FloatType("float"),
    IntegerType("integer");

    private final String json;

    ValueType(String json) {
        this.json = json;
    }

    public String toJSON() {
        return json;
    }

    /**
     * Any name other than string, float and integer, such as "date", throws
     * IllegalArgumentException.
     */
    public static ValueType fromJSON(String json) {
        for (ValueType type : values()) {
            if (type.json.equals(json)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Malformed object: unknown value type " + json);
    }
}
