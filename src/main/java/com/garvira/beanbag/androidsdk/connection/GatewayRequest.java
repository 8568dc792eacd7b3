package com.garvira.beanbag.androidsdk.connection;

import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.androidsdk.sdkcontroller.IGatewayResponseCallback;

import java.util.TimerTask;

/**
 * Holds one pending gateway call inside RequestMap, keyed by requestId. timeoutTask is cancelled
 * when a reply arrives, so the same call is not also reported as timed out.
 */
public class GatewayRequest {
    /**
     * This class represents the gateway request
     * It consists of request id, callback, timeoutTask, webSocket connection type
     * and service header DTO
     */
    public String requestId;
    public TimerTask timeoutTask;
    /**
     * May be null; RequestMap then completes the request without reporting to anyone.
     */
    public IGatewayResponseCallback callback;
    public WebSocketConnectionType webSocketConnectionType;
    public ServiceHeaderDTO serviceHeaderDTO;

    /**
     * The constructor to initialize
     * GatewayRequest variables
     *
     * @param requestId              - unique id generated
     * @param webSocketConnectionType- web socket connection type
     * @param callback               - reference to the caller
     * @param timeoutTask            - timeout task
     * @param serviceHeaderDTO       - service header DTO
     */
    public GatewayRequest(
            String requestId,
            WebSocketConnectionType webSocketConnectionType,
            IGatewayResponseCallback callback,
            TimerTask timeoutTask,
            ServiceHeaderDTO serviceHeaderDTO) {

        this.requestId = requestId;
        this.webSocketConnectionType = webSocketConnectionType;
        this.callback = callback;
        this.timeoutTask = timeoutTask;
        this.serviceHeaderDTO = serviceHeaderDTO;
    }
}
