/*
 * Owns one EGL display, context and window surface for a GLThread. The expected order is start()
 * to get the display, configuration and context, then createSurface() for each native window,
 * swap() for each frame, destroySurface() when the window goes away, and finish() at the end.
 * start() reuses whatever it already holds, so calling it again after destroySurface() keeps the
 * context. The chosen configuration is kept even after finish().
 */
package com.dradanex;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * The EGL display, context and window surface of one GLThread. The context lives until finish(),
 * the surface only until destroySurface().
 */
class EglHelper {
    private final EGLConfigChooser configChooser;
    private final EGLContextFactory contextFactory;
    private final EGLWindowSurfaceFactory surfaceFactory;
    private final int clientVersion;

    private EGL10 egl;
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    EGLConfig eglConfig;

    EglHelper(EGLConfigChooser configChooser, EGLContextFactory contextFactory,
              EGLWindowSurfaceFactory surfaceFactory, RenderMarker renderMarker, int clientVersion) {
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
        this.clientVersion = clientVersion;
    }

    /**
     * Makes the display and, when there is none, the context. Returns true when a new context was
     * made.
     */
    boolean start() {
        if (egl == null) {
            // Each piece is created only when missing, so repeated start() calls rebuild only what
            // finish() has cleared.
            egl = (EGL10) EGLContext.getEGL();
        }
        if (eglDisplay == null) {
            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            // The array receives the EGL version numbers, which are not read.
            egl.eglInitialize(eglDisplay, new int[2]);
        }
        if (eglConfig == null) {
            // The configuration is chosen once and kept, because the context and every surface
            // must use the same one.
            eglConfig = configChooser.chooseConfig(egl, eglDisplay);
        }
        if (eglContext != null) {
            // The existing context is reused, and false tells the caller that no new context was
            // made.
            return false;
        }
        eglContext = contextFactory.createContext(egl, eglDisplay, eglConfig, clientVersion);
        if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
            // Cleared before the throw, so the next start() tries again instead of using a failed
            // context.
            eglContext = null;
            throw new RuntimeException("createContext failed: " + egl.eglGetError());
        }
        return true;
    }

    /** Makes a window surface for the holder current and returns the context's GL interface. */
    GL createSurface(Object nativeWindow) {
        // The previous surface is released first, so only one window surface exists at a time.
        destroySurface();
        eglSurface = surfaceFactory.createWindowSurface(egl, eglDisplay, eglConfig, nativeWindow);
        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed: " + egl.eglGetError());
        }
        // The GL interface comes from the context, not the surface.
        return eglContext.getGL();
    }

    void swap() {
        // Must come after createSurface(), because it uses the current eglSurface.
        egl.eglSwapBuffers(eglDisplay, eglSurface);
    }

    void destroySurface() {
        if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
            // The surface is unbound from the context before it is destroyed.
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            surfaceFactory.destroySurface(egl, eglDisplay, eglSurface);
        }
        // Cleared in every case, so calling destroySurface() twice does nothing.
        eglSurface = null;
    }

    void finish() {
        // The context is released here, but the surface is released only by destroySurface(). The
        // egl object and eglConfig stay set, so a later start() reuses them.
        if (eglContext != null) {
            contextFactory.destroyContext(egl, eglDisplay, eglContext);
            eglContext = null;
        }
        if (eglDisplay != null) {
            egl.eglTerminate(eglDisplay);
            eglDisplay = null;
        }
    }
}
