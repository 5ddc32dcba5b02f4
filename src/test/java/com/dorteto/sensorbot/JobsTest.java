/*
 * Drives MainActivity through TestKit as a device and its user would, one test a job: sensor,
 * battery and location tiles, the Units and Manage panels, the screen and gravity switches, the
 * About tab, the ad banner, and pause, resume and destroy. Each test first sets up hardware or
 * system state such as sensors, permissions or a last location, then starts the activity with
 * start(), then feeds events and reads tiles back as text through tile(). Some tests start a
 * second activity to show that a choice was kept, because SharedPreferences written by the first
 * activity remain for the rest of the test.
 */
package com.dorteto.sensorbot;

import static com.dorteto.sensorbot.TestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;

import java.util.HashSet;
import java.util.Set;

/** One test a job of My Kit, Settings and About, driven as a device and its user would. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    @Test
    public void motionTiles() {
        // The sensors are added before start(), so they already exist when the activity is
        // created.
        addSensors(Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        MainActivity activity = start().get();
        // The gyroscope reports rad/s and the default unit is degrees, so 1 rad/s shows as 1 ×
        // 180/π ≈ 57.30.
        sense(Sensor.TYPE_GYROSCOPE, 1, -1, 0);
        assertEquals("Gyroscope [deg/s] X +57.30 Y -57.30 Z 0.00", tile(activity, "Gyroscope"));
        // Choosing radians changes the unit label at once but keeps the last converted values, so
        // 57.30 now sits under rad/s until the next reading.
        activity.findViewById(R.id.angleR).performClick();
        assertEquals("Gyroscope [rad/s] X +57.30 Y -57.30 Z 0.00", tile(activity, "Gyroscope"));
        sense(Sensor.TYPE_GYROSCOPE, 1, -1, 0);
        // The next reading of 1 rad/s is shown unconverted as 1.00.
        assertEquals("Gyroscope [rad/s] X +1.00 Y -1.00 Z 0.00", tile(activity, "Gyroscope"));
        // The low-pass gravity estimate takes a fifth of each reading: 2, then 3.6.
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 10);
        // With gravity excluded the tile shows the reading minus the gravity estimate: 10 − 2 = 8.
        assertEquals("Accelerometer [m/s²] X 0.00 Y 0.00 Z +8.00", tile(activity, "Accelerometer"));
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 10);
        // 10 − 3.6 = 6.4.
        assertEquals("Accelerometer [m/s²] X 0.00 Y 0.00 Z +6.40", tile(activity, "Accelerometer"));
        sense(Sensor.TYPE_MAGNETIC_FIELD, 20.5f, -3, 0);
        // Magnetic field values pass through with two decimals and an empty unit label.
        assertEquals("Magnetic Field [] X +20.50 Y -3.00 Z 0.00", tile(activity, "Magnetic Field"));
    }

    @Test
    public void environmentTiles() {
        addSensors(Sensor.TYPE_PRESSURE, Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY, Sensor.TYPE_STEP_COUNTER);
        MainActivity activity = start().get();
        sense(Sensor.TYPE_PRESSURE, 1013);
        sense(Sensor.TYPE_AMBIENT_TEMPERATURE, 21.5f);
        sense(Sensor.TYPE_LIGHT, 320);
        sense(Sensor.TYPE_PROXIMITY, 0);
        sense(Sensor.TYPE_STEP_COUNTER, 1234);
        // The barometer reports hPa and the default unit is kPa: 1013 / 10 = 101.30.
        assertEquals("Barometer [kPa] 101.30", tile(activity, "Barometer"));
        // Because an ambient sensor is present, the Temperature tile reads that sensor and labels
        // it Ambient.
        assertEquals("Temperature [°C] 21.50 Ambient", tile(activity, "Temperature"));
        assertEquals("Light [] 320", tile(activity, "Light"));
        // A proximity of 0 reads Near.
        assertEquals("Proximity [] Near", tile(activity, "Proximity"));
        assertEquals("Step Counter [] 1234", tile(activity, "Step Counter"));
        // A distance of 5 reads Far.
        sense(Sensor.TYPE_PROXIMITY, 5);
        assertEquals("Proximity [] Far", tile(activity, "Proximity"));
    }

    @Test
    public void batteryTileAndTheBatteryTemperatureWithoutAnAmbientSensor() {
        // No sensors are added, so there is no ambient temperature sensor.
        MainActivity activity = start().get();
        // Level 57 of scale 100, plugged 2 (BatteryManager.BATTERY_PLUGGED_USB), temperature 312
        // tenths of a degree.
        broadcast(battery(57, 100, 2, 312));
        assertEquals("Battery [] 57% USB", tile(activity, "Battery"));
        // Without an ambient sensor the Temperature tile shows the battery temperature to one
        // decimal: 312 / 10 = 31.2 °C.
        assertEquals("Temperature [°C] 31.2 Battery", tile(activity, "Temperature"));
    }

    @Test
    public void gpsTileStartsAtTheLastNetworkLocationThenFollowsUpdates() {
        // Without this permission the GPS tile is hidden altogether.
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app().getSystemService(LocationManager.class);
        Location last = new Location(LocationManager.NETWORK_PROVIDER);
        last.setLatitude(-33.868);
        last.setLongitude(151.209);
        // The tile starts from the network provider's last known location, before any update
        // arrives.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, last);
        MainActivity activity = start().get();
        // −33.868 rounds to 33.87, with S for a negative latitude; 151.209 rounds to 151.21, with
        // E.
        assertEquals("GPS [] Lat S33.87 Long E151.21", tile(activity, "GPS"));
        Location now = new Location(LocationManager.GPS_PROVIDER);
        now.setLatitude(40.7128);
        now.setLongitude(-74.006);
        shadowOf(locations).simulateLocation(now);
        // idle() runs the posted location update on the main thread before the tile is read.
        idle();
        assertEquals("GPS [] Lat N40.71 Long W74.01", tile(activity, "GPS"));
    }

    @Test
    public void unitsPanelChoicesChangeTheTilesAndAreKept() {
        addSensors(Sensor.TYPE_PRESSURE);
        MainActivity activity = start().get();
        View units = activity.findViewById(R.id.unitLL);
        // Tapping the Units header opens its panel.
        activity.findViewById(R.id.stUnitLL).performClick();
        assertEquals(View.VISIBLE, units.getVisibility());
        // The pressure header opens its own sub-panel of radio buttons.
        activity.findViewById(R.id.baroUnit).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pressureLL).getVisibility());
        sense(Sensor.TYPE_PRESSURE, 1000);
        // Choosing psi relabels the tile at once but keeps the last value, 1000 hPa = 100.00 kPa,
        // until the next reading.
        activity.findViewById(R.id.pressurePsi).performClick();
        assertEquals("Barometer [psi] 100.00", tile(activity, "Barometer"));
        sense(Sensor.TYPE_PRESSURE, 1000);
        // 1000 hPa × 0.0145 ≈ 14.50 psi.
        assertEquals("Barometer [psi] 14.50", tile(activity, "Barometer"));
        // A second tap on the header closes the panel.
        activity.findViewById(R.id.stUnitLL).performClick();
        assertEquals(View.GONE, units.getVisibility());

        // The new activity reads the saved unit, so the psi button starts checked and the first
        // reading is already converted.
        activity = start().get();
        assertTrue(((RadioButton) activity.findViewById(R.id.pressurePsi)).isChecked());
        sense(Sensor.TYPE_PRESSURE, 1000);
        assertEquals("Barometer [psi] 14.50", tile(activity, "Barometer"));
    }

    @Test
    public void manageSensorsPanelShowsAndHidesTiles() {
        addSensors(Sensor.TYPE_LIGHT);
        MainActivity activity = start().get();
        View manage = activity.findViewById(R.id.manageLL);
        activity.findViewById(R.id.stManageLL).performClick();
        assertEquals(View.VISIBLE, manage.getVisibility());
        // Turning Battery off removes its tile; turning it back on restores the tile empty, since
        // no battery broadcast has been sent.
        activity.findViewById(R.id.mBattery).performClick();
        assertEquals(null, tile(activity, "Battery"));
        activity.findViewById(R.id.mBattery).performClick();
        assertEquals("Battery []", tile(activity, "Battery"));
        // A row drawn for an n/a tile and recycled for a reading draws it as a new row would.
        activity.findViewById(R.id.mGyro).performClick();
        assertEquals("Gyroscope [deg/s] N/A", tile(activity, "Gyroscope"));
        sense(Sensor.TYPE_LIGHT, 320);
        GridView grid = activity.findViewById(R.id.sensorList);
        // Position 0's row is passed as convertView, so the adapter redraws that recycled row for
        // position 2, which reads 320 and is therefore the Light tile.
        TextView recycled = grid.getAdapter().getView(2, grid.getAdapter().getView(0, null, grid), grid).findViewById(R.id.read2Value);
        TextView fresh = grid.getAdapter().getView(2, null, grid).findViewById(R.id.read2Value);
        assertEquals("320", recycled.getText().toString());
        assertEquals(fresh.getCurrentTextColor(), recycled.getCurrentTextColor());
        assertEquals(fresh.getTypeface(), recycled.getTypeface());
        activity.findViewById(R.id.stManageLL).performClick();
        assertEquals(View.GONE, manage.getVisibility());
    }

    @Test
    public void keepScreenOnAndIncludeGravity() {
        addSensors(Sensor.TYPE_ACCELEROMETER);
        MainActivity activity = start().get();
        // The keep-screen switch sets FLAG_KEEP_SCREEN_ON on the window, and a second click clears
        // it.
        activity.findViewById(R.id.screenSwitch).performClick();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        activity.findViewById(R.id.screenSwitch).performClick();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // With gravity included the tile shows the raw reading, 9.81, with no low-pass
        // subtraction.
        activity.findViewById(R.id.gravSwitch).performClick();
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        assertEquals("Accelerometer [m/s²] X 0.00 Y 0.00 Z +9.81", tile(activity, "Accelerometer"));
        // The choice is saved: the switch starts on in a new activity and the first reading is raw
        // again.
        activity = start().get();
        assertTrue(((Switch) activity.findViewById(R.id.gravSwitch)).isChecked());
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        assertEquals("Accelerometer [m/s²] X 0.00 Y 0.00 Z +9.81", tile(activity, "Accelerometer"));
    }

    @Test
    public void aboutTabAndRateUs() {
        MainActivity activity = start().get();
        assertTrue(activity.<android.widget.ImageView>findViewById(R.id.logo_about).getDrawable() != null);
        assertEquals("SensorBot", activity.<TextView>findViewById(R.id.tab3Title).getText().toString());
        assertEquals("Version 1.0", activity.<TextView>findViewById(R.id.tab3Ver).getText().toString());
        assertFalse(activity.<TextView>findViewById(R.id.tab3Email).getText().toString().isEmpty());
        assertFalse(activity.<TextView>findViewById(R.id.tab3Copyright).getText().toString().isEmpty());
        // Rate Us starts an ACTION_VIEW intent for the app's Play Store page.
        activity.findViewById(R.id.rateUs).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.dorteto.sensorbot", rate.getDataString());
    }

    @Test
    public void adBannerLoadsAndFollowsTheActivity() {
        // The controller is kept so the test can pause and resume the activity.
        ActivityController<MainActivity> controller = start();
        AdView ad = controller.get().findViewById(R.id.adView);
        assertTrue(MobileAds.appId != null);
        // The banner's request lists the emulator as a test device.
        assertTrue(ad.request.testDevices.contains(AdRequest.DEVICE_ID_EMULATOR));
        // Pausing the activity pauses the banner, and resuming resumes it.
        controller.pause();
        assertTrue(ad.paused);
        controller.resume();
        assertFalse(ad.paused);
    }

    @Test
    public void pauseStopsSensorsBatteryAndLocationAndResumeStartsThem() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        addSensors(Sensor.TYPE_LIGHT);
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        SensorManager sensors = app().getSystemService(SensorManager.class);
        LocationManager locations = app().getSystemService(LocationManager.class);
        Location there = new Location(LocationManager.GPS_PROVIDER);
        there.setLatitude(10);
        there.setLongitude(20);
        // After pause no sensor listener remains registered, and neither the battery broadcast nor
        // the location update reaches a tile.
        controller.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        broadcast(battery(40, 100, 1, 250));
        shadowOf(locations).simulateLocation(there);
        idle();
        assertEquals("Battery []", tile(activity, "Battery"));
        // 0.00 with no N/S or E/W is how the GPS tile looks before any location.
        assertEquals("GPS [] Lat 0.00 Long 0.00", tile(activity, "GPS"));

        // Resuming registers again; the battery broadcast was sticky, so the new receiver gets its
        // last state, 40% with plugged 1 = AC, without a new broadcast.
        controller.resume();
        idle();
        sense(Sensor.TYPE_LIGHT, 7);
        // A location is sent again, because the one sent while paused was not taken.
        shadowOf(locations).simulateLocation(there);
        idle();
        assertEquals("Light [] 7", tile(activity, "Light"));
        assertEquals("Battery [] 40% AC", tile(activity, "Battery"));
        assertEquals("GPS [] Lat N10.00 Long E20.00", tile(activity, "GPS"));
    }

    @Test
    public void destroyEndsThePollAndRefreshThreadsAndTheSignalListener() throws InterruptedException {
        // These grants let the activity start its polling threads and its signal listener.
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        addSensors(Sensor.TYPE_LIGHT);
        // Threads that already exist are recorded so that only those started by the activity are
        // counted.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<MainActivity> controller = start();
        sense(Sensor.TYPE_LIGHT, 7);
        // Three threads of classes declared in MainActivity are alive after start.
        assertEquals(3, threadsSince(before));
        controller.pause().stop().destroy();
        // A signal report and a poll interval after destroy must change nothing, because the
        // listener is gone and the threads have ended.
        signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build());
        poll();
        assertEquals(0, threadsSince(before));
        // The Mobile Signal tile stays empty, as no report reached it.
        assertEquals("Mobile Signal [dBm]", tile(controller.get(), "Mobile Signal"));
    }

    /** How many live threads MainActivity has started since before. */
    private static int threadsSince(Set<Thread> before) {
        // Only threads whose class name starts with MainActivity's are counted, that is Thread
        // subclasses nested in it such as anonymous ones; a plain Thread given a Runnable would
        // not be counted.
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (!before.contains(thread) && thread.isAlive() && thread.getClass().getName().startsWith(MainActivity.class.getName()))
                count++;
        return count;
    }
}
