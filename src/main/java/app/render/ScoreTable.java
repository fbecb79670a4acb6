package app.render;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A paint with the rectangles it measures into. Mode 1 draws rectangles from their centre.
 */
public final class ScoreTable extends Paint {

    public int mode;

    public final RectF rect = new RectF();

    public final Rect textBounds = new Rect();

    public ScoreTable(int a, int r, int g, int b) {
        setARGB(a, r, g, b);
        setAntiAlias(true);
    }

    // Text of textSize virtual pixels.
    public ScoreTable(float scale, int r, int g, int b, int textSize) {
        this(255, r, g, b);
        setTextSize(textSize * scale);
    }

    // A player's colour, carried as its score.
    public ScoreTable(int score) {
        setColor(score);
        setAntiAlias(true);
    }

    public void setScaledStrokeWidth(int width, float scale) {
        setStrokeWidth(width * scale);
    }
}
