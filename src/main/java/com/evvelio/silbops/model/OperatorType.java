/*
 * Names the ten comparison operators, maps each to and from its JSON key, and checks which
 * operands each one accepts.
 */
package com.evvelio.silbops.model;

/**
 * The operators of a {@link Constraint}. Each is named in JSON by the key of the constraint's
 * object, such as "gt".
 */
public enum OperatorType {
    Eq("eq"),
    Ne("ne"),
    Gt("gt"),
    Ge("ge"),
    Lt("lt"),
    Le("le"),
    Prefix("prefix"),
    Suffix("suffix"),
    Contains("contains"),
    Exists("exists");

    private final String json;

    OperatorType(String json) {
        this.json = json;
    }

    public String toJSON() {
        return json;
    }

    /**
     * Linear search over the constants; an unknown key such as "near" throws
     * IllegalArgumentException rather than returning null.
     */
    public static OperatorType fromJSON(String json) {
        for (OperatorType type : values()) {
            if (type.json.equals(json)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Malformed object: unknown operator " + json);
    }

    /**
     * Exists takes no operand, the string operators a string, the others any value.
     */
    public boolean validOperand(Value operand) {
        // For example, Prefix with the string "ab" is valid but with the integer 5 is not, and Gt
        // accepts a string, which Value.compare then orders lexicographically.
        switch (this) {
            case Exists:
                return operand == null;
            case Prefix:
            case Suffix:
            case Contains:
                return operand != null && operand.getType() == ValueType.StringType;
            default:
                return operand != null;
        }
    }
}
