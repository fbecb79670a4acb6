package app.runtime;

/**
 * One entry per class, made by EntryFactory on first use.
 */
public final class ClassCacheMap extends ClassValue {

    @Override
    protected Object computeValue(Class type) {
        return EntryFactory.create(type);
    }
}
