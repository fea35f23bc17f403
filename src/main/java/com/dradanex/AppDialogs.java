/*
 * Static helpers that build the app's alert dialogs through an AlertBuilder: set a title and a
 * message or view, attach up to three buttons, then call create(). The button listeners call back
 * into the passed BaseActivity or MainActivity for billing, settings, mode, reset and restart
 * actions, or fire intents to view, share or browse. The two save-result helpers share two static
 * flags: while a flag is true they build a dialog, and once the user picks don't-show-again they
 * only toast. openUrl backs the four link helpers and turns a missing handler into an alert.
 */
package com.dradanex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;

public abstract class AppDialogs {

    /**
     * Starts true and is only set false, by the neutral button of showVideoOptions; it is static
     * and never saved, so the choice lasts only as long as the loaded class.
     */
    private static boolean videoWarningEnabled = true;
    /**
     * Same rule as videoWarningEnabled, but read and cleared only by showImageOptions.
     */
    private static boolean imageWarningEnabled = true;

    /**
     * Builds a play/share/don't-show-again dialog for the saved video's uri while
     * videoWarningEnabled is true, otherwise only toasts that the video was saved. All three
     * listeners capture uri, so the same uri is used whenever the user taps.
     */
    public static void showVideoOptions(final MainActivity activity, final Uri uri)
    {
        if (videoWarningEnabled)
        {
            final AlertBuilder builder = new AlertBuilder(activity);
            builder.setTitle(R.string.saved_to_gallery);
            builder.setMessage(R.string.saved_to_gallery_message);

            builder.setPositiveButton(R.string.button_play, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // The explicit video/mp4 type lets the system choose a player, and the
                    // read-grant flag lets that player open the uri.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/mp4");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Any launch failure, such as no app for the type, is caught and shown as a
                    // short toast; the dialog is dismissed on both paths.
                    try
                    {
                        activity.startActivity(intent);
                    }
                    catch(Exception e)
                    {
                        Toast.makeText(activity, R.string.no_app_for_video, Toast.LENGTH_SHORT).show();
                    }

                    dialog.dismiss();
                }

            });

            builder.setNegativeButton(R.string.button_share, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // ACTION_SEND with EXTRA_STREAM carries the file, while the subject and the
                    // text built by getVideoShareText travel as extras.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/mp4");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_text_subject));
                    intent.putExtra(Intent.EXTRA_TEXT, getVideoShareText(activity));
                    // Placing the uri in ClipData as well as EXTRA_STREAM lets the read-grant flag
                    // added next reach whichever app is picked in the chooser.
                    intent.setClipData(ClipData.newUri(activity.getContentResolver(), "DradaNex video", uri));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_video_to)));

                    dialog.dismiss();
                }

            });

            builder.setNeutralButton(R.string.dont_show_again, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // After this, the next call to showVideoOptions takes the toast branch instead
                    // of building a dialog.
                    AppDialogs.videoWarningEnabled = false;

                    dialog.dismiss();
                }

            });

            builder.create();
        }
        else {
            Toast.makeText(activity, R.string.saved_to_gallery_toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Generic two-button prompt with caller-supplied text. The positive button relaunches
     * MainActivity with the boolean extra openSettings set to true; showPurchasePrompt uses this
     * prompt when billing is unavailable.
     */
    public static void showSettingsPrompt(final Activity activity, String title, String message)
    {
        final AlertBuilder builder = new AlertBuilder(activity);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.goto_settings, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                // The explicit MainActivity target means this works from any Activity passed in,
                // not only from MainActivity itself.
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("openSettings", true);
                activity.startActivity(intent);
            }

        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }

        });

        builder.create();
    }

    /**
     * The positive button dismisses the dialog and then calls restartApp on the activity; cancel
     * only dismisses.
     */
    public static void showRestartDialog(final MainActivity activity)
    {
        final AlertBuilder builder = new AlertBuilder(activity);
        builder.setTitle(R.string.restart_dialog_title);
        builder.setMessage(R.string.restart_dialog_message);

        builder.setPositiveButton(R.string.button_now, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                activity.restartApp();
            }

        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }

        });

        builder.create();
    }

    /**
     * The four link helpers differ only in the URI they pass to openUrl; the two store helpers use
     * the market: scheme, so they need an installed app that handles that scheme.
     */
    public static void openFacebookPage(Context context)
    {
        openUrl(context, "https://www.facebook.com/examplestudio");
    }

    public static void openInstagramPage(Context context)
    {
        openUrl(context, "https://www.instagram.com/exampleapp");
    }

    public static void openDemoStore(Context context)
    {
        openUrl(context, "market://details?id=com.dradanex.demo");
    }

    public static void openLiteStore(Context context)
    {
        openUrl(context, "market://details?id=com.dradanex&utm_source=liteversion");
    }

    /**
     * Fires a bare ACTION_VIEW for the parsed URI from the given context. If no activity resolves
     * it, ActivityNotFoundException is caught and an alert with the no-browser title and message
     * is built instead; other exceptions reach the caller.
     */
    public static void openUrl(Context context, String url)
    {
        try
        {
            context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
        }
        catch (ActivityNotFoundException e)
        {
            showAlert(context.getString(R.string.no_web_browsers_title), context.getString(R.string.no_web_browsers_message), context);
        }
    }

    /**
     * Share body: the localized image text, a blank line, a fixed store link, a blank line and a
     * second fixed store link. getVideoShareText builds the same shape around the video text.
     */
    private static String getImageShareText(Context context)
    {
        return context.getString(R.string.share_text_image) + "\n\n" +
                "https://play.google.com/store/apps/details?id=com.dradanex.demo" + "\n\n" +
                "https://apps.apple.com/us/app/magic-fluids-lite/id1437514764";
    }

    private static String getVideoShareText(Context context)
    {
        return context.getString(R.string.share_text_video) + "\n\n" +
                "https://play.google.com/store/apps/details?id=com.dradanex.demo" + "\n\n" +
                "https://apps.apple.com/us/app/magic-fluids-lite/id1437514764";
    }

    /**
     * Locked-feature prompt with three buttons. The listener is not used here; it is only handed
     * to the billing helper's purchase call.
     */
    public static void showPurchasePrompt(final BaseActivity activity, final ItemClickListener listener)
    {
        final AlertBuilder builder = new AlertBuilder(activity);
        builder.setTitle(R.string.features_locked);
        builder.setMessage(R.string.feature_locked_message);

        builder.setPositiveButton(R.string.upgrade_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // When billing is unavailable the user gets showSettingsPrompt with the
                // no-purchases strings instead of a purchase attempt; otherwise the activity's
                // billing helper starts the purchase.
                if (activity.isBillingUnavailable()) {
                    showSettingsPrompt(activity, activity.getString(R.string.no_purchases), activity.getString(R.string.log_in_for_purcahses));
                } else {
                    activity.getBillingHelper().purchase(listener);
                }

                // Dismissal follows either branch, so this dialog closes after the next prompt or
                // purchase flow has been started.
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.button_settings, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                activity.openPrivacyPolicy();

                dialog.dismiss();
            }

        });

        builder.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }

        });

        builder.create();
    }

    /**
     * Confirming dismisses, calls resetSettings and then exitSettings; this order means the
     * settings screen is left only after the reset has run.
     */
    public static void showResetPrompt(final MainActivity activity)
    {
        final AlertBuilder builder = new AlertBuilder(activity);
        builder.setTitle(R.string.reset_settings_title);
        builder.setMessage(R.string.reset_settings);

        builder.setPositiveButton(R.string.reset_settings_button_ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                activity.resetSettings();
                activity.exitSettings();
            }

        });

        builder.setNegativeButton(R.string.reset_settings_button_back, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }

        });

        builder.create();
    }

    /**
     * changesMade selects the message: restore_purchases when true, restore_purchases_alt when
     * false. The positive button calls purchase with the listener directly, without the
     * isBillingUnavailable check that showPurchasePrompt makes.
     */
    public static void showRestorePrompt(final BaseActivity activity, final ItemClickListener listener, boolean changesMade)
    {
        final AlertBuilder builder = new AlertBuilder(activity);
        builder.setTitle(R.string.features_locked);

        builder.setMessage(activity.getString(changesMade ? R.string.restore_purchases : R.string.restore_purchases_alt));

        builder.setPositiveButton(R.string.restore_purchases_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                activity.getBillingHelper().purchase(listener);

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.button_settings, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                activity.openPrivacyPolicy();

                dialog.dismiss();
            }

        });

        builder.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }

        });

        builder.create();
    }

    /**
     * Confirming calls clearScreen on the activity's native interface before dismissing; cancel
     * leaves the screen as it is.
     */
    public static void showClearPrompt(final BaseActivity activity)
    {
        final AlertBuilder builder = new AlertBuilder(activity);
        builder.setTitle(R.string.reset_paint_title);
        builder.setMessage(R.string.reset_paint);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                activity.getNativeInterface().clearScreen();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }

        });

        builder.create();
    }

    /**
     * Each button passes a fixed number to setMode: positive (demonstration label) 2, negative
     * (custom face label) 1, neutral (artistic label) 0. Changing a number here changes which mode
     * that label selects.
     */
    public static void showModePicker(final MainActivity activity)
    {
        final AlertBuilder builder = new AlertBuilder(activity);
        builder.setTitle(R.string.mode_picker_title);
        builder.setMessage(R.string.mode_picker_message);

        builder.setPositiveButton(R.string.demonstration, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                activity.setMode(2);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.custom_face, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                activity.setMode(1);
                dialog.dismiss();
            }

        });

        builder.setNeutralButton(R.string.artistic, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                activity.setMode(0);
                dialog.dismiss();
            }

        });

        builder.create();
    }

    /**
     * OK calls exitSettings and then dismisses; cancel only dismisses.
     */
    public static void showBackPrompt(final BaseActivity activity)
    {
        final AlertBuilder builder = new AlertBuilder(activity);
        builder.setTitle(R.string.exit_settings_title);
        builder.setMessage(R.string.exit_settings);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                activity.exitSettings();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }

        });

        builder.create();
    }

    /**
     * context must be an Activity: the OK handler casts it and calls finish, so any other Context
     * type throws ClassCastException when the user confirms. Only the positive button is set.
     */
    public static void showExitConfirm(final Context context)
    {
        AlertBuilder builder = new AlertBuilder(context);
        builder.setTitle(R.string.exit_title);
        builder.setMessage(R.string.exit_message);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();

                ((Activity)context).finish();
            }
        });

        builder.create();
    }

    public static void showInfoDialog(final BaseActivity activity)
    {
        final AlertBuilder builder = new AlertBuilder(activity);
        builder.setTitle(R.string.info_title);

        // The layout is inflated with a null parent and used as the dialog's view in place of a
        // message; its infoString TextView receives the info text before the view is attached.
        View messageView = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_web_links, null);
        ((TextView)messageView.findViewById(R.id.infoString)).setText(R.string.info_string);
        builder.setView(messageView);

        builder.setPositiveButton(R.string.button_privacypolicy, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The dialog is dismissed before openPrivacyPolicy runs; the OK button only
                // dismisses.
                dialog.dismiss();
                activity.openPrivacyPolicy();

            }
        });

        builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }

        });

        builder.create();
    }

    /**
     * The choice list shown to the user has one extra leading row for the system language, so
     * SupportedLanguages entry i sits at row i + 1.
     */
    public static void showLanguagePicker(final Context context)
    {
        String[] languageNames = SupportedLanguages.getDisplayNames();
        String[] languageNamesWithSystem = new String[languageNames.length + 1];
        languageNamesWithSystem[0] = context.getString(R.string.system_language);
        System.arraycopy(languageNames, 0, languageNamesWithSystem, 1, languageNames.length);
        // Shifted by one to match that layout; for example, if detectLanguageIndex returns 2, row
        // 3 is the checked row.
        int index = SupportedLanguages.detectLanguageIndex() + 1;

        AlertBuilder builder = new AlertBuilder(context);
        builder.setTitle(R.string.language_title);
        builder.setChoiceList(languageNamesWithSystem, index, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Reverses the shift: row 0 applies the system language, and row 3 calls
                // applyLanguage(2).
                if (which == 0)
                    SupportedLanguages.applySystemLanguage();
                else
                    SupportedLanguages.applyLanguage(which - 1);

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create();
    }

    /**
     * showMessage and showAlert build the same one-button dialog; only their parameter order
     * differs.
     */
    public static void showMessage(Context context, CharSequence title, CharSequence message)
    {
        AlertBuilder builder = new AlertBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });

        builder.create();
    }

    /**
     * No buttons are set, and the dialog from create() is returned, so the caller holds the only
     * reference to it.
     */
    public static AlertDialog createMessageDialog(Context context, CharSequence title, CharSequence message)
    {
        AlertBuilder builder = new AlertBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        return builder.create();
    }

    public static void showAlert(CharSequence title, CharSequence message, Context context)
    {
        AlertBuilder builder = new AlertBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });

        builder.create();
    }

    /**
     * Three ways out of settings: the now button resets and then exits, the exit button exits
     * without resetting, and cancel only dismisses.
     */
    public static void showResetConfirm(MainActivity activity)
    {
        final AlertBuilder builder = new AlertBuilder(activity);
        builder.setTitle(R.string.exit_reset);
        builder.setMessage(R.string.exit_reset_message);

        builder.setPositiveButton(R.string.button_now, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                activity.resetSettings();
                activity.exitSettings();
            }

        });

        builder.setNegativeButton(R.string.button_exit, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                activity.exitSettings();
            }

        });

        builder.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }

        });

        builder.create();
    }

    /**
     * Image counterpart of showVideoOptions: same buttons and flag logic, with image/jpeg as the
     * MIME type, imageWarningEnabled as the flag and getImageShareText as the share body.
     */
    public static void showImageOptions(final MainActivity activity, final Uri uri)
    {
        if (imageWarningEnabled)
        {
            final AlertBuilder builder = new AlertBuilder(activity);
            builder.setTitle(R.string.saved_image_title);
            builder.setMessage(R.string.saved_image_message);

            builder.setPositiveButton(R.string.button_view, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "image/jpeg");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // A failure to launch a viewer is caught and shown as a short toast; the
                    // dialog still closes afterwards.
                    try
                    {
                        activity.startActivity(intent);
                    }
                    catch(Exception e)
                    {
                        Toast.makeText(activity, R.string.no_app_for_image, Toast.LENGTH_SHORT).show();
                    }

                    dialog.dismiss();
                }

            });

            builder.setNegativeButton(R.string.button_share, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_text_subject));
                    intent.putExtra(Intent.EXTRA_TEXT, getImageShareText(activity));
                    // As in the video share, the ClipData copy of the uri lets the read-grant flag
                    // reach the app picked in the chooser.
                    intent.setClipData(ClipData.newUri(activity.getContentResolver(), "DradaNex image", uri));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_image_to)));

                    dialog.dismiss();
                }

            });

            builder.setNeutralButton(R.string.dont_show_again, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // After this, showImageOptions only shows the saved_image toast.
                    AppDialogs.imageWarningEnabled = false;

                    dialog.dismiss();
                }

            });

            builder.create();
        }
        else
        {
            Toast.makeText(activity, R.string.saved_image, Toast.LENGTH_SHORT).show();
        }
    }

}
