/*
 * Shared base for the app's activities: it holds the live Config, the renderer bridge
 * (NativeInterface), the tabbed layout controller, the session manager and the billing helper, and
 * routes user actions through them. Preset loads, randomisation and config edits go to the
 * renderer and, when the activity drives the live wallpaper, set the config's reload flags.
 * Import, export and image picking launch system pickers with request codes 2, 1 and 3. Each
 * finishes in onActivityResult, which reports the outcome through dialogs.
 */
package com.dradanex;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

public abstract class BaseActivity extends AppCompatActivity {

    public Config getConfig() {
        return this.config;
    }
    protected ActivityCallbacks callbacks;
    protected SessionManager sessionManager;

    public NativeInterface getNativeInterface() {
        return this.nativeInterface;
    }

    protected ActivityEvent activityEvent;
    protected Config config;

    protected TabbedLayoutController layoutController;
    protected NativeInterface nativeInterface;
    protected boolean liveWallpaper;
    protected boolean active;

    public boolean isLiveWallpaper() {
        return this.liveWallpaper;
    }

    public boolean isActive() {
        return this.active;
    }


    /**
     * config, sessionManager, activityEvent and nativeInterface all start null here, so config
     * must be assigned before any preset, config or image method runs; active starts true.
     */
    public BaseActivity() {
        this.callbacks = new ActivityCallbacks();
        this.sessionManager = null;
        this.activityEvent = null;
        this.config = null;
        this.layoutController = new TabbedLayoutController();
        this.liveWallpaper = false;
        this.active = true;
    }

    public void startImport() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        // Request code 2 routes the chosen plain-text document to readPresetFile in
        // onActivityResult.
        this.startActivityForResult(intent, 2);
    }

    /**
     * Clears the renderer's screen and wall modifications when a renderer is attached, then loads
     * the preset through AppUtils with onImageReloaded as its completion callback. A plain load
     * leaves the loading state on until that callback clears it. A randomized load never turns it
     * on and, with a renderer, randomizes the config straight away.
     */
    public void applyPreset(int index, boolean randomize) {
        if (this.nativeInterface != null) {
            this.nativeInterface.clearScreen();
            this.nativeInterface.invalidateWallModifications();
        }

        AppUtils.loadPreset(this, this.config, index, this::onImageReloaded, randomize);
        this.setLoading(!randomize);
        if (randomize && this.nativeInterface != null) {
            this.nativeInterface.randomizeConfig(this.config, false, true);
            this.setLoading(false);
        }

        // Runs for both paths as soon as loadPreset returns, whether or not the image callback has
        // fired yet.
        this.layoutController.onPresetLoaded();
        if (this.liveWallpaper) {
            this.config.ReloadRequired = true;
        }
        this.onPresetApplied();

    }

    /**
     * Completion callback for loadPreset: marks the user image as just changed, clears loading,
     * and for the live wallpaper flags both the preview reload and the main reload.
     */
    private void onImageReloaded(boolean imgChanged) {
        this.config.markJustChangedUserImage();
        this.setLoading(false);
        if (this.liveWallpaper) {
            this.config.ReloadRequiredPreview = true;
            this.config.ReloadRequired = true;
        }

    }

    /**
     * Empty hook that subclasses may override; applyPreset calls it as its last step.
     */
    public void onPresetApplied() {
    }

    public void randomizePreset() {
        // Chooses among all presets, including the ones getUnusedPresetIndices filters out.
        this.applyPreset(AppState.pickRandomIndex(new Random()), true);
    }

    public void startRendering() {
        this.getSessionManager().onStart();
    }

    public void stopRendering() {
        this.getSessionManager().onStop();
    }

    protected void dispatchActivityEvent(ActivityEvent event) {
        this.callbacks.onActivityEvent(this, event);
    }

    public void dispatchActivityCreated() {
        this.callbacks.onActivityCreated(this);
    }

    public void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 3; onActivityResult copies the chosen image through AppUtils.copyUserImage.
        this.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 3);
    }

    public abstract void setLoading(boolean loading);

    /**
     * Request codes: 1 export, 2 import, 3 image pick. Each code is handled only when resultCode
     * is RESULT_OK and data is present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            if (AppUtils.writePresetFile(this, data.getData())) {
                AppDialogs.showMessage(
                        this,
                        "Export completed",
                        "Export completed successfully."
                );
            } else {
                AppDialogs.showMessage(
                        this,
                        "Export failed",
                        "Unable to create export file."
                );
            }
        }

        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            if (AppUtils.readPresetFile(this, data.getData())) {
                AppDialogs.showMessage(
                        this,
                        "Import completed",
                        "Import completed successfully."
                );
                // Lets the layout controller refresh after a successful import.
                this.layoutController.onResume();
            } else {
                AppDialogs.showMessage(
                        this,
                        "Import failed",
                        "Unable to load import file."
                );
            }
        }

        if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            // The custom-image flag is set before the copy starts, and onCustomImageResult clears
            // it again if the copy fails.
            this.config.setBool(Setting.USER_IMAGE_CUSTOM_SELECTED, true);
            AppUtils.copyUserImage(this, imageUri, this.liveWallpaper, this.config, this::onCustomImageResult);
        }

        // The superclass still receives every result, including the codes handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copy callback: it always clears loading. On success it marks the image changed and notifies
     * the layout; on failure it undoes the custom-image flag and shows an error.
     */
    private void onCustomImageResult(boolean imgOk) {
        this.setLoading(false);
        if (imgOk) {
            this.config.markJustChangedUserImage();
            this.layoutController.onUserImageChanged();
        } else {
            this.config.setBool(Setting.USER_IMAGE_CUSTOM_SELECTED,false);
            AppDialogs.showMessage(
                    this,
                    "Image copy failed",
                    "Unable to use image file."
            );
        }

    }

    public abstract void refreshUi();

    public void exportPresets() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, "dradanex_presets");
        // Request code 1 sends the created document's URI to writePresetFile in onActivityResult.
        this.startActivityForResult(intent, 1);
    }

    /**
     * init must run before get, or sessionManager stays null and start/stopRendering will throw.
     */
    protected void initSessionManager() {
        SessionManager.init(this.getApplicationContext(), this);
        this.sessionManager = SessionManager.get();
    }

    public ActivityEvent getActivityEvent() {
        return this.activityEvent;
    }

    public SessionManager getSessionManager() {
        return this.sessionManager;
    }

    protected boolean overlayActive = false;
    protected boolean promptSuppressed = false;
    /**
     * Built during field initialisation, before the constructor body runs, with this activity
     * passed in.
     */
    protected final BillingHelper billing = new BillingHelper(this);

    /**
     * Sends the config to the renderer: while the overlay shows, the overlay's config; otherwise
     * the live config, which is saved first and, for the live wallpaper, marked for reloading.
     */
    public void notifyConfigChanged(boolean immediate) {
        if (this.overlayActive) {
            // Unlike applyPreset, this method and setOverlayActive do not check nativeInterface
            // for null, so it must be set before either is called.
            this.nativeInterface.setConfig(this.layoutController.getConfig(), immediate);
            return;
        }
        this.config.save(this);
        if (this.liveWallpaper) {
            this.config.ReloadRequired = true;
            this.config.ReloadRequiredPreview = true;
        }
        this.nativeInterface.setConfig(this.config, immediate);
    }

    /** Hiding the overlay hands the live config back to the renderer. */
    public void setOverlayActive(boolean active) {
        this.overlayActive = active;
        if (!active) {
            this.nativeInterface.setConfig(this.config, true);
        }
    }

    public boolean isAboutEnabled() {
        return true;
    }

    /** True when a version notice showed at this start, so the run prompts wait. */
    public boolean isPromptSuppressed() {
        return this.promptSuppressed;
    }

    public BillingHelper getBillingHelper() {
        return this.billing;
    }

    public boolean isBillingUnavailable() {
        return this.billing.isBillingUnavailable();
    }

    public void openPurchase() {
        AppDialogs.showPurchasePrompt(this, null);
    }

    /** The policy for builds that show ads unless the purchase made the app ad-free. */
    public void openPrivacyPolicy() {
        // isFullVersion always returns true in AppState, so the choice here depends only on
        // whether the purchase has been made.
        AppDialogs.openUrl(this, AppState.isFullVersion() && !AppState.isAdFree()
                ? "https://studio.example/policy/policy_ads.html"
                : "https://studio.example/policy/policy_adfree.html");
    }

    public void openLicenses() {
        AppDialogs.showMessage(this, getString(R.string.label_licensesbutton),
                "AndroidX and Material Components for Android: Apache License 2.0.");
    }

    public void openCredits() {
        AppDialogs.showMessage(this, getString(R.string.label_creditsbutton),
                "Made by Example Studio.");
    }

    /** Closes the settings menu. */
    public abstract void exitSettings();

}
