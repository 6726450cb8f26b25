/*
 * Wraps a Java-WebSocket client that exchanges JSON text with a server and hands results to the
 * libGDX thread through Gdx.app.postRunnable. Requests sent with a callback get an id under "__"
 * and "__t" set to "q"; replies carrying that "__" and no "__t" are matched to the stored
 * callback, which is removed and run on the libGDX thread. Any other JSON message is routed by its
 * "cmd" field to listeners registered per command name. Open, close and error events reach
 * protected hooks for subclasses and the main ConnectionListener. The client reference ws is read
 * and reset from the socket thread, a Timer thread and callers alike.
 */
package com.mirator.gdx_core.net.websocket;

import com.badlogic.gdx.Gdx;
import com.mirator.gdx_core.net.AsyncResponse;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class WebsocketConnector {
    public static final String ERR_NET = "net";
    /**
     * Uses the runtime class name, so subclasses log under their own name.
     */
    protected String LOG = getClass().getSimpleName();
    /**
     * Command name to JsonCommandListener, run on the libGDX thread; the maps are raw, so values
     * are cast when dispatched, and synchronizedMap lets setters and socket-thread lookups
     * interleave.
     */
    protected Map gdxThreadJsonCommandListeners = Collections.synchronizedMap(new HashMap());
    protected Map uIThreadJsonCommandListeners = Collections.synchronizedMap(new HashMap());
    /**
     * Command name to ObjectCommandListener, dispatched on the libGDX thread by
     * handleObjectCommandGdxThread.
     */
    protected Map mGUIObjectListeners = Collections.synchronizedMap(new HashMap());
    protected Map mUiThreadObjectListeners = Collections.synchronizedMap(new HashMap());
    /**
     * когда пришло сообщение
     */
    protected long lastMsgTimestamp;
    /**
     * Guards a single connect attempt: connect creates it, and onOpen cancels and clears it.
     */
    protected Timer reconnectOnLongConnectionTimeoutTimer;
    /**
     * One draft instance is reused for every client that connect builds.
     */
    private Draft_6455 draft = new Draft_6455();
    /**
     * Pending request callbacks keyed by the id written into "__"; concurrent because send adds
     * entries from callers while onMessage removes them on the socket thread.
     */
    private Map<Long, AsyncResponse> callbacks = new ConcurrentHashMap<>();
    /**
     * Null until connect builds a client; cleanResources and the timeout task set it back to null,
     * which is what lets connect build a new one.
     */
    private WebSocketClient ws;
    /**
     * When true, onError logs instead of tearing the connection down.
     */
    protected boolean isAuth = false;
    /**
     * Static, so request ids are shared by all connector instances and never restart at zero; it
     * is advanced under the connector's lock.
     */
    private static Long __reqIdCounter = 0L;
    private ConnectionListener mGUIConnectionListener;
    /**
     * May be null; notified after the protected onConnected/onDisconnected hooks.
     */
    protected ConnectionListener mMainConnectionListener;


    public ProtocolState state = ProtocolState.NO_INET;

    public enum ProtocolError {
        AUTH_PROTOCOL_MISMATCH, format, RQNAC, REQAC, NEPCG, ENUSR
    }

    public boolean isAuth() {
        return isAuth;
    }

    /**
     * Returns true only when a new client was built and its asynchronous connect started, so true
     * does not mean the socket is open; a second call before teardown returns false because ws is
     * still set.
     */
    protected boolean connect(final String connectionUri) {
        if (connectionUri == null) return false;
        if (!isConnected() && ws == null) {
            Gdx.app.error(LOG, "connect " + connectionUri);
            try {
                // The callbacks run on the library's socket thread, so anything reaching game code
                // is posted with postRunnable.
                ws = new WebSocketClient(new URI(connectionUri), draft) {
                    @Override
                    public void onOpen(ServerHandshake handshakedata) {
                        Gdx.app.error(LOG, "onOpen " + connectionUri);
                        Gdx.app.postRunnable(new SocketConnectedCallback());
                        // Stops the 10 second task so it will not close a socket that did open in
                        // time.
                        if (reconnectOnLongConnectionTimeoutTimer != null) {
                            reconnectOnLongConnectionTimeoutTimer.cancel();
                            reconnectOnLongConnectionTimeoutTimer = null;
                        }
                    }

                    @Override
                    public void onMessage(String message) {
                        // Stamped before parsing, so non-JSON text such as "pong" also counts as
                        // traffic.
                        lastMsgTimestamp = System.currentTimeMillis();
                        // json-simple returns null for text that is not valid JSON, which sends
                        // such text to handleServiceCommand.
                        final JSONObject js = (JSONObject) JSONValue.parse(message);
                        if (js == null) {
                            handleServiceCommand(message);
                            return;
                        }
                        Object reqId = js.get("__");
                        if (reqId != null) {                                //если это ответ с __
                            if (js.get("__t") == null) {                    //если это не подписка а запрос
                                // json-simple parses whole numbers as Long, so a reply {"__":5}
                                // yields Long 5, which equals the key 5L stored by send.
                                final AsyncResponse asyncResponse = callbacks.get(reqId);
                                if (asyncResponse != null) {
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            asyncResponse.processFinish(js);
                                        }
                                    });
                                    // Removed right after posting, so each id's callback is posted
                                    // at most once and a repeated reply with the same id finds
                                    // nothing.
                                    callbacks.remove(reqId);
                                }
                            } else {                                      //если это пришла подписка
                                handleCommandWithProtocol(js);
                            }
                        } else {                                               //просто приходящее сообщение
                            handleCommandWithProtocol(js);
                        }
                    }

                    @Override
                    public void onClose(int code, String reason, boolean remote) {
                        Gdx.app.error(LOG, "onClose " + code + " " + reason + " " + remote);
                        // Tears down only when the client no longer reports OPEN: listeners learn
                        // of the disconnect on the libGDX thread, then ws is nulled and pending
                        // callbacks are dropped without being invoked.
                        if (!isConnected()) {
                            Gdx.app.error(LOG, "websocket.onClose called. Socket is not connected, need to reconnect");
                            Gdx.app.postRunnable(new SocketDisconnectedCallback());
                            cleanResources();
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        Gdx.app.error(LOG, "onError " + ex.toString());
                        Gdx.app.log(LOG, "isConnected " + isConnected() + " isAuth=" + isAuth());
                        // Teardown happens only when the socket is not open and the connector is
                        // not authenticated; otherwise the error is only logged.
                        if (!isConnected() && !isAuth()) {
                            if (ex instanceof SocketTimeoutException && isConnected()) return;
                            Gdx.app.postRunnable(new SocketDisconnectedCallback());
                            ex.printStackTrace();
                            cleanResources();
                            // Called directly on the socket thread, not posted.
                            onExceptionOnConnectionThread(ex);
                        } else {
                            Gdx.app.log(LOG, "not need to close connection, since newer socket is alive");
                        }
                    }
                };
            } catch (URISyntaxException ex) {
                ex.printStackTrace();
                // A malformed URI notifies the listener on the calling thread; ws stays null, so a
                // later connect may retry.
                if (mMainConnectionListener != null) {
                    mMainConnectionListener.onDisconnected();
                }
                onExceptionOnConnectionThread(ex);
                return false;
            }
            // Connects asynchronously after the timer below is set; onOpen cancels it if it opens
            // within the 10 second window.
            /*если соединение не открылось за 10 секунд, закрываем его и сообщаем о таймауте*/
            if (reconnectOnLongConnectionTimeoutTimer != null) {
                // Cancels a timer left from an earlier attempt, so only one timeout task is
                // pending.
                reconnectOnLongConnectionTimeoutTimer.cancel();
            }
            reconnectOnLongConnectionTimeoutTimer = new Timer();
            // After 10,000 ms on the Timer thread, a client that has not opened is closed and
            // cleared; the hook receives a SocketTimeoutException whenever the task runs, even if
            // ws was already null.
            reconnectOnLongConnectionTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (ws != null) {
                        if (!ws.isOpen()) {
                            ws.close();
                            ws = null;
                        }
                    }
                    onExceptionOnConnectionThread(new SocketTimeoutException());
                }
            }, 10 * 1000);
            // Returns at once; the handshake continues on the library's own thread.
            ws.connect();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hook for subclasses, run on the libGDX thread before mMainConnectionListener.onConnected.
     */
    protected void onConnected() {

    }

    protected void onDisconnected() {

    }

    /**
     * Hook for subclasses; it may run on the socket thread, the Timer thread or the caller's
     * thread, depending on where the failure occurred.
     */
    protected void onExceptionOnConnectionThread(Exception e) {

    }


    /**
     * Pending AsyncResponses are discarded here and never receive processFinish.
     */
    private void cleanResources() {
        ws = null;
        cleanCallbacksWithError();
    }

    /**
     * Posts only if a listener is registered now; ObjectGdxUICallback looks it up again when run,
     * so a listener removed in between is skipped.
     */
    public void handleObjectCommandGdxThread(String cmdName, Object payload) {
        if (mGUIObjectListeners.get(cmdName) != null) {
            Gdx.app.postRunnable(new ObjectGdxUICallback(cmdName, payload));
        }
    }

    public void handleObjectCommandUiThread(String cmdName, Object payload) {
        if (mUiThreadObjectListeners.get(cmdName) != null) {
            Gdx.app.log(LOG, "handleObjectCommandUiThread " + cmdName + " posting to UI thread");
        }
    }

    /**
     * A message without "cmd" gives a null name, and the lookup finds nothing unless a listener
     * was stored under a null key.
     */
    protected void handleCommandWithProtocol(JSONObject obj) {
        final String cmdName = (String) obj.get("cmd");
        if (gdxThreadJsonCommandListeners.get(cmdName) != null) {
            Gdx.app.postRunnable(new CommandGdxThreadCallback(cmdName, obj));
        }
        if (uIThreadJsonCommandListeners.get(cmdName) != null) {
        }
    }

    /**
     * Overload for callers that already know the command name; the payload is dispatched as given.
     */
    protected void handleCommandWithProtocol(String cmdName, JSONObject payload) {
        if (gdxThreadJsonCommandListeners.get(cmdName) != null) {
            Gdx.app.postRunnable(new CommandGdxThreadCallback(cmdName, payload));
        }
    }


    /**
     * Receives text that did not parse as JSON; "pong" is accepted, and any other text is ignored.
     */
    private void handleServiceCommand(String cmd) {
        switch (cmd) {
            case "pong":
                break;
        }
    }

    /**
     * Each callback looks its listener up again when run on the target thread, so it always uses
     * the current registration for cmdName.
     */
    class ObjectUIThreadCallback extends CommandCallback<Object> {
        public ObjectUIThreadCallback(String cmdName, Object payload) {
            super(cmdName, payload);
        }

        @Override
        public void run() {
            Object l = mUiThreadObjectListeners.get(cmdName);
            if (l != null) {
                ((ObjectCommandListener) l).onCommand(payload);
            }
        }
    }

    class ObjectGdxUICallback extends CommandCallback<Object> {
        public ObjectGdxUICallback(String cmdName, Object payload) {
            super(cmdName, payload);
        }

        @Override
        public void run() {
            Object l = mGUIObjectListeners.get(cmdName);
            if (l != null) {
                ((ObjectCommandListener) l).onCommand(payload);
            }
        }
    }

    class CommandUIThreadCallback extends CommandCallback<JSONObject> {
        CommandUIThreadCallback(String cmdName, JSONObject payload) {
            super(cmdName, payload);
        }

        public void run() {
            Object l = uIThreadJsonCommandListeners.get(cmdName);
            if (l != null) {
                ((JsonCommandListener) l).onCommand(payload);
            }
        }
    }

    class CommandGdxThreadCallback extends CommandCallback<JSONObject> {
        CommandGdxThreadCallback(String cmdName, JSONObject payload) {
            super(cmdName, payload);
        }

        public void run() {
            Object l = gdxThreadJsonCommandListeners.get(cmdName);
            if (l != null) {
                ((JsonCommandListener) l).onCommand(payload);
            }
        }
    }

    /**
     * Runs the subclass hook first, then the main listener.
     */
    class SocketConnectedCallback implements Runnable {
        @Override
        public void run() {
            onConnected();
            if (mMainConnectionListener != null) {
                mMainConnectionListener.onConnected();
            }
        }
    }

    class SocketDisconnectedCallback implements Runnable {

        @Override
        public void run() {
            onDisconnected();
            if (mMainConnectionListener != null) {
                mMainConnectionListener.onDisconnected();
            }
        }
    }

    /**
     * Holds the command name and payload captured on the socket thread for a later run elsewhere.
     */
    abstract class CommandCallback<T> implements Runnable {
        protected final T payload;
        protected final String cmdName;

        CommandCallback(String cmdName, T payload) {
            this.cmdName = cmdName;
            this.payload = payload;
        }

    }

    /**
     * Drops every pending callback without invoking it, so a request in flight never gets its
     * reply delivered.
     */
    public void cleanCallbacksWithError() {
        Iterator<Map.Entry<Long, AsyncResponse>> it = callbacks.entrySet().iterator();
        while (it.hasNext()) {
            it.next();
            it.remove(); // avoids a ConcurrentModificationException
        }
    }

    /**
     * Only asks the client to close; the teardown and notifications come from onClose when the
     * library reports the close.
     */
    public void close() {
        Gdx.app.log(LOG, "closing (ws==null)=" + (ws == null) + " connected=" + isConnected());
        if (ws != null) {
            ws.close();
        }
    }

    /**
     * False when ws is null and for every ready state other than OPEN, including CONNECTING.
     */
    public boolean isConnected() {
        if (ws != null) {
            return WebSocket.READYSTATE.OPEN.equals(ws.getReadyState());
        } else {
            return false;
        }
    }

    public synchronized void setGUIConnectionListener(ConnectionListener l) {
        mGUIConnectionListener = l;
    }


    /**
     * A null listener removes the entry; a non-null one replaces any earlier listener under the
     * same name, so each name has at most one.
     */
    public synchronized void setObjectListener(String cmdName, ObjectCommandListener l) {
        if (l != null) {
            mGUIObjectListeners.put(cmdName, l);
        } else {
            mGUIObjectListeners.remove(cmdName);
        }
    }

    public synchronized void setObjectListenerUiThread(String cmdName, ObjectCommandListener l) {
        if (l != null) {
            mUiThreadObjectListeners.put(cmdName, l);
        } else {
            mUiThreadObjectListeners.remove(cmdName);
        }
    }

    public synchronized void setGUICommandListener(String cmd, JsonCommandListener l) {
        if (l != null) {
            gdxThreadJsonCommandListeners.put(cmd, l);
        } else {
            gdxThreadJsonCommandListeners.remove(cmd);
        }
    }

    public synchronized void setUiThreadCommandListener(String name, JsonCommandListener l) {
        if (l != null) {
            uIThreadJsonCommandListeners.put(name, l);
        } else {
            uIThreadJsonCommandListeners.remove(name);
        }
    }

    /**
     * If ws is null or the socket is not open, the exception is caught, printed, passed to the
     * hook, and false is returned.
     */
    public boolean send(JSONObject obj) {
        Gdx.app.error(LOG, "sending: " + obj.toJSONString());
        try {
            ws.send(obj.toJSONString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            onExceptionOnConnectionThread(e);
            return false;
        }
    }

    /**
     * Mutates the caller's object: with the counter at 2 the request is stamped "__":3 and
     * "__t":"q", and callback 3 is stored before sending, so a failed send leaves it pending until
     * cleanCallbacksWithError.
     */
    public synchronized boolean send(JSONObject obj, AsyncResponse asyncResponse) {
        __reqIdCounter++;
        callbacks.put(__reqIdCounter, asyncResponse);
        obj.put("__", __reqIdCounter);
        obj.put("__t", "q");
        Gdx.app.error(LOG, "sending req: " + obj.toJSONString());
        try {
            ws.send(obj.toJSONString());
            return true;
        } catch (Exception e) {
            onExceptionOnConnectionThread(e);
            return false;
        }
    }

    /**
     * Arguments alternate key and value: toJson("cmd", "ping", "n", 1) gives {"cmd":"ping","n":1};
     * an odd count makes args[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    public static JSONObject toJson(Object... args) {
        final JSONObject obj = new JSONObject();
        for (int i = 0; i < args.length; i += 2) {
            obj.put(args[i], args[i + 1]);
        }
        return obj;
    }


    /**
     * Returns false on any exception, including a NullPointerException when ws is null.
     */
    public boolean sendPing() {
        try {
            ws.sendPing();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
