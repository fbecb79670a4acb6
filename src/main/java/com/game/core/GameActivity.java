/*
 * Drives the game on the main thread. onCreate fills the shared bean from saved settings and wires
 * a main-looper handler, the network objects and the view. While the activity is resumed, the
 * frame runnable runs as many fixed 100 ms steps as the elapsed time calls for, then one redraw.
 * After every step and every message on the bean's handler, showNextScene compares bean.nextScene
 * with the shown id and builds a fresh scene when they differ, so scenes switch only by writing
 * nextScene.
 */
package com.game.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.config.Config;
import app.puzzle.CardTable;
import app.puzzle.GameScene;
import app.puzzle.MatchScene;
import app.puzzle.MenuScene;
import app.puzzle.PuzzleScene;
import app.render.BaseScene;
import app.session.Dispatcher;
import app.session.GameListener;
import app.session.Scheduler;
import assets.TileAssets;

/**
 * The start: makes the bean from the settings, runs the scene to show (bean.nextScene: 2 menu,
 * 3 lobby, 4 a joined player's table, 5 card values, 6 the host's table), steps it every STEP_MS
 * and redraws it every FRAME_MS.
 */
public final class GameActivity extends Activity {

    public static final long STEP_MS = 100;
    public static final long FRAME_MS = 16;

    public final GameBean bean = new GameBean();
    public BaseScene scene;
    public int sceneId;
    public GameView view;
    private final Handler loop = new Handler(Looper.getMainLooper());
    private long lastStep;
    private long lastFrame;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // Fixed-step catch-up: with lastStep 250 ms back, the loop runs two steps and leaves
            // lastStep 50 ms behind, so steps stay at one per 100 ms however late frames arrive.
            while (now - lastStep >= STEP_MS) {
                lastStep += STEP_MS;
                scene.update();
                // Checked after each step, so a switch requested during update takes effect before
                // the next step, which then runs on the new scene.
                showNextScene();
            }
            // The tick gets the real time since the previous frame, unlike the fixed steps.
            scene.onTick(now - lastFrame);
            lastFrame = now;
            view.invalidate();
            // Reposts itself; onPause removes it, which stops both stepping and drawing.
            loop.postDelayed(this, FRAME_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        this.bean.playerName = settings.getString("player_name", "Player");
        this.bean.alternateSkin = settings.getBoolean("alternate_skin", false);
        // The copy lets the bean's card values be edited while Config.defaultCardValues keeps the
        // defaults.
        this.bean.cardValues = Config.defaultCardValues.clone();
        this.bean.moveCount = Config.MOVE_BUDGET;
        this.bean.images = new TileAssets(this.bean, getResources());
        this.bean.paints = new TileAssets(this.bean, getResources());
        // A message reaches the scene only if it listens, and every message then also checks for a
        // scene switch.
        this.bean.handler = new Handler(Looper.getMainLooper(), message -> {
            if (this.scene instanceof GameListener) {
                ((GameListener) this.scene).handleMessage(message.what);
            }
            this.showNextScene();
            return true;
        });
        this.bean.dispatcher = new Dispatcher(settings.getString("host", "127.0.0.1"), settings.getInt("port", 50505));
        this.bean.scheduler = new Scheduler(this.bean.dispatcher);
        this.view = new GameView(this);
        setContentView(this.view);
        // A scene must exist before the first draw or touch; nextScene starts at 2, which falls to
        // the default menu.
        this.showNextScene();
    }

    // Makes the scene anew whenever bean.nextScene changes.
    private void showNextScene() {
        // The null check makes the first call build a scene even when the ids already match.
        if (this.scene != null && this.sceneId == this.bean.nextScene) {
            return;
        }
        this.sceneId = this.bean.nextScene;
        switch (this.sceneId) {
        case 3:
            this.scene = new GameScene(this.bean);
            break;
        case 4:
            this.scene = new PuzzleScene(this.bean);
            break;
        case 5:
            this.scene = new MatchScene(this.bean);
            break;
        case 6:
            this.scene = new CardTable(this.bean);
            break;
        // Any id without a case, 2 among them, shows the menu.
        default:
            this.scene = new MenuScene(this.bean);
        }
        this.scene.initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting both clocks on resume keeps the catch-up loop from replaying the steps missed
        // while paused.
        this.lastStep = this.lastFrame = SystemClock.uptimeMillis();
        this.loop.post(this.frame);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.loop.removeCallbacks(this.frame);
        if (this.scene instanceof GameListener) {
            ((GameListener) this.scene).onPause();
        }
    }

    @Override
    public void onBackPressed() {
        // The scene is always told first; only on the menu does back also close the activity.
        this.scene.requestExit();
        if (this.scene instanceof MenuScene) {
            finish();
        }
    }
}
