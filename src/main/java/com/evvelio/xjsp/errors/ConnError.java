/*
 * Pairs each error with a numeric code and a format string that is filled with one detail.
 */
package com.evvelio.xjsp.errors;

/**
 * The errors a session answers a received message with, each with the code and text that its
 * "xjsp:error" message carries.
 */
public enum ConnError {
    MalformedMessage(400, "Malformed message: %s"),
    UnknownFeature(404, "Unknown feature prefix: %s"),
    HandlerFailure(500, "Cannot handle message: %s");

    private final int code;
    private final String text;

    ConnError(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    /**
     * For example, UnknownFeature.format("zz") gives "Unknown feature prefix: zz", which is sent
     * with code 404.
     */
    public String format(String... args) {
        return String.format(text, (Object[]) args);
    }
}
