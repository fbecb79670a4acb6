package app.draw;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import app.render.ScaleConfig;

public final class DrawHelper {

    // Draws at a virtual position with a virtual size.
    public static void drawScaled(Canvas canvas, Drawable drawable, int x, int y, int width, int height, ScaleConfig scale) {
        drawDrawable(canvas, drawable, x, y, (int) (width * scale.scaleX), (int) (height * scale.scaleY), scale);
    }

    // Draws at a virtual position with a size in pixels.
    public static void drawDrawable(Canvas canvas, Drawable drawable, int x, int y, int width, int height, ScaleConfig scale) {
        int left = (int) (x * scale.scaleX);
        int top = (int) (y * scale.scaleY);
        drawable.setBounds(left, top, left + width, top + height);
        drawable.draw(canvas);
    }
}
