/*
 * Labels any object by its class name and hexadecimal identity hash; a null argument throws
 * NullPointerException.
 */
package app.tasks;

import app.func.ClassEntry;

public abstract class Util {

    public abstract ClassEntry getOrCreate(Class clazz);

    public static String describe(Object value) {
        return value.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(value));
    }
}
