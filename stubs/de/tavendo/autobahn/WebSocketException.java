/*
 * Stand-in replacement written for this project for the autobahn WebSocket fork the app calls
 * (that library is not served here).
 */
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
