/*
 * Throws NullPointerException naming the expression when the checked value is null, and does
 * nothing otherwise.
 */
package checks;

public final class Intrinsics {

    public static void checkNotNullExpressionValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
