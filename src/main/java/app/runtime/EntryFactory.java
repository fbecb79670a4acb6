/*
 * Builds the ClassEntry that ClassCacheMap keeps for each class.
 */
package app.runtime;

import app.func.ClassEntry;

public final class EntryFactory {

    public static ClassEntry create(Class clazz) {
        return new ClassEntry(clazz);
    }
}
