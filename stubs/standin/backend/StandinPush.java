// Stand-in for the app's push socket server: accepts connections on loopback, reads what the app sends (its
// session key, one line: the user's id) and keeps the connection open; it sends a line to a session only when the
// stand-in has news for it (a merchant's collection, see Merchant).
package standin.backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandinPush {

    private final ServerSocket serverSocket;
    /** The open connections by the session key each sent, the latest one for a key. */
    private final Map<String, Socket> sessions = new ConcurrentHashMap<String, Socket>();

    private StandinPush(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread reader = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                keep(socket);
                            }
                        }, "standin-push-client");
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "standin-push");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static StandinPush start(int port) throws IOException {
        return new StandinPush(port);
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Sends one line to the session's open connection; false when it has none. */
    public boolean send(String sessionKey, String line) {
        Socket socket = sessions.get(sessionKey);
        if (socket == null || socket.isClosed()) {
            return false;
        }
        try {
            synchronized (socket) {
                socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
                socket.getOutputStream().flush();
            }
            System.out.println("[standin] push to " + sessionKey + ": " + line);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void keep(Socket socket) {
        String session = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println("[standin] push session " + line);
                session = line;
                sessions.put(line, socket);
            }
            if (session != null) {
                sessions.remove(session, socket);
            }
            socket.close();
        } catch (IOException e) {
            // the app closed the connection
        }
    }
}
