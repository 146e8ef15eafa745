/*
 * Validates numeric arguments of easing function strings and recognises a named function call by
 * its text. Each helper stands alone and holds no state.
 */
package app.css;

/**
 * Parsing helpers for motion easing function strings.
 */
public final class CssFunctionUtils {
    /**
     * Parses arguments[index] as a float and throws for any value below 0 or above 1. An
     * out-of-range index or non-numeric text throws from the array access or Float.parseFloat.
     */
    public static float parseUnitFloat(final int index, final String[] arguments) {
        final float value = Float.parseFloat(arguments[index]);
        if (value < 0 || value > 1) {
            throw new IllegalArgumentException(
                    "Motion easing control point value must be between 0 and 1; instead got: "
                            + value);
        }
        return value;
    }

    /**
     * Needs both the prefix "name(" and a closing ")". For example, "ease(0,1)" matches "ease",
     * but "ease(0,1" does not.
     */
    public static boolean isFunctionCall(final String value, final String functionName) {
        return value.startsWith(functionName.concat("(")) && value.endsWith(")");
    }
}
