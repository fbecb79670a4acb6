package app.render;

/**
 * From the virtual screen of 1280 × 752 to the view's pixels.
 */
public final class ScaleConfig {

    public float scaleX = 1;

    public float scaleY = 1;

    public float cornerRadius = 20;

    public float width = 1280;

    public float height = 752;
}
