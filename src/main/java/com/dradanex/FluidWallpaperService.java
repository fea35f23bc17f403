/*
 * Runs the fluid simulation as a live wallpaper. Each engine loads the wallpaper's own saved
 * settings and builds a renderer around them, the tilt sensor and the wallpaper touch queue. It
 * starts and stops the sensor with visibility and forwards every touch into that queue for the
 * renderer to read.
 */
package com.dradanex;

import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The live wallpaper: one GL engine per wallpaper instance, drawing with the settings saved as
 * "LWPSettings".
 */
public class FluidWallpaperService extends GLWallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new FluidEngine();
    }

    class FluidEngine extends GLEngine {
        private TiltSensor tiltSensor;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Without this the engine receives no onTouchEvent calls, so the queue would stay
            // empty.
            setTouchEventsEnabled(true);
            Config config = new Config();
            config.load(FluidWallpaperService.this, "LWPSettings");
            config.UImage.updateImages(FluidWallpaperService.this);
            tiltSensor = new TiltSensor(FluidWallpaperService.this, getApplication());
            // Uses altInstance rather than mainInstance, which keeps wallpaper touches apart from
            // the launcher activity's queue.
            setRenderer(new FluidRenderer(FluidWallpaperService.this, new NativeInterface(FluidWallpaperService.this, config),
                    TouchEventQueue.altInstance, tiltSensor, true, isPreview()));
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                tiltSensor.startListening();
            } else {
                tiltSensor.stopListening();
            }
            super.onVisibilityChanged(visible);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            TouchEventQueue.altInstance.enqueueEvent(event);
            super.onTouchEvent(event);
        }

        @Override
        public void onDestroy() {
            tiltSensor.stopListening();
            super.onDestroy();
        }
    }
}
