/*
 * Two views of the same JSON: the object, and its text.
 */
package com.evvelio.silbops.util;

import org.json.simple.JSONObject;

/**
 * Model objects that write themselves as JSON, in the form their {@code fromJSON} methods read back.
 */
public interface JSONizable {

    JSONObject toJSON();

    String toJSONString();
}
