package app.session;

/**
 * A scene that takes the start's handler messages, the pause, and the players' messages.
 */
public interface GameListener {

    void handleMessage(int what);

    void onPause();

    void onPlayerChanged(Message message, int playerId);
}
