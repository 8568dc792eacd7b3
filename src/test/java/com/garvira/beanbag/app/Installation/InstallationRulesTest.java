/*
 * Tests, under Robolectric, the rules the installation engine runs on, without going through the
 * full installation journey. Covered are the step sequence a CommissioningController builds from
 * values kept in ActionContext, the inputs each template step gets, how QR text is split into
 * fields, the serial and MAC checks on the gateway serial screen, and which devices need a
 * security key. ActionContext keeps its values through the application Context, so a test sets the
 * values it needs before building a controller, and clears them when an empty start matters.
 */
package com.garvira.beanbag.app.Installation;

import android.content.Context;

import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.ActionInputDetails;
import com.garvira.beanbag.app.Installation.Controller.CommissioningController;
import com.garvira.beanbag.app.Installation.Model.ActionInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the installation engine runs on: the template's steps, their inputs, the QR text. */
@RunWith(RobolectricTestRunner.class)
public class InstallationRulesTest {

    /**
     * The Robolectric application serves as the Context, so values put into ActionContext can be
     * read back later in the same test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Walks the step indexes until getActionId returns 0 or less, which ends the sequence. A step
     * whose getActionType is false gets an "h" suffix, so id 6 with type false is written as "6h".
     */
    private String steps(CommissioningController controller) {
        List<String> steps = new ArrayList<>();
        for (int i = 0; controller.getActionId(i) > 0; i++)
            steps.add(controller.getActionId(i) + (controller.getActionType(i) ? "" : "h"));
        return steps.toString();
    }

    @Test
    public void templateStepsInOrderWithTheirScreensAndTheExpansionFlagSwitchesTemplates() {
        // Clearing first means the template and kit are chosen only by the two values put below.
        ActionContext.clear(context);
        ActionContext.putValue("templateId", 1L, context);
        ActionContext.putValue("kitId", 1L, context);
        CommissioningController controller = new CommissioningController(context, null);
        // Receiver and thermostat (ready, add, details, prepare headless), the two logical devices
        // made headless, fuel type, then the expansion step; past the end the sequence ends (0).
        assertEquals("[7, 4, 5, 6h, 7, 4, 5, 6h, 16h, 16h, 22, 17h]", steps(controller));
        // The count agrees with the twelve ids that the walk in steps found.
        assertEquals(12, (int) controller.getActionCount());
        assertFalse(controller.isExpansionIncluded());
        assertFalse(controller.isHeatingOnly());
        // heatingOnly is read on each call, so the controller built earlier answers true without
        // being built again.
        ActionContext.putValue("heatingOnly", true, context);
        assertTrue(controller.isHeatingOnly());

        // Same template, but kit 2 includes the expansion step; a new controller is built to pick
        // up the new kit.
        ActionContext.putValue("kitId", 2L, context);
        assertTrue(new CommissioningController(context, null).isExpansionIncluded());
        // While an expansion pack is under way its own template runs instead of the kit's.
        ActionContext.putValue("expansionPackProgress", true, context);
        assertEquals("[18, 23, 4, 5, 6h, 8, 19]", steps(new CommissioningController(context, null)));
        // With nothing stored, index 0 already gives 0, so steps would print "[]".
        ActionContext.clear(context);
        assertEquals(0, (int) new CommissioningController(context, null).getActionId(0));
    }

    @Test
    public void eachStepReadsItsOwnInputs() {
        // Template 1 step 3 (device details of the receiver) and step 9 (the heating device).
        assertEquals("{channelInfo=1, deviceSequence=1, physicalDeviceUId=7}", inputs(5, 103));
        assertEquals("{configurationId=1, deviceSequence=1, physicalDeviceUId=8}", inputs(6, 108));
        Map<String, String> heating = new java.util.TreeMap<>();
        // Only three of the heating step's parameters are checked, so any others it has do not
        // affect this test.
        for (ActionInputDetails input : ActionInput.getActionInputValues(16, 109, true))
            heating.put(input.parameterName, input.inputValue);
        assertEquals("4", heating.get("bbDeviceType"));
        assertEquals("0", heating.get("isHeatingOnly"));
        assertEquals("8", heating.get("physicalDeviceUId_2"));
    }

    /**
     * Runs as if the gateway is secured (true). The TreeMap sorts keys, so the expected string
     * does not depend on input order. A repeated parameter name keeps its last value.
     */
    private static String inputs(int actionId, int templateActionMapId) {
        Map<String, String> values = new java.util.TreeMap<>();
        for (ActionInputDetails input : ActionInput.getActionInputValues(actionId, templateActionMapId, true))
            values.put(input.parameterName, input.inputValue);
        return values.toString();
    }

    @Test
    public void qrTextGivesSerialMacAndTheKeyOnlyWhenPresent() {
        // Fields are split on ';' and each key keeps its trailing punctuation, such as "S.NO." and
        // "MAC ID:".
        Map<String, String> secured = StringUtility.parseQRCode("S.NO.GW0001234;MAC ID:00:1A:2B:3C:4D:5E;zws2dsk:11111-22222");
        assertEquals("GW0001234", secured.get("S.NO."));
        assertEquals("00:1A:2B:3C:4D:5E", secured.get("MAC ID:"));
        assertEquals("11111-22222", secured.get("zws2dsk:"));
        // The hex pairs are read as one number once the colons are dropped: 00:1A:2B:3C:4D:5E
        // becomes 0x001A2B3C4D5E.
        assertEquals(0x001A2B3C4D5EL, StringUtility.hexToLong(secured.get("MAC ID:")));

        // Field order does not matter. A key that is not in the text is left out of the map, not
        // stored as an empty value.
        Map<String, String> plain = StringUtility.parseQRCode("MAC ID:00:1A:2B:3C:4D:5E;S.NO.GW9");
        assertEquals("GW9", plain.get("S.NO."));
        assertFalse(plain.containsKey("zws2dsk:"));
        // Text with none of the known keys gives an empty map.
        assertTrue(StringUtility.parseQRCode("some other code").isEmpty());
    }

    @Test
    public void serialAndMacAreCheckedBeforeTheGatewayIsReached() {
        com.garvira.beanbag.app.Installation.View.GatewaySerialActivity screen = org.robolectric.Robolectric
                .buildActivity(com.garvira.beanbag.app.Installation.View.GatewaySerialActivity.class).setup().get();
        android.support.design.widget.TextInputLayout serial = screen.findViewById(com.garvira.beanbag.R.id.til_serial_no);
        android.support.design.widget.TextInputLayout mac = screen.findViewById(com.garvira.beanbag.R.id.til_mac_id);
        // Continue with both fields empty puts the required-field error on each layout.
        screen.findViewById(com.garvira.beanbag.R.id.tv_sno_continue).performClick();
        assertEquals(context.getString(com.garvira.beanbag.R.string.ERROR_FIELD_REQUIRED), String.valueOf(serial.getError()));
        assertEquals(context.getString(com.garvira.beanbag.R.string.ERROR_FIELD_REQUIRED), String.valueOf(mac.getError()));
        // A serial over 16 characters; a MAC cut short (the field lets only hex pairs in).
        ((android.widget.TextView) screen.findViewById(com.garvira.beanbag.R.id.et_serial_no)).setText("GW00012345678901X");
        // Keys are appended one at a time so the field's filter sees each key and adds colons,
        // which turns "0A1B2C3" into "0A:1B:2C:3".
        for (char key : "0A1B2C3".toCharArray())
            ((android.widget.TextView) screen.findViewById(com.garvira.beanbag.R.id.et_mac_id)).append(String.valueOf(key));
        assertEquals("0A:1B:2C:3", ((android.widget.TextView) screen.findViewById(com.garvira.beanbag.R.id.et_mac_id)).getText().toString());
        screen.findViewById(com.garvira.beanbag.R.id.tv_sno_continue).performClick();
        assertEquals(context.getString(com.garvira.beanbag.R.string.ERROR_CHARACTER_LENGTH), String.valueOf(serial.getError()));
        assertEquals("The number of characters is not valid.", String.valueOf(mac.getError()));
        // Nothing is stored for the gateway because both checks failed before it was reached.
        assertFalse(ActionContext.contains("secured_gateway", context));
    }

    @Test
    public void aDeviceNeedsItsKeyAboveSecurityLevelNoAndAnUnsecuredGatewayTakesTheUnsecuredDevice() {
        com.garvira.beanbag.app.Installation.Controller.AddDeviceController add =
                com.garvira.beanbag.app.Installation.Controller.AddDeviceController.getInstance(context, null);
        // Checking uid 7 also stores the security level 4 that the joined node must later report.
        assertTrue(add.isDeviceSecured(7));
        // The level the added node must report is kept for the check after it joins.
        assertEquals(4, ActionContext.getValue("security_level", context));
        assertFalse(add.isDeviceSecured(8));
        // An unknown uid answers false rather than failing.
        assertFalse(add.isDeviceSecured(99));
        // On a gateway without a DSK, the template's device becomes its unsecured equivalent.
        assertEquals("{deviceSequence=1, physicalDeviceUId=2}", inputsOn(7, 101, false));
        assertEquals("{deviceSequence=1, physicalDeviceUId=8}", inputsOn(7, 105, false));
    }

    /**
     * Same as inputs, but the caller chooses whether the gateway is secured.
     */
    private static String inputsOn(int actionId, int templateActionMapId, boolean securedGateway) {
        Map<String, String> values = new java.util.TreeMap<>();
        for (ActionInputDetails input : ActionInput.getActionInputValues(actionId, templateActionMapId, securedGateway))
            values.put(input.parameterName, input.inputValue);
        return values.toString();
    }
}
