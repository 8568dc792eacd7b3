/*
 * Lets the user pick a geofence center and radius on a map and returns them to the calling
 * activity. onCreate reads the center and radius from intent extras. When both coordinates are
 * zero, it connects a fused-location client and draws the circle from the first fix in
 * onLocationChanged; otherwise it polls on the UI thread until onMapReady has built the map and
 * circle manager, then draws. Both paths add a text marker, create the circle and polyline through
 * MapAreaManager, and fit the camera. Resize callbacks keep the radius field between 50 and 30000
 * and refresh the labels. The done menu item sends latitude, longitude and radius back as the
 * result.
 */
package com.garvira.beanbag.app.Geofencing.View;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.PermissionChecker;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.app.Core.Business.RadiusUnit;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Geofencing.Helper.FetchLatLng;
import com.garvira.beanbag.app.Geofencing.Helper.MapAreaManager;
import com.garvira.beanbag.app.Geofencing.Helper.MapAreaMeasure;
import com.garvira.beanbag.app.Geofencing.Helper.MapAreaWrapper;
import com.garvira.beanbag.app.Geofencing.Helper.MapAreasUtils;

import java.util.List;

public class GeofencingMapActivity extends BaseActivity implements
        LocationSource.OnLocationChangedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener ,OnCompleteListener<Void>{


    private Marker mCurrLocationMarker;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private Location mLastLocation;
    /**
     * Center of the geofence, first taken from the intent and then replaced by the first location
     * fix; these are the values returned by the done action.
     */
    private double latitude, longitude;
    /**
     * The same center as a LatLng, read by calculateZoomLevel and by the FetchLatLng given to the
     * circle manager; null until a center has been set.
     */
    private LatLng latLng;
    private MapAreaManager circleManager;
    /**
     * Area list returned by createCircle, handed back to the circle manager on demand through
     * FetchLatLng.
     */
    private List<MapAreaWrapper> listArea;
    private TextView tvRadius;
    private int height, width;
    /**
     * Text marker that shows the formatted radius, placed half a radius from the center; null
     * until the first circle is drawn, which is why the unit menu items check it.
     */
    Marker marker;
    /**
     * Current radius; starts at the intent value (default 500) and is set from resize callbacks,
     * held between 50 and 30000 there.
     */
    private int radius;
    private GoogleMap googleMap;
    private GoogleMap map;
    private Polyline polyLine;


    /**
     * Draws nothing directly, because the map arrives asynchronously; drawing happens either in
     * the polling runnable below or in onLocationChanged.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofencemap);
        latitude = getIntent().getExtras().getDouble("latitude", 0);
        longitude = getIntent().getExtras().getDouble("longitude", 0);
        radius = getIntent().getExtras().getInt("radius", 500);
        tvRadius = (TextView) findViewById(R.id.tv_radius);
        tvRadius.setTypeface(((BBApplication) getApplication()).getRobotoBold());
        tvRadius.setTextColor(getResources().getColor(getTextColor()));

        setupActionBar();

        View view = findViewById(R.id.mapview);
        height = view.getHeight();
        width = view.getWidth();

        // Only requests the map; googleMap and circleManager are still null when this returns.
        setUpMapIfNeeded();

        // A center of exactly 0,0 is treated as no center given, so the device location is looked
        // up instead.
        if (latitude == 0 && longitude == 0) {
            buildGoogleApiClient();
        } else {
            // Waits 100 ms off the UI thread, then hands drawing to the UI thread, where all map
            // calls must run.
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(100);
                        GeofencingMapActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                // Reposts itself every 100 ms until onMapReady has stored the map
                                // and setupMap has built circleManager, since createCircle and
                                // addMarker need both.
                                if (googleMap == null || circleManager == null) {
                                    tvRadius.postDelayed(this, 100);
                                    return;
                                }

                                if (mCurrLocationMarker != null) {
                                    mCurrLocationMarker.remove();
                                }

                                latLng = new LatLng(latitude, longitude);

                                if (PermissionChecker.checkSelfPermission(GeofencingMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(GeofencingMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    finish();
                                }

                                tvRadius.setText(StringUtility.getRadius(GeofencingMapActivity.this, radius));

                                MarkerOptions markerOptions = new MarkerOptions();
                                // The label sits at half the radius from the center, e.g. radius
                                // 500 puts it 250 from the center through toRadiusLatLng.
                                markerOptions.position(MapAreasUtils.toRadiusLatLng(latLng, radius / 2));

                                marker = googleMap.addMarker(markerOptions);
                                marker.setIcon(createPureTextIcon(StringUtility.getRadius(GeofencingMapActivity.this,radius)));
                                // The returned list and polyline are kept in fields so the
                                // FetchLatLng callbacks can hand them back to the manager later.
                                listArea = circleManager.createCircle(latitude, longitude, radius);
                                polyLine = circleManager.drawPolyLine(googleMap, radius);
                                // instant is true, so the camera jumps to the fitted bounds
                                // without animating.
                                calculateZoomLevel(radius, true);


                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        setUpMapIfNeeded();
    }

    @Override
    protected void onDestroy() {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Asks the map fragment for its map on every call; the callback stores it in googleMap and
     * configures it through setupMap.
     */
    private void setUpMapIfNeeded() {
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map_geofence)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;

                setupMap(map);

                if (PermissionChecker.checkSelfPermission(GeofencingMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(GeofencingMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }

                // The built-in my-location layer stays off; the center comes only from the intent
                // or from one fused location fix.
                map.setMyLocationEnabled(false);
            }
        });

    }

    /**
     * Starts the fused-location connection; onConnected then requests updates once the client is
     * ready.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }


    /**
     * Builds the circle manager with this activity as its listener and data source, then locks the
     * map so only the circle can be dragged.
     */
    private void setupMap(GoogleMap map) {

        circleManager = new MapAreaManager(map, 4, Color.BLACK, Color.parseColor("#559A9C9C"),
                getHomeImage(), R.drawable.marker_thumb_small,
                0.5f, 0.5f,
                0.5f, 0.5f,
                new MapAreaMeasure(100, MapAreaMeasure.Unit.pixels),
                new MapAreaManager.CircleManagerListener() {
                    @Override
                    public void onCreateCircle(MapAreaWrapper mapAreaWrapper) {


                    }

                    @Override
                    public void onResizeCircleStart(MapAreaWrapper mapAreaWrapper) {
                    }

                    @Override
                    public void onResizeCircle(MapAreaWrapper mapAreaWrapper) {
                        // Large or small radii are pinned to 30000 or 50 in the field and labels;
                        // otherwise the radius is truncated to an int, e.g. 1234.7 gives 1234 with
                        // the label 617 from the center.
                        if (mapAreaWrapper.getRadius() >= 30000) {
                            radius = 30000;
                            tvRadius.setText(StringUtility.getRadius(GeofencingMapActivity.this, 30000));

                            marker.setIcon(createPureTextIcon(StringUtility.getRadius(GeofencingMapActivity.this,30000)));
                            marker.setPosition(MapAreasUtils.toRadiusLatLng(latLng, 30000 / 2));

                        } else if (mapAreaWrapper.getRadius() <= 50) {
                            radius = 50;
                            tvRadius.setText(StringUtility.getRadius(GeofencingMapActivity.this, 50));
                            marker.setPosition(MapAreasUtils.toRadiusLatLng(latLng, 50 / 2));
                            marker.setIcon(createPureTextIcon(StringUtility.getRadius(GeofencingMapActivity.this,50)));
                        } else {
                            radius = (int) mapAreaWrapper.getRadius();
                            tvRadius.setText("" + StringUtility.getRadius(GeofencingMapActivity.this, radius));
                            marker.setPosition(MapAreasUtils.toRadiusLatLng(latLng, radius / 2));

                            marker.setIcon(createPureTextIcon(StringUtility.getRadius(GeofencingMapActivity.this,radius)));
                        }

                    }

                    @Override
                    public void onMoveCircleStart(MapAreaWrapper mapAreaWrapper) {
                    }

                    // Refits the camera with animation once a drag ends, using the radius field as
                    // set by the last resize callback.
                    @Override
                    public void onResizeCircleEnd(MapAreaWrapper mapAreaWrapper) {
                        calculateZoomLevel(radius, false);
                    }


                    @Override
                    public void onMoveCircleEnd(MapAreaWrapper mapAreaWrapper) {
                    }

                    @Override
                    public void onMaxRadius(MapAreaWrapper mapAreaWrapper) {
                    }

                    @Override
                    public void onMinRadius(MapAreaWrapper mapAreaWrapper) {

                    }
                },
                new FetchLatLng() {
                    @Override
                    public LatLng getCurrentLatLng() {
                        return latLng;
                    }

                    @Override
                    public List<MapAreaWrapper> getListArea() {
                        return listArea;
                    }

                    @Override
                    public Polyline getPolyLine() {
                        return polyLine;
                    }


                });

        // All gestures are off so that dragging the circle does not pan or zoom the map; the
        // camera moves only through calculateZoomLevel.
        map.getUiSettings().setScrollGesturesEnabled(false);
        map.getUiSettings().setZoomGesturesEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        // Returning true consumes marker taps, which stops the map from showing an info window or
        // recentering on the tapped marker.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });
    }

    /**
     * Requests updates every second with balanced power accuracy, but only with fine location
     * permission; with coarse permission alone no update arrives and no circle is drawn.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);


        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Fits the camera to a box spanning two points at twice the radius from the center, one from
     * toRadiusLatLng and one from toRadiusLatLngLeft, e.g. radius 500 puts each point 1000 away.
     * Requires latLng and googleMap to be set.
     */
    private void calculateZoomLevel(int radiusInMeters, boolean instant) {

        // Uses the full display size, not the map view size, as the bounds viewport; these locals
        // hide the fields of the same names.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        LatLngBounds.Builder b = new LatLngBounds.Builder();

        b.include(MapAreasUtils.toRadiusLatLng(latLng, radiusInMeters * 2));
        b.include(MapAreasUtils.toRadiusLatLngLeft(latLng, radiusInMeters * 2));
        LatLngBounds bounds = b.build();

        int padding = 0; // offset from edges of the map in pixels

        // A padding of zero lets the bounds reach the viewport edges.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
        if (instant) {
            googleMap.moveCamera(cu);
        } else {
            googleMap.animateCamera(cu);
        }
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {

    }

    /**
     * Draws the circle from the first fix, then removes updates so later fixes do not add further
     * markers and circles.
     */
    @Override
    public void onLocationChanged(Location location) {
        this.mLastLocation = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();

        if (mCurrLocationMarker != null) {
            mCurrLocationMarker.remove();
        }
        latLng = new LatLng(latitude, longitude);

        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            finish();
        }

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(MapAreasUtils.toRadiusLatLng(latLng, radius / 2));
        // The previous marker, if any, stays on the map; the field now points to the new one.
        marker = googleMap.addMarker(markerOptions);
        marker.setIcon(createPureTextIcon(StringUtility.getRadius(this,radius)));
        tvRadius.setText(StringUtility.getRadius(this, radius));
        listArea = circleManager.createCircle(latitude, longitude, radius);
        polyLine = circleManager.drawPolyLine(googleMap, radius);
        calculateZoomLevel(radius, true);

        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
       int radiusUnitInt = PreferenceManager.getDefaultSharedPreferences(this).getInt(Constants.PREFS_GEOFENCE_RADIUS_UNIT, RadiusUnit.Miles.ordinal());
        switch (radiusUnitInt) {
            case 1:
                menu.findItem(R.id.action_meters).setChecked(true);
                break;

            case 2:
                menu.findItem(R.id.action_feet).setChecked(true);
                break;

            default:
                break;
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Returns the center and current radius with RESULT_OK; the radius is the field value,
            // already kept between 50 and 30000 by the resize callback.
            case R.id.action_done:
                Intent intent = new Intent();

                intent.putExtra("latitude",latitude);
                intent.putExtra("longitude",longitude);

                intent.putExtra("radius", radius);

                setResult(RESULT_OK, intent);
                finish();
                break;


            // Stores the Miles ordinal for the feet item, reads it back and writes it again if it
            // differs, then reformats the labels; the radius value itself does not change.
            case R.id.action_feet:
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(Constants.PREFS_GEOFENCE_RADIUS_UNIT, RadiusUnit.Miles.ordinal()).commit();
                int radiusUnitInt = PreferenceManager.getDefaultSharedPreferences(this).getInt(Constants.PREFS_GEOFENCE_RADIUS_UNIT, RadiusUnit.KiloMeters.ordinal());
                if (radiusUnitInt != RadiusUnit.Miles.ordinal()) {
                    BBLogger.debug("Geofence", "radius unit is not equal in map");
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(Constants.PREFS_GEOFENCE_RADIUS_UNIT, RadiusUnit.Miles.ordinal()).commit();

                }
                tvRadius.setText(StringUtility.getRadius(this, radius));

                if(marker != null){
                    marker.setIcon(createPureTextIcon(StringUtility.getRadius(this,radius)));
                }
                item.setChecked(true);
                break;

            // Stores the KiloMeters ordinal for the meters item in the same write, read-back and
            // rewrite pattern, then reformats the labels.
            case R.id.action_meters:
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(Constants.PREFS_GEOFENCE_RADIUS_UNIT, RadiusUnit.KiloMeters.ordinal()).commit();
                int radiusUnitUpdated = PreferenceManager.getDefaultSharedPreferences(this).getInt(Constants.PREFS_GEOFENCE_RADIUS_UNIT, RadiusUnit.KiloMeters.ordinal());
                if (radiusUnitUpdated != RadiusUnit.KiloMeters.ordinal()) {
                    BBLogger.debug("Geofence", "radius unit is not equal in map");
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(Constants.PREFS_GEOFENCE_RADIUS_UNIT, RadiusUnit.KiloMeters.ordinal()).commit();

                }
                tvRadius.setText(StringUtility.getRadius(this,radius));

                if(marker != null){
                    marker.setIcon(createPureTextIcon(StringUtility.getRadius(this,radius)));
                }

                item.setChecked(true);
                break;


            // Any other item, such as the home button, closes without setResult, so the caller
            // receives RESULT_CANCELED with no data.
            default:
                finish();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_geo_fence, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Maps the theme color to the label color resource, with orange for any theme not listed.
     */
    private int getTextColor() {
        switch (getThemeColor()) {
            case Red:
                return R.color.red;

            case Mustard:
                return R.color.mustard;

            case Green:
                return R.color.green;

            case OceanGreen:
                return R.color.ocean_green;

            case SkyBlue:
                return R.color.sky_blue;

            case SteelBlue:
                return R.color.steel_blue;

            case Purple:
                return R.color.purple;


            default:
                return R.color.orange;
        }
    }

    /**
     * Picks the center marker drawable matching the theme color, with orange for any theme not
     * listed; passed to MapAreaManager in setupMap.
     */
    private int getHomeImage() {
        switch (getThemeColor()) {
            case Red:
                return R.drawable.house_map_red;

            case Mustard:
                return R.drawable.house_map_mustard;

            case Green:
                return R.drawable.house_map_green;

            case OceanGreen:
                return R.drawable.house_map_ocean_green;

            case SkyBlue:
                return R.drawable.house_map_sky_blue;

            case SteelBlue:
                return R.drawable.house_map_steel_blue;

            case Purple:
                return R.drawable.house_map_purple;


            default:
                return R.drawable.house_map_orange;
        }
    }

    /**
     * Renders text into a bitmap so a marker can show the radius instead of a pin. The bitmap is
     * as wide as the measured text and twice the text size high, 80 pixels at size 40. Empty text
     * gives zero width, which Bitmap.createBitmap rejects.
     */
    public BitmapDescriptor createPureTextIcon(String text) {

        Paint textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#2679F9")); // Text Color
        textPaint.setTextSize(40); // Text Size
        textPaint.setTypeface(((BBApplication) getApplication()).getRobotoBold());

        float textWidth = textPaint.measureText(text); // Get Text width
        int textHeight = (int) textPaint.getTextSize(); // Get Text height
        Bitmap bitmap = Bitmap.createBitmap((int) (textWidth), (textHeight * 2), Bitmap.Config.ARGB_8888); // Create the bitmap
        Canvas canvas = new Canvas(bitmap);
        // Moving down by the text size puts the baseline there, so glyphs fill the top half and
        // descenders fall below it.
        canvas.translate(0, textHeight);
        canvas.drawText(text, 0, 0, textPaint); // Draw the text
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        return bitmapDescriptor;
    }

}
