/*
 * Builds the launcher screen. It loads the saved settings, creating them on a first run, and wires
 * a native interface and session manager to them. It then shows the menu over a SurfaceView whose
 * surface events drive a dedicated GL thread, and touches on that view go to the main touch queue
 * handed to the renderer. Lifecycle callbacks start and pause the tilt sensor, GL thread and
 * layout controller together. The public setters change the config, then call notifyConfigChanged
 * and refreshUi so the native side and the controls follow.
 */
package com.dradanex;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * The launcher: the simulation with the settings menu over it. As LiveWallpaperSettings it edits
 * the live wallpaper's settings instead of the app's.
 */
public class MainActivity extends BaseActivity {
    private View mainContainer;
    private View menuButton;
    private boolean menuOpen;
    private TiltSensor tiltSensor;
    private GLThread glThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before the settings are first saved, which tells an update from a fresh install.
        promptSuppressed = VersionMigrator.migrate(this, AppState.isFullVersion());

        String settingsName = liveWallpaper ? "LWPSettings" : "Settings";
        // Checked before the save below writes the file, so only a first run gets the device
        // quality defaults written at once.
        boolean firstRun = !AppUtils.hasSettingsFile(this, settingsName);
        // Published through the static Config.Current as well as this activity's own field, and
        // the tests read it from there.
        config = Config.Current = new Config();
        config.load(this, settingsName);
        if (firstRun) {
            QualitySettings.applyDefaults(config, this);
            config.save(this);
        }
        config.UImage.updateImages(this);

        nativeInterface = new NativeInterface(this, config);
        initSessionManager();
        sessionManager.onCreate(this);

        setContentView(R.layout.activity_main);
        mainContainer = findViewById(R.id.mainContainer);
        menuButton = findViewById(R.id.menu_button);
        menuButton.setOnClickListener(v -> setMenuOpen(true));
        layoutController.attach(this);
        // The menu starts open, and its button shows only while the menu is closed.
        setMenuOpen(true);

        tiltSensor = new TiltSensor(this, getApplication());
        glThread = new GLThread(new FluidRenderer(this, nativeInterface, TouchEventQueue.mainInstance, tiltSensor, false, false),
                new EglConfigs.ComponentSizeChooser(true, 0), new DefaultEglContextFactory(), new DefaultEglSurfaceFactory(), null, 0);
        // The thread starts before any surface exists; the holder callbacks below hand it the
        // surface, its size and its loss.
        glThread.start();
        SurfaceView simulationView = findViewById(R.id.simulation_view);
        simulationView.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) { glThread.surfaceCreated(holder); }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { glThread.setSize(width, height); }

            public void surfaceDestroyed(SurfaceHolder holder) { glThread.surfaceDestroyed(); }
        });
        // Returning true consumes every touch, so the view keeps receiving the rest of each
        // gesture after the down event.
        simulationView.setOnTouchListener((v, event) -> {
            TouchEventQueue.mainInstance.enqueueEvent(event);
            return true;
        });

        // A recreated activity (a rotation, a language change) is no new run.
        if (savedInstanceState != null) {
            return;
        }
        // Each fresh start counts one run of the app or of the live-wallpaper settings, and
        // counting can show a milestone dialog.
        if (liveWallpaper) {
            RunTracker.onLwpStarted(this);
        } else {
            RunTracker.onAppStarted(this);
        }
    }

    /** A running app reached by showSettingsPrompt opens its menu. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls see the newest intent rather than the one that created
        // the activity.
        setIntent(intent);
        if (intent.getBooleanExtra("openSettings", false)) {
            setMenuOpen(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        layoutController.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        layoutController.onResume();
        tiltSensor.startListening();
        glThread.onResume();
    }

    @Override
    protected void onPause() {
        layoutController.onPause();
        tiltSensor.stopListening();
        glThread.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        layoutController.release();
        glThread.requestExitAndWait();
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        sessionManager.onTrimMemory(level);
    }

    @Override
    public void onBackPressed() {
        // In AppFlowsTest, the positive answer to the first prompt closes the menu and the
        // positive answer to the second finishes the activity.
        if (menuOpen) {
            AppDialogs.showBackPrompt(this);
        } else {
            AppDialogs.showExitConfirm(this);
        }
    }

    private void setMenuOpen(boolean open) {
        menuOpen = open;
        mainContainer.setVisibility(open ? View.VISIBLE : View.GONE);
        menuButton.setVisibility(open ? View.GONE : View.VISIBLE);
    }

    @Override
    public void exitSettings() {
        setMenuOpen(false);
    }

    @Override
    public void setLoading(boolean loading) {
        findViewById(R.id.loading).setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /** Brings the pages and the main tab's controls in line with the config. */
    @Override
    public void refreshUi() {
        layoutController.onPresetLoaded();
        layoutController.onResume();
    }

    /** Back to the defaults, keeping the quality chosen for this device. */
    public void resetSettings() {
        // Plain defaults first, then quality defaults on top. The device-tuned quality values
        // survive a reset while others, such as the frame limit, return to their defaults.
        config.resetToDefaults();
        QualitySettings.applyDefaults(config, this);
        notifyConfigChanged(true);
        refreshUi();
    }

    public void restartApp() {
        // CLEAR_TASK together with NEW_TASK drops the whole task and starts this same runtime
        // class fresh, so LiveWallpaperSettings restarts as itself.
        startActivity(new Intent(this, getClass())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    public void openRatingPage() {
        AppDialogs.openUrl(this, "market://details?id=" + getPackageName());
    }

    /** The system's preview of this app's live wallpaper, or its list of live wallpapers. */
    public void launchWallpaperPicker() {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, FluidWallpaperService.class));
        // Falls back to the generic live wallpaper chooser when no activity handles the direct
        // preview intent.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
        }
    }

    /** 0 artistic: paint, no image; 1 custom image: image on, chooser open; 2 demonstration: automatic input. */
    public void setMode(int mode) {
        // Mode 1 leaves paint as it was, and mode 2 only sets swipe mode 1. Any other value
        // changes nothing but still notifies and refreshes.
        if (mode == 0) {
            config.setBool(Setting.PAINT_ENABLED, true);
            config.setBool(Setting.USER_IMAGE_ENABLED, false);
        } else if (mode == 1) {
            config.setBool(Setting.USER_IMAGE_ENABLED, true);
            pickImage();
        } else if (mode == 2) {
            config.setInt(Setting.INPUT_SWIPE_MODE, 1);
        }
        notifyConfigChanged(true);
        refreshUi();
    }
}
