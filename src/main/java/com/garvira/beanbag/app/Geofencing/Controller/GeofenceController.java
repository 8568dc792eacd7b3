/*
 * Sends a gateway's geofencing settings to the backend as POST requests through the shared
 * BBApplication.dataProvider. A single shared instance is used. The state and feature requests
 * build the same GeofenceStateEntity from a gateway id and a GeofenceState. The state request
 * passes the caller's IServiceCallback straight through. The feature request wraps the caller's
 * IActionCallback so that failures carry a message from getErrorMessage.
 */
package com.garvira.beanbag.app.Geofencing.Controller;

import android.content.Context;

import com.garvira.beanbag.androidsdk.connection.RestAPI.APIRequestType;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.androidsdk.sdkcontroller.IServiceCallback;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Geofencing.Business.GeofenceState;
import com.garvira.beanbag.app.Geofencing.Model.GeofenceStateEntity;

import org.json.JSONObject;

public class GeofenceController extends BaseController {
    private static final String GEOFENCING_STATE = "/UserRestAPI/SetGeoFencingState";
    private static final String GEOFENCING_FEATURE = "/UserRestAPI/SetGeoFencingFeature";
    /**
     * Created on the first getInstance call; later calls return this instance and ignore the
     * context and callback they are given.
     */
    private static GeofenceController geofenceController;

    public static GeofenceController getInstance(Context context, ISessionErrorNotificationCallback callback) {
        if (geofenceController == null) {
            geofenceController = new GeofenceController(context, callback);
        }
        return geofenceController;
    }

    private GeofenceController(Context context, ISessionErrorNotificationCallback callback) {
        super(context, callback);
    }

    public void geoFenceStateChangeRequest(long id, GeofenceState geofenceState, IServiceCallback callback) {
        GeofenceStateEntity geofenceStateEntity = new GeofenceStateEntity();
        geofenceStateEntity.GatewayMacId = id;
        // The enum's ordinal is sent, so reordering GeofenceState constants changes the number the
        // server receives.
        geofenceStateEntity.geoFenceState = geofenceState.ordinal();
        BBApplication.dataProvider.request(
                GEOFENCING_STATE,
                geofenceStateEntity, ResponseObject.class, APIRequestType.POST, callback);
    }

    public void geoFenceFeatureRequest(long id, GeofenceState geofenceState, IActionCallback callback) {
        GeofenceStateEntity geofenceStateEntity = new GeofenceStateEntity();
        geofenceStateEntity.GatewayMacId = id;
        geofenceStateEntity.geoFenceState = geofenceState.ordinal();
        BBApplication.dataProvider.request(
                GEOFENCING_FEATURE,
                geofenceStateEntity, ResponseObject.class, APIRequestType.POST, new IServiceCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onFailure(int errorCode, String extraData) {
                        // The provider's extraData is dropped, and the caller gets the message
                        // that getErrorMessage maps from errorCode.
                        callback.onFailure(errorCode, getErrorMessage(errorCode));
                    }
                });
    }


    /**
     * Left empty, so gateway errors reported to this controller trigger no action here.
     */
    @Override
    protected void onGatewayError(long requestId, int gatewayErrorCode, JSONObject requestObject, String responseString) {
    }
}
