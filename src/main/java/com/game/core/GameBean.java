package com.game.core;

import android.os.Handler;

import app.progress.ProgressTracker;
import app.render.ScaleConfig;
import app.session.Dispatcher;
import app.session.Scheduler;
import assets.TileAssets;

import java.util.Random;

/**
 * What the scenes share: assets, the screen's scale, the start's handler, the network, the player
 * and the scene to show (nextScene: 2 the menu).
 */
public final class GameBean {

    public TileAssets images;
    public TileAssets paints;
    public final ScaleConfig scale = new ScaleConfig();
    public Handler handler;
    public Dispatcher dispatcher;
    public Scheduler scheduler;
    public String playerName;
    // The player's points, which both tables add to.
    public int score;
    public int nextScene = 2;
    public int[] cardValues;
    public int moveCount;
    public boolean alternateSkin;
    public final Random random = new Random();
    // A joined player's queue of the host's table updates.
    public ProgressTracker progress;
    public final ProgressTracker stats = new ProgressTracker();
    public int sessionId;
    public int playerId;
}
