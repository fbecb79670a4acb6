package app.render;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

/**
 * One screen of the game. The start calls initViews once, update on a fixed step, onTick with the
 * milliseconds since the last frame, draw each frame, onTouch in 1280 × 752 coordinates, and
 * requestExit when back is pressed.
 */
public abstract class BaseScene {

    public final GameBean bean;

    public int state;

    public BaseScene(GameBean bean) {
        this.bean = bean;
    }

    public abstract void initViews();

    public abstract void update();

    public abstract void draw(Canvas canvas);

    public abstract void onTouch(float x, float y, MotionEvent event);

    public abstract void requestExit();

    public abstract void onTick(long elapsed);
}
