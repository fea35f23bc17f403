/*
 * Builds and tears down the activity's pages inside the mainContainer view, as either one legacy
 * page or a set of tab pages held by TabScreenManager, depending on AppState.isLegacyLayout().
 * attach() runs initialize() the first time, and runs setupScreens() again after release().
 * _isCreated and _isShown track those two stages and gate the onResume, onPause, onStart and
 * onPresetLoaded forwards. showOverlay and hideOverlay swap the tab view out of the container for
 * a color picker and back, and report the change to the activity through setOverlayActive.
 */
package com.dradanex;

import android.widget.LinearLayout;
import android.widget.TabHost;

import app.pages.AboutPage;
import app.pages.ColorPickerDialog;
import app.pages.ColorSettingsPage;
import app.pages.InfoScreen;
import app.pages.LegacyScreen;
import app.pages.MainScreen;
import app.pages.SettingsScreen;
import app.pages.SupportScreen;
import app.pages.TabScreenManager;
import app.pages.TutorialScreen;

public class TabbedLayoutController {
    private BaseActivity _hostActivity;
  
    private LinearLayout _mainContainer;
    
	/**
	 * _isCreated is set once initialize() completes and never cleared; _isShown is set by
	 * setupScreens() and cleared by release().
	 */
	private boolean _isCreated = false;
    private boolean _isShown = false;

    private TabScreenManager _tabManager;
    private MainScreen _mainScreen = null;
    private ColorSettingsPage _colorSettingsPage = null;
    private LegacyScreen _legacyScreen = null;

    /**
     * Created lazily by showOverlay and reused until release() drops it in tab layout.
     */
    private ColorPickerDialog _overlay = null;

    private void showLegacyPage() {
        _mainContainer.removeAllViews();
        _legacyScreen = new LegacyScreen(_hostActivity);
        _mainContainer.addView(_legacyScreen.getView());
    }

    /**
     * Marks the pages as shown in both layouts, so release() and the lifecycle forwards act on
     * them afterwards.
     */
    private void setupScreens() {
        if (AppState.isLegacyLayout()) {
            showLegacyPage();
        } else {
            setupTabScreens();
        }
        
        _isShown = true;
    }

    private void setupTabScreens() {
        _mainScreen = new MainScreen(this, _hostActivity);
        _tabManager.addScreen(_mainScreen);
        _tabManager.addScreen(new InfoScreen(_hostActivity));
        _colorSettingsPage = new ColorSettingsPage(_hostActivity);
        _tabManager.addScreen(_colorSettingsPage);
        _tabManager.addScreen(new SupportScreen(_hostActivity));
        _tabManager.addScreen(new TutorialScreen(_hostActivity));
        _tabManager.addScreen(new SettingsScreen(_hostActivity));
        if (_hostActivity.isAboutEnabled()) {
          _tabManager.addScreen(new AboutPage(_hostActivity));
        }
        // commit() runs only after every page has been added; AboutPage is included only when the
        // activity enables it.
        _tabManager.commit();
    }

    /**
     * On a later call after release(), only the pages are rebuilt, and the view lookups are
     * reused. A call while the pages are shown does nothing.
     */
    public void attach(BaseActivity activity) {
        if (!_isCreated) {
            initialize(activity);
        } else if (!_isShown) {
            setupScreens();
        }
    }

    /**
     * Needs showOverlay to have run since the last release(), because _overlay is created only
     * there.
     */
    public Config getConfig() {
        return _overlay.getConfig();
    }

    void initialize(BaseActivity activity) {
        _hostActivity = activity;
        
        NoOpHelper.reset();
        
        _mainContainer = _hostActivity.findViewById(R.id.mainContainer);
        
        // The TabHost lookup and the tab manager exist only in tab layout, so _tabManager stays
        // null in legacy layout.
        if (!AppState.isLegacyLayout()) {
            TabHost tabHost = _hostActivity.findViewById(R.id.tabHost);
            _tabManager = new TabScreenManager(_hostActivity, tabHost);
        }

        setupScreens();
        
        _isCreated = true;
    }

    public boolean isOverlayShowing() {
        if (_overlay == null) return false;
        return _overlay.isShown();
    }

    /**
     * Does nothing unless the pages are shown. The overlay is hidden first so the tab view is back
     * in the container before the screens are cleared.
     */
    public void release() {
        if (!_isCreated || !_isShown) {
            return;
        }
        if (isOverlayShowing()) {
            hideOverlay();
        }
        if (AppState.isLegacyLayout()) {
            if (_legacyScreen != null) {
                _legacyScreen.release();
                _legacyScreen = null;
            }
        } else {
            _tabManager.clearScreens();
            if (_mainScreen != null) {
                _mainScreen.releaseThumbnails();
            }
            _mainScreen = null;
            _colorSettingsPage = null;
            // Dropping _overlay makes the next showOverlay build a new dialog bound to the rebuilt
            // pages.
            _overlay = null;
        }
        _isShown = false;
    }


    public void onResume() {
        if (!_isShown) return;
        if (_mainScreen != null) {
            _mainScreen.refreshControls();
        }
    }

    public void onPause() {
        if (!_isShown) return;
        if (AppState.isLegacyLayout()) {
            if (_legacyScreen != null) _legacyScreen.onPause();
        } else {
            _tabManager.onPause();
        }
    }

    public void onStart() {
        if (!_isShown) return;
        if (_colorSettingsPage != null) {
            _colorSettingsPage.refresh();
        }
    }
    
    public void showOverlay() {
        if (_overlay == null) {
            _overlay = new ColorPickerDialog(_hostActivity, _mainContainer, this::hideOverlay);
        }
        // The tab view is taken out so the overlay replaces it. This path uses _tabManager, so it
        // expects tab layout.
        _mainContainer.removeView(_tabManager.getView());
        _overlay.show();
        _hostActivity.setOverlayActive(true);
    }

    /**
     * Also handed to the dialog as its callback. It re-adds the tab view that showOverlay removed.
     */
    public void hideOverlay() {
        _overlay.hide();
        _mainContainer.addView(_tabManager.getView());
        _hostActivity.setOverlayActive(false);
    }

    /** Brings every page in line with a config that changed as a whole. */
    public void onPresetLoaded() {
        if (!_isShown) return;
        if (AppState.isLegacyLayout()) {
            if (_legacyScreen != null) _legacyScreen.refresh();
        } else {
            _tabManager.refreshPages();
        }
    }

    /** The Colors page shows the user image. */
    public void onUserImageChanged() {
        // Unlike the other forwards, this skips the _isShown check. _colorSettingsPage is null in
        // legacy layout and after release(), so the call is then a no-op.
        if (_colorSettingsPage != null) {
            _colorSettingsPage.refresh();
        }
    }
}
