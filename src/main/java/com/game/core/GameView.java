/*
 * Maps the screen onto a fixed 1280 by 752 design space: size changes update the shared scale,
 * drawing goes to the current scene, and touches are divided back into design units.
 */
package com.game.core;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import app.render.ScaleConfig;

/**
 * Draws the activity's scene and hands it the touches in 1280 × 752 coordinates.
 */
public final class GameView extends View {

    private final GameActivity activity;

    public GameView(Context context) {
        super(context);
        this.activity = (GameActivity) context;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        ScaleConfig scale = this.activity.bean.scale;
        scale.width = width;
        scale.height = height;
        // A 2560-pixel-wide view gives scaleX 2, so the 20-unit corner radius becomes 40 pixels.
        scale.scaleX = width / 1280f;
        scale.scaleY = height / 752f;
        scale.cornerRadius = 20 * scale.scaleX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.activity.scene.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch at x 1280 on a 2560-wide view reaches the scene as 640.
        this.activity.scene.onTouch(event.getX() / this.activity.bean.scale.scaleX, event.getY() / this.activity.bean.scale.scaleY, event);
        return true;
    }
}
