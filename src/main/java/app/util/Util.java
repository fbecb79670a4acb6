/*
 * Small helpers: a message with only its type set, a Vector of Integers copied into an int array,
 * and a map's next key taken from its size.
 */
package app.util;

import app.session.Message;

import java.util.Map;
import java.util.Vector;

public final class Util {

    public static Message message(int type) {
        Message message = new Message();
        message.type = type;
        return message;
    }

    public static int[] toIntArray(Vector values) {
        int[] array = new int[values.size()];
        for (int i = 0; i < array.length; i++) {
            // Unboxing throws if an element is null, and the cast throws if it is not an Integer.
            array[i] = (Integer) values.get(i);
        }
        return array;
    }

    // The next free key of a map keyed 0, 1, 2 …
    public static int nextKey(Map map) {
        return map.size();
    }
}
