/*
 * Resolves class entries by passing getOrCreate on to one static ClassCacheMap shared by all
 * callers, casting what its get returns.
 */
package app.runtime;

import app.func.ClassEntry;
import app.tasks.Util;

public final class SimpleClassCache extends Util
{
    public final static ClassCacheMap cache = new ClassCacheMap();
    public final static SimpleClassCache instance = new SimpleClassCache();

    @Override
    public final ClassEntry getOrCreate(Class clazz)
    {
        return (ClassEntry)cache.get(clazz);
    }
}
