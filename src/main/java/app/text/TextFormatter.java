/*
 * Joins text and an int's decimal digits: "n" and 5 give "n5".
 */
package app.text;

public final class TextFormatter {

    public static String concat(String text, int value) {
        return text + value;
    }
}
