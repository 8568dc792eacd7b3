package com.garvira.beanbag.androidsdk.connection.WebSocket;

/**
 * A web socket connection type defines the different modes
 * of communication between devices like local and remote communications
 */
public enum WebSocketConnectionType {
	//no connection
	None,
	//device reside in LAN and communicates between devices
	Local,
	/*
	 remote communicate with device residing beyond LAN
	 or using reverse subdomain url or Internet
	  */
	Remote,
	//Both local and remote
	Both,
	//Either local or remote
	Any
}
