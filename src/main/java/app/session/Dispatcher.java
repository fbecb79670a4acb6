package app.session;

import android.os.Handler;
import android.os.Looper;

import app.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Closeable;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The wire between the host and its joined players: plain sockets on the local network, each
 * message a length and its serialized bytes. The host (start) listens on the port and its
 * Scheduler accepts players, who get ids from 2; a joined player (join) connects to the host,
 * which is id 1 for it. Messages reach the listener on the main thread, a dropped connection as a
 * type 2 from that id. All socket work runs on the dispatcher's own threads.
 */
public final class Dispatcher {

    public GameListener listener;

    // Players by id: the host's lobby and table.
    public final ConcurrentSkipListMap entries = new ConcurrentSkipListMap();

    // Connections by player id: the socket, and the stream written to it.
    public final ConcurrentHashMap stateMap = new ConcurrentHashMap();
    public final ConcurrentHashMap dataMap = new ConcurrentHashMap();

    // Stamped on every message sent.
    public int token;

    public final String host;
    public final int port;
    public volatile ServerSocket server;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService writer = Executors.newSingleThreadExecutor(Dispatcher::daemon);
    private volatile boolean running;
    private int nextId;

    public Dispatcher(String host, int port) {
        this.host = host;
        this.port = port;
    }

    private static Thread daemon(Runnable task) {
        Thread thread = new Thread(task, "dispatcher");
        thread.setDaemon(true);
        return thread;
    }

    // The host: listens on the port for the Scheduler to accept players.
    public void start() {
        this.running = true;
        this.nextId = 2;
        this.writer.execute(() -> {
            try {
                this.server = new ServerSocket(this.port);
            } catch (IOException e) {
                this.server = null;
            }
        });
    }

    // A joined player: connects to the host; a refused connection reaches the listener as the
    // host's leave.
    public void join() {
        this.running = true;
        this.writer.execute(() -> {
            try {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(this.host, this.port), 5000);
                this.add(1, socket);
            } catch (IOException e) {
                this.deliver(Util.message(2), 1);
            }
        });
    }

    // The host's Scheduler hands over each accepted player.
    public void accept(Socket socket) throws IOException {
        this.add(this.nextId++, socket);
    }

    private void add(int id, Socket socket) throws IOException {
        this.stateMap.put(id, socket);
        this.dataMap.put(id, new DataOutputStream(socket.getOutputStream()));
        Thread reader = daemon(() -> this.read(id, socket));
        reader.start();
    }

    private void read(int id, Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                this.deliver((Message) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject(), id);
            }
        } catch (IOException | ClassNotFoundException e) {
            if (this.stateMap.remove(id, socket)) {
                this.dataMap.remove(id);
                this.deliver(Util.message(2), id);
            }
        }
    }

    private void deliver(Message message, int id) {
        this.main.post(() -> {
            if (this.running && this.listener != null) {
                this.listener.onPlayerChanged(message, id);
            }
        });
    }

    // To message.seat where set, else to every connected player (a joined player's only one is
    // the host).
    public void send(Message message) {
        message.token = this.token;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(message);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        this.writer.execute(() -> {
            Object target = this.dataMap.get(message.seat);
            Collection targets = message.seat == 0 ? this.dataMap.values() : target == null ? List.of() : List.of(target);
            for (Object out : targets) {
                try {
                    ((DataOutputStream) out).writeInt(bytes.size());
                    bytes.writeTo((DataOutputStream) out);
                    ((DataOutputStream) out).flush();
                } catch (IOException e) {
                    // The reader sees the dropped connection and reports the leave.
                }
            }
        });
    }

    // Closes the table to new players.
    public void closeServer() {
        this.writer.execute(() -> close(this.server));
    }

    // Ends every connection and forgets the players.
    public void stop() {
        this.running = false;
        this.closeServer();
        ArrayList sockets = new ArrayList(this.stateMap.values());
        this.stateMap.clear();
        this.dataMap.clear();
        this.entries.clear();
        this.writer.execute(() -> sockets.forEach(socket -> close((Closeable) socket)));
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // Already closed.
        }
    }
}
