/*
 * Answers the EGL10 calls a GL renderer makes while setting up and drawing. Choosing or listing
 * configurations fills the first slot with one shared configuration and reports a count of 1;
 * creating a context gives an EGLContextImpl whose getGL returns GL_STAND_IN, and each surface
 * call gives a new empty object. The only state is the static constants, so no call records
 * anything a later one could see.
 */
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Test-only stand-in for the device's EGL driver, which neither this machine nor Robolectric has.
 * Robolectric never instruments javax.*, so EGLContext.getEGL() builds this class, which comes
 * before android-all's native one on the test classpath. Its display, configuration, contexts and
 * surfaces are plain objects, every call succeeds, the one configuration has 8-bit colour and a
 * 16-bit depth buffer, and the contexts' GL accepts every call and draws nothing.
 */
public class EGLImpl implements EGL10 {
    /**
     * Shared by eglGetDisplay and eglGetCurrentDisplay, so both return the same object.
     */
    private static final EGLDisplay DISPLAY = new EGLDisplay() { };
    /**
     * Placed by eglChooseConfig and eglGetConfigs in slot 0, so every caller gets this same
     * object.
     */
    private static final EGLConfig CONFIG = new EGLConfig() { };
    /**
     * Methods returning int give 0 and every other method returns null, which suits the void
     * drawing calls.
     */
    static final GL10 GL_STAND_IN = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class[] {GL10.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);

    public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
        // A null array or a size of 0 asks only for the count, which is still 1; further slots of
        // a larger array are left unchanged.
        if (configs != null && size > 0) configs[0] = CONFIG;
        // count must not be null, as it is written whatever else is passed.
        count[0] = 1;
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return true; }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
        // EGLContextImpl ignores the handle, and each call gives a new context.
        return new EGLContextImpl(1);
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) { return new EGLSurface() { }; }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) { return new EGLSurface() { }; }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) { return new EGLSurface() { }; }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        // Depth gives 16, red, green and blue give 8 each, and every other attribute, alpha
        // included, gives 0.
        value[0] = attribute == EGL_DEPTH_SIZE ? 16 : attribute == EGL_RED_SIZE || attribute == EGL_GREEN_SIZE || attribute == EGL_BLUE_SIZE ? 8 : 0;
        return true;
    }

    /**
     * Listing behaves as choosing with no attributes: one configuration, whatever the size asked
     * for.
     */
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) { return eglChooseConfig(display, null, configs, size, count); }

    /**
     * Still no context after eglMakeCurrent, since nothing is recorded.
     */
    public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }

    public EGLDisplay eglGetCurrentDisplay() { return DISPLAY; }

    public EGLSurface eglGetCurrentSurface(int readDraw) { return EGL_NO_SURFACE; }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) { return DISPLAY; }

    /**
     * Never an error, matching every call here returning true.
     */
    public int eglGetError() { return EGL_SUCCESS; }

    public boolean eglInitialize(EGLDisplay display, int[] version) { return true; }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return true; }

    public String eglQueryString(EGLDisplay display, int name) { return "stand-in"; }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return true; }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }

    public boolean eglTerminate(EGLDisplay display) { return true; }

    public boolean eglReleaseThread() { return true; }

    public boolean eglWaitGL() { return true; }

    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
