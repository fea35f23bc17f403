/*
 * Thin static wrappers that pass tag and message straight to android.util.Log at debug and error
 * level.
 */
package com.dradanex;

import android.util.Log;

/**
 * Static logging helpers.
 */
public abstract class LogUtil {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
