/*
 * Counts starts of the app and of the LWP path in separate keys of the "RunInfo" preferences, and
 * shows dialogs when a count hits set values. Each on...Started method increments its own counter
 * first. It then hands the same key to checkRunMilestone, which reads the new value back and
 * decides which dialog to show. Counts only grow and milestones match exact values, so while the
 * stored counts are kept, each milestone fires at most once per counter. The two counters trigger
 * independently.
 */
package com.dradanex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public abstract class RunTracker {

    private static void showFeedbackDialog(final Context context) {
        AlertBuilder alertBuilder =
                new AlertBuilder(context);
        alertBuilder.setTitle(R.string.app_name);
        alertBuilder.setMessage(R.string.alert_leaving_feedback_text);

        // Each button dismisses the dialog before acting, so the dialog is gone by the time the
        // next page opens.
        alertBuilder.setPositiveButton(R.string.alert_on_instagram, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppDialogs.openInstagramPage(context);
            }
        });
        alertBuilder.setNegativeButton(R.string.alert_on_facebook, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppDialogs.openFacebookPage(context);
            }
        });
        alertBuilder.setNeutralButton(R.string.alert_cancel_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertBuilder.show();
    }

    private static void showUpgradeDialog(final Context context) {
        AlertBuilder alertBuilder
                = new AlertBuilder(context);
        alertBuilder.setTitle(R.string.alert_upgrade_title);
        alertBuilder.setMessage(R.string.alert_upgrade_text);

        alertBuilder.setPositiveButton(R.string.alert_accept_upgrade, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The store that opens depends on AppState.isDemo() at click time, not at the time
                // the dialog was built.
                if (AppState.isDemo()) {
                    AppDialogs.openDemoStore(context);
                } else {
                    AppDialogs.openLiteStore(context);
                }
            }
        });
        alertBuilder.setNegativeButton(R.string.alert_decline_upgrade, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBuilder.show();
    }

    private static void checkRunMilestone(BaseActivity activity, String runCountKey) {
        int runCount = readRunCount(activity, runCountKey);

        // A free state skips every milestone, including the rate and reset prompts.
        if (AppState.isFree()) {
            return;
        }

        // Several checks could match the same count only if their values coincided; none do, so at
        // most one dialog opens per start.
        if (runCount == 5 || runCount == 40) {
            showUpgradeDialog(activity);
        }

        if (AppState.isFullVersion() && runCount == 10) {
            AppDialogs.showInfoDialog(activity);
        }
        if (runCount == 25) {
            showFeedbackDialog(activity);
        }

        // The cast requires a MainActivity at counts 2 and 3 on either counter; any other
        // BaseActivity throws ClassCastException here unless its isPromptSuppressed() returns
        // true.
        if (runCount == 3 && !activity.isPromptSuppressed()) {
            showRatePrompt((MainActivity)activity);
        }
        if (runCount == 2 && !activity.isPromptSuppressed()) {
            AppDialogs.showResetPrompt((MainActivity)activity);
        }
    }

    public static int getAppRuns(Context context) {
        return readRunCount(context, "NUM_APP_RUNS");
    }

    public static int getLwpRuns(Context context) {
        return readRunCount(context, "NUM_LWP_RUNS");
    }

    private static int readRunCount(Context context, String key) {
        return context.getSharedPreferences("RunInfo", Context.MODE_PRIVATE).getInt(key, 0);
    }

    /**
     * Does a read-modify-write with a synchronous commit, so the returned count is already stored
     * when checkRunMilestone reads it back; a missing key starts at 0, which makes the first start
     * count as 1.
     */
    private static int incrementRunCount(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("RunInfo", Context.MODE_PRIVATE);
        int newCount = preferences.getInt(key, 0) + 1;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, newCount);
        editor.commit();
        return newCount;
    }

    private static void showRatePrompt(final MainActivity activity) {
        AlertBuilder alertBuilder
                = new AlertBuilder(activity);
        alertBuilder.setTitle(R.string.alert_rating_title);
        alertBuilder.setMessage(R.string.alert_leaving_rating_text);

        alertBuilder.setPositiveButton(R.string.alert_accept_rate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.openRatingPage();
            }
        });
        alertBuilder.setNegativeButton(R.string.alert_decline_rate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBuilder.show();
    }

    public static void onAppStarted(BaseActivity activity) {
        // The increment must come before checkRunMilestone, which reads the stored count instead
        // of taking runs as an argument.
        int runs = incrementRunCount(activity, "NUM_APP_RUNS");

        if (runs == 1) {
            if (readRunCount(activity, "NUM_LWP_RUNS") < 1) {
                AppState.isFullVersion();
            }
        }

        checkRunMilestone(activity, "NUM_APP_RUNS");
    }

    /**
     * Follows the same flow as onAppStarted but on the NUM_LWP_RUNS counter, so its milestones
     * fire independently of app starts.
     */
    public static void onLwpStarted(BaseActivity activity) {
        int runs = incrementRunCount(activity, "NUM_LWP_RUNS");

        if (runs == 1) {
            if (readRunCount(activity, "NUM_APP_RUNS") < 1) {
                AppState.isFullVersion();
            }
        }

        checkRunMilestone(activity, "NUM_LWP_RUNS");
    }

}
