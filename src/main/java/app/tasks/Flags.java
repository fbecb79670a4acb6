package app.tasks;

public final class Flags {

    // Extra checks of the task states; off.
    public static boolean enabled = false;
}
