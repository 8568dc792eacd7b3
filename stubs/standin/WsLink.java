/*
 * Stand-in for the gateway and the cloud, for runs and tests on this machine: the server side of one
 * WebSocket link (RFC 6455 handshake reply and a text-frame loop; client frames are masked).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.logging.Level;

class WsLink {

    private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final int OP_CONTINUATION = 0;
    private static final int OP_TEXT = 1;
    private static final int OP_CLOSE = 8;
    private static final int OP_PING = 9;
    private static final int OP_PONG = 10;

    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;

    WsLink(Socket socket, InputStream in, OutputStream out) {
        this.socket = socket;
        this.in = new DataInputStream(in);
        this.out = out;
    }

    /**
     * Answers the upgrade with 101, the Sec-WebSocket-Accept for the client's key and the sub-protocol.
     */
    void accept(String key, String subProtocol) throws IOException {
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + ACCEPT_GUID).getBytes(StandardCharsets.ISO_8859_1)));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        String reply = "HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\nSec-WebSocket-Protocol: " + subProtocol + "\r\n\r\n";
        synchronized (this) {
            out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
    }

    /**
     * Reads frames until the peer closes: text messages go to the stand-in, pings get a pong, a close
     * is echoed. Binary frames and pongs are ignored.
     */
    void run(StandIn standIn) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (true) {
            int first = in.read();
            if (first < 0)
                return;
            int second;
            byte[] payload;
            try {
                second = in.readUnsignedByte();
                long length = second & 0x7F;
                if (length == 126)
                    length = in.readUnsignedShort();
                else if (length == 127)
                    length = in.readLong();
                byte[] mask = new byte[4];
                // An unmasked client frame is accepted here and read as it stands, whereas RFC
                // 6455 requires a server to close the connection when a client sends a frame
                // without a mask.
                if ((second & 0x80) != 0)
                    in.readFully(mask);
                payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++)
                    payload[i] ^= mask[i % 4];
            } catch (EOFException e) {
                return;
            }
            int opcode = first & 0x0F;
            boolean fin = (first & 0x80) != 0;
            if (opcode == OP_TEXT || opcode == OP_CONTINUATION) {
                message.write(payload);
                if (fin) {
                    String text = new String(message.toByteArray(), StandardCharsets.UTF_8);
                    message.reset();
                    try {
                        standIn.onText(this, text);
                    } catch (RuntimeException e) {
                        StandIn.LOG.log(Level.WARNING, "frame not understood: " + text, e);
                    }
                }
            } else if (opcode == OP_PING) {
                send(OP_PONG, payload);
            } else if (opcode == OP_CLOSE) {
                send(OP_CLOSE, payload);
                return;
            }
        }
    }

    void sendText(String text) throws IOException {
        send(OP_TEXT, text.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void send(int opcode, byte[] payload) throws IOException {
        out.write(0x80 | opcode);
        if (payload.length < 126) {
            out.write(payload.length);
        } else if (payload.length < 65536) {
            out.write(126);
            out.write(payload.length >> 8);
            out.write(payload.length & 0xFF);
        } else {
            out.write(127);
            for (int shift = 56; shift >= 0; shift -= 8)
                out.write((int) ((long) payload.length >> shift) & 0xFF);
        }
        out.write(payload);
        out.flush();
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
