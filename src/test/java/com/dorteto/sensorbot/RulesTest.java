/*
 * Pins down the conversion and formatting rules behind the tiles, the charger names and truncated
 * percentage, the meaning of saved show values, the settings accordion, and a stored unit that is
 * out of range. Several tests seed the "Settings" SharedPreferences through settings() before
 * start(), so the activity reads those values when it is created. The tests then feed sensor,
 * battery or signal events and compare the tiles as text.
 */
package com.dorteto.sensorbot;

import static com.dorteto.sensorbot.TestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;

/** The rules the tile and settings jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Opens the preferences file named Settings in mode 0 (MODE_PRIVATE); callers commit() before
     * start() so the activity sees the values.
     */
    static SharedPreferences.Editor settings() {
        return app().getSharedPreferences("Settings", 0).edit();
    }

    @Test
    public void unitConversions() {
        // includeGrav stored as 1 keeps gravity in the accelerometer, so the expected numbers are
        // the raw readings converted.
        settings().putInt("includeGrav", 1).commit();
        addSensors(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_PRESSURE, Sensor.TYPE_AMBIENT_TEMPERATURE);
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = start().get();
        int[] distances = {R.id.distCm, R.id.distFt, R.id.distIn};
        // 1 and −2 m/s² become 100 and −200 cm/s², 3.28 and −6.56 ft/s² (÷ 0.3048), and 39.37 and
        // −78.74 in/s² (÷ 0.0254).
        String[] accelerations = {"Accelerometer [cm/s²] X +100.00 Y -200.00 Z 0.00",
                "Accelerometer [ft/s²] X +3.28 Y -6.56 Z 0.00", "Accelerometer [in/s²] X +39.37 Y -78.74 Z 0.00"};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(distances[i]).performClick();
            // A fresh reading follows each choice, because a unit choice takes effect on the next
            // reading.
            sense(Sensor.TYPE_ACCELEROMETER, 1, -2, 0);
            assertEquals(accelerations[i], tile(activity, "Accelerometer"));
        }
        activity.findViewById(R.id.pressureHpa).performClick();
        sense(Sensor.TYPE_PRESSURE, 1000);
        // hPa is the sensor's own unit, so 1000 passes through.
        assertEquals("Barometer [hPa] 1000.00", tile(activity, "Barometer"));
        activity.findViewById(R.id.pressureAtm).performClick();
        sense(Sensor.TYPE_PRESSURE, 1000);
        // 1000 / 1013.25 ≈ 0.987, shown as 0.99.
        assertEquals("Barometer [atm] 0.99", tile(activity, "Barometer"));
        activity.findViewById(R.id.tempF).performClick();
        sense(Sensor.TYPE_AMBIENT_TEMPERATURE, 25);
        // 25 × 9/5 + 32 = 77.
        assertEquals("Temperature [°F] 77.00 Ambient", tile(activity, "Temperature"));
        activity.findViewById(R.id.tempK).performClick();
        sense(Sensor.TYPE_AMBIENT_TEMPERATURE, 25);
        // 25 + 273.15 = 298.15.
        assertEquals("Temperature [K] 298.15 Ambient", tile(activity, "Temperature"));
        signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build());
        // dBm is the default signal unit, so the GSM RSSI of −73 shows as it is.
        assertEquals("Mobile Signal [dBm] -73", tile(activity, "Mobile Signal"));
    }

    @Test
    public void chargerTypesAndTruncatedPercentage() {
        MainActivity activity = start().get();
        // 57 of a 200 scale is 28.5%, cut down to 28; plugged 4 is Wireless.
        broadcast(battery(57, 200, 4, 250));
        assertEquals("Battery [] 28% Wireless", tile(activity, "Battery"));
        broadcast(battery(100, 100, 0, 250));
        // Plugged 0 reads Discharging.
        assertEquals("Battery [] 100% Discharging", tile(activity, "Battery"));
    }

    @Test
    public void batteryTemperatureFollowsTheUnitAtOnceAndOnTheNextBroadcast() {
        MainActivity activity = start().get();
        broadcast(battery(50, 100, 0, 250));
        // The stored battery temperature, 250 tenths = 25.0 °C, is converted again at each unit
        // click: 77.0 °F, then 298.1 K to one decimal, then back to 25.0 °C.
        activity.findViewById(R.id.tempF).performClick();
        assertEquals("Temperature [°F] 77.0 Battery", tile(activity, "Temperature"));
        activity.findViewById(R.id.tempK).performClick();
        assertEquals("Temperature [K] 298.1 Battery", tile(activity, "Temperature"));
        activity.findViewById(R.id.tempC).performClick();
        assertEquals("Temperature [°C] 25.0 Battery", tile(activity, "Temperature"));
        activity.findViewById(R.id.tempF).performClick();
        // The next broadcast is converted in the chosen unit: 300 tenths = 30 °C = 86.0 °F.
        broadcast(battery(50, 100, 0, 300));
        assertEquals("Temperature [°F] 86.0 Battery", tile(activity, "Temperature"));
    }

    @Test
    public void savedShowValuesZeroKeepsTheDefaultOneHidesTwoShows() {
        // Battery 1 hides a tile the default would show, Gyroscope 2 shows an N/A tile the default
        // would hide, and Mobile 0 leaves the default.
        settings().putInt("showBattery", 1).putInt("showGyro", 2).putInt("showMobile", 0).commit();
        MainActivity activity = start().get();
        assertNull(tile(activity, "Battery"));
        assertFalse(((Switch) activity.findViewById(R.id.mBattery)).isChecked());
        assertEquals("Gyroscope [deg/s] N/A", tile(activity, "Gyroscope"));
        // The Mobile tile shows with an empty reading, since no signal has been reported.
        assertEquals("Mobile Signal [dBm]", tile(activity, "Mobile Signal"));
        // A sensor the device lacks, with no saved choice, has its N/A tile hidden.
        assertNull(tile(activity, "Step Counter"));
        assertFalse(((Switch) activity.findViewById(R.id.mStep)).isChecked());
    }

    @Test
    public void accordionOpensOnePanelAndEachUnitHeaderItsOwnSubPanel() {
        MainActivity activity = start().get();
        View units = activity.findViewById(R.id.unitLL), manage = activity.findViewById(R.id.manageLL);
        activity.findViewById(R.id.stUnitLL).performClick();
        // Opening Manage closes Units, so only one panel is open at a time.
        activity.findViewById(R.id.stManageLL).performClick();
        assertEquals(View.GONE, units.getVisibility());
        assertEquals(View.VISIBLE, manage.getVisibility());
        activity.findViewById(R.id.stUnitLL).performClick();
        assertEquals(View.VISIBLE, units.getVisibility());
        assertEquals(View.GONE, manage.getVisibility());

        int[] headers = {R.id.angleUnit, R.id.distUnit, R.id.baroUnit, R.id.tempUnit, R.id.ssUnit};
        int[] panels = {R.id.angleLL, R.id.distLL, R.id.pressureLL, R.id.tempLL, R.id.ssLL};
        // Each unit header opens its own sub-panel and closes the other four.
        for (int header : headers) {
            activity.findViewById(header).performClick();
            for (int i = 0; i < panels.length; i++)
                assertEquals(headers[i] == header ? View.VISIBLE : View.GONE, activity.findViewById(panels[i]).getVisibility());
        }
    }

    @Test
    public void aStoredUnitOutOfRangeChecksNoButtonAndConvertsNothing() {
        // 7 is past the last distance button.
        settings().putInt("distUnit", 7).putInt("includeGrav", 1).commit();
        addSensors(Sensor.TYPE_ACCELEROMETER);
        MainActivity activity = start().get();
        assertEquals(-1, ((RadioGroup) activity.findViewById(R.id.distRG)).getCheckedRadioButtonId());
        sense(Sensor.TYPE_ACCELEROMETER, 1, -2, 0);
        // The unit label is empty, and 1 and −2 pass through unconverted.
        assertEquals("Accelerometer [] X +1.00 Y -2.00 Z 0.00", tile(activity, "Accelerometer"));
    }
}
