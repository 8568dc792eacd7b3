/*
 * Lets the user turn geofencing for the current gateway on or off and choose its centre and
 * radius. onCreate loads the Home and any saved GeofenceEntity, and a switch guarded by the fine
 * location permission shows the settings panel. The Done item either disables the feature on the
 * server and removes the geofence, or runs prepareGeofence. prepareGeofence may first save a
 * device-derived home location and wait for the dashboard observer before calling createGeoFence.
 * Registration ends in onComplete, which writes the row and closes the screen. The radius,
 * latitude and longitude fields are shared and are updated by the map result and location
 * callbacks.
 */
package com.garvira.beanbag.app.Geofencing.View;

import android.Manifest;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.PermissionChecker;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.WebViewDataType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.Home;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.WebViewActivity;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Gateway.Controller.UpdateHomeDetailController;
import com.garvira.beanbag.app.Geofencing.Business.GeofenceState;
import com.garvira.beanbag.app.Geofencing.Controller.GeofenceController;
import com.garvira.beanbag.app.Geofencing.Model.GeofenceEntity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Geofencing Settings Activity
 */

public class GeofenceSettingsActivity extends BaseActivity implements OnCompleteListener<Void> , Observer,LocationSource.OnLocationChangedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,LocationListener {

    private Menu menu;
    private Switch switchLocation;
    /**
     * Request codes passed to checkPermission; onRequestPermissionsResult handles only requestCode
     * 1, the value held here, while the radius code is acted on through its callback alone.
     */
    private int REQUEST_LOCATION_HEATING	= 1;
    private int REQUEST_LOCATION_RADIUS	    = 2;
    private View viewGeoSettings = null;
    /**
     * Geofence centre; it stays 0,0 until set from the Home, the map result or the first location
     * fix, and prepareGeofence treats 0,0 as having no location yet.
     */
    private double latitude = 0;
    private double longitude = 0 ;
    private GeofenceEntity geofenceEntity;
    private GoogleApiClient mGoogleApiClient;
    private Home home;
    private GeofencingClient mGeofencingClient;
    private LocationRequest mLocationRequest;
    private static final String LOG_TAG = GeofenceSettingsActivity.class.getSimpleName();
    /**
     * Geofences sent by getGeofencingRequest; registerGeofence appends one entry before each
     * addGeofences call.
     */
    private ArrayList<Geofence> mGeofenceList = new ArrayList<Geofence>() ;
    /**
     * Cached by getGeofencePendingIntent so repeated registrations reuse one PendingIntent.
     */
    private PendingIntent mGeofencePendingIntent;
    /**
     * Radius in metres as passed to setCircularRegion: 500 unless a saved row or the map screen
     * supplies another. A value of -1 makes prepareGeofence return early and makes removeGeofence
     * just close the screen.
     */
    private int radius = 500;
    private TextView tvRadius = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofence);
        setupActionBar();
        // At this point menu is still null unless onCreateOptionsMenu has already run.
        if (menu!=null)
            menu.findItem(R.id.action_done).setEnabled(true);
        switchLocation = (Switch) findViewById(R.id.switch_location);
        viewGeoSettings = findViewById(R.id.ll_geo_settings);
        mGeofencingClient = LocationServices.getGeofencingClient(this);
        home =	Home.getByGatewayMacId(BBApplication.get().getGatewayMacId());
        // The mac id is turned into a string with +"" because rows and geofence request ids are
        // keyed by its string form.
        geofenceEntity = GeofenceEntity.getGeofenceByMacId(BBApplication.get().getGatewayMacId()+"");
        // A saved row means geofencing is already on, so its radius replaces the default and the
        // switch and panel start visible.
        if (geofenceEntity != null){
            radius = geofenceEntity.radius;
            switchLocation.setChecked(true);
            viewGeoSettings.setVisibility(View.VISIBLE);
        }
        if(home != null){
            // A Home with no stored coordinates (both 0) starts a location client so
            // onLocationChanged can supply a centre; otherwise the stored coordinates become the
            // centre.
            if(home.getLatitude() == 0 && home.getLongitude()==0){
                buildGoogleApiClient();
                BBLogger.debug(LOG_TAG,"First time");
            }else{
                latitude = home.getLatitude();
                longitude = home.getLongitude();
                BBLogger.debug(LOG_TAG,"lat long -- "+latitude+" -- "+longitude);
            }
        }else{
            // Without a Home for this gateway the screen closes.
            finish();
        }
        tvRadius = (TextView) findViewById(R.id.tv_radius);
        tvRadius.setText(StringUtility.getRadius(this,radius));
        switchLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // When the Home lacks a coordinate, turning the switch on also needs a local
                    // gateway connection, because prepareGeofence must write the new location to
                    // the Home; without one an alert resets the switch.
                    if(home != null && (home.getLatitude() == 0 || home.getLongitude() == 0)){
                        if(BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Local)){
                            checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCATION_HEATING, getString(R.string.location), new IActionCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    // The switch only stays on when the permission is granted and
                                    // showLocationDialog returns false; otherwise the switch is
                                    // undone and the panel hidden.
                                    if(showLocationDialog(getResources().getString(R.string.location_desc))){
                                        switchLocation.setChecked(false);
                                        viewGeoSettings.setVisibility(View.GONE);
                                    }else{
                                        viewGeoSettings.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMessage) {
                                    switchLocation.setChecked(false);
                                }
                            });
                        }else {
                            showInfoAlert(getString(R.string.geofence_local_connected), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switchLocation.setChecked(false);
                                }
                            });

                        }

                    }else {
                        // With both coordinates already stored, only the permission and the
                        // location dialog decide whether the switch stays on.
                        checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCATION_HEATING, getString(R.string.location), new IActionCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                if(showLocationDialog(getResources().getString(R.string.location_desc))){
                                    switchLocation.setChecked(false);
                                    viewGeoSettings.setVisibility(View.GONE);
                                }else{
                                    viewGeoSettings.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMessage) {
                                switchLocation.setChecked(false);
                            }
                        });

                    }
                } else {
                    // Turning the switch off only hides the panel; nothing is removed until Done
                    // is pressed.
                    viewGeoSettings.setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.ll_change_geofence).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen gets the current centre and radius and returns new ones to
                // onActivityResult under request code 100.
                checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCATION_RADIUS, getString(R.string.location), new IActionCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        Intent mapIntent = new Intent(GeofenceSettingsActivity.this,GeofencingMapActivity.class);
                        mapIntent.putExtra("latitude",latitude);
                        mapIntent.putExtra("longitude",longitude);
                        mapIntent.putExtra("radius",radius);
                        startActivityForResult(mapIntent,100);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                    }
                });

            }
        });
        // Opens a help page about recommended device settings in WebViewActivity.
        findViewById(R.id.tv_location_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webViewIntent = new Intent(GeofenceSettingsActivity.this,
                        WebViewActivity.class);
                webViewIntent.putExtra("TITLE", getString(R.string.geofence_settings));
                webViewIntent.putExtra("WEB_VIEW_DATA_TYPE", WebViewDataType.pageUrl);
                webViewIntent.putExtra("WEB_VIEW_URL", "https://portal.example/help/GeofenceRecommendedSettings.html");
                startActivity(webViewIntent);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the label so a radius received from the map screen is shown when the activity
        // resumes.
        tvRadius.setText(StringUtility.getRadius(this,radius));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Results whose length is not exactly one match neither branch, so the switch and
            // panel keep their current state.
            case 1: {
                // If request is cancelled, the result arrays are empty.

                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    switchLocation.setChecked(true);
                    viewGeoSettings.setVisibility(View.VISIBLE);
                } else if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    switchLocation.setChecked(false);
                    viewGeoSettings.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done applies the switch state; any other item closes the screen without saving.
        if (item.getItemId() == R.id.action_done){
            if(switchLocation.isChecked()){
                BBLogger.debug(LOG_TAG,"prepareGeofence");
                prepareGeofence();
            }else{
                BBLogger.debug(LOG_TAG,"removeGeofence");
                removeGeofence();
            }
        }else{
            finish();
        }
        return true;
    }

    private void removeGeofence(){
        // The server is asked to disable the feature only when a row exists; without one there is
        // nothing to undo and the screen just closes.
        if(GeofenceEntity.getGeofenceByMacId(BBApplication.get().getGatewayMacId()+"") != null && radius != -1){
            showProgress();
            GeofenceController.getInstance(this, null).geoFenceFeatureRequest(BBApplication.get().getGatewayMacId(), GeofenceState.DISABLE, new IActionCallback() {
                @Override
                public void onSuccess(Object data) {
                    hideProgress();
                    // Local cleanup waits for server success, so a server failure leaves both the
                    // geofence and the row in place and shows the error instead.
                    removeGeofenceFromDB();
                }

                @Override
                public void onFailure(int errorCode,String errorMessage) {
                    hideProgress();
                    showInfoAlert(errorMessage,null);
                }
            });
        }else {
            BBLogger.debug(LOG_TAG,"No geofence available "+BBApplication.get().getGatewayMacId());
            finish();
        }

    }

    /**
     * Removes the registration by the string mac id, deletes the row only if one was loaded in
     * onCreate, then closes the screen.
     */
    private void removeGeofenceFromDB(){
        ArrayList<String> geofenceIds = new ArrayList<String>();
        geofenceIds.add(BBApplication.get().getGatewayMacId()+"");
        mGeofencingClient.removeGeofences(geofenceIds);
        if (geofenceEntity !=null) {
            GeofenceEntity.deleteGeofenceByMacId(BBApplication.get().getGatewayMacId()+"");
        }
        BBLogger.debug(LOG_TAG,"removeGeofence "+BBApplication.get().getGatewayMacId());
        finish();
    }

    private void prepareGeofence(){
        if(radius == -1){
            return;
        }
        // Reloads the Home so the check uses its current coordinates rather than the copy read in
        // onCreate.
        home =	Home.getByGatewayMacId(BBApplication.get().getGatewayMacId());
        // Missing coordinates must first be saved to the Home, which needs a local gateway
        // connection and a location fix; with no fix yet (still 0,0) Done does nothing.
        if(home.getLatitude() == 0 || home.getLongitude() == 0){
            if(BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Local)){
                if(latitude == 0 && longitude == 0){
                    return;
                }
                home.setLatitude(latitude);
                home.setLongitude(longitude);
                // Cancelling the progress dialog posts the local-connection alert through
                // runOnUiThread.
                showProgress(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showInfoAlert(getString(R.string.geofence_local_connected), null);
                            }
                        });
                    }
                });
                // After the Home update succeeds the progress stays up and this activity observes
                // the dashboard model; update() then hides it and calls createGeoFence once the
                // set-home key arrives.
                new UpdateHomeDetailController(this, getCallback()).request(home, new ICallback() {
                    @Override
                    public void onSuccess(long requestId, Object response) {
                        DashboardController.getInstance(GeofenceSettingsActivity.this, getCallback()).getDashboardViewModel().addObserver(GeofenceSettingsActivity.this);
                    }

                    @Override
                    public void onFailure(long requestId, int errorCode, String reasonKey, JSONObject data) {
                        hideProgress();
                        // One specific server reason string is replaced by the local-connection
                        // message before it is shown.
                        if(reasonKey != null && reasonKey.equals("Cannot contact your Beanbag")){
                            reasonKey = getString(R.string.geofence_local_connected);
                        }
                        showInfoAlert(reasonKey,null);
                    }
                });

            }else{
                showInfoAlert(getString(R.string.geofence_local_connected), null);
            }
        }else{
            createGeoFence();
        }
    }

    /**
     * Builds the request from every entry currently in mGeofenceList.
     */
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // No initial trigger when the geofence is added
        builder.setInitialTrigger(0);
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }

    private PendingIntent getGeofencePendingIntent() {
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(this, GeofenceBroadcastReceiver.class);
        // Targets GeofenceBroadcastReceiver with request code 0. FLAG_UPDATE_CURRENT keeps a
        // single PendingIntent, and FLAG_MUTABLE lets the location service fill in transition
        // details on the delivered intent.
        mGeofencePendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        return mGeofencePendingIntent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_choose_space, menu);
        menu.findItem(R.id.action_done).setTitle(getString(R.string.action_done));
        // Kept so onCreate's enable step can reach the Done item.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onComplete(@NonNull Task<Void> task) {
        // Runs on any completion of addGeofences; a failed task saves nothing. The old row
        // is deleted first, so each mac id keeps one row.
        if(!task.isSuccessful()){
            BBLogger.debug(LOG_TAG,"addGeofences failed");
            return;
        }
        if(geofenceEntity  != null){
            BBLogger.debug(LOG_TAG,"onComplete: "+BBApplication.get().getGatewayMacId()+"");
            GeofenceEntity.deleteGeofenceByMacId(BBApplication.get().getGatewayMacId()+"");
        }
        // A fresh row is saved after every successful add, so the stored radius is always the one
        // just registered, with both entry and exit flags set to 1.
        GeofenceEntity geofenceEntity = new GeofenceEntity();
        geofenceEntity.gatewayMacId = BBApplication.get().getGatewayMacId()+"";
        geofenceEntity.radius = radius;
        geofenceEntity.entry = 1;
        geofenceEntity.exit = 1;
        geofenceEntity.save();
        BBLogger.debug(LOG_TAG,"radius "+radius);
        BBLogger.debug(LOG_TAG,"gatewayMacId "+geofenceEntity.gatewayMacId);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is applied, for any request code, and the result must then carry radius,
        // latitude and longitude extras.
        if(resultCode == RESULT_OK){
            radius = data.getExtras().getInt("radius");
            latitude = data.getExtras().getDouble("latitude");
            longitude = data.getExtras().getDouble("longitude");
            tvRadius.setText(StringUtility.getRadius(this,radius));
        }
    }

    private void createGeoFence(){
        GeofenceEntity existingGeofence = GeofenceEntity.getGeofenceByMacId(BBApplication.get().getGatewayMacId()+"");

        // No saved row means the feature is first enabled on the server, then registered. If a row
        // exists, a radius change or a centre away from the home location re-registers. Otherwise
        // it just finishes.
        if(existingGeofence  == null){
            showProgress();
            GeofenceController.getInstance(this, null).geoFenceFeatureRequest(BBApplication.get().getGatewayMacId(), GeofenceState.ENABLE, new IActionCallback() {
                @Override
                public void onSuccess(Object data) {
                    hideProgress();
                    registerGeofence();
                }

                @Override
                public void onFailure(int errorCode,String errorMessage) {
                    hideProgress();
                    showInfoAlert(errorMessage,null);
                }
            });
        }else if(radius != existingGeofence.radius || latitude != home.getLatitude() || longitude != home.getLongitude()){
            registerGeofence();
        }else{
            BBLogger.debug(LOG_TAG,"finish");
            finish();
        }
    }


    private void registerGeofence(){
        // The request id is the gateway mac id string, so removeGeofences with that same string
        // removes it; the circle never expires and reports both entering and leaving.
        mGeofenceList.add(new Geofence.Builder()
                .setRequestId(BBApplication.get().getGatewayMacId()+"")
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build());
        // Without fine location permission the geofence is listed but not sent, so onComplete
        // never runs and the screen stays open.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The activity itself receives the task completion in onComplete.
        mGeofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent()).addOnCompleteListener(this);
    }

    @Override
    protected void onDestroy() {
        // Detaches from the dashboard model in case prepareGeofence attached this activity and
        // update never fired.
        DashboardController.getInstance(this, getCallback()).getDashboardViewModel().deleteObserver(this);
        // Location updates are removed only on a connected client; the client built by
        // buildGoogleApiClient is then disconnected either way.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object arg) {
        if(arg != null && arg instanceof String){
            // Reacts only to the set-home subscription key, and detaches before calling
            // createGeoFence so later notifications do not start a second registration.
            if (DashboardController.onSetHomeSubscriptionKey.equals(arg.toString())) {
                hideProgress();
                DashboardController.getInstance(this, getCallback()).getDashboardViewModel().deleteObserver(this);
                createGeoFence();
            }
        }
    }

    /**
     * Called from onCreate only when the Home has no coordinates; onConnected starts location
     * updates once the client connects.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Asks for fixes every second at balanced power accuracy, and only with fine location
        // permission; without it no fix arrives and latitude and longitude stay 0.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix becomes the geofence centre and updates are then stopped, so later
        // movement does not shift it; a map result can still replace it.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        if(mGoogleApiClient != null){
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }
}
