package app.pages;

import android.view.ViewGroup;
import android.widget.Button;

import com.dradanex.BaseActivity;
import com.dradanex.ItemClickListener;
import com.dradanex.R;

/**
 * Keeps the main tab's pause and resume buttons in step with the rendering state: only the one
 * that applies is enabled.
 */
public class ControlPanel {
    private final BaseActivity activity;
    private Button pauseButton = null;
    private Button resumeButton = null;

    public ControlPanel(BaseActivity activity, ItemClickListener listener) {
        this.activity = activity;
    }

    public void attach(ViewGroup root) {
        pauseButton = root.findViewById(R.id.pause_button);
        resumeButton = root.findViewById(R.id.resume_button);
        refresh();
    }

    public void refresh() {
        // refresh() may run before attach(). Both buttons are set together there, so a null pause
        // button means there are no buttons to update yet.
        if (pauseButton == null) return;
        boolean paused = activity.getSessionManager().isPaused();
        pauseButton.setEnabled(!paused);
        resumeButton.setEnabled(paused);
    }
}
