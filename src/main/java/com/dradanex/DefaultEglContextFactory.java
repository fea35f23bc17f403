package com.dradanex;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class DefaultEglContextFactory implements EGLContextFactory
{
    /**
     * version is passed in as the value of EGL_CONTEXT_CLIENT_VERSION.
     */
    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig, int version) {
        int[] attribList = new int[] {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, version,
                EGL10.EGL_NONE
        };
        // When version is 0, no attribute list is passed and EGL falls back to its default
        // client version.
        return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT,
                version == 0 ? null : attribList);
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
    }
}
