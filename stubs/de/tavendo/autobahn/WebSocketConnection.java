/*
 * Stand-in replacement written for this project for the autobahn WebSocket fork the app calls
 * (that library is not served here). Only the members the app uses; the link itself is run by
 * Java-WebSocket (org.java_websocket.client.WebSocketClient with Draft_6455).
 *
 * Like the original, the connection captures a Handler on the Looper of the thread that creates
 * it, and all observer callbacks are delivered on that thread. How a close is reported:
 *   - a connect that fails before the link opens: CANNOT_CONNECT;
 *   - an HTTP upgrade the server refuses with a status: SERVER_ERROR, reason
 *     "Server error <status> (<message>)";
 *   - a normal close (1000), or a close asked for by disconnect(): NORMAL;
 *   - an opened link lost in any other way: CONNECTION_LOST, reason
 *     "Connection lost <close code> (<close reason>)".
 * RECONNECT is never reported: the default WebSocketOptions do not re-open a lost link, so
 * stopOnTransientServerErrors has nothing to stop.
 */
package de.tavendo.autobahn;

import android.os.Handler;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import de.tavendo.autobahn.WebSocket.WebSocketConnectionObserver;
import de.tavendo.autobahn.WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification;

public class WebSocketConnection {

    // Java-WebSocket reports a refused upgrade as "Invalid status code received: <s> Status line: <line>"
    private static final Pattern STATUS_LINE = Pattern.compile("Status line: HTTP/\\S+ (\\d+) ?(.*)");

    private final Handler mHandler;
    private Certificate[] mCertificateAuthority;
    private String mCertificateIdentity;
    private volatile Client mClient;

    public WebSocketConnection() {
        mHandler = new Handler();
    }

    /**
     * CAs trusted for wss. Null entries are skipped; with no CA left the default trust is used.
     */
    public void setCertificateAuthority(Certificate[] certificateAuthority) {
        mCertificateAuthority = certificateAuthority;
    }

    /**
     * Empty: the server certificate's host name is not checked (as with a plain Android SSLSocket).
     * Otherwise the host of the URI is checked against the certificate.
     */
    public void setCertificateIdentity(String certificateIdentity) {
        mCertificateIdentity = certificateIdentity;
    }

    public void connect(URI uri, String[] subProtocols, WebSocketConnectionObserver observer,
                        WebSocketOptions options, Map<String, String> headers,
                        boolean stopOnTransientServerErrors) throws WebSocketException {
        if (mClient != null && mClient.isOpen())
            throw new WebSocketException("already connected");

        List<IProtocol> protocols = new ArrayList<>();
        if (subProtocols != null)
            for (String subProtocol : subProtocols)
                protocols.add(new Protocol(subProtocol));
        // Like the original, also accept a server that picks no sub-protocol
        protocols.add(new Protocol(""));

        Client client = new Client(uri,
                new Draft_6455(Collections.<IExtension>emptyList(), protocols), headers, observer);
        if ("wss".equalsIgnoreCase(uri.getScheme()))
            client.setSocketFactory(sslSocketFactory());

        mClient = client;
        client.connect();
    }

    public void disconnect() {
        Client client = mClient;
        if (client != null) {
            client.mDisconnecting = true;
            client.close();
        }
    }

    public void sendTextMessage(String payload) {
        if (mClient == null)
            throw new IllegalStateException("not connected");
        mClient.send(payload);
    }

    private SSLSocketFactory sslSocketFactory() throws WebSocketException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            int count = 0;
            if (mCertificateAuthority != null)
                for (Certificate certificate : mCertificateAuthority)
                    if (certificate != null)
                        keyStore.setCertificateEntry("ca" + count++, certificate);
            if (count == 0)
                return (SSLSocketFactory) SSLSocketFactory.getDefault();

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException | IOException e) {
            throw new WebSocketException(e.getMessage());
        }
    }

    private class Client extends WebSocketClient {

        private final WebSocketConnectionObserver mObserver;
        private volatile boolean mOpened;
        private volatile boolean mDisconnecting;

        Client(URI uri, Draft_6455 draft, Map<String, String> headers,
               WebSocketConnectionObserver observer) {
            super(uri, draft, headers);
            mObserver = observer;
        }

        // Delivers on the creator's thread, and drops what a replaced client still reports
        private void deliver(final Runnable callback) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mClient == Client.this)
                        callback.run();
                }
            });
        }

        @Override
        protected void onSetSSLParameters(SSLParameters sslParameters) {
            if (mCertificateIdentity != null && !mCertificateIdentity.isEmpty())
                super.onSetSSLParameters(sslParameters);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            mOpened = true;
            deliver(new Runnable() {
                @Override
                public void run() {
                    mObserver.onOpen();
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    mObserver.onTextMessage(message);
                }
            });
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            final byte[] payload = new byte[bytes.remaining()];
            bytes.get(payload);
            deliver(new Runnable() {
                @Override
                public void run() {
                    mObserver.onBinaryMessage(payload);
                }
            });
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            final WebSocketCloseNotification notification;
            final String text;
            Matcher statusLine = STATUS_LINE.matcher(reason == null ? "" : reason);

            if (!mOpened && statusLine.find()) {
                notification = WebSocketCloseNotification.SERVER_ERROR;
                text = "Server error " + statusLine.group(1) + " (" + statusLine.group(2).trim() + ")";
            } else if (mDisconnecting || (mOpened && code == CloseFrame.NORMAL)) {
                notification = WebSocketCloseNotification.NORMAL;
                text = reason;
            } else if (!mOpened) {
                notification = WebSocketCloseNotification.CANNOT_CONNECT;
                text = reason;
            } else {
                notification = WebSocketCloseNotification.CONNECTION_LOST;
                text = "Connection lost " + code + " (" + reason + ")";
            }

            deliver(new Runnable() {
                @Override
                public void run() {
                    mObserver.onClose(notification, text);
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            // Java-WebSocket follows every link error with onClose, which reports it
        }
    }
}
