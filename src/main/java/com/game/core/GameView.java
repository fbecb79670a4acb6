package com.game.core;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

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
        this.activity.bean.scale.width = width;
        this.activity.bean.scale.height = height;
        this.activity.bean.scale.scaleX = width / 1280f;
        this.activity.bean.scale.scaleY = height / 752f;
        this.activity.bean.scale.cornerRadius = 20 * width / 1280f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.activity.scene.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.activity.scene.onTouch(event.getX() / this.activity.bean.scale.scaleX, event.getY() / this.activity.bean.scale.scaleY, event);
        return true;
    }
}
