/*
 * Covers whole-app flows of MainActivity and LiveWallpaperSettings. These include menu open and
 * close, back prompts, first-run and update handling, and run-count milestones. They also include
 * the language, mode, reset and restart dialogs, saved-media options and assorted links. Each test
 * starts an activity and answers dialogs with press, which clicks a button on the latest showing
 * AlertDialog, idles the looper and returns the button label. Launched intents are read from the
 * shadow's queue of started activities, and stored state from the app's shared preferences.
 */
package com.dradanex;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class AppFlowsTest {
    private ActivityController<? extends MainActivity> ctl;
    private MainActivity a;
    private static final Class<MainActivity> M = MainActivity.class;

    private MainActivity start(Class<? extends MainActivity> type) {
        // Keeps the controller so tests can deliver new intents or recreate the activity; a second
        // start replaces both fields.
        ctl = Robolectric.buildActivity(type).setup();
        return a = ctl.get();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    private static AlertDialog top() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is gone or hidden, so assertNull(top()) means no dialog is
        // up.
        return d != null && d.isShowing() ? (AlertDialog) d : null;
    }

    private static String press(int which) {
        Button b = top().getButton(which);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returning the label lets a test record which button it pressed, as milestones does.
        return b.getText().toString();
    }

    private boolean menuOpen() {
        // isShown also requires every ancestor to be visible, unlike a plain visibility check.
        return a.findViewById(R.id.mainContainer).isShown();
    }

    private Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void menuOpensAndCloses() {
        start(M);
        assertTrue(menuOpen());
        a.findViewById(R.id.rate_button).performClick();
        // The rate button opens a prompt whose positive answer leaves the menu closed.
        press(BUTTON_POSITIVE);
        assertFalse(menuOpen());
        a.findViewById(R.id.menu_button).performClick();
        assertTrue(menuOpen());
        a.exitSettings();
        AppDialogs.showSettingsPrompt(a, "t", "m");
        press(BUTTON_POSITIVE);
        // The prompt's positive button starts an intent. Delivering that intent back through
        // newIntent exercises the openSettings branch of onNewIntent.
        ctl.newIntent(next());
        assertTrue(menuOpen());
    }

    @Test
    public void backAsks() {
        start(M).onBackPressed();
        press(BUTTON_NEGATIVE);
        assertTrue(menuOpen());
        a.onBackPressed();
        press(BUTTON_POSITIVE);
        assertFalse(menuOpen());
        a.onBackPressed();
        press(BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void firstRunStoresQualityAndVersion() {
        start(M);
        // A first run shows no dialog, stores the device's quality defaults and records the
        // version in the "Version" preferences.
        assertNull(top());
        Config q = new Config();
        QualitySettings.applyDefaults(q, a);
        assertEquals(q.getInt(Setting.GPU_ANIMATION), prefs("Settings").getInt("GPU_ANIMATION", -1));
        assertEquals(237, prefs("Version").getInt("VERSION", 0));
        // Recreating with saved state must not count a run, so after the live-wallpaper settings
        // start each counter is exactly 1.
        ctl.recreate();
        start(LiveWallpaperSettings.class);
        assertEquals(1, RunTracker.getAppRuns(a));
        assertEquals(1, RunTracker.getLwpRuns(a));
    }

    @Test
    public void milestones() {
        start(M);
        String shown = "";
        // Runs 2 to 41 simulate later launches. Each new dialog is answered with its negative
        // button, and its run number and label are appended, giving the expected milestone string.
        for (int run = 2; run <= 41; run++) {
            Dialog before = ShadowDialog.getLatestDialog();
            RunTracker.onAppStarted(a);
            if (ShadowDialog.getLatestDialog() != before) shown += run + ":" + press(BUTTON_NEGATIVE) + ",";
        }
        assertEquals("2:Back,3:No, thanks,5:No, thanks,10:OK,25:On Facebook,40:No, thanks,", shown);
    }

    @Test
    public void updateShowsItsNoticeOnce() {
        // Existing settings, a prior run and a lower version code make this start look like an
        // update rather than a fresh install.
        prefs("Settings").edit().putInt("FPS_LIMIT", 30).commit();
        prefs("RunInfo").edit().putInt("NUM_APP_RUNS", 1).commit();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.dradanex").versionCode = 231;
        start(M);
        // Exactly one dialog, the update notice, is shown, and prompts are suppressed for this
        // start.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(a.isPromptSuppressed());
        // The second start no longer suppresses prompts and shows the rate prompt. Raising the
        // version code again counts as another update and suppresses them once more.
        start(M);
        assertFalse(a.isPromptSuppressed());
        assertEquals(a.getString(R.string.alert_accept_rate), press(BUTTON_POSITIVE));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.dradanex").versionCode = 237;
        assertTrue(start(M).isPromptSuppressed());
    }

    @Test
    public void languagePicker() {
        AppDialogs.showLanguagePicker(start(M));
        // Row 2 sets the app locale to Spanish. Row 0 clears the app locales back to the system
        // default, and the picker then closes.
        top().getListView().performItemClick(null, 2, 2);
        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        AppDialogs.showLanguagePicker(a);
        assertEquals(2, top().getListView().getCheckedItemPosition());
        top().getListView().performItemClick(null, 0, 0);
        assertTrue(AppCompatDelegate.getApplicationLocales().isEmpty());
        assertNull(top());
    }

    @Test
    public void modePicker() {
        Config c = start(M).getConfig();
        c.setBool(Setting.PAINT_ENABLED, false);
        c.setBool(Setting.USER_IMAGE_ENABLED, true);
        AppDialogs.showModePicker(a);
        // Neutral is artistic mode and negative is custom image, which opens a chooser. Positive
        // is demonstration mode, which sets swipe mode 1.
        press(BUTTON_NEUTRAL);
        assertTrue(c.getBool(Setting.PAINT_ENABLED));
        assertFalse(c.getBool(Setting.USER_IMAGE_ENABLED));
        AppDialogs.showModePicker(a);
        press(BUTTON_NEGATIVE);
        assertTrue(c.getBool(Setting.USER_IMAGE_ENABLED));
        assertEquals(Intent.ACTION_CHOOSER, next().getAction());
        AppDialogs.showModePicker(a);
        press(BUTTON_POSITIVE);
        assertEquals(1, c.getInt(Setting.INPUT_SWIPE_MODE));
    }

    @Test
    public void resetConfirm() {
        Config c = start(M).getConfig();
        // The quality value stored at start is expected back after reset, while FPS_LIMIT returns
        // to 60.
        int gpu = c.getInt(Setting.GPU_ANIMATION);
        c.setInt(Setting.GPU_ANIMATION, 9);
        c.setInt(Setting.FPS_LIMIT, 7);
        AppDialogs.showResetConfirm(a);
        // Either answer closes the menu; only the positive one resets the settings.
        press(BUTTON_NEGATIVE);
        assertFalse(menuOpen());
        assertEquals(7, c.getInt(Setting.FPS_LIMIT));
        a.findViewById(R.id.menu_button).performClick();
        AppDialogs.showResetConfirm(a);
        press(BUTTON_POSITIVE);
        assertFalse(menuOpen());
        assertEquals(60, c.getInt(Setting.FPS_LIMIT));
        assertEquals(gpu, c.getInt(Setting.GPU_ANIMATION));
    }

    @Test
    public void restartRelaunches() {
        AppDialogs.showRestartDialog(start(LiveWallpaperSettings.class));
        press(BUTTON_POSITIVE);
        // restartApp relaunches the running class, here LiveWallpaperSettings, and finishes the
        // old instance.
        assertEquals(LiveWallpaperSettings.class.getName(), next().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void savedMediaOptions() {
        start(M);
        Uri uri = Uri.parse("file:///m/1");
        // Pass 0 checks video options and pass 1 image options. Positive views the URI and
        // negative shares it wrapped in a chooser. Neutral is followed by showing the options
        // again, which toasts the saved message instead.
        for (int k = 0; k < 2; k++) {
            Runnable show = k == 0 ? () -> AppDialogs.showVideoOptions(a, uri) : () -> AppDialogs.showImageOptions(a, uri);
            show.run();
            press(BUTTON_POSITIVE);
            assertEquals(uri, next().getData());
            show.run();
            press(BUTTON_NEGATIVE);
            assertEquals(uri, next().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));
            show.run();
            press(BUTTON_NEUTRAL);
            show.run();
            assertEquals(a.getString(k == 0 ? R.string.saved_to_gallery_toast : R.string.saved_image), ShadowToast.getTextOfLatestToast());
        }
        // These warning flags are static, so they are set to true here rather than left as the
        // test changed them for later tests.
        ReflectionHelpers.setStaticField(AppDialogs.class, "videoWarningEnabled", true);
        ReflectionHelpers.setStaticField(AppDialogs.class, "imageWarningEnabled", true);
    }

    @Test
    public void otherDialogsAndLinks() throws Exception {
        start(M);
        AppDialogs.showInfoDialog(a);
        press(BUTTON_POSITIVE);
        assertTrue(next().getDataString().startsWith("https://"));
        // One touch-down on the simulation view enters the main queue. Draining it into a pool and
        // feeding the native interface paints one point, and the clear prompt removes it.
        a.findViewById(R.id.simulation_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 5, 5, 0));
        MotionEventPool pool = new MotionEventPool();
        TouchEventQueue.mainInstance.drainTo(pool);
        a.getNativeInterface().onTouch(pool);
        assertEquals(1, a.getNativeInterface().getPaintedPoints());
        AppDialogs.showClearPrompt(a);
        press(BUTTON_POSITIVE);
        assertEquals(0, a.getNativeInterface().getPaintedPoints());
        assertTrue(AppDialogs.createMessageDialog(a, "T", "M").isShowing());
        AppDialogs.showRestorePrompt(a, null, true);
        press(BUTTON_POSITIVE);
        // The restore prompt's positive press leads to a second dialog whose positive button reads
        // OK.
        assertEquals("OK", press(BUTTON_POSITIVE));
        a.openRatingPage();
        assertEquals("market://details?id=com.dradanex", next().getDataString());
        a.launchWallpaperPicker();
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", next().getAction());
        // With activity checking on, an intent no installed activity handles cannot start, so the
        // page link falls back to a dialog answered with OK.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppDialogs.openFacebookPage(a);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals("OK", press(BUTTON_POSITIVE));
        try (RandomAccessFile out = new RandomAccessFile(File.createTempFile("out", ".mp4"), "rw")) {
            // Only checks that a muxer can be created on a file descriptor and released without
            // throwing.
            MuxerFactory.createMuxer(out.getFD(), 0).release();
        }
    }
}
