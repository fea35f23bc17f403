package com.dradanex;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class DefaultEglContextFactory implements EGLContextFactory
{
    /**
     * 0x3098 is the EGL_CONTEXT_CLIENT_VERSION attribute key. renderableType is passed in as its
     * value.
     */
    private int contextClientVersion = 0x3098;

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig, int renderableType) {
        int[] attribList = new int[] {
                contextClientVersion, renderableType,
                EGL10.EGL_NONE
        };
        // When renderableType is 0, no attribute list is passed and EGL falls back to its default
        // client version.
        return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT,
                renderableType == 0 ? null : attribList);
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
    }
}
