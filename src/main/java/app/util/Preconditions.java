/*
 * Static argument checks that throw IllegalArgumentException with the given message when their
 * condition fails. Otherwise they return nothing or the checked value.
 */
package app.util;

import java.util.List;

/**
 * Simple static methods to be called at the start of your own methods to verify correct arguments and state.
 */
public class Preconditions {

    public static void checkEquals(int value, int equalsValue, String errorMessage) {
        if (value != equalsValue) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    public static int checkPositive(int value, String errorMessage) {
        if (value > 0) {
            return value;
        }
        throw new IllegalArgumentException(errorMessage);
    }

    /**
     * Both bounds are inclusive. The message is built from the prefix: prefix "size", range 1 to 5
     * and value 7 give "size[1:5] value:7". The value comes back widened to float.
     */
    public static float checkIntInRange(int value, int min, int max, String prefix) {
        if (value > max || value < min) {
            throw new IllegalArgumentException(prefix + "[" + min + ":" + max + "] value:" + value);
        }
        return value;
    }

    public static float checkFloatInRange(float value, float min, float max, String errorMessage) {
        if (value > max || value < min) {
            throw new IllegalArgumentException(errorMessage);
        }
        return value;
    }

    /**
     * A null list and an empty list are both rejected.
     */
    public static List checkListNotEmpty(List value, String errorMessage) {
        if (value != null && !value.isEmpty()) {
            return value;
        }
        throw new IllegalArgumentException(errorMessage);
    }

    public static void checkStringNotEmpty(String value) {
        checkStringNotEmptyWithMessage(value, "The validated string is empty");
    }

    /**
     * Only null and zero length fail; a string of spaces passes.
     */
    public static void checkStringNotEmptyWithMessage(String value, String errorMessage) {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * A null value is reported as IllegalArgumentException rather than NullPointerException.
     */
    public static void checkNotNull(Object value, String errorMessage) {
        if (value == null) {
            throw new IllegalArgumentException(errorMessage);
        }
    }
}
