// Stand-in for the app's push socket server: accepts connections on loopback, reads what the app sends (its
// session key, one line) and keeps the connection open, sending nothing unasked.
package standin.backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class StandinPush {

    private final ServerSocket serverSocket;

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

    private static void keep(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println("[standin] push session " + line);
            }
            socket.close();
        } catch (IOException e) {
            // the app closed the connection
        }
    }
}
