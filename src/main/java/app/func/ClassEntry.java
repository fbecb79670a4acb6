package app.func;

/**
 * The cached entry of one class.
 */
public final class ClassEntry {

    public final Class type;

    public ClassEntry(Class type) {
        this.type = type;
    }
}
