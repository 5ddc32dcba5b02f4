package com.dorteto.sensorbot;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric, the host, and prints what My Kit shows: each visible tile's
 * title, unit and readings. Run it with the start command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        System.out.println("My Kit:");
        for (String tile : myKit(Robolectric.setupActivity(MainActivity.class)))
            System.out.println("  " + tile);
    }

    /** One line a visible tile, as the grid draws it: "title [unit] label value ...". */
    static List<String> myKit(MainActivity activity) {
        List<String> tiles = new ArrayList<>();
        GridView grid = activity.findViewById(R.id.sensorList);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            StringBuilder line = new StringBuilder(text(tile, R.id.sensorTitle) + " [" + text(tile, R.id.unitText) + "]");
            int[][] readings = {{R.id.read1LL, R.id.read1Title, R.id.read1Value},
                    {R.id.read2LL, R.id.read2Title, R.id.read2Value}, {R.id.read3LL, R.id.read3Title, R.id.read3Value}};
            for (int[] reading : readings) {
                if (tile.findViewById(reading[0]).getVisibility() == View.VISIBLE)
                    line.append("  ").append(text(tile, reading[1])).append(" ").append(text(tile, reading[2]));
            }
            tiles.add(line.toString().replaceAll(" +", " ").trim());
        }
        return tiles;
    }

    private static String text(View tile, int id) {
        return ((TextView) tile.findViewById(id)).getText().toString();
    }
}
