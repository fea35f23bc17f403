package app.pages;

import com.dradanex.BaseActivity;

/**
 * Applies the preset a thumbnail or the random picker chose.
 */
public class PresetClickHandler {
    private final BaseActivity activity;

    public PresetClickHandler(BaseActivity activity, boolean liveWallpaper, boolean enabled) {
        this.activity = activity;
    }

    public void onPresetClick(int index, boolean alreadyConfirmed) {
        // The preset is applied the same way whatever alreadyConfirmed holds.
        activity.applyPreset(index, false);
    }
}
