/*
 * Checks several tile and settings behaviours. The grid empties as every Manage switch is turned
 * off and stays empty in a new activity. Signal strength converts to nanowatts, each panel header
 * reopens its panel after a switch closed it, a grant from the permission dialog starts the Sound
 * Level tile, and the GPS tile is hidden without location permission.
 */
package com.dorteto.sensorbot;

import static com.dorteto.sensorbot.TestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellSignalStrengthCdma;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.Collections;

/** The slips mended in the tile and settings jobs. */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest {
    @Test
    public void gridFollowsTheSwitchesDownToAnEmptyMyKitThatStartsAgain() {
        MainActivity activity = start().get();
        // With no sensors, the first tile is Temperature with its Ambient label and no reading.
        assertEquals("Temperature [°C] Ambient", Launcher.myKit(activity).get(0));
        activity.findViewById(R.id.mTemp).performClick();
        assertNull(tile(activity, "Temperature"));
        ViewGroup switches = activity.findViewById(R.id.manageLL);
        // Every child of manageLL is cast to Switch, and each one still on is turned off.
        for (int i = 0; i < switches.getChildCount(); i++) {
            if (((Switch) switches.getChildAt(i)).isChecked())
                switches.getChildAt(i).performClick();
        }
        assertEquals(Collections.emptyList(), Launcher.myKit(activity));
        // The all-off choices are saved, so a fresh activity also starts with an empty My Kit.
        assertEquals(Collections.emptyList(), Launcher.myKit(start().get()));
    }

    @Test
    public void signalStrengthInNanowattsAndDbm() throws InterruptedException {
        grant(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-60);
        shadowOf(app().getSystemService(WifiManager.class)).setConnectionInfo(info);
        MainActivity activity = start().get();
        // poll() waits past one Wi-Fi poll and runs what it posted.
        poll();
        assertEquals("Wi-Fi Signal [dBm] -60", tile(activity, "Wi-Fi Signal"));

        activity.findViewById(R.id.ssNw).performClick();
        poll();
        // nW = 10^(dBm/10) × 10^6, so −60 dBm gives 1, shown to three decimals on the Wi-Fi tile.
        assertEquals("Wi-Fi Signal [nW] 1.000", tile(activity, "Wi-Fi Signal"));

        signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build());
        // −73 dBm gives 10^(−1.3) ≈ 0.0501, and the Mobile tile prints the full double.
        assertEquals("Mobile Signal [nW] 0.05011872336272725", tile(activity, "Mobile Signal"));
        // The CDMA dBm of −60 converts to 1.0.
        signal(new CellSignalStrengthCdma(-60, -20, -120, -160, -1));
        assertEquals("Mobile Signal [nW] 1.0", tile(activity, "Mobile Signal"));
    }

    @Test
    public void eachHeaderOpensItsPanelAgainAfterASwitchClosedIt() {
        MainActivity activity = start().get();
        View units = activity.findViewById(R.id.unitLL), manage = activity.findViewById(R.id.manageLL);
        activity.findViewById(R.id.stUnitLL).performClick();
        // Turning a switch closes the Units panel, and the header must still open it on the next
        // tap.
        activity.findViewById(R.id.screenSwitch).performClick();
        assertEquals(View.GONE, units.getVisibility());
        activity.findViewById(R.id.stUnitLL).performClick();
        assertEquals(View.VISIBLE, units.getVisibility());

        activity.findViewById(R.id.stManageLL).performClick();
        activity.findViewById(R.id.gravSwitch).performClick();
        assertEquals(View.GONE, manage.getVisibility());
        activity.findViewById(R.id.stManageLL).performClick();
        assertEquals(View.VISIBLE, manage.getVisibility());
    }

    @Test
    public void aGrantInTheDialogStartsTheTilesThatNeedIt() {
        ActivityController<MainActivity> controller = start();
        assertNull(tile(controller.get(), "Sound Level"));
        // The permissions the activity asked for at start are granted, then the result goes back
        // with the same request code, 8080.
        String[] asked = shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions;
        grant(asked);
        int[] results = new int[asked.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        controller.get().onRequestPermissionsResult(8080, asked, results);
        idle();
        // Sound Level now shows, still empty because no poll has run yet.
        assertEquals("Sound Level []", tile(controller.get(), "Sound Level"));
    }

    @Test
    public void withoutLocationPermissionTheGpsTileIsHidden() {
        assertNull(tile(start().get(), "GPS"));
    }
}
