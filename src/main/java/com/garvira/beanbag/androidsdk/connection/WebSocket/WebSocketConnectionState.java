package com.garvira.beanbag.androidsdk.connection.WebSocket;

/**
 *
 *
 * A web socket connection state defines the different states
 * of the connection thereby communicating the status to the sdk
 */
public enum WebSocketConnectionState {
	NotConnected, //not connected to the device
	Connected,	//connected to the device
	/**
	 * The order of the constants fixes each ordinal(), so reordering them changes those values.
	 */
	AlreadyConnected //already connected to the device
}
