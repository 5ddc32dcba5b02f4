/*
 * Starts MainActivity with no sensors and no granted permissions, and checks how it opens. There
 * are three tabs, titled My Kit, Settings and About, and My Kit is current. The current tab is
 * drawn in activeTitleBgColor with a white title and falls back to titleBgColor when another tab
 * is chosen. Tab clicks switch the visible page, a Battery tile exists, and a permission request
 * goes out with code 8080.
 */
package com.dorteto.sensorbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void opensOnMyKitWithItsTilesAndAsksForPermissions() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        TabWidget tabs = tabHost.getTabWidget();
        assertEquals(0, tabHost.getCurrentTab());
        assertEquals(3, tabs.getTabCount());
        String[] titles = new String[3];
        for (int i = 0; i < 3; i++)
            titles[i] = ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString();
        assertEquals(Arrays.asList("My Kit", "Settings", "About"), Arrays.asList(titles));
        // The current tab's background is a ColorDrawable in activeTitleBgColor.
        assertEquals(activity.getColor(R.color.activeTitleBgColor), ((ColorDrawable) tabs.getChildTabViewAt(0).getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) tabs.getChildTabViewAt(0).findViewById(android.R.id.title)).getCurrentTextColor());

        // Clicking the Settings tab shows its page.
        tabs.getChildTabViewAt(1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab2).getVisibility());
        tabs.getChildTabViewAt(2).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab3).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tab2).getVisibility());
        // Once About is chosen, the My Kit tab returns to titleBgColor.
        assertEquals(activity.getColor(R.color.titleBgColor), ((ColorDrawable) tabs.getChildTabViewAt(0).getBackground()).getColor());
        assertEquals(activity.getColor(R.color.activeTitleBgColor), ((ColorDrawable) tabs.getChildTabViewAt(2).getBackground()).getColor());

        // A device with no sensors and no permissions yet: the battery-backed temperature, the
        // battery and the mobile tiles exist.
        assertTrue(Launcher.myKit(activity).toString(), Launcher.myKit(activity).contains("Battery []"));
        // 8080 is the request code the activity uses to ask for permissions; SlipsTest hands
        // results back with the same code.
        assertEquals(8080, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
