package app.graphics;

public final class DrawHelper {

    // Marks a state slot that holds nothing yet.
    public static final Object UNDEFINED = new Object();
}
