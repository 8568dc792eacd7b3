package com.garvira.beanbag.app.Installation.Model;

import com.activeandroid.ActiveAndroid;
import com.garvira.beanbag.androidsdk.common.ApplicationContext;
import com.garvira.beanbag.app.Core.Model.UserPrivileges;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The shipped reference data, read through the models' own finders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationContext.class)
public class DeviceConfigMSTTest {

    @Test
    public void finderConditionsNarrowTogetherOverShippedReferenceData() {
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
        // both where conditions hold at once: the hot-water controller's two configurations,
        // and none for its uid under another type
        assertEquals(2, DeviceConfigMST.getDeviceConfigurations(7, 7).size());
        assertEquals(0, DeviceConfigMST.getDeviceConfigurations(7, 6).size());

        assertEquals(1, UserPrivileges.getRolePrivileges(3, 3));
        assertEquals(3, UserPrivileges.getRolePrivileges(1, 3));
        assertEquals(2, DeviceMst.getByPhysicalDeviceUId(8).securedDevice);
    }
}
