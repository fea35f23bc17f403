/*
 * Tests of the creator overlay, a page flipper of cards shown in place of the tab host, which
 * edits its own wizard config. While the overlay shows, the native interface renders the wizard
 * config, and the live config stays untouched. Start copies the choices into the live config,
 * saves them to the "Settings" preferences and brings the tab host back. The other tests check the
 * energy slider's hundredths and clamping, the normalising of unknown stored values by the choice
 * cards, and the rule that one colour must stay checked.
 */
package com.dradanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SlimeCreatorTest {
    /**
     * Built fresh by open() in each test.
     */
    private MainActivity activity;
    /**
     * The overlay's config, distinct from activity.getConfig() until Start.
     */
    private Config wizard;

    /** The app with a current config unlike the creator's, then the overlay shown as the main tab's settings button shows it. */
    private ViewFlipper open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getConfig().setInt(Setting.GPU_ANIMATION, 1);
        activity.getConfig().setInt(Setting.BORDER_MODE, 1);
        activity.layoutController.showOverlay();
        wizard = activity.layoutController.getConfig();
        return activity.findViewById(R.id.page_flipper);
    }

    @Test
    public void creatorRunsFromTheFirstCardToStart() {
        ViewFlipper pages = open();
        assertNull(activity.findViewById(R.id.tabHost));
        assertEquals(0, pages.getDisplayedChild());
        assertEquals(1, wizard.getInt(Setting.GPU_ANIMATION));
        assertEquals(0, wizard.getInt(Setting.BORDER_MODE));
        assertEquals(2, wizard.getInt(Setting.COLOR_OPTION));
        assertEquals(10, wizard.getFloatVal(Setting.VEL_LIFE_TIME).getValue());

        activity.findViewById(R.id.backbutton).performClick();
        // Back on the first card stays on card 0.
        assertEquals(0, pages.getDisplayedChild());
        pages.getCurrentView().findViewById(R.id.high_card).performClick();
        // The card writes only the wizard config, which the native interface renders, and the live
        // value stays 50.
        assertEquals(85, wizard.getFloatVal(Setting.VEL_LIFE_TIME).getValue());
        assertSame(wizard, activity.getNativeInterface().getConfig());
        assertEquals(50, activity.getConfig().getFloatVal(Setting.VEL_LIFE_TIME).getValue());

        // Four clicks from card 0 end on card 3, the last, where the fourth click does nothing and
        // next is disabled.
        for (int i = 0; i < 4; i++) activity.findViewById(R.id.nextbutton).performClick();
        assertEquals(3, pages.getDisplayedChild());
        assertFalse(activity.findViewById(R.id.nextbutton).isEnabled());
        pages.getCurrentView().findViewById(R.id.choice_item3_card).performClick();
        // The third choice stores FLUID_TYPE 2.
        assertEquals(2, wizard.getInt(Setting.FLUID_TYPE));
        activity.findViewById(R.id.backbutton).performClick();
        assertEquals(2, pages.getDisplayedChild());

        // Start ends the overlay: the flipper is removed, the tab host returns, and the live
        // config holds and saves the wizard's choices.
        activity.findViewById(R.id.start).performClick();
        Config live = activity.getConfig();
        assertFalse(activity.layoutController.isOverlayShowing());
        assertNull(activity.findViewById(R.id.page_flipper));
        assertNotNull(activity.findViewById(R.id.tabHost));
        assertEquals(2, live.getInt(Setting.FLUID_TYPE));
        assertEquals(85, live.getFloatVal(Setting.VEL_LIFE_TIME).getValue());
        assertEquals(2, activity.getSharedPreferences("Settings", 0).getInt("FLUID_TYPE", -1));
        assertSame(live, activity.getNativeInterface().getConfig());
        // The overlay is off again: a later change is the live config's, saved.
        live.setInt(Setting.BORDER_MODE, 1);
        activity.notifyConfigChanged(true);
        assertSame(live, activity.getNativeInterface().getConfig());
        assertEquals(1, activity.getSharedPreferences("Settings", 0).getInt("BORDER_MODE", -1));
    }

    @Test
    public void energyCardStoresHundredthsAndClampsWhatItReads() {
        ViewFlipper pages = open();
        Slider slider = pages.getCurrentView().findViewById(R.id.low_slider);
        // The slider stores hundredths cut down: 0.857 × 100 = 85.7, kept as 85.
        slider.setValue(0.857f);
        assertEquals(85, wizard.getFloatVal(Setting.VEL_LIFE_TIME).getValue());
        pages.getCurrentView().findViewById(R.id.low_card).performClick();
        assertEquals(10, wizard.getFloatVal(Setting.VEL_LIFE_TIME).getValue());

        // Each pair is a stored value and what the card keeps on reading it: 120 becomes 95 and −5
        // becomes 0, so reads are clamped to 0..95.
        int[][] readAndKept = {{120, 95}, {-5, 0}};
        for (int[] c : readAndKept) {
            wizard.getFloatVal(Setting.VEL_LIFE_TIME).setValue(c[0]);
            // Leaving the card and coming back makes it read the stored value again.
            activity.findViewById(R.id.nextbutton).performClick();
            activity.findViewById(R.id.backbutton).performClick();
            assertEquals(c[1] / 100f, slider.getValue(), 0.001f);
            assertEquals(c[1], wizard.getFloatVal(Setting.VEL_LIFE_TIME).getValue());
        }
    }

    @Test
    public void choiceCardsNormaliseAnUnknownStoredValue() {
        // Three next clicks pass through the border, colour and fluid cards, and each resets its
        // unknown value to 0.
        ViewFlipper pages = open();
        wizard.setInt(Setting.BORDER_MODE, 7);
        wizard.setInt(Setting.COLOR_OPTION, 4);
        wizard.setInt(Setting.FLUID_TYPE, 9);
        for (int i = 0; i < 3; i++) activity.findViewById(R.id.nextbutton).performClick();
        assertEquals(0, wizard.getInt(Setting.BORDER_MODE));
        assertEquals(0, wizard.getInt(Setting.COLOR_OPTION));
        assertEquals(0, wizard.getInt(Setting.FLUID_TYPE));
        assertSame(wizard, activity.getNativeInterface().getConfig());

        // The colour card's third choice is stored as 5, which it keeps.
        wizard.setInt(Setting.COLOR_OPTION, 5);
        activity.findViewById(R.id.backbutton).performClick();
        assertEquals(5, wizard.getInt(Setting.COLOR_OPTION));
        ViewGroup content = pages.getCurrentView().findViewById(R.id.choice_content);
        // With option 5, the colour card hides its first content child and shows the second.
        assertEquals(View.GONE, content.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());
    }

    @Test
    public void colourCardKeepsTheLastActiveColourChecked() {
        ViewFlipper pages = open();
        activity.findViewById(R.id.nextbutton).performClick();
        activity.findViewById(R.id.nextbutton).performClick();
        ViewGroup rows = (ViewGroup) ((ViewGroup) pages.getCurrentView().findViewById(R.id.choice_content)).getChildAt(0);
        CheckBox[] boxes = new CheckBox[3];
        for (int i = 0; i < 3; i++) boxes[i] = rows.getChildAt(i).findViewById(R.id.checkbox);
        assertTrue(boxes[0].isChecked() && boxes[1].isChecked() && !boxes[2].isChecked());
        assertTrue(boxes[0].isEnabled() && boxes[1].isEnabled());

        boxes[0].performClick();
        assertFalse(wizard.getBool(Setting.DCOLOR_ACTIVE0));
        // With one colour left checked, its box is disabled so it cannot be unchecked, and the
        // unchecked row hides its colour button.
        assertFalse(boxes[1].isEnabled());
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.color).getVisibility());
        boxes[2].performClick();
        // Checking a second colour enables both boxes again.
        assertTrue(boxes[1].isEnabled() && boxes[2].isEnabled());
        boxes[1].performClick();
        assertFalse(boxes[2].isEnabled());

        // The remaining colour's button opens the plain colour chooser.
        rows.getChildAt(2).findViewById(R.id.color).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        assertEquals(0xFFFF0000, wizard.getInt(Setting.DCOLOR2));
        assertSame(wizard, activity.getNativeInterface().getConfig());
    }
}
