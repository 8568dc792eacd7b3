/*
 * Wraps BaseController with a context and a session-error callback and adds nothing else; its
 * gateway-error hook is empty, so any error reported to it is dropped.
 */
package com.garvira.beanbag.app.Devices.Controller;

import android.content.Context;

import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;

import org.json.JSONObject;

public class TestController extends BaseController {

    public TestController(Context context, ISessionErrorNotificationCallback sessionErrorNotificationCallback) {
        super(context, sessionErrorNotificationCallback);
    }

    @Override
    protected void onGatewayError(long errorCode, int message, JSONObject forEntity, String type) {

    }
}
