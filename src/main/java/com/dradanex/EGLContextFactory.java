/*
 * Contract for creating an EGLContext from a display and chosen config at a requested version, and
 * for destroying that context afterward.
 */
package com.dradanex;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

interface EGLContextFactory {
    EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig, int version);

    void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);
}
