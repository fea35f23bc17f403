package com.dradanex;

import android.content.Context;
import android.graphics.Color;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the native fluid renderer, which is not part of this project. Each frame it clears
 * the surface to BACKGROUND_COLOR, hands the frame's touch events and the tilt, scaled by GRAVITY,
 * to NativeInterface and, for the live wallpaper, reloads the saved settings when the settings
 * activity asks for it. It simulates no fluid.
 */
class FluidRenderer implements GLRenderer {
    private final Context context;
    private final NativeInterface nativeInterface;
    private final TouchEventQueue touchQueue;
    private final TiltSensor tiltSensor;
    private final boolean wallpaper;
    private final boolean preview;
    private final MotionEventPool pool = new MotionEventPool();

    FluidRenderer(Context context, NativeInterface nativeInterface, TouchEventQueue touchQueue,
                  TiltSensor tiltSensor, boolean wallpaper, boolean preview) {
        this.context = context;
        this.nativeInterface = nativeInterface;
        this.touchQueue = touchQueue;
        this.tiltSensor = tiltSensor;
        this.wallpaper = wallpaper;
        this.preview = preview;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    /** A new context has no textures: the user image is uploaded again. */
    @Override
    public void onContextRecreated() {
        nativeInterface.getConfig().markJustChangedUserImage();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        Config live = Config.Current;
        if (wallpaper && live != null && (preview ? live.ReloadRequiredPreview : live.ReloadRequired)) {
            if (preview) live.ReloadRequiredPreview = false;
            else live.ReloadRequired = false;
            Config config = nativeInterface.getConfig();
            config.load(context, "LWPSettings");
            config.markJustChangedUserImage();
            nativeInterface.setConfig(config, true);
        }
        Config config = nativeInterface.getConfig();
        touchQueue.drainTo(pool);
        if (!nativeInterface.isHibernating()) {
            nativeInterface.onTouch(pool);
            // The device's x and y axes turn with the display to give screen directions.
            float x = -tiltSensor.tiltX, y = tiltSensor.tiltY;
            for (int r = 0; r < tiltSensor.rotation; r++) {
                float t = x;
                x = -y;
                y = t;
            }
            float length = (float) Math.sqrt(x * x + y * y);
            float strength = length > 0 ? config.getFloat(Setting.GRAVITY) / length : 0;
            nativeInterface.setGravity(x * strength, y * strength);
        }
        int c = config.getInt(Setting.BACKGROUND_COLOR);
        gl.glClearColor(Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f, 1f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }
}
