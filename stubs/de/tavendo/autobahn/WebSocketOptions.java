/*
 * Stand-in replacement written for this project for the autobahn WebSocket fork the app calls
 * (that library is not served here). The app only creates the default options; with them a lost
 * link is not re-opened by the library, so RECONNECT is never reported.
 */
package de.tavendo.autobahn;

public class WebSocketOptions {

    public WebSocketOptions() {
    }
}
