package com.evvelio.silbops.model;

import static com.evvelio.silbops.model.OperatorType.Eq;
import static com.evvelio.silbops.model.OperatorType.Exists;
import static com.evvelio.silbops.model.OperatorType.Ge;
import static com.evvelio.silbops.model.OperatorType.Gt;
import static com.evvelio.silbops.model.OperatorType.Le;
import static com.evvelio.silbops.model.OperatorType.Lt;
import static com.evvelio.silbops.model.OperatorType.Ne;

import com.evvelio.silbops.util.JSONizable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Instances of this class represent an operation that involve an {@link OperatorType}
 */
public class Constraint implements JSONizable {

    private final OperatorType type;
    /**
     * Null only for Exists constraints.
     */
    private final Value value;

    /**
     * Create an "exists" constraint. E.g. In example {@code {"name":[]}}, the empty JSONArray represents an "exists"
     * operation. In other words, {@code "name"} can be whatever so long as it exists.
     */
    public Constraint() {
        this(OperatorType.Exists, null);
    }

    /**
     * Create an standard operation constraint. E.g. In example {@code {"age": [{ "gt": {VTYPEINTEGER:10} }]}}, the type
     * is "gt", which indicates an "greater than relation" and the value is {VTYPEINTEGER:10}, which indicates and
     * integer value of "10".
     *
     * @param type
     * @param value
     */
    public Constraint(OperatorType type, Value value) {
        // Checked only when assertions are enabled. Otherwise an operand the operator does not
        // accept is stored as given.
        assert type.validOperand(value);
        this.type = type;
        this.value = value;
    }

    /**
     * Get constraint type.
     *
     * @return Constraint type
     */
    public OperatorType getType() {
        return type;
    }

    /**
     * If this constraint does not specify any operation, or the operation is a success, it returns True, otherwise it
     * returns false.
     *
     * @param aValue
     * @return
     */
    public boolean match(Value aValue) {
        // Exists short-circuits before value is used, so its null value is never dereferenced.
        return (type == Exists) || aValue.compare(type, value);
    }

    /**
     * Returns true if Constraint covers c
     *
     * @param other
     * @return
     */
    public boolean covers(Constraint other) {
        // True when every value matching other also matches this constraint. Exists covers
        // everything.
        if (type == Exists) {
            return true;
        }
        // Constraints over different value types never cover each other, and only Exists covers
        // Exists.
        if (other.type == Exists || this.value.getType() != other.value.getType()) {
            return false;
        }
        switch (type) {
            case Eq:
                return type == other.type && this.value.compare(Eq, other.value);
            // For example, x != 5 covers x == 3 and x != 5. It also covers x > 5 and x >= 6,
            // because those ranges exclude 5.
            case Ne:
                switch (other.type) {
                    case Eq:
                        return other.value.compare(Ne, this.value);
                    case Ne:
                        return this.value.compare(Eq, other.value);
                    case Gt:
                        return other.value.compare(Ge, this.value);
                    case Ge:
                        return other.value.compare(Gt, this.value);
                    case Lt:
                        return other.value.compare(Le, this.value);
                    case Le:
                        return other.value.compare(Lt, this.value);
                    default:
                        return false;
                }
            // For example, x > 5 covers x == 6 and x >= 6, since the bound lies strictly above 5.
            // It also covers x > 5 and x > 8, since the bound is at or above 5.
            case Gt:
                switch (other.type) {
                    case Eq:
                    case Ge:
                        return other.value.compare(Gt, this.value);
                    case Gt:
                        return other.value.compare(Ge, this.value);
                    default:
                        return false;
                }
            // For example, x >= 5 covers any Eq, Gt or Ge whose bound is at least 5, such as x ==
            // 5 or x > 5.
            case Ge:
                switch (other.type) {
                    case Eq:
                    case Gt:
                    case Ge:
                        return other.value.compare(Ge, this.value);
                    default:
                        return false;
                }
            // Mirror of Gt: x < 5 covers x == 4, x <= 4 and x < 5.
            case Lt:
                switch (other.type) {
                    case Eq:
                    case Le:
                        return other.value.compare(Lt, this.value);
                    case Lt:
                        return other.value.compare(Le, this.value);
                    default:
                        return false;
                }
            // Mirror of Ge: x <= 5 covers any Eq, Lt or Le whose bound is at most 5.
            case Le:
                switch (other.type) {
                    case Eq:
                    case Lt:
                    case Le:
                        return other.value.compare(Le, this.value);
                    default:
                        return false;
                }
            // String operators only cover the same operator. For example, prefix "ab" covers
            // prefix "abc" because "abc" starts with "ab".
            case Prefix:
            case Suffix:
            case Contains:
                return this.type == other.type && other.value.compare(type, this.value);
            default: // In theory this statement is unreachable
                throw new IllegalStateException();
        }
    }

    @Override
    public String toString() {
        return type + " " + value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Constraint other = (Constraint) obj;
        if (this.type != other.type) {
            return false;
        }
        if (this.value != other.value && (this.value == null || !this.value.equals(other.value))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 41 * hash + (this.type != null ? this.type.hashCode() : 0);
        hash = 41 * hash + (this.value != null ? this.value.hashCode() : 0);
        return hash;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        // Exists serializes as an empty object.
        if (type != Exists) {
            json.put(type.toJSON(), value);
        }
        return json;
    }

    @Override
    public String toJSONString() {
        return toJSON().toJSONString();
    }

    public static Constraint fromJSON(JSONObject json) {
        // Expects exactly one key, the operator name, mapped to an array that Value.fromJSON
        // parses. An object with zero keys or several keys is rejected.
        if (json.keySet().size() != 1) {
            throw new IllegalArgumentException("Malformed object");
        }
        String type = (String) json.keySet().iterator().next();
        if (! (json.get(type) instanceof JSONArray)) {
            throw new IllegalArgumentException("Malformed object");
        }
        JSONArray value = (JSONArray) json.get(type);
        return new Constraint(OperatorType.fromJSON(type), Value.fromJSON(value));
    }
}
