/*
 * Tracks a remaining count of random uses under "NUM_RAND_LEFT" in the "RunInfo" preferences,
 * starting at 25 when unset and stored within 0 to 25.
 */
package com.dradanex;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class RandomQuota {

    private static void clampRemaining(Context context, int remaining) {
        if (remaining < 0) {
            saveRemaining(context, 0);
        }
        if (remaining > 25) {
            saveRemaining(context, 25);
        };
    }

    private static int readRemaining(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("RunInfo", 0);
        return preferences.getInt("NUM_RAND_LEFT", 25);
    }

    public static int getRemaining(Context context) {
        int remaining = readRemaining(context);
        clampRemaining(context, remaining);
        return remaining;
    }

    private static void saveRemaining(Context context, int remaining) {
        // Values are forced into 0..25 before a synchronous commit; for example, -3 is stored as
        // 0.
        int clamped = Math.min(Math.max(remaining, 0), 25);

        SharedPreferences preferences = context.getSharedPreferences("RunInfo", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("NUM_RAND_LEFT", clamped);
        editor.commit();
    }

    /**
     * Returns false without writing when nothing is left; otherwise it stores one less, so a
     * stored 1 becomes 0 and the next call fails.
     */
    public static boolean tryConsume(Context context) {
        int remaining = getRemaining(context);
        if (remaining <= 0) {
            return false;
        } else {
            saveRemaining(context, remaining - 1);
            return true;
        }
    }

}
