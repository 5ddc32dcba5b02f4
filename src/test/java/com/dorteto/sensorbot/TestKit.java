package com.dorteto.sensorbot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

/** Drives MainActivity in Robolectric as a device and its user would. */
class TestKit {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    static void addSensors(int... types) {
        SensorManager manager = app().getSystemService(SensorManager.class);
        for (int type : types)
            shadowOf(manager).addSensor(ShadowSensor.newInstance(type));
    }

    static void sense(int type, float... values) {
        SensorManager manager = app().getSystemService(SensorManager.class);
        Sensor sensor = manager.getDefaultSensor(type);
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
    }

    static ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The visible tile whose title is name, as Launcher.myKit draws it, or null. */
    static String tile(MainActivity activity, String name) {
        for (String tile : Launcher.myKit(activity))
            if (tile.startsWith(name + " ["))
                return tile;
        return null;
    }

    /** Runs what is due on the main thread. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the sound and Wi-Fi threads poll once and runs what they posted. */
    static void poll() throws InterruptedException {
        Thread.sleep(1100);
        idle();
    }

    /** A battery state as the system broadcasts it. */
    static Intent battery(int level, int scale, int plugged, int tenthsOfDegree) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale)
                .putExtra("plugged", plugged).putExtra("temperature", tenthsOfDegree);
    }

    /** The signal strength the phone reports to its listeners, from one cell. */
    static void signal(CellSignalStrength cell) {
        shadowOf(app().getSystemService(TelephonyManager.class)).setSignalStrength(
                SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(cell)).build());
    }

    static void broadcast(Intent intent) {
        app().sendStickyBroadcast(intent);
        idle();
    }
}
