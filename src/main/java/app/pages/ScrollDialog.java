/*
 * Lists by name the presets AppState reports as unused and passes the chosen preset's index to the
 * listener's applyMode. The dialog from the latest show is kept so that dismiss can close it.
 */
package app.pages;

import androidx.appcompat.app.AlertDialog;

import com.dradanex.AlertBuilder;
import com.dradanex.AppState;
import com.dradanex.BaseActivity;
import com.dradanex.ImagePickerMode;
import com.dradanex.ItemClickListener;
import com.dradanex.R;

import java.util.List;

/**
 * A scrolling list of the presets the main tab does not show; picking one applies it.
 */
public class ScrollDialog {
    private final BaseActivity activity;
    private final ItemClickListener listener;
    private AlertDialog dialog = null;

    public ScrollDialog(BaseActivity activity, ItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        // The click lambda captures indices, so a list position maps back to a preset index; with
        // indices [3, 7], a tap on the second row applies preset 7.
        final List<Integer> indices = AppState.getUnusedPresetIndices();
        String[] names = new String[indices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ImagePickerMode.modes.get(indices.get(i)).name;
        }
        AlertBuilder builder = new AlertBuilder(activity);
        builder.setTitle(R.string.random_preset_title);
        builder.setChoiceList(names, -1, (d, which) -> {
            d.dismiss();
            listener.applyMode(indices.get(which), true);
        });
        builder.setNegativeButton(R.string.button_cancel, null);
        dialog = builder.create();
    }

    /**
     * This closes only the dialog from the latest show, and does nothing before show has run.
     */
    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
