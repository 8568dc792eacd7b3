package com.garvira.beanbag.app.Geofencing.View;

import android.content.Context;
import android.preference.PreferenceManager;

import com.garvira.beanbag.app.Core.Business.RadiusUnit;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Helper.StringUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The geofence radius label: metres rounded to tens (a remainder of 5 rounds down) and km from
 * 1000 m; feet rounded to tens below 528 ft and miles from there; miles when no unit was chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceRulesTest {

    @Test
    public void radiusLabelInEachUnit() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("0.10 mi", StringUtility.getRadius(context, 161));

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(Constants.PREFS_GEOFENCE_RADIUS_UNIT, RadiusUnit.KiloMeters.ordinal()).commit();
        assertEquals("50 m", StringUtility.getRadius(context, 50));
        assertEquals("990 m", StringUtility.getRadius(context, 995));
        assertEquals("1.00 km", StringUtility.getRadius(context, 996));
        assertEquals("30.00 km", StringUtility.getRadius(context, 30000));

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(Constants.PREFS_GEOFENCE_RADIUS_UNIT, RadiusUnit.Miles.ordinal()).commit();
        assertEquals("160 ft", StringUtility.getRadius(context, 50));
        assertEquals("520 ft", StringUtility.getRadius(context, 160));
        assertEquals("18.60 mi", StringUtility.getRadius(context, 30000));
    }
}
