/*
 * Gives screens the list of area types from an AreaType instance created together with the
 * controller. getInstance hands out one shared instance. Gateway errors do not change anything
 * here.
 */
package com.garvira.beanbag.app.Area.Controller;

import android.content.Context;

import com.garvira.beanbag.app.Area.Model.AreaType;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class SpaceController extends BaseController {

    private static SpaceController spaceController = null;
    /**
     * Created once in the constructor, so every getAreaTypeList call goes through this same
     * AreaType object.
     */
    private AreaType areaType = null;


    private SpaceController(Context context, ISessionErrorNotificationCallback sessionErrorNotificationCallback) {
        super(context, sessionErrorNotificationCallback);
        areaType = new AreaType();
    }

    @Override
    public void onGatewayError(long responseGateWayId, int responseErrorID, JSONObject jsonObjectError, String errMsg) {

    }

    public ArrayList<AreaType> getAreaTypeList(){
        // Delegates directly to the shared AreaType, and the returned list comes from there
        // unchanged.
        return areaType.getAreaTypeList();
    }

    /**
     * The context and callback are used only when the instance is first created, and later calls
     * ignore them.
     */
    public static SpaceController getInstance(Context context, ISessionErrorNotificationCallback sessionErrorNotificationCallback) {
        if (spaceController != null) {
            return spaceController;
        } else {
            spaceController = new SpaceController(context, sessionErrorNotificationCallback);
            return spaceController;
        }
    }


}
