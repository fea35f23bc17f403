/*
 * Robolectric tests of the premium gate: timed premium windows from PremiumExpiry and their
 * on-screen countdowns, the purchase and restore prompts, the path taken when billing is
 * unavailable, and the About tab's link and dialog buttons. The helpers click, then idle the main
 * looper, so dialogs and posted countdown ticks settle before asserts. idle(minutes) moves the
 * scheduler clock forward, which is how a window is run out. The After hook clears the paid flag
 * and cancels every countdown, so none carries over into the next test.
 */
package com.dradanex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradanex.PremiumExpiry.PremiumFeature;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/** PremiumExpiry is instrumented: its wall clock runs with the test's clock, as on a device. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dradanex.PremiumExpiry")
public class PurchaseTest {
    /**
     * Reports billing as unavailable, so the lock prompt takes its store-login path.
     */
    public static class NoBilling extends MainActivity {
        @Override
        public boolean isBillingUnavailable() {
            return true;
        }
    }

    /**
     * Message of the dialog shown when a locked feature is tapped.
     */
    private static final String LOCKED = "This feature is available in the full version.";
    private MainActivity activity;

    /**
     * Builds the activity, then selects the tab and idles.
     */
    private void start(Class<? extends MainActivity> type, int tab) {
        activity = Robolectric.buildActivity(type).setup().get();
        tab(tab);
    }

    private void tab(int tab) {
        ((TabHost) activity.findViewById(R.id.tabHost)).setCurrentTab(tab);
        idle(0);
    }

    /**
     * Moves Robolectric's main-looper clock forward by the given minutes and runs all that becomes
     * due; 0 runs only what is due now.
     */
    private void idle(long minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /**
     * Returns the latest dialog after the click, which is a new one if the button opened one,
     * otherwise the same dialog.
     */
    private AlertDialog press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Each call takes the next started activity off the shadow's queue, so repeated calls see
     * successive intents; null when none was started.
     */
    private String opened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    /**
     * First view in the window whose text contains the given text; throws
     * IndexOutOfBoundsException when there is none.
     */
    private View find(String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @After
    public void restore() {
        BillingHelper.markPaid(false);
        PremiumExpiry.cancelAllCountdowns();
    }

    @Test
    public void windowCountdownShowsAndLocksAgainAtItsEnd() {
        PremiumExpiry.extendPremium(RuntimeEnvironment.getApplication(), PremiumFeature.SIMULATION);
        start(MainActivity.class, 1);
        TextView left = activity.findViewById(R.id.freeTimeLeft);
        assertTrue(find("Pass through").isEnabled());
        idle(10);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertTrue(left.getText().toString().matches("19:59|20:00"));
        // Twenty more minutes reach the 30-minute end, where the label hides and the lock returns.
        idle(20);
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.premiumLocked).getVisibility());
        assertFalse(find("Pass through").isEnabled());
        ((View) find("Swirliness").getParent()).performClick();
        idle(0);
        assertEquals(LOCKED, message());
    }

    @Test
    public void purchaseAndRestorePromptButtons() {
        start(MainActivity.class, 0);
        for (int i = 0; i < 6; i++) {
            if (i < 3) click(R.id.premiumLocked);
            else AppDialogs.showRestorePrompt(activity, null, false);
            AlertDialog next = press(-1 - i % 3); // positive, negative, neutral
            String url = opened();
            // A positive press cannot finish a purchase here, so it ends in the failure message;
            // the other two buttons just close the prompt.
            if (i % 3 == 0) assertEquals("The purchase was not completed.", message());
            else assertFalse(next.isShowing());
            // Only the negative button opens a page, the ads policy.
            assertEquals(i % 3 == 1 ? "https://studio.example/policy/policy_ads.html" : null, url);
        }
        // No button press unlocks the app.
        assertTrue(AppState.isLocked());
    }

    @Test
    public void unavailableBillingOffersTheSettings() {
        start(NoBilling.class, 0);
        click(R.id.premiumLocked);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(message().startsWith("Log in to the store"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("openSettings", false));
    }

    @Test
    public void aboutButtonsOpenTheirLinksAndDialogs() {
        start(MainActivity.class, 6);
        int[] ids = {R.id.SignatureButton, R.id.RateButton, R.id.FacebookButton, R.id.InstagramButton,
                R.id.YouTubeButton, R.id.OtherAppsButton, R.id.PrivacyPolicyButton};
        String[] urls = {"https://studio.example/author", "market://details?id=com.dradanex.demo",
                "https://www.facebook.com/examplestudio", "https://www.instagram.com/exampleapp",
                "https://youtube.com/user/ExampleStudio", "market://search?q=pub:Example Studio",
                "https://studio.example/policy/policy_ads.html"};
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            assertEquals(urls[i], opened());
        }
        for (int id : new int[] {R.id.EmailButton, R.id.SupportButton}) {
            click(id);
            // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does, and the
            // address is read from the wrapped one.
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("support@studio.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        }
        click(R.id.LicensesButton);
        assertTrue(message().contains("Apache License"));
        click(R.id.CreditsButton);
        assertEquals("Made by Example Studio.", message());
        click(R.id.UpgradeButton);
        // Unpaid, the upgrade button shows the lock message rather than a link.
        assertEquals(LOCKED, message());
    }

    @Test
    public void missingBrowserEndsInTheAlert() {
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // resolves the intent, so each link ends in the browser alert.
        start(MainActivity.class, 6);
        shadowOf(activity.getApplication()).checkActivities(true);
        for (int id : new int[] {R.id.SignatureButton, R.id.FacebookButton, R.id.PrivacyPolicyButton, R.id.UpgradeButton}) {
            click(id);
            // The upgrade button first shows the lock prompt, and its negative button tries the
            // policy link.
            if (id == R.id.UpgradeButton) press(AlertDialog.BUTTON_NEGATIVE);
            assertEquals("Please install a web browser.", message());
            press(AlertDialog.BUTTON_POSITIVE);
        }
    }

    @Test
    public void paidUnlocksAndHidesStoreButtons() {
        // Paid before start, so the premium control is enabled, the lock banner hidden, and the
        // store-related About buttons gone.
        BillingHelper.markPaid(true);
        start(MainActivity.class, 1);
        assertTrue(find("Pass through").isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.premiumLocked).getVisibility());
        tab(6);
        for (int id : new int[] {R.id.UpgradeButton, R.id.RateButton, R.id.EmailButton, R.id.SupportButton,
                R.id.OtherAppsButton, R.id.LicensesButton, R.id.CreditsButton}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        click(R.id.PrivacyPolicyButton);
        // Paid users get the ad-free policy page.
        assertEquals("https://studio.example/policy/policy_adfree.html", opened());
    }

    @Test
    public void expiryNeedsBothClocksAndForceReplacesTheCountdown() {
        start(MainActivity.class, 0);
        PremiumExpiry.extendPremium(activity, PremiumFeature.FLUID);
        long wall = PremiumExpiry.getExpiry(activity, PremiumFeature.FLUID), real = SystemClock.elapsedRealtime();
        // In case one, the wall time is fine but realtime is 1 ms past. In case two, realtime is a
        // minute ahead, but the wall time is 1,860,000 ms = 31 minutes earlier, a minute before
        // now, given the 30-minute window. Only case three is active.
        long[][] expiries = {{wall, real - 1}, {wall - 1860000, real + 60000}, {wall, real + 60000}};
        for (long[] expiry : expiries) {
            PremiumExpiry.getPrefs(activity).edit().putLong("premium_expiry_wallclockFLUID", expiry[0])
                    .putLong("premium_expiry_realtimeFLUID", expiry[1]).commit();
            assertEquals(expiry == expiries[2], PremiumExpiry.isPremiumActive(activity, PremiumFeature.FLUID));
        }
        PremiumExpiry.clearExpiry(activity, PremiumFeature.FLUID);
        assertFalse(PremiumExpiry.isPremiumActive(activity, PremiumFeature.FLUID));

        PremiumExpiry.extendPremium(activity, PremiumFeature.COLORS);
        // Two buttons are used only as countdown labels.
        Button first = activity.findViewById(R.id.random_button), second = activity.findViewById(R.id.freeTimeLeft);
        int[] ended = new int[2];
        PremiumExpiry.startCountdown(activity, PremiumFeature.COLORS, first, false, () -> ended[0]++);
        // Without force, a second countdown for the same feature does not start, so the second
        // label stays empty.
        PremiumExpiry.startCountdown(activity, PremiumFeature.COLORS, second, false, () -> ended[1]++);
        idle(1);
        assertEquals("29:00", first.getText().toString());
        assertEquals("", second.getText().toString());
        // With force, the new countdown replaces the first: the first label freezes at 29:00, and
        // the second shows two minutes gone, as 28:00 or 27:59.
        PremiumExpiry.startCountdown(activity, PremiumFeature.COLORS, second, true, () -> ended[1]++);
        idle(1);
        assertEquals("29:00", first.getText().toString());
        assertTrue(second.getText().toString().matches("27:59|28:00"));
        idle(30);
        // Only the forced countdown's end callback runs, exactly once, and the replaced one's
        // never runs.
        assertArrayEquals(new int[] {0, 1}, ended);
    }
}
