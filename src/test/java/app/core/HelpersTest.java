/*
 * Pins down the edge cases of the small JSON, string, number and time helpers, where missing or
 * wrongly typed values and bad input yield defaults instead of exceptions.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import app.numeric.NumberParser;
import app.time.TimeUtils;

public class HelpersTest {
    @Test
    public void jsonHelpersNeverThrow() {
        JSONObject parsed = JsonUtils.parseJson("{\"name\":\"a\",\"count\":3}");
        assertEquals("a", JsonUtils.getString(parsed, "name"));
        // Malformed text gives an empty object, not null.
        assertEquals(0, JsonUtils.parseJson("{not json").length());
        assertEquals("", JsonUtils.getString(parsed, "missing"));
        // A string stored under "name" reads as the int 0.
        assertEquals(0, (int) JsonUtils.getInt(parsed, "name"));
        // A null object reads as 0, and as false below.
        assertEquals(0, (int) JsonUtils.getInt(null, "count"));
        assertFalse(JsonUtils.getBoolean(null, "on"));

        JsonUtils.putValue(parsed, "count", 4);
        assertEquals(4, (int) JsonUtils.getInt(parsed, "count"));
        // a null key makes put throw; the object comes back unchanged
        assertEquals(2, JsonUtils.putString(parsed, null, "x").length());
    }

    @Test
    public void stringAndNumberHelpers() {
        assertEquals("1", StringUtils.substringBetween("a=1;b", "=", ";"));
        // With no opening marker the result is "".
        assertEquals("", StringUtils.substringBetween("a1;b", "=", ";"));
        // With no closing marker the result is everything after the opening marker.
        assertEquals("1;b", StringUtils.substringBetween("a=1;b", "=", "#"));
        // Everything after the marker is kept, including the "=".
        assertEquals("=1", StringUtils.substringAfter("key=1", "key"));
        assertEquals("1", StringUtils.substringBetween("=1;", "=", ";"));
        // The limit of 2 caps the number of pieces, which leaves "b.c" unsplit.
        assertArrayEquals(new String[] {"a", "b.c"}, StringUtils.split("a.b.c", ".", 2));
        // With "|" as the separator, "a||b||" gives three pieces, the middle one empty, and no
        // piece for the trailing pair.
        assertArrayEquals(new String[] {"a", "", "b"}, StringUtils.splitQuoted("a||b||", "|"));
        assertEquals("abc", StringUtils.join(new String[] {"a", "b", "c"}));

        assertEquals(42, NumberParser.parseInt("42"));
        // Unparseable text gives the supplied fallback.
        assertEquals(-1, NumberParser.parseInt("4x2", -1));
    }

    @Test
    public void timeHelpers() {
        long before = System.currentTimeMillis();
        TimeUtils.sleep(50);
        // sleep waits at least the given number of milliseconds.
        assertTrue(System.currentTimeMillis() - before >= 50);
        // Seconds derived from the same clock, allowed to differ by one across a second boundary.
        assertTrue(Math.abs(TimeUtils.currentTimeSeconds() - System.currentTimeMillis() / 1000) <= 1);
    }
}
