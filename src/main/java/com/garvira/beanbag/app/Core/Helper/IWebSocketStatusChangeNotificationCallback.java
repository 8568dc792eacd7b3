package com.garvira.beanbag.app.Core.Helper;

import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionState;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;

/**
 * This interface is used to set the callBack details while web socket status is changing.
 */
public interface IWebSocketStatusChangeNotificationCallback {


    /**
     * This method is invoked while Web Socket Status changes.
     *
     * @param connectionType {@link WebSocketConnectionType} is passed as type to this method.
     * @param connectionState {@link WebSocketConnectionState} is passed this method.
     */
    void onSuccess(WebSocketConnectionType connectionType,WebSocketConnectionState connectionState);




}
