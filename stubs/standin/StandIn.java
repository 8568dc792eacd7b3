/*
 * Stand-in for the gateway and the cloud, for runs and tests on this machine (the real ones can't run
 * here). One small server on 127.0.0.1: REST calls and the remote WebSocket (cloud), and the local
 * WebSocket found by mDNS (gateway), all on the same port. Its state lives in memory (Cloud, Gateway).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class StandIn {

    private static final String LOG_TAG = StandIn.class.getSimpleName();
    static final Logger LOG = Logger.getLogger(LOG_TAG);
    static final Gson GSON = new Gson();

    public static final long DEFAULT_GATEWAY_MAC = 0x001A2B3C4D5EL;

    // Seed account, linked to the gateway as Owner (Role 1).
    public static final String SEED_EMAIL = "user@example.com";
    public static final String SEED_PASSWORD = "Password1";
    public static final int SEED_USER_ID = 1;
    public static final String SEED_HOME_NAME = "Home";
    public static final int SEED_ROLE = 1;
    public static final String SEED_FIRST_NAME = "Alex";
    public static final String SEED_LAST_NAME = "Smith";
    public static final String SEED_MOBILE = "07700900123";

    public static final String REMOTE_LINK_PATH = "/api/TransactionRestAPI/ConnectWebSocket";
    public static final String GATEWAY_SUB_PROTOCOL = "BB-GW-01";
    public static final String CLOUD_SUB_PROTOCOL = "BB-BO-01";
    public static final String MDNS_SERVICE_TYPE = "_ws._tcp.local.";

    private final long gatewayMac;
    final Cloud cloud;
    private final Map<Long, Gateway> gateways = new ConcurrentHashMap<Long, Gateway>();
    private final List<WsLink> links = new CopyOnWriteArrayList<WsLink>();
    private ServerSocket serverSocket;
    private JmDNS jmdns;
    private volatile boolean stopped;

    public StandIn(long gatewayMac) {
        this.gatewayMac = gatewayMac;
        this.cloud = new Cloud(gatewayMac);
        gateways.put(gatewayMac, new Gateway(this, gatewayMac));
    }

    /**
     * Binds an ephemeral port on 127.0.0.1, advertises the gateway by mDNS and returns the port.
     */
    public int start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        serverSocket = new ServerSocket(0, 50, loopback);
        Thread acceptThread = new Thread(this::acceptLoop, LOG_TAG + "-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();

        jmdns = JmDNS.create(loopback, serviceName(gatewayMac));
        Map<String, String> txt = Collections.singletonMap("bb_wss", "0");
        jmdns.registerService(ServiceInfo.create(MDNS_SERVICE_TYPE, serviceName(gatewayMac),
                serverSocket.getLocalPort(), 0, 0, txt));
        return serverSocket.getLocalPort();
    }

    /**
     * A second gateway for the seeded account (its own MAC and home name, the seeded system), reached
     * through the cloud link only (no mDNS, no local link). For tests, before the account logs in.
     */
    public void addGateway(long mac, String homeName) {
        Gateway gateway = new Gateway(this, mac);
        gateway.home.addProperty("HN", homeName);
        gateways.put(mac, gateway);
        Cloud.GatewayLink link = new Cloud.GatewayLink();
        link.mac = mac;
        link.homeName = homeName;
        link.role = SEED_ROLE;
        synchronized (cloud) {
            cloud.accounts.get(SEED_EMAIL).gateways.add(link);
        }
    }

    public long gatewayMac() {
        return gatewayMac;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    public synchronized void stop() {
        if (stopped)
            return;
        stopped = true;
        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException ignored) {
        }
        for (WsLink link : links)
            link.close();
        links.clear();
        if (jmdns != null) {
            // close() says goodbye for the service first (about 2 s), so a next stand-in can take the name.
            try {
                jmdns.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Sends a gateway event to every open link (local and remote), as the gateway would after a change.
     */
    public void notifyEvent(int serviceId, int eventId, Object... values) {
        sendNotify(gatewayMac, serviceId, eventId, values);
    }

    void sendNotify(long mac, int serviceId, int eventId, Object... values) {
        JsonObject header = new JsonObject();
        header.addProperty("GMI", mac);
        header.addProperty("SI", serviceId);
        header.addProperty("HI", eventId);
        JsonArray params = new JsonArray();
        params.add(header);
        params.add(GSON.toJsonTree(values));
        JsonObject frame = new JsonObject();
        frame.addProperty("V", "1.0");
        frame.addProperty("M", "Notify");
        frame.add("P", params);
        frame.addProperty("DTS", now());
        String text = frame.toString();
        for (WsLink link : links) {
            try {
                link.sendText(text);
            } catch (IOException e) {
                LOG.log(Level.FINE, "notify not sent", e);
            }
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String serviceName(long mac) {
        return String.format("BB_%012X", mac);
    }

    private void acceptLoop() {
        while (!stopped) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            Thread thread = new Thread(() -> serve(socket), LOG_TAG + "-conn");
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            HttpRequest request = HttpRequest.read(in);
            if (request != null) {
                if ("websocket".equalsIgnoreCase(request.header("Upgrade")))
                    upgrade(socket, in, out, request);
                else
                    rest(out, request);
            }
        } catch (IOException e) {
            LOG.log(Level.FINE, "connection ended", e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- REST (cloud): handlers are looked up by path in Cloud.handlers ----

    private void rest(OutputStream out, HttpRequest request) throws IOException {
        Cloud.Handler handler = cloud.handlers.get(request.path);
        int status = 200;
        Object body;
        try {
            if (handler == null) {
                LOG.info("no REST handler for " + request.path);
                throw new Cloud.Fail(Cloud.REQUEST_NOT_SUPPORTED);
            }
            synchronized (cloud) {
                body = handler.handle(request);
            }
        } catch (Cloud.Fail fail) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("R", fail.code);
            body = error;
        } catch (RuntimeException e) {
            LOG.log(Level.WARNING, "REST " + request.path + " failed", e);
            status = 500;
            body = new JsonObject();
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : status == 400 ? " Bad Request" : " Server Error")
                + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    // ---- WebSocket links: remote (cloud, BB-BO-01) and local (gateway, BB-GW-01) ----

    private void upgrade(Socket socket, InputStream in, OutputStream out, HttpRequest request) throws IOException {
        boolean remote = REMOTE_LINK_PATH.equals(request.path) && offers(request, CLOUD_SUB_PROTOCOL);
        boolean local = !remote && offers(request, GATEWAY_SUB_PROTOCOL);
        if (remote && cloud.session(request) == null) {
            refuse(out, "401 813 Session invalid");
            return;
        }
        if (local && !Long.toString(gatewayMac).equals(request.header("BB-MAC"))) {
            refuse(out, "403 Gateway MAC mismatch");
            return;
        }
        // Access by PIN (BB-PIN): the one GetPinInfo gave out last, before it expires.
        Gateway gateway = gateways.get(gatewayMac);
        String pin = request.header("BB-PIN");
        if (local && pin != null && (!pin.equals(Integer.toString(gateway.accessPin)) || now() > gateway.accessPinExpiry)) {
            refuse(out, "401 Access PIN invalid");
            return;
        }
        if (!remote && !local) {
            refuse(out, "400 Bad Request");
            return;
        }
        WsLink link = new WsLink(socket, in, out);
        link.accept(request.header("Sec-WebSocket-Key"), remote ? CLOUD_SUB_PROTOCOL : GATEWAY_SUB_PROTOCOL);
        links.add(link);
        try {
            link.run(this);
        } finally {
            links.remove(link);
        }
    }

    private static boolean offers(HttpRequest request, String subProtocol) {
        String offered = request.header("Sec-WebSocket-Protocol");
        if (offered == null)
            return false;
        for (String protocol : offered.split(","))
            if (protocol.trim().equals(subProtocol))
                return true;
        return false;
    }

    private static void refuse(OutputStream out, String status) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /**
     * A JSON-RPC request from either link: run the gateway's handler and send the reply on that link.
     */
    void onText(WsLink link, String text) throws IOException {
        JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
        if (!frame.has("M") || !"Request".equals(frame.get("M").getAsString()))
            return;
        JsonElement id = frame.has("I") ? frame.get("I") : frame.get("id");
        JsonArray params = frame.getAsJsonArray("P");
        JsonObject header = params.get(0).getAsJsonObject();
        int serviceId = header.get("SI").getAsInt();
        int handlerId = header.get("HI").getAsInt();
        JsonArray args = params.size() > 1 && params.get(1).isJsonArray()
                ? params.get(1).getAsJsonArray() : new JsonArray();

        JsonObject reply = new JsonObject();
        reply.addProperty("V", "1.0");
        reply.add("I", id);
        Gateway gateway = gateways.get(header.get("GMI").getAsLong());
        try {
            // A gateway the stand-in does not run answers 203_2 (gateway not connected).
            if (gateway == null)
                throw new Gateway.RpcError(203, 2);
            Object result;
            synchronized (gateway) {
                result = gateway.handle(serviceId, handlerId, args);
            }
            reply.add("R", GSON.toJsonTree(result));
        } catch (Gateway.RpcError e) {
            reply.add("E", error(e.source, e.code));
        } catch (RuntimeException e) {
            LOG.log(Level.WARNING, "request " + serviceId + "_" + handlerId + " failed", e);
            reply.add("E", error(serviceId, Gateway.NO_HANDLER));
        }
        reply.addProperty("DTS", now());
        link.sendText(reply.toString());
    }

    private static JsonObject error(int source, int code) {
        JsonObject data = new JsonObject();
        data.addProperty("ES", source);
        data.addProperty("EC", code);
        data.addProperty("ET", 0);
        data.add("EA", new JsonObject());
        JsonObject error = new JsonObject();
        error.addProperty("C", -1);
        error.addProperty("M", "Application Error");
        error.add("D", data);
        return error;
    }

    /**
     * Starts one stand-in (argument: the gateway MAC as 12 hex digits, colons allowed), prints its base
     * URL and runs until killed.
     */
    public static void main(String[] args) throws Exception {
        long mac = args.length > 0 ? Long.parseLong(args[0].replace(":", ""), 16) : DEFAULT_GATEWAY_MAC;
        final StandIn standIn = new StandIn(mac);
        standIn.start();
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        System.out.println(standIn.baseUrl());
        Thread.currentThread().join();
    }
}
