/*
 * Wraps one Autobahn WebSocketConnection and acts as its observer, passing open, close, error and
 * text-message events to an IConnectionCallBack along with the URI last given to connect. Callers
 * build it with a listener, call connect, and then use sendTextMessage and disconnect. The public
 * isConnecting and isConnected flags are set by connect, disconnect and each observer callback. A
 * library exception saying "already connected" is reported as a normal open.
 */
package com.garvira.beanbag.androidsdk.connection.WebSocket;

import android.os.Looper;

import com.garvira.beanbag.androidsdk.common.BBLogger;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketOptions;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.Certificate;
import java.util.Map;

public class WebsocketConnection implements WebSocket.WebSocketConnectionObserver {

	private static final String LOG_TAG = WebsocketConnection.class.getSimpleName();

	private WebSocketConnection mConnection = null;
	private IConnectionCallBack mListener;
	public boolean isConnecting=false;
	public boolean isConnected=false;
	private boolean forceClose=true;
	private String mWSUri;
	public WebsocketConnection(IConnectionCallBack listener)
	{
		try {
			// Looper.prepare throws if this thread already has a Looper; the empty catch lets
			// construction go on in that case.
			Looper.prepare();
		}
		catch (Exception e)
		{

		}
		mConnection = new WebSocketConnection();
		mListener = listener;

	}
	public void connect(
			final String wsUrl,
			final Certificate[] certificateAuthority,
			final String[] wsSubProtocols,
			final WebSocketOptions webSocketOptions,
			final Map<String, String> wsHeaders,
			final boolean stopOnTransientServerErrors) {

		 forceClose=false;
		// The URI is stored before any step that can fail, so every listener call for this
		// attempt, including errors, carries it.
		mWSUri =wsUrl;
		try {
			BBLogger.debug(LOG_TAG,"Trying to connect....");
			URI u = new URI(wsUrl);
			mConnection.setCertificateAuthority(certificateAuthority);
			mConnection.setCertificateIdentity("");
			mConnection.connect(u, wsSubProtocols, this,webSocketOptions,wsHeaders,stopOnTransientServerErrors);
			// isConnecting is set only once connect returns without throwing; isConnected waits
			// for the onOpen callback.
			isConnecting=true;
		} catch (URISyntaxException e) {

			BBLogger.debug(LOG_TAG,"URI syntax Exception in connect...."+e.getMessage());
			 isConnected=false;
			 isConnecting=false;
			if(mListener!=null)
				mListener.onError(mWSUri, e);
		}
		catch (WebSocketException e){
			// The message is compared ignoring case and surrounding spaces, so " Already Connected
			// " matches and sends the listener onOpen instead of onError.
			if("already connected".equalsIgnoreCase(e.getMessage().trim()))
			{
				BBLogger.debug(LOG_TAG,"Already connected exception in connect....");
				 isConnecting=false;
				 isConnected=true;
                 if(mListener!=null)
					mListener.onOpen(mWSUri);
			}
			else {
				BBLogger.debug(LOG_TAG,"Web socket Exception in connect...."+e.getMessage());
				isConnected=false;
				isConnecting=false;
				if(mListener!=null)
					mListener.onError(mWSUri, e);
			}
		}


	}
	public boolean isConnected()
	{
		return isConnected;
	}
	public void disconnect() {
		// Both flags are cleared before asking the library to disconnect, so isConnected reads
		// false at once, before any onClose arrives.
		isConnected=false;
		isConnecting=false;
		forceClose=true;
		try {
			BBLogger.debug(LOG_TAG,"Trying to disconnect....");
			mConnection.disconnect();
		}
		catch (Exception e)
		{
			BBLogger.debug(LOG_TAG,"Exception in disconnect...."+e.getMessage());
			mListener.onError(mWSUri, e);
		}
	}

	@Override
	public void onOpen() {

		BBLogger.debug(LOG_TAG,"On open....");
		isConnecting=false;
		isConnected=true;

		if(mListener!=null)
			mListener.onOpen(mWSUri);
	}

	@Override
	public void onClose(WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification code, String reason) {
		BBLogger.debug(LOG_TAG,"On close...."+code+"-"+reason);
		isConnecting=false;
		isConnected=false;
		if(mListener!=null)
			mListener.onClose(mWSUri, code, reason);
	}

	@Override
	public void onTextMessage(String payload) {

		// Receiving any text message marks the connection as live, even if onOpen was never seen.
		isConnected=true;
		mListener.onTextMessage(mWSUri, payload);
	}

	@Override
	public void onRawTextMessage(byte[] payload) {
		isConnected=true;
	}

	@Override
	public void onBinaryMessage(byte[] payload) {
		isConnected=true;
	}

	public void sendTextMessage(String payload) {

		try {
			// A null payload is logged and dropped; the listener gets no onError for it.
			if (payload != null)
				mConnection.sendTextMessage(payload);
			else
				BBLogger.error(LOG_TAG, "WSC Not a valid Request or Null Request");
		}catch (Exception e)
		{
			BBLogger.debug(LOG_TAG,"Exception in send text message...."+e.getMessage());
			mListener.onError(mWSUri, e);
		}
	}
}
