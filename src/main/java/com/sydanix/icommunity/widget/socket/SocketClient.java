/*
 * Keeps a line-based TCP connection to a push server and passes each received line to a
 * main-thread Handler. connect opens the socket on a cached thread pool. On success it queues two
 * more pool tasks: one writes the session key as a single UTF-8 line, and the other reads lines
 * until the stream ends, posting each non-empty line as a message with what HANDLE_SUCCESS.
 * disconnect sets a flag under this object's lock, so a connect still opening its socket closes it
 * instead of storing it. disconnect then shuts the pool down and closes the socket and its
 * streams.
 */
package com.sydanix.icommunity.widget.socket;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketClient {
    Log logger = LogFactory.getLog(SocketClient.class);

    /**
     * The Message.what value of every line posted to the handler.
     */
    public static final int HANDLE_SUCCESS = 0;

    /**
     * The receiving task holds one of these threads, blocked in readLine, for the whole life of
     * the connection.
     */
    private ExecutorService mThreadPool;
    private Handler mMainHandler;
    private Socket socket;

    private static final String IP_DEBUG = "push.server.example";
    private static final int PORT_DEBUG = 9988;

    private static final String IP_TEST = "push.server.example";
    private static final int PORT_TEST = 9988;

    private static final String IP_HUAWEI_TEST = "push.server.example";
    private static final int PORT_HUAWEI_TEST = 9988;

    private static final String IP_RELEASE = "push.server.example";
    private static final int PORT_RELEASE = 9988;

    /**
     * Written to the server as the first line on each new connection.
     */
    private String mSessionKey;

    /**
     * Set by disconnect and never cleared in this class; it is read and written only under this
     * object's lock.
     */
    private boolean mDisconnected;

    public SocketClient(String sessionKey, Handler mainHandler) {
        mSessionKey = sessionKey;
        mMainHandler = mainHandler;
        mThreadPool = Executors.newCachedThreadPool();
    }

    /**
     * Socket.isConnected stays true after the peer hangs up, so this reports false only before a
     * socket is stored or after it is closed.
     */
    public boolean isConnected() {
        if (null == socket || socket.isClosed()) {
            return false;
        } else {
            return socket.isConnected();
        }
    }

    /**
     * Returns at once; failures on the pool thread are only printed, so callers learn the outcome
     * through isConnected or incoming messages.
     */
    public void connect() {
        logger.debug("SocketClient开始连接...");
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // host and port as the code names them, unless the icommunity.push.host/port properties name others
                    Socket s = new Socket(System.getProperty("icommunity.push.host", IP_DEBUG),
                            Integer.getInteger("icommunity.push.port", PORT_DEBUG));
                    // Uses the same lock as disconnect, so a disconnect that ran while the socket
                    // was opening closes the new socket here rather than leaving it open.
                    synchronized (SocketClient.this) {
                        if (mDisconnected) {
                            s.close();
                            return;
                        }
                        socket = s;
                    }
                    socket.setKeepAlive(true);
                    logger.debug("SocketClient连接成功: " + socket.isConnected());
                    // A Socket built with host and port is connected or has thrown, so this branch
                    // runs whenever construction succeeds.
                    if (socket.isConnected()) {
                        sendMessage();
                        startReciveMessage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void disconnect() {
        logger.debug("SocketClient断开连接...");
        synchronized (this) {
            mDisconnected = true;
        }
        // shutdown does not interrupt running tasks; the reader blocked in readLine stops only
        // because the socket below is closed, which makes its read fail.
        mThreadPool.shutdown();
        try {
            if (null != socket) {
                socket.close();
                if (null != is) {
                    is.close();
                }
                if (null != isr) {
                    isr.close();
                }
                if (null != br) {
                    br.close();
                }
                if (null != outputStream) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收消息
     */
    InputStream is;
    InputStreamReader isr;
    BufferedReader br;
    String response;

    /**
     * Reads newline-terminated lines, stripped of their terminators, until the socket closes, the
     * server ends the stream, or a read fails.
     */
    private void startReciveMessage() {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    is = socket.getInputStream();
                    isr = new InputStreamReader(is);
                    br = new BufferedReader(isr);
                    while (!socket.isClosed()) {
                        response = br.readLine();
                        // end of stream: the server closed the connection
                        if (response == null) {
                            break;
                        }
                        // Empty lines never reach the handler.
                        if (!TextUtils.isEmpty(response)) {
                            // The handler receives the line text as msg.obj.
                            Message msg = Message.obtain();
                            msg.obj = response;
                            msg.what = HANDLE_SUCCESS;
                            mMainHandler.sendMessage(msg);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    OutputStream outputStream;

    /**
     * 发送消息
     */
    private void sendMessage() {
        // The trailing newline matches the line framing the receiving side uses, and flush sends
        // the key at once.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Kept in a field so disconnect can close it.
                    outputStream = socket.getOutputStream();
                    outputStream.write((mSessionKey + "\n").getBytes("utf-8"));
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
