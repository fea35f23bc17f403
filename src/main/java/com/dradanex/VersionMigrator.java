package com.dradanex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public abstract class VersionMigrator {

    /**
     * Stores the current version code and, when it changed since the last run,
     * shows the notice for version codes 224, 231 or 237.
     *
     * @param context    context used for the preferences and the dialogs
     * @param isFullVersion whether notices are shown
     * @return true if a notice was due for this version
     */
    public static boolean migrate(Context context, boolean isFullVersion) {
        // When the package lookup fails this value stays 1, the same default getStoredVersion
        // returns.
        int currentVersion = 1;
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersion = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int storedVersion = getStoredVersion(context);

        // Check if there are existing settings files (means this isn't a fresh install)
        boolean hasExistingSettings = AppUtils.hasSettingsFile(context, "LWPSettings")
                || AppUtils.hasSettingsFile(context, "Settings");

        // On a fresh install the version is recorded without a notice, so the first upgrade after
        // it compares against the real version.
        if (!hasExistingSettings) {
            // Fresh install — just store the current version
            storeVersion(context, currentVersion);
            return false;
        }

        if (currentVersion == storedVersion) {
            return false;
        }

        // Version has changed — update stored version
        storeVersion(context, currentVersion);

        return isFullVersion ? migrateFullVersion(currentVersion, context): migrateFreeVersion();
    }

    private static boolean migrateFullVersion(int currentVersion, Context context) {
        boolean messageShown = true;

        if (currentVersion == 224) {
            showVersion224Notice(context);
        } else if (currentVersion == 231) {
            showVersion231Notice(context);
        } else if (currentVersion == 237) {
            // Like 224, the 237 notice is shown only when AppState reports the full version;
            // otherwise no message is counted.
            if (AppState.isFullVersion()) showVersion237Notice(context);
            else messageShown = false;
        } else {
            messageShown = false;
        }
        return messageShown;
    }

    private static boolean migrateFreeVersion() {
        return false;
    }

    private static int getStoredVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Version", Context.MODE_PRIVATE);
        return prefs.getInt("VERSION", 1);
    }

    private static void storeVersion(Context context, int version) {
        SharedPreferences prefs = context.getSharedPreferences("Version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("VERSION", version);
        // commit() writes synchronously, so the stored version is on disk before a dialog opens.
        editor.commit();
    }

    private static void showVersion224Notice(Context context) {
        if (AppState.isFullVersion()) {
            String title = context.getString(R.string.dbg_ver224_title);
            String text = context.getString(R.string.dbg_ver224_text);
            showMessage(title, text, context);
        }
    }

    private static void showVersion231Notice(Context context) {
        String title = context.getString(R.string.dbg_ver231_title);
        String text = context.getString(R.string.dbg_ver231_text);
        showMessage(title, text, context);
    }

    private static void showVersion237Notice(Context context) {
        String title = context.getString(R.string.dbg_ver237_title);
        String text = context.getString(R.string.dbg_ver237_text);
        showMessage(title, text, context);
    }

    private static void showMessage(CharSequence title, CharSequence message, Context context) {
        AlertBuilder dialog = new AlertBuilder(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.dbg_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
