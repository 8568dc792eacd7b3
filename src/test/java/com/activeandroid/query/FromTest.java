package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.garvira.beanbag.androidsdk.common.ApplicationContext;
import com.garvira.beanbag.app.Core.Model.ServicesSequenceOrder;
import com.garvira.beanbag.app.Core.Model.UserPrivileges;
import com.garvira.beanbag.app.Installation.Model.DeviceMst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationContext.class)
public class FromTest {

    @Test
    public void repeatedWhereNarrowsTheQueryOverShippedReferenceData() {
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
        List<ServicesSequenceOrder> all = new Select().from(ServicesSequenceOrder.class).execute();
        From narrowed = new Select().from(ServicesSequenceOrder.class)
                .where("sequenceOrder > ?", 2)
                .where("sequenceOrder <= ?", 4)
                .where("serviceId <> ?", true);
        List<ServicesSequenceOrder> rows = narrowed.execute();

        assertTrue(all.size() > 4);
        assertEquals(2, rows.size());
        assertEquals(14, rows.get(0).serviceId);
        assertArrayEquals(new String[]{"2", "4", "1"}, narrowed.getArguments());
        assertTrue(narrowed.toSql().contains("(sequenceOrder > ?) AND (sequenceOrder <= ?)"));
        assertEquals(1, UserPrivileges.getRolePrivileges(3, 3));
        assertEquals(3, UserPrivileges.getRolePrivileges(1, 3));
        assertEquals(2, DeviceMst.getByPhysicalDeviceUId(8).securedDevice);
    }
}
