/*
 * Offers one static check per value type, each returning the parsed value as that type's Java
 * class or throwing IllegalArgumentException.
 */
package com.evvelio.silbops.util;

/**
 * Turns a value that json-simple parsed into the Java type that its type tag names. A value of
 * another type is rejected as malformed.
 */
public final class JSONUtil {

    private JSONUtil() {
    }

    public static String unboxString(Object json) {
        if (json instanceof String) {
            return (String) json;
        }
        throw malformed("string", json);
    }

    /**
     * json-simple parses a number with a fraction or exponent as a Double and any other as a Long;
     * both are floats.
     */
    public static Double unboxFloat(Object json) {
        // For example, the parsed Long 3 becomes 3.0.
        if (json instanceof Number) {
            return ((Number) json).doubleValue();
        }
        throw malformed("float", json);
    }

    public static Long unboxInteger(Object json) {
        // A parsed Double is rejected even when it has no fraction, so both 2.5 and 3.0 fail here.
        if (json instanceof Long || json instanceof Integer) {
            return ((Number) json).longValue();
        }
        throw malformed("integer", json);
    }

    /**
     * Returns the exception instead of throwing it, so callers write throw malformed(...) and the
     * compiler sees that the method ends there.
     */
    private static IllegalArgumentException malformed(String type, Object json) {
        return new IllegalArgumentException("Malformed object: " + json + " is not a " + type);
    }
}
