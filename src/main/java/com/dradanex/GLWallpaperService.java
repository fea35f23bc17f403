/*
 * Wallpaper service base whose engine runs OpenGL rendering on a GLThread. The engine forwards its
 * surface, size, visibility and destroy callbacks to that thread. Subclasses configure the engine
 * and then call setRenderer once, which starts the thread. The forwarding methods dereference the
 * thread without a null check, so setRenderer must come first.
 */
package com.dradanex;

import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

public abstract class GLWallpaperService extends WallpaperService {
    public abstract class GLEngine extends Engine {
        private GLThread thread;
        private EGLConfigChooser configChooser;
        private EGLContextFactory contextFactory;
        private EGLWindowSurfaceFactory surfaceFactory;
        private int clientVersion;

        public GLEngine() {
            super();
        }

        /**
         * Guards the settings that GLThread and the EGL chooser take at construction, so none of
         * them can change after setRenderer.
         */
        private void checkNotSet() {
            if (this.thread != null) {
                throw new IllegalStateException("setRenderer has already been called for this instance.");
            }
        }

        public void pause() {
            this.thread.onPause();
        }

        public void resume() {
            this.thread.onResume();
        }

        public void setEGLContextClientVersion(int clientVersion) {
            // Takes effect only if called before setRenderer, which passes clientVersion to the
            // default chooser and to the thread.
            checkNotSet();
            this.clientVersion = clientVersion;
        }

        public void setRenderer(GLRenderer renderer) {
            checkNotSet();
            // Fills in a default config chooser, context factory and surface factory for any left
            // null, then builds and starts the render thread.
            if (this.configChooser == null) {
                this.configChooser = new EglConfigs.ComponentSizeChooser(true, this.clientVersion);
            }
            if (this.contextFactory == null) {
                this.contextFactory = new DefaultEglContextFactory();
            }
            if (this.surfaceFactory == null) {
                this.surfaceFactory = new DefaultEglSurfaceFactory();
            }
            this.thread = new GLThread(renderer, this.configChooser, this.contextFactory, this.surfaceFactory, null, this.clientVersion);
            this.thread.start();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            Log.d("GLWallpaperService", "GLEngine.onCreate()");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Log.d("GLWallpaperService", "GLEngine.onDestroy()");
            // Blocks until the render thread has exited and released EGL.
            this.thread.requestExitAndWait();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            Log.d("GLWallpaperService", "onSurfaceChanged()");
            // The size reaches the thread before the superclass callback runs; the thread draws
            // only while both sides are positive.
            this.thread.setSize(width, height);
            super.onSurfaceChanged(surfaceHolder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
            Log.d("GLWallpaperService", "onSurfaceCreated()");
            this.thread.surfaceCreated(surfaceHolder);
            super.onSurfaceCreated(surfaceHolder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            Log.d("GLWallpaperService", "onSurfaceDestroyed()");
            // Blocks until the render thread drops its EGL surface, so the surface is not
            // destroyed while the thread still uses it.
            this.thread.surfaceDestroyed();
            super.onSurfaceDestroyed(surfaceHolder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.d("GLWallpaperService", "onVisibilityChanged()");
            // A hidden wallpaper pauses the thread, which also releases EGL; showing it again
            // forces a fresh frame.
            if (visible) {
                resume();
            } else {
                pause();
            }
            super.onVisibilityChanged(visible);
        }
    }
}
