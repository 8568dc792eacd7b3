/*
 * Gathers the home name and address entered during installation into a Home and stores it in
 * ActionContext under homeDTO. GatewayDetailsController reads it from there for the installation
 * archive and for SetHome.
 */
package com.garvira.beanbag.app.Installation.Controller;

import android.content.Context;

import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Model.Home;
import com.garvira.beanbag.app.Installation.Business.ActionContext;

import org.json.JSONObject;

public class SystemAddressController extends BaseController {

    private static SystemAddressController systemAddressController;
    public SystemAddressController(Context context, ISessionErrorNotificationCallback iSessionErrorNotificationCallback) {
        super(context, iSessionErrorNotificationCallback);
    }

    /**
     * The instance is created on the first call; later calls return it and ignore the context and
     * callback they pass in.
     */
    public static SystemAddressController getInstance(Context mContext, ISessionErrorNotificationCallback iSessionErrorNotificationCallback) {
        if(systemAddressController != null)
            return systemAddressController;

        return systemAddressController = new SystemAddressController(mContext,iSessionErrorNotificationCallback);
    }

    @Override
    public void onGatewayError(long gatewayMacId, int errorNumber, JSONObject jsonObject, String verboseMessage) {

    }

    public void saveHomeDTO(String homeName, String addressLine1, String addressLine2, String city, String areaCode) {
        Home homeDTO = new Home();
        homeDTO.setHomeName(homeName);
        homeDTO.setHomeAddress1(addressLine1);
        homeDTO.setHomeAddress2(addressLine2);
        homeDTO.setCity(city);
        homeDTO.setAreaCode(areaCode);
        // Overwrites any home stored earlier; nothing is sent to the gateway here.
        ActionContext.putValue("homeDTO", homeDTO,mContext);
    }
}
