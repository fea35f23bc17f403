package app.slime.editor;

import android.graphics.Color;
import android.view.View;

import com.dradanex.BaseActivity;
import com.dradanex.Config;

/**
 * Base for one wizard page; subclasses inflate their own view and read and write values through
 * the config given by setConfig.
 */
public abstract class OptionCard {

    // The card's root view.
    protected View view;
    protected BaseActivity host;
    protected Config config;

    static final int TEAL_COLOR   = Color.parseColor("#03DAC5");
    static final int PURPLE_COLOR = Color.parseColor("#BB86FC");
    static final int YELLOW_COLOR = Color.parseColor("#FABF00");

    public OptionCard(BaseActivity host) {
        this.host = host;
    }

    public View getView() { return view; }

    /** Update the card's visuals from the current config. */
    public abstract void update();

    /** Set the config instance used for reading/writing values. */
    public void setConfig(Config config) { this.config = config; }

    /** Linear blend of two ARGB colors; t = 0 gives c1, t = 1 gives c2. */
    protected static int blendColors(int c1, int c2, float t) {
        // Each channel is mixed separately and truncated; t = 0.5 from opaque teal to transparent
        // gives alpha 127.
        float it = 1f - t;
        int a = (int)(Color.alpha(c1)*it + Color.alpha(c2)*t);
        int r = (int)(Color.red(c1)*it   + Color.red(c2)*t);
        int g = (int)(Color.green(c1)*it + Color.green(c2)*t);
        int b = (int)(Color.blue(c1)*it  + Color.blue(c2)*t);
        return Color.argb(a, r, g, b);
    }
}
