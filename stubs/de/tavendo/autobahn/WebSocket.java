/*
 * Stand-in replacement written for this project for the autobahn WebSocket fork the app calls
 * (that library is not served here). Only the members the app uses; the work is done by
 * Java-WebSocket in WebSocketConnection.
 */
package de.tavendo.autobahn;

public interface WebSocket {

    interface WebSocketConnectionObserver {

        enum WebSocketCloseNotification {
            NORMAL,
            CANNOT_CONNECT,
            CONNECTION_LOST,
            SERVER_ERROR,
            RECONNECT
        }

        void onOpen();

        void onClose(WebSocketCloseNotification code, String reason);

        void onTextMessage(String payload);

        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }
}
