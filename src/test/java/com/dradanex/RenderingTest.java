/*
 * Robolectric tests of drawing and input: the live wallpaper engine's render thread under touch
 * and visibility changes, the settings activity reloading the engine's config, the set-or-change
 * wallpaper button, pause and hibernation, touch and accelerometer input into the native
 * interface, GLThread's callback order across pause and resume, surface-error propagation, and the
 * touch queue's limits. Drawing happens on other threads, so tests poll with await instead of only
 * idling the looper. engine() reaches the renderer's NativeInterface through private fields with
 * ReflectionHelpers.getField.
 */
package com.dradanex;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.*;
import android.content.*;
import android.hardware.*;
import android.service.wallpaper.WallpaperService;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.egl.*;
import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class RenderingTest {
    /**
     * Set by engine(); the wallpaper tests read painted points and the config from it.
     */
    private NativeInterface painter;

    /** A visible wallpaper engine drawing; painter is its renderer's NativeInterface. */
    private WallpaperService.Engine engine() {
        // Runs the engine through create, a 64 × 64 surface and visibility, as the system would
        // before it draws.
        WallpaperService.Engine e = Robolectric.buildService(FluidWallpaperService.class).create().get().onCreateEngine();
        e.onCreate(null);
        e.onSurfaceCreated(null);
        e.onSurfaceChanged(null, 1, 64, 64);
        e.onVisibilityChanged(true);
        // Follows the private fields thread, renderer and nativeInterface by name, so renaming any
        // of them breaks this lookup.
        painter = getField(getField(getField(e, "thread"), "renderer"), "nativeInterface");
        return e;
    }

    /**
     * Polls up to 300 × 10 ms = 3 s, then asserts once more, so a timeout fails on the final
     * state.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void wallpaperEngine() throws Exception {
        var e = engine();
        // A touch while visible paints one point.
        e.onTouchEvent(obtain(0, 0, ACTION_DOWN, 10, 20, 0));
        await(() -> painter.getPaintedPoints() == 1);
        e.onVisibilityChanged(false);
        Thread.sleep(100);
        e.onTouchEvent(obtain(0, 0, ACTION_DOWN, 10, 20, 0));
        // A touch while hidden is not painted during the 200 ms wait.
        Thread.sleep(200);
        assertEquals(1, painter.getPaintedPoints());
        e.onVisibilityChanged(true);
        // On becoming visible again, the count reaches 2 without a new touch, so the touch made
        // while hidden was held, not dropped.
        await(() -> painter.getPaintedPoints() == 2);
        e.onSurfaceDestroyed(null);
        e.onDestroy();
        // Destroying the engine must also end its render thread.
        assertFalse(((Thread) getField(e, "thread")).isAlive());
    }

    @Test
    public void lwpSettingsReload() throws Exception {
        var a = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
        // The layout title is hidden in the wallpaper settings activity; tab 3 holds the Paint
        // switch.
        assertEquals(View.GONE, a.findViewById(R.id.live_wallpaper_layout_title).getVisibility());
        ((TabHost) a.findViewById(R.id.tabHost)).setCurrentTab(3);
        var e = engine();
        var found = new ArrayList<View>();
        a.getWindow().getDecorView().findViewsWithText(found, "Paint", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // The engine, a separate object, sees the switch through its own config, and the reload
        // flag is cleared once it has been applied.
        await(() -> !painter.getConfig().getBool(Setting.PAINT_ENABLED));
        assertFalse(Config.Current.ReloadRequired);
        e.onDestroy();
    }

    @Test
    public void wallpaperButtonSetOrChange() throws Exception {
        var a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // WallpaperInfo is built from the app's own wallpaper service entry, so its settings
        // activity must be LiveWallpaperSettings.
        var ours = new WallpaperInfo(a, a.getPackageManager()
                .queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), 128).get(0));
        assertEquals(LiveWallpaperSettings.class.getName(), ours.getSettingsActivity());
        for (String label : new String[] {"Set wallpaper", "Change wallpaper"}) {
            a.findViewById(R.id.wallpaper_button).performClick();
            var ok = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(label, ok.getText().toString());
            ok.performClick();
            shadowOf(getMainLooper()).idle();
            var started = shadowOf(a).getNextStartedActivity();
            assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.getAction());
            assertEquals(new ComponentName(a, FluidWallpaperService.class),
                    started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
            // From the second round on, the shadow reports the app's wallpaper as current.
            ShadowWallpaperManagerLite.current = ours;
        }
        ShadowWallpaperManagerLite.current = null;
    }

    @Test
    public void pauseAndResume() {
        var a = Robolectric.buildActivity(MainActivity.class).setup().get();
        var ni = a.getNativeInterface();
        Button pause = a.findViewById(R.id.pause_button), resume = a.findViewById(R.id.resume_button);
        pause.performClick();
        assertTrue(a.getSessionManager().isPaused() && !pause.isEnabled() && resume.isEnabled() && !ni.isHibernating());
        shadowOf(getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertTrue(ni.isHibernating());
        resume.performClick();
        assertTrue(pause.isEnabled() && !resume.isEnabled() && !ni.isHibernating());
        // Memory level 40 drops the pending hibernate, level 20 hibernates at once.
        pause.performClick();
        a.onTrimMemory(40);
        // Five seconds pass with no hibernation after the level 40 call.
        shadowOf(getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertFalse(ni.isHibernating());
        a.onTrimMemory(20);
        assertTrue(ni.isHibernating());
    }

    @Test
    public void touchAndTilt() throws Exception {
        var c = Robolectric.buildActivity(MainActivity.class).setup();
        var ni = c.get().getNativeInterface();
        c.get().getConfig().getFloatVal(Setting.GRAVITY).setValue(100);
        SurfaceView view = c.get().findViewById(R.id.simulation_view);
        var holder = shadowOf(view).getFakeSurfaceHolder();
        holder.getCallbacks().forEach(callback -> callback.surfaceCreated(holder));
        holder.emitSurfaceChanged(1, 64, 64);
        view.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, 10, 20, 0));
        await(() -> ni.getPaintedPoints() == 1);
        var sensors = shadowOf(c.get().getSystemService(SensorManager.class));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] {3, 4, 0}).build());
        // The reading (3, 4, 0) has length 5 and gives gravity (−3/5, 4/5) = (−0.6, 0.8):
        // normalised, with x negated.
        await(() -> Arrays.equals(new float[] {-0.6f, 0.8f}, ni.getGravity()));
        c.pause();
        // Pausing unregisters the sensor listener.
        assertTrue(sensors.getListeners().isEmpty());
        c.stop().destroy();
    }

    @Test
    public void resetPaint() {
        // A pool of size 1 fed straight to onTouch paints one point without a view; the dialog
        // from share_button, when confirmed, clears it back to 0.
        var a = Robolectric.buildActivity(MainActivity.class).setup().get();
        var down = new MotionEventPool();
        down.size = 1;
        a.getNativeInterface().onTouch(down);
        a.findViewById(R.id.share_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, a.getNativeInterface().getPaintedPoints());
    }

    @Test
    public void glThreadRules() throws Exception {
        // The renderer records each callback, and each frame is parked for 20 ms so the thread
        // cannot flood the list. The surface factory records "release" when a surface is
        // destroyed.
        var calls = new CopyOnWriteArrayList<String>();
        var t = new GLThread(new GLRenderer() {
            public void onSurfaceCreated(GL10 gl, EGLConfig c) { calls.add("created"); }
            public void onContextRecreated() { calls.add("recreated"); }
            public void onSurfaceChanged(GL10 gl, int w, int h) { calls.add("changed " + w); }
            public void onDrawFrame(GL10 gl) { calls.add("draw"); LockSupport.parkNanos(20_000_000); }
        }, new EglConfigs.ComponentSizeChooser(true, 0), new DefaultEglContextFactory(), new DefaultEglSurfaceFactory() {
            public void destroySurface(EGL10 egl, EGLDisplay d, EGLSurface s) { calls.add("release"); }
        }, null, 0);
        t.start();
        t.surfaceCreated(null);
        Thread.sleep(100);
        // With a surface but no size, nothing runs; setSize is what lets the first frame start.
        assertEquals(List.of(), calls);
        t.setSize(64, 48);
        await(() -> calls.contains("draw"));
        assertEquals(List.of("created", "recreated", "changed 64", "draw"), calls.subList(0, 4));
        t.onPause();
        await(() -> calls.contains("release"));
        int n = calls.size();
        Thread.sleep(100);
        // After the release, the count stays flat for 100 ms, so a paused thread draws nothing.
        assertEquals(n, calls.size());
        t.onResume(); // the context outlived the pause: no onContextRecreated
        await(() -> calls.size() >= n + 3);
        assertEquals(List.of("created", "changed 64", "draw"), calls.subList(n, n + 3));
        t.surfaceDestroyed();
        calls.add("returned");
        // "release" lands before "returned", so surfaceDestroyed blocks until the render thread
        // has released the surface.
        assertEquals(List.of("release", "returned"), calls.subList(calls.size() - 2, calls.size()));
        t.requestExitAndWait();
        assertFalse(t.isAlive());
    }

    @Test
    public void surfaceErrorReachesTheRenderThread() throws Exception {
        // Every EGL call through this proxy throws IllegalArgumentException.
        EGL10 egl = (EGL10) java.lang.reflect.Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] {EGL10.class},
                (p, m, args) -> { throw new IllegalArgumentException("window destroyed"); });
        var created = new FutureTask<>(() -> new DefaultEglSurfaceFactory().createWindowSurface(egl, null, null, null));
        var t = new Thread(created);
        // A daemon thread keeps a hung surface creation from holding the JVM open.
        t.setDaemon(true);
        t.start();
        // The error reaches the calling thread within 2 s, wrapped by FutureTask, instead of being
        // swallowed or hanging.
        var e = assertThrows(ExecutionException.class, () -> created.get(2, TimeUnit.SECONDS));
        assertTrue(e.getCause() instanceof IllegalArgumentException);
    }

    @Test
    public void touchQueueRules() {
        var queue = new TouchEventQueue();
        var pool = new MotionEventPool();
        queue.enqueueEvent(obtain(0, 0, ACTION_CANCEL, 10, 20, 0));
        queue.drainTo(pool);
        assertEquals(ACTION_UP, pool.wrappers[0].Type);
        for (int i = 0; i < 1030; i++) queue.enqueueEvent(obtain(0, 0, ACTION_MOVE, i, 20, 0));
        queue.drainTo(pool);
        assertEquals(1024, pool.size);
    }
}
