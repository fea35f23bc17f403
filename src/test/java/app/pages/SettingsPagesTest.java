/*
 * Drives the settings tabs of a real MainActivity by finding visible views by their text and
 * clicking them. Each click is checked against both Config.Current and the values saved in the
 * "Settings" preferences. Tabs are opened by index on one lazily built activity, and the main
 * looper is idled after each action so posted UI work runs before the assertions. Further tests
 * cover rows that appear or vanish with other settings, premium locking, and the legacy screen
 * that stacks every page.
 */
package app.pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradanex.BillingHelper;
import com.dradanex.Config;
import com.dradanex.MainActivity;
import com.dradanex.PremiumExpiry;
import com.dradanex.PremiumExpiry.PremiumFeature;
import com.dradanex.R;
import com.dradanex.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    private MainActivity a;

    /** Starts the app (on the first call) and selects the tab. */
    private void open(int tab) {
        // JUnit makes a new test instance for each test method, so the activity is built once per
        // test and later calls only switch tabs.
        if (a == null) a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) a.findViewById(R.id.tabHost)).setCurrentTab(tab);
        // Idling runs the layout and listener work posted by the tab switch, so the views found
        // next are current.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        // Skipping invisible subtrees lets a null result mean "not shown", which the assertNull
        // checks rely on.
        if (v.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares against whatever CharSequence the TextView holds. The search is
        // depth-first and returns the first match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private View v(String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    private void tap(String text) {
        v(text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertSaved(Setting s, int raw) {
        // -99 marks a missing key, so a setting never written fails the check. Booleans are read
        // back as ints, 0 or 1.
        assertEquals(raw, a.getSharedPreferences("Settings", 0).getInt(s.name(), -99));
    }

    @Test
    public void simulationTabEditsFluidType() {
        open(1);
        assertTrue(((CompoundButton) v("Normal")).isChecked());
        tap("Loose");
        assertEquals(0, Config.Current.getInt(Setting.FLUID_TYPE));
        assertSaved(Setting.FLUID_TYPE, 0);
    }

    @Test
    public void colorsTabModeShowsItsGroupAndColourButtonsChoose() {
        open(2);
        ((Spinner) v("Random colors").getParent()).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Config.Current.getInt(Setting.COLOR_OPTION));
        assertSaved(Setting.COLOR_OPTION, 1);
        assertNull(v("Color saturation"));
        tap("Color 1");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 4 of the colour dialog is expected to give opaque red, 0xFFFF0000, and choosing it
        // also closes the dialog.
        d.getListView().performItemClick(null, 4, 4);
        assertEquals(0xFFFF0000, Config.Current.getInt(Setting.COLOR0));
        assertSaved(Setting.COLOR0, 0xFFFF0000);
        assertFalse(d.isShowing());
    }

    @Test
    public void fluidTabTogglesPaintAndTurnsItBackOn() {
        open(3);
        assertNotNull(v("Fluid amount"));
        tap("Paint");
        assertFalse(Config.Current.getBool(Setting.PAINT_ENABLED));
        assertSaved(Setting.PAINT_ENABLED, 0);
        assertNull(v("Fluid amount"));
        // Paint and particles both off: selecting the tab again turns paint back on.
        open(2);
        open(3);
        assertTrue(Config.Current.getBool(Setting.PAINT_ENABLED));
        assertNotNull(v("Fluid amount"));
    }

    @Test
    public void inputTabEditsSwipeAndTouchSubTabs() {
        open(4);
        tap("Constant swipe");
        assertSaved(Setting.INPUT_SWIPE_CONSTANT, 1);
        tap("Reset");
        // Reset is expected to send native event 0; Automatic and Manual placement below send 2
        // and 5.
        assertEquals(0, a.getNativeInterface().getLastEvent());
        View touchTab = ((TabHost) a.findViewById(R.id.tab_host)).getTabWidget().getChildTabViewAt(1);
        // A nonzero width shows the sub-tab strip was laid out before it is clicked.
        assertTrue(touchTab.getWidth() > 0);
        touchTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap("Pull");
        assertEquals(1, Config.Current.getInt(Setting.INPUT_TOUCH_MODE));
        assertSaved(Setting.INPUT_TOUCH_MODE, 1);
    }

    @Test
    public void effectsTabEdgeShowsItsIntensity() {
        open(5);
        assertNull(v("Intensity"));
        tap("Edges");
        assertTrue(Config.Current.getBool(Setting.PE_EDGE));
        assertSaved(Setting.PE_EDGE, 1);
        assertNotNull(v("Intensity"));
    }

    @Test
    public void effectsGroupsConditionsAndButtons() {
        open(0);
        // A premium window for effects is opened first, so the effect rows on tab 5 can be
        // toggled.
        PremiumExpiry.extendPremium(a, PremiumFeature.EFFECTS);
        open(5);
        tap("Glow");
        assertNull(v("Self shadow"));
        tap("Shadow");
        View self = v("Self shadow");
        // A positive left margin on the row's parent shows Self shadow indented under Shadow.
        assertTrue(((ViewGroup.MarginLayoutParams) ((View) self.getParent()).getLayoutParams()).leftMargin > 0);
        tap("Automatic placement");
        assertEquals(2, a.getNativeInterface().getLastEvent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mainContainer).getVisibility());
        tap("Manual placement");
        assertEquals(5, a.getNativeInterface().getLastEvent());
        // Manual placement also closes the menu, so the menu button is clicked to reopen it before
        // continuing.
        assertEquals(View.GONE, a.findViewById(R.id.mainContainer).getVisibility());
        a.findViewById(R.id.menu_button).performClick();
        tap("Glow");
        assertTrue(Config.Current.getBool(Setting.SHADOW_SOURCE));
        assertNull(v("Shadow"));
        assertNull(v("Self shadow"));

        tap("Shading");
        assertNull(v("Fluid brightness"));
        tap("Advanced");
        assertNotNull(v("Fluid brightness"));

        tap("Multi image");
        assertNotNull(v("Coloring"));
        // Set directly on the config, so the tabs are switched away and back to rebuild the rows
        // before Coloring is checked again.
        Config.Current.setInt(Setting.COLOR_OPTION, 4);
        open(4);
        open(5);
        assertNull(v("Coloring"));
    }

    @Test
    public void premiumRowsLockUntilPaidOrAWindowOpens() {
        open(1);
        assertTrue(v("Simulation speed").isEnabled());
        View row = (View) v("Swirliness").getParent();
        // Child 1 of the row is its control, disabled while locked; the row itself still takes the
        // tap that opens the locked-features dialog.
        assertFalse(((ViewGroup) row).getChildAt(1).isEnabled());
        // A down then an up at the same point make a tap on the row.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Features locked"));
        ShadowDialog.getLatestDialog().dismiss();

        // A simulation window unlocks Swirliness but not Glow; only marking the purchase as paid
        // enables Glow.
        PremiumExpiry.extendPremium(a, PremiumFeature.SIMULATION);
        open(5);
        assertFalse(v("Glow").isEnabled());
        open(1);
        assertTrue(v("Swirliness").isEnabled());
        BillingHelper.markPaid(true);
        try {
            open(5);
            assertTrue(v("Glow").isEnabled());
        } finally {
            // Reset in finally because the paid flag outlives this test and would carry into the
            // next one.
            BillingHelper.markPaid(false);
        }
    }

    @Test
    public void legacyScreenStacksThePages() {
        open(0);
        // The legacy screen is built on the running activity and searched from its own root view.
        View root = new LegacyScreen(a).getView();
        assertNotNull(find(root, "Edges"));
        assertNotNull(find(root, "Constant swipe"));
        find(root, "Loose").performClick();
        assertSaved(Setting.FLUID_TYPE, 0);
    }
}
