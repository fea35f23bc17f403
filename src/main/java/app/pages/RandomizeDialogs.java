/*
 * Builds the randomize dialog from two arrays matched by index: one checkbox per RAND_ setting,
 * labelled by the string at the same position. On OK the boxes are written to the config first, so
 * the switch choices persist even when randomizing is refused. While the app is locked,
 * RandomQuota.tryConsume then decides between randomizing and the purchase prompt.
 */
package app.pages;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dradanex.AlertBuilder;
import com.dradanex.AppDialogs;
import com.dradanex.AppState;
import com.dradanex.BaseActivity;
import com.dradanex.Config;
import com.dradanex.R;
import com.dradanex.RandomQuota;
import com.dradanex.Setting;

/**
 * The randomize dialog: the RAND_ switches, then a random preset randomized within them. While
 * the app is locked each use spends one of the RandomQuota; with none left the purchase prompt
 * opens instead.
 */
public abstract class RandomizeDialogs {
    /**
     * SWITCHES and LABELS are read with the same index, so they must keep the same length and
     * order.
     */
    private static final Setting[] SWITCHES = {Setting.RAND_BACKGROUND_COLOR, Setting.RAND_AUTO_INPUT,
            Setting.RAND_PARTICLES, Setting.RAND_WALLS, Setting.RAND_BACKGROUND_IMAGE};
    private static final int[] LABELS = {R.string.rand_background_color, R.string.rand_auto_input,
            R.string.rand_particles, R.string.rand_walls, R.string.rand_background_image};

    public static void showRandomizeDialog(final BaseActivity activity) {
        final Config config = activity.getConfig();
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // The boxes are kept in an array so the OK handler can read them back; box i belongs to
        // SWITCHES[i].
        final CheckBox[] boxes = new CheckBox[SWITCHES.length];
        for (int i = 0; i < SWITCHES.length; i++) {
            boxes[i] = new CheckBox(activity);
            boxes[i].setText(LABELS[i]);
            // Each box starts from the setting's current value, so the dialog shows the choices
            // saved last time.
            boxes[i].setChecked(config.getBool(SWITCHES[i]));
            list.addView(boxes[i]);
        }

        AlertBuilder builder = new AlertBuilder(activity);
        builder.setTitle(R.string.randomize_title);
        builder.setView(list);
        builder.setPositiveButton(R.string.ok, (dialog, id) -> {
            dialog.dismiss();
            for (int i = 0; i < SWITCHES.length; i++) {
                config.setBool(SWITCHES[i], boxes[i].isChecked());
            }
            // Because of the short-circuit, a unit of quota is spent only while the app is locked.
            // When none is left, the changed switches are still pushed out and the prompt opens
            // instead of a randomize.
            if (AppState.isLocked() && !RandomQuota.tryConsume(activity)) {
                activity.notifyConfigChanged(true);
                AppDialogs.showPurchasePrompt(activity, null);
                return;
            }
            activity.randomizePreset();
            activity.notifyConfigChanged(true);
        });
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.create();
    }
}
