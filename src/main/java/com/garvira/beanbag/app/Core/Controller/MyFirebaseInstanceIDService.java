/*
 * When Firebase issues a new instance ID token, stores it in SessionInfo and has the
 * LoginController singleton update the registration id, passing null as its argument.
 */
package com.garvira.beanbag.app.Core.Controller;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.garvira.beanbag.app.User.Controller.LoginController;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        SessionInfo.setGcmRegId(refreshedToken);
        LoginController.getInstance(this,null).updateGCMRegistrationId(null);
    }
}
