package com.garvira.beanbag.androidsdk.connection.WebSocket;

import de.tavendo.autobahn.WebSocket;

/**
 *
 *
 * A web socket connection is set of connection events which is used to
 * communicate between devices
 */
public interface IConnectionCallBack {


	/**
	 * To notify of any error conditions to the [WebSocket]
	 * @param wsuri the WebSocket URI
	 * @param e the exception thrown
	 */
	void onError(String wsuri ,final  Exception e);
	/**
	 * To notify of new [WebSocket] connection initiated
	 * @param wsuri the WebSocket URI
	 */
	void onOpen(String wsuri);
	/**
	 * To notify of [WebSocket] closing
	 * @param wsuri the WebSocket URI
	 * @param webSocketCloseNotification the close notification code
	 * @param s the string representing close notification
	 */
	void onClose(String wsuri, WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification webSocketCloseNotification, String s);
	/**
	 * To notify of any text message received on the [WebSocket] with that URI
	 * @param wsuri the WebSocket URI
	 * @param wmessage the message received
	 */
	void onTextMessage(String wsuri,String wmessage);

}
