/*
 * Starts MainActivity and reads each tab's title from its tab widget, checking that the tabs are
 * exactly Main, Simulation, Colors, Fluid, Input, Effects and About, in that order.
 */
package com.dradanex;

import static org.junit.Assert.assertEquals;

import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void startShowsTheSettingsTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabWidget tabs = ((TabHost) activity.findViewById(R.id.tabHost)).getTabWidget();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The label comes from the standard title view each tab indicator holds, so the list
            // keeps tab order.
            titles.add(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
        }
        assertEquals(List.of("Main", "Simulation", "Colors", "Fluid", "Input", "Effects", "About"), titles);
    }
}
