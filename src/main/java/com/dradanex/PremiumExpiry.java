/*
 * Keeps timed premium unlocks per feature in the "premium_prefs" preferences and drives on-screen
 * countdowns for them. extendPremium writes two expiry stamps per feature, one on the wall clock
 * and one on elapsed realtime, and isPremiumActive requires both to still lie ahead.
 * startCountdown reads only the wall-clock stamp. It keeps one CountDownTimer per feature in a
 * shared static map, which isCountdownRunning, startCountdown and cancelAllCountdowns all consult.
 */
package com.dradanex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.widget.Button;

import java.util.EnumMap;
import java.util.Map;

public abstract class PremiumExpiry {

    public static enum PremiumFeature {
        SIMULATION,
        COLORS,
        FLUID,
        EFFECTS
    };

    /**
     * Holds one timer per feature. An entry is removed only by a forced startCountdown or by
     * cancelAllCountdowns, not when its timer finishes.
     */
    private static Map countdownTimers =
                new EnumMap<PremiumFeature, CountDownTimer>(PremiumFeature.class);

    private static String wallclockKey(PremiumFeature feature) {
        return "premium_expiry_wallclock" + feature.name();
    }

    private static String realtimeKey(PremiumFeature feature) {
        return "premium_expiry_realtime" + feature.name();
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("premium_prefs", 0);
    }

    public static long getExpiry(Context context, PremiumFeature feature) {
        return getPrefs(context).getLong(wallclockKey(feature), 0);
    }

    public static boolean isPremiumActive(Context context, PremiumFeature feature) {
        // A missing key reads as 0, so a feature that was never extended fails both checks and is
        // inactive.
        long wallclockExpiry = getPrefs(context).getLong(wallclockKey(feature), 0);
        long realtimeExpiry = getPrefs(context).getLong(realtimeKey(feature), 0);

        long wallclockNow = System.currentTimeMillis();
        long realtimeNow = SystemClock.elapsedRealtime();

        // Active only while both the wall clock and the elapsed realtime are before their expiry
        return  (wallclockNow < wallclockExpiry) &&
                (realtimeNow < realtimeExpiry);
    }

    public static boolean isCountdownRunning(PremiumFeature feature) {
        return countdownTimers.get(feature) != null;
    }

    public static void clearExpiry(Context context, PremiumFeature feature) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit()
            .remove(realtimeKey(feature))
            .remove(wallclockKey(feature))
            .apply();
    }

    public static void extendPremium(Context context, PremiumFeature feature) {
        // 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes from now; the new stamps replace
        // any earlier ones rather than adding to them.
        long wallclockExpiry = System.currentTimeMillis() + 30 * 60 * 1000;
        long realtimeExpiry = SystemClock.elapsedRealtime() + 30 * 60 * 1000;

        SharedPreferences prefs = getPrefs(context);
        prefs.edit()
                .putLong(wallclockKey(feature), wallclockExpiry)
                .putLong(realtimeKey(feature), realtimeExpiry)
            .apply();
    }

    public static void startCountdown(Context context, PremiumFeature feature,
                                      final Button button, boolean force,
                                      final Runnable onFinished) {
        // With force, the current timer is cancelled and dropped so a new one starts from the
        // stored expiry; without force, a timer already in the map blocks a restart.
        if (force) {
            CountDownTimer timer = (CountDownTimer)countdownTimers.get(feature);
            if (timer != null) {
                timer.cancel();
                countdownTimers.remove(feature);
            };
        } else if (isCountdownRunning(feature)) {
            return;
        };

        // An unset expiry reads as 0, which gives a negative remainder, so no timer is created.
        long remaining = getExpiry(context, feature) - System.currentTimeMillis();
        if (remaining > 0) {
            CountDownTimer timer =
                new CountDownTimer(remaining, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Minutes wrap at 60, so 125,000 ms shows 02:05 and 3,725,000 ms also
                        // shows 02:05.
                        String txt = String.format("%02d:%02d",
                                (millisUntilFinished / 1000) / 60 % 60,
                                (millisUntilFinished / 1000) % 60);
                        // Tick updates and the finish callback are skipped while the button is
                        // detached, but the timer itself keeps running.
                        if (button.isAttachedToWindow()) {
                            button.setText(txt);
                            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        };
                    }

                    @Override
                    public void onFinish() {
                        if (button.isAttachedToWindow()) {
                            onFinished.run();
                        };
                    }
                }.start();
            countdownTimers.put(feature, timer);
        };
    }

    public static void cancelAllCountdowns() {
        for (Object o :  countdownTimers.entrySet()) {
            ((CountDownTimer)((Map.Entry) o).getValue()).cancel();
        };
        countdownTimers.clear();
    }

}
