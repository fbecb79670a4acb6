/*
 * Caches one ClassEntry per class in a static WeakHashMap, created on first request by
 * EntryFactory and guarded by a read-write lock. Lookups run under the read lock; a miss takes the
 * write lock, checks again and inserts.
 */
package app.runtime;

import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.func.ClassEntry;
import app.tasks.Util;

public final class SynchronizedClassCache extends Util
{
    public final static WeakHashMap cache = new WeakHashMap();
    public final static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public final static SynchronizedClassCache instance = new SynchronizedClassCache();

    @Override
    public final ClassEntry getOrCreate(Class clazz)
    {
        ReentrantReadWriteLock rwLock = SynchronizedClassCache.lock;
        ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
        readLock.lock();
        
        WeakHashMap cacheMap = SynchronizedClassCache.cache;
        Object value = null;
        try
        {
            // WeakHashMap.get drops stale entries, a write: readers share the read lock, so they
            // take the map's monitor for it.
            synchronized (cacheMap)
            {
                value = cacheMap.get(clazz);
            }
        }
        finally
        {
            readLock.unlock();
        }
        // Fast path: a hit needs no write lock.
        if (value != null)
            return (ClassEntry)value;
        
        // read locks held by this thread must be released before taking the write lock
        ReentrantReadWriteLock.ReadLock restoreReadLock = rwLock.readLock();
        // A thread that already holds the write lock can take it again directly, so no read holds
        // are released in that case.
        boolean hasRelock = rwLock.getWriteHoldCount() == 0;
        int relockCount;
        if (!hasRelock)
            relockCount = 0;
        else
            relockCount = rwLock.getReadHoldCount();
        
        for (int i = 0; i < relockCount; i++)
            restoreReadLock.unlock();
        
        ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
        writeLock.lock();
        
        try
        {
            // Checked again because another thread may have inserted the class between the read
            // unlock and taking this lock.
            value = cacheMap.get(clazz);
            if (value != null)
                return (ClassEntry)value;
            
            value = EntryFactory.create(clazz);
            cacheMap.put(clazz, value);
        }
        finally
        {
            // Read holds are taken back before the write lock is released, a downgrade the lock
            // allows, so the caller regains every read hold it had.
            int i = 0;
            while (i < relockCount)
            {
                restoreReadLock.lock();
                i++;
            }
            writeLock.unlock();
        }
        
        return (ClassEntry)value;
    }
}
