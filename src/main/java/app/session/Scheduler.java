package app.session;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * The host's network service thread: run() accepts players for the dispatcher until the table
 * closes to them (message 3 on its handler) or stop().
 */
public final class Scheduler implements Runnable, Handler.Callback {

    public final Dispatcher dispatcher;

    private volatile boolean open;

    private Handler handler;

    public Scheduler(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void prepare() {
        this.open = true;
    }

    @Override
    public void run() {
        while (this.open) {
            ServerSocket server = this.dispatcher.server;
            try {
                if (server == null || server.isClosed()) {
                    // Not listening yet.
                    Thread.sleep(20);
                } else {
                    this.dispatcher.accept(server.accept());
                }
            } catch (IOException | InterruptedException e) {
                // The server closed; the loop ends once the table is closed.
            }
        }
    }

    // Its handler's messages go to the callback.
    public void schedule(Handler.Callback callback) {
        this.handler = new Handler(Looper.getMainLooper(), callback);
    }

    public Handler getHandler() {
        return this.handler;
    }

    @Override
    public boolean handleMessage(android.os.Message message) {
        if (message.what == 3) {
            this.stop();
        }
        return true;
    }

    public void stop() {
        this.open = false;
        this.dispatcher.closeServer();
    }
}
