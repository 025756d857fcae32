/*
 * Converts loosely typed JSON values to primitives: numbers by their own conversion, strings by
 * parsing, and anything else to the default. The int and byte forms narrow the long result with a
 * cast.
 */
package app.util;

/**
 * Reads numbers and flags out of parsed JSON values (numbers, booleans or text), with a default
 * for a missing or unreadable value.
 */
public class ValueParser {
    public static long parseLong(Object value, long defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                // The string is parsed as a double first, so "3.9" gives 3 and "1e3" gives 1000. A
                // null value is not a String and falls through to the default.
                return (long) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static int parseInt(Object value, int defaultValue) {
        return (int) parseLong(value, defaultValue);
    }

    public static byte parseByte(Object value, byte defaultValue) {
        // Narrowing keeps the low bits: 300 as a byte becomes 44.
        return (byte) parseLong(value, defaultValue);
    }

    public static boolean parseBoolean(Object value, boolean defaultValue) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // "TRUE" counts as true and "yes" falls to the default; numbers are true unless zero.
        if (value instanceof String && ("true".equalsIgnoreCase((String) value) || "false".equalsIgnoreCase((String) value))) {
            return Boolean.parseBoolean((String) value);
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return defaultValue;
    }
}
