/*
 * Round-trips notifications, filters and advertisements through their JSON text and back, and
 * checks that malformed input throws IllegalArgumentException.
 */
package com.evvelio.silbops.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;

public class JSONTest {

    private static JSONObject parse(String json) throws Exception {
        return (JSONObject) new JSONParser().parse(json);
    }

    @Test
    public void readsBackWhatItWrites() throws Exception {
        // Covers the escaping of quotes and braces, the Integer 3 and Long 4 becoming two integer
        // values of one attribute, and 2.5f reading back as the float 2.5.
        Notification notification = new Notification()
                .attribute("s", "a \"quoted\" {text}").attribute("i", 3).attribute("i", 4L).attribute("f", 2.5f);
        assertEquals(notification, Notification.fromJSON(parse(notification.toJSONString())));

        Filter filter = new Filter().constrain("i").ge(3).lt(8).constrain("f").ne(0.5)
                .constrain("s").startsWith("a").constrain("e").exists().filter();
        assertEquals(filter, Filter.fromJSON(parse(filter.toJSONString())));

        AdvFilter adv = new AdvFilter();
        adv.attribute("t", ValueType.FloatType);
        adv.attribute("t", ValueType.IntegerType);
        adv.attribute("s", ValueType.StringType);
        assertEquals(adv, AdvFilter.fromJSON(parse(adv.toJSONString())));
    }

    @Test
    public void rejectsMalformedJSON() throws Exception {
        // Rejected by unboxInteger, by not being an array, and by the unknown type name.
        for (String json : new String[] {"{\"i\":[\"integer\",2.5]}", "{\"i\":\"x\"}", "{\"i\":[\"date\",\"x\"]}"}) {
            JSONObject notification = parse(json);
            assertThrows(json, IllegalArgumentException.class, () -> Notification.fromJSON(notification));
        }
        // Rejected as two operators in one constraint object, as a three-element value, and as an
        // unknown operator.
        for (String json : new String[] {"{\"i\":[{\"gt\":[\"integer\",1],\"lt\":[\"integer\",2]}]}",
                "{\"i\":[{\"gt\":[\"integer\",1,2]}]}", "{\"i\":[{\"near\":[\"integer\",1]}]}"}) {
            // Parsed outside the lambda so that only an exception from fromJSON counts.
            JSONObject filter = parse(json);
            assertThrows(json, IllegalArgumentException.class, () -> Filter.fromJSON(filter));
        }
        // "text" is none of the type names string, float and integer.
        JSONObject adv = parse("{\"s\":[\"text\"]}");
        assertThrows(IllegalArgumentException.class, () -> AdvFilter.fromJSON(adv));
    }

    @Test
    public void advFilterRejectsNullNameOrType() {
        AdvFilter adv = new AdvFilter();
        assertThrows(NullPointerException.class, () -> adv.attribute(null, ValueType.StringType));
        assertThrows(NullPointerException.class, () -> adv.attribute("s", null));
    }
}
