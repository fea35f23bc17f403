/*
 * Robolectric tests of how presets reach the live config: thumbnails and applyPreset, the
 * random-preset list, the randomize action with its quota and paid gate, export and import through
 * the document picker, and the unused-preset list. Each test builds an activity and then reads
 * config text, the shown pages or the latest dialog. The helpers tap, confirm and result idle the
 * main looper after acting, so posted work and new dialogs settle before any assert. The After
 * hook clears the paid flag, so every test starts unpaid.
 */
package com.dradanex;

import static com.dradanex.Setting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.nio.file.*;
import java.util.*;

/**
 * Native graphics mode gives real Bitmap pixels, which thumbnailsLoadAndAreReleased tells apart by
 * colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PresetsTest {
    /**
     * Activity under test, set by start or directly by a test and read by every helper.
     */
    private MainActivity a;

    /**
     * Walks the tabs from 6 down to 0, so each page's content is built and the Main tab is left
     * current; shown(null) relies on pages 1 to 6 having content.
     */
    private void start(Class<? extends MainActivity> type) {
        a = Robolectric.buildActivity(type).setup().get();
        for (int i = 6; i >= 0; i--) ((TabHost) a.findViewById(R.id.tabHost)).setCurrentTab(i);
    }

    /**
     * Looks the id up by resource name, so tests can build names such as "thumbnail" + n at run
     * time; with click false it only idles the looper and returns the view, cast to whatever type
     * the caller expects.
     */
    private <V extends View> V tap(String id, boolean click) {
        V v = a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
        if (click) v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return v;
    }

    /**
     * Latest dialog shown anywhere in the test, cast to AlertDialog.
     */
    private static AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    private static String title() { return ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString(); }

    /**
     * The tap of "loading" without a click only idles the looper, so the work the positive button
     * posts runs before the caller asserts.
     */
    private void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tap("loading", false);
    }

    // The visible rows of v, or of every page after Main.
    private String shown(View v) {
        // Each visible view adds its text, checked state, progress and tint colour, then its
        // children, then a '|'. For example, a visible, checked CheckBox labelled "Springy" with
        // no children gives "Springytrue|".
        StringBuilder s = new StringBuilder();
        if (v == null) {
            // Child 0 is skipped, so the Main page never counts; from each other page only its
            // first child is read.
            ViewGroup tabs = ((TabHost) a.findViewById(R.id.tabHost)).getTabContentView();
            for (int i = 1; i < 7; i++) s.append(shown(((ViewGroup) tabs.getChildAt(i)).getChildAt(0)));
            return s.toString();
        }
        // A hidden or gone view adds nothing, not even its '|', so its whole subtree drops out of
        // the string.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) s.append(((TextView) v).getText());
        if (v instanceof CompoundButton) s.append(((CompoundButton) v).isChecked());
        if (v instanceof ProgressBar) s.append(((ProgressBar) v).getProgress());
        if (v.getBackgroundTintList() != null) s.append(v.getBackgroundTintList().getDefaultColor());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(shown(((ViewGroup) v).getChildAt(i)));
        return s.append('|').toString();
    }

    /**
     * One file in the app's files dir is both the export target and the import source.
     */
    private Path file() { return a.getFilesDir().toPath().resolve("presets.txt"); }

    // The document picker's answer.
    private void result(int code) {
        // -1 is Activity.RESULT_OK; the returned Uri points at file(), whatever request the code
        // names.
        a.onActivityResult(code, -1, new Intent().setData(Uri.fromFile(file().toFile())));
        tap("loading", false);
    }

    @After
    public void unpaid() { BillingHelper.markPaid(false); }

    @Test
    public void everyThumbnailAppliesADistinctPreset() throws Exception {
        start(LiveWallpaperSettings.class);
        var seen = new HashSet<String>();
        for (int i = 0; i < 42; i++) {
            String name = ImagePickerMode.modes.get(i).name;
            a.getConfig().ReloadRequired = false;
            if (i < 40) tap("thumbnail" + (i + 1), true);
            else a.applyPreset(i, false);
            assertTrue(a.getConfig().ReloadRequired);
            // A gone loading indicator means the preset finished applying before the pages are
            // read.
            assertEquals(View.GONE, tap("loading", false).getVisibility());
            // Fails, naming the preset, when two presets leave the pages looking the same.
            assertTrue(name, seen.add(shown(null)));
            // A fresh Config takes the applied values through copyValuesFromNoHW; its text must
            // have as many lines as the preset's asset file.
            Config noHW = new Config();
            noHW.copyValuesFromNoHW(a.getConfig());
            // Only what differs from the defaults.
            String text = new String(a.getAssets().open("presets/" + name + ".txt").readAllBytes());
            assertEquals(name, noHW.toText().split("\n").length, text.split("\n").length);
        }
    }

    @Test
    public void thumbnailsLoadAndAreReleased() throws Exception {
        // Keeps the controller, so the activity can be driven through pause, stop and destroy at
        // the end.
        var ctl = Robolectric.buildActivity(MainActivity.class).setup();
        a = ctl.get();
        // Polls up to 500 × 10 ms = 5 s for the fortieth thumbnail's drawable before all forty are
        // read.
        for (int n = 0; n < 500 && this.<ImageButton>tap("thumbnail40", false).getDrawable() == null; n++) Thread.sleep(10);
        var colours = new HashMap<Integer, Bitmap>();
        for (int i = 1; i <= 40; i++) {
            Bitmap b = ((BitmapDrawable) this.<ImageButton>tap("thumbnail" + i, false).getDrawable()).getBitmap();
            // Keyed by the top-left pixel, so 40 keys mean forty images of different colour; two
            // equal colours would collide and leave fewer.
            colours.put(b.getPixel(0, 0), b);
        }
        assertEquals(40, colours.size());
        ctl.pause().stop().destroy();
        // Every bitmap shown must be recycled once the activity is destroyed.
        for (Bitmap b : colours.values()) assertTrue(b.isRecycled());
    }

    @Test
    public void randomPickerAppliesAnUnusedPreset() {
        start(MainActivity.class);
        tap("random_button", true);
        var list = dialog().getListView();
        assertEquals(37, list.getCount());
        assertEquals("Wonderful Waves", list.getItemAtPosition(2));
        list.performItemClick(null, 2, 2);
        assertEquals(2, a.getConfig().getInt(FLUID_TYPE));
    }

    @Test
    public void randomizeChangesOnlyWhatTheSwitchesAllow() {
        start(MainActivity.class);
        assertEquals(25, RandomQuota.getRemaining(a));
        tap("contributor_page", true);
        ((ViewGroup) ((ViewGroup) dialog().findViewById(R.id.custom)).getChildAt(0)).getChildAt(2).performClick();
        confirm();
        assertEquals(24, RandomQuota.getRemaining(a));
        boolean found = false;
        // For each mode, x is the current config with RAND_PARTICLES forced on and the background
        // copied from that mode's defaults. A match means the randomize kept every other value of
        // that preset, while the live background colour differs from it.
        for (ImagePickerMode m : ImagePickerMode.modes) {
            Config p = new Config(), x = new Config();
            AppUtils.loadDefaults(a, p, m.name);
            x.copyValuesFromNoHW(a.getConfig());
            x.setBool(RAND_PARTICLES, true);
            x.setInt(BACKGROUND_COLOR, p.getInt(BACKGROUND_COLOR));
            found |= x.toText().equals(p.toText()) && a.getConfig().getInt(BACKGROUND_COLOR) != p.getInt(BACKGROUND_COLOR);
        }
        assertTrue(found);
    }

    @Test
    public void emptyQuotaOpensPurchasePromptUnlessPaid() {
        start(MainActivity.class);
        a.getSharedPreferences("RunInfo", 0).edit().putInt("NUM_RAND_LEFT", 0).commit();
        String before = a.getConfig().toText();
        tap("contributor_page", true);
        confirm();
        // With no quota and no payment, the lock dialog appears and the config text stays
        // unchanged.
        assertEquals("Features locked", title());
        assertEquals(before, a.getConfig().toText());
        BillingHelper.markPaid(true);
        tap("contributor_page", true);
        confirm();
        // Once paid, the randomize goes through, and the quota stays at 0, so a paid randomize
        // takes nothing from it.
        assertNotEquals(before, a.getConfig().toText());
        assertEquals(0, RandomQuota.getRemaining(a));
    }

    @Test
    public void exportAndImport() throws Exception {
        start(MainActivity.class);
        tap("thumbnail3", true);
        String saved = a.getConfig().toText();
        a.exportPresets();
        var picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        result(picker.requestCode);
        assertEquals("Export completed", title());
        // The exported file holds the same text as Config.toText.
        assertEquals(saved, Files.readString(file()));
        tap("thumbnail1", true);
        a.startImport();
        picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        result(picker.requestCode);
        assertEquals("Import completed", title());
        assertEquals(saved, a.getConfig().toText());
        // The pages are refreshed after the import: a visible, checked "Springy" row appears.
        assertTrue(shown(null).contains("Springytrue"));
    }

    @Test
    public void importOfABadFileChangesNothing() throws Exception {
        start(MainActivity.class);
        String before = a.getConfig().toText();
        for (String text : new String[] {"GLOW=true\nNO_SUCH=1", "GLOW=yes", "SIM_SPEED=fast", "FLUID_TYPE=1.5", "GLOW", " \n"}) {
            Files.writeString(file(), text);
            // Request code 2 is handled as an import here, as the "Import failed" title shows.
            result(2);
            assertEquals(text, "Import failed", title());
            assertEquals(before, a.getConfig().toText());
        }
    }

    @Test
    public void wizardStartsFromItsPresetDefaults() {
        start(MainActivity.class);
        a.layoutController.showOverlay();
        Config w = a.layoutController.getConfig();
        assertEquals(10, w.getFloatVal(VEL_LIFE_TIME).getValue());
        assertEquals(2, w.getInt(COLOR_OPTION));
    }

    @Test
    public void unusedPresetsSkipExcludedAndStopAtForty() {
        // A static query on the shared modes list, needing no activity: 37 presets remain once the
        // five named ones are excluded.
        var unused = AppState.getUnusedPresetIndices();
        assertEquals(37, unused.size());
        for (String name : new String[] {"Cosmic Chaos", "Kitty Kat", "Abstract Adventure", "Vanishing Vista", "Day Dreaming"})
            assertFalse(unused.contains(ImagePickerMode.indexOf(name)));
        int size = ImagePickerMode.modes.size();
        try {
            // Ten extra modes make 47 candidates, capped at 40.
            for (int i = 0; i < 10; i++) ImagePickerMode.modes.add(new ImagePickerMode("Extra" + i));
            assertEquals(40, AppState.getUnusedPresetIndices().size());
        } finally {
            // Removes the added modes even on failure, because the static list is shared with
            // every later test.
            ImagePickerMode.modes.subList(size, ImagePickerMode.modes.size()).clear();
        }
    }
}
