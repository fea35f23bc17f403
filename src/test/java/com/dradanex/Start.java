/*
 * Drives the app under Robolectric from system properties: run opens an activity or the wallpaper
 * path, then for each name in taps it calls tap, idles the main looper so posted work settles, and
 * calls show. tap looks at the topmost showing dialog for button and itemN names, then searches
 * the dialog and activity windows by resource id or visible text. show prints the visible texts of
 * both windows and draws them into one bitmap, named by a counter that rises with each call. The
 * wallpaper path drives the engine's lifecycle callbacks with a proxy surface holder and prints
 * what was logged.
 */
package com.dradanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.AbsListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

/**
 * The start command (README): runs the app here, in Robolectric. -Dopen=app (default), lwp (the
 * live wallpaper's settings) or wallpaper (the wallpaper engine). -Dtaps=a,b,c taps views by id
 * name or by their text, positive/negative/neutral for the buttons of the dialog on top and itemN
 * for row N of its list; the screen is printed and saved as target/start-N.png after each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1100dp")
public class Start {
    /**
     * Names the saved pictures: the first is start-0.png, and the value rises after each save.
     */
    private int step = 0;

    @Test
    public void run() throws Exception {
        // Any value other than wallpaper or lwp, a misspelt one included, falls through to
        // MainActivity.
        String open = System.getProperty("open", "app");
        if (open.equals("wallpaper")) {
            runWallpaper();
            return;
        }
        // The bound Class<? extends MainActivity> means LiveWallpaperSettings is a MainActivity,
        // so both take the same tap and show handling.
        Class<? extends MainActivity> type = open.equals("lwp") ? LiveWallpaperSettings.class : MainActivity.class;
        // setup runs the lifecycle through resume and visible, so the decor view is laid out
        // before show reads its size.
        Activity activity = Robolectric.buildActivity(type).setup().get();
        show(activity, "started " + activity.getClass().getSimpleName());
        // An unset property splits to one empty string, which the check below skips, as it does
        // the empty part after a trailing comma; tap gets the trimmed name but the printed title
        // keeps any spaces.
        for (String name : System.getProperty("taps", "").split(",")) {
            if (name.isEmpty()) continue;
            tap(activity, name.trim());
            // Runs what the click posted, such as a dialog show or a tab switch, before the screen
            // is printed.
            shadowOf(Looper.getMainLooper()).idle();
            show(activity, "tapped " + name);
        }
    }

    /**
     * Only the most recently created dialog is checked: once it is dismissed this gives null even
     * if an older dialog still shows.
     */
    private static Dialog topDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void tap(Activity activity, String name) {
        Dialog dialog = topDialog();
        // 0 stands for no button word, as AlertDialog's button constants are -1, -2 and -3.
        int button = name.equals("positive") ? DialogInterface.BUTTON_POSITIVE
                : name.equals("negative") ? DialogInterface.BUTTON_NEGATIVE
                : name.equals("neutral") ? DialogInterface.BUTTON_NEUTRAL : 0;
        // A button word with no AlertDialog on top falls through and is looked up as an id or a
        // text.
        if (button != 0 && dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(button).performClick();
            return;
        }
        // Only item followed by digits matches; item alone or item-1 goes on to the id and text
        // search.
        if (name.matches("item\\d+") && dialog instanceof AlertDialog) {
            AbsListView list = ((AlertDialog) dialog).getListView();
            // A dialog with a grid of its own (the example images) has no list: its grid instead.
            if (list == null) list = dialog.findViewById(R.id.gridCoords);
            // The digits after the four-letter prefix give the row, counted from 0: item2 taps the
            // third row.
            int row = Integer.parseInt(name.substring(4));
            // The row's view comes from the adapter, and the row number is passed as both position
            // and id, which the dialog's item listener then receives.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            return;
        }
        // getIdentifier gives 0 when no id resource has this name, which turns the id lookup below
        // off.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        View target = null;
        // The dialog's window is searched before the activity's, so a match in the dialog wins.
        for (View root : dialog != null ? new View[] {dialog.getWindow().getDecorView(), activity.getWindow().getDecorView()}
                : new View[] {activity.getWindow().getDecorView()}) {
            target = id != 0 ? root.findViewById(id) : null;
            // Text is the fallback when the id is unknown or is not in this window.
            if (target == null) target = findText(root, name);
            if (target != null) break;
        }
        if (target == null) throw new IllegalArgumentException("No view " + name);
        // Like a touch: a disabled view passes the tap to no one, a locked settings row takes it.
        while (!(target.isClickable() && target.isEnabled()) && target.getParent() instanceof View) {
            // Climbs to the nearest clickable, enabled ancestor; the loop ends at the root, whose
            // parent is not a View, and the root is then clicked whatever its state.
            target = (View) target.getParent();
        }
        target.performClick();
    }

    /**
     * Depth-first in child order, returning the first shown TextView whose whole text equals the
     * name; a hidden view hides its subtree, and contentEquals compares characters, so styled text
     * matches too.
     */
    private static View findText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Appends in depth-first order each shown view's non-empty text, marked [x] or [ ] for
     * checkable buttons and (disabled) when disabled, and each slider's progress; the children of
     * a view are visited even when its own text is empty.
     */
    private static void print(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String mark = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
            out.append(" | ").append(mark).append(((TextView) view).getText()).append(view.isEnabled() ? "" : " (disabled)");
        } else if (view instanceof SeekBar) {
            out.append(" | slider ").append(((SeekBar) view).getProgress());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private void show(Activity activity, String title) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder();
        print(root, out);
        System.out.println("== " + title + "\nwindow:" + out);
        // The bitmap takes the decor's size, so the decor must be laid out first; a zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = topDialog();
        if (dialog != null) {
            View dialogRoot = dialog.getWindow().getDecorView();
            StringBuilder dialogText = new StringBuilder();
            print(dialogRoot, dialogText);
            System.out.println("dialog:" + dialogText);
            // Centres the dialog over the activity: a 1080-pixel-wide root and a 900-pixel dialog
            // shift the canvas by 90 across.
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        // The path is relative to the working directory, so the target directory must exist or the
        // stream fails to open; step++ names this picture, then advances.
        File file = new File("target/start-" + step++ + ".png");
        try (FileOutputStream png = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("saved " + file);
    }

    /** Runs the wallpaper engine through its surface and visibility callbacks. */
    private void runWallpaper() throws Exception {
        // create runs the service's onCreate before it is asked for an engine.
        FluidWallpaperService service = Robolectric.buildService(FluidWallpaperService.class).create().get();
        // Every holder method returning boolean answers false and all others return null, so the
        // engine gets a holder that has no real surface.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class[] {SurfaceHolder.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false : null);
        android.service.wallpaper.WallpaperService.Engine engine = service.onCreateEngine();
        // The calls follow the wallpaper lifecycle order: create, surface created, surface sized
        // to 1080 by 1920, then visible; teardown below runs the reverse.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, 1, 1080, 1920);
        engine.onVisibilityChanged(true);
        long t = SystemClock.uptimeMillis();
        // A single down event at (100, 200), with the same down and event times.
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // Real time, not Robolectric's clock, for the renderer's frames to drain the touch queue.
        Thread.sleep(500);
        MotionEventPool left = new MotionEventPool();
        // Whatever is still queued moves into left, so size 0 means the frames had already taken
        // the touch, and true is printed.
        TouchEventQueue.altInstance.drainTo(left);
        System.out.println("touch drained by the renderer's frames: " + (left.size == 0));
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
        // Only lines that ShadowLog captured under the GLWallpaperService tag are printed, each
        // prefixed with Log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GLWallpaperService")) {
            System.out.println(Log.class.getSimpleName() + ": " + item.msg);
        }
    }
}
