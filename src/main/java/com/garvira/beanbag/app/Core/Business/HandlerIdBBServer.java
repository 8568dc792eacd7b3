/*
 * Handler ids for server operations run from 0 to 4, while GetHeartBeat jumps to 100. getValue
 * returns the id boxed.
 */
package com.garvira.beanbag.app.Core.Business;

public enum HandlerIdBBServer {
    None(0),

    SetLogLevel(1),

    GetAllServiceDefinition(2),

    GetAllServiceValues(3),

    GetAllMaxLastUpdatedTimeStamp(4),

    GetHeartBeat(100);

    private int handlerIdBBServer;

    HandlerIdBBServer(int id) {
        handlerIdBBServer = id;
    }

    public Integer getValue() {
        return handlerIdBBServer;
    }
}
