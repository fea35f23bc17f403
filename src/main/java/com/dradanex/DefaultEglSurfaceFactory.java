package com.dradanex;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class DefaultEglSurfaceFactory implements EGLWindowSurfaceFactory
{
    /**
     * Blocks until a surface is created, retrying every 10 ms. It never returns null, but it can
     * spin forever if creation keeps failing.
     */
    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config,
                                          Object nativeWindow)
    {
        EGLSurface result = null;
        // keep retrying until a surface is created
        while(result == null)
        {
            try
            {
                try
                {
                    result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
                }
                catch (Throwable e)
                {
                }
                // An exception from eglCreateWindowSurface is swallowed and treated as a null
                // result, so it triggers another attempt.
                if (result == null)
                {
                    Thread.sleep(10);
                }
            }
            catch (InterruptedException e)
            {
            }
        }
        return result;
    }

    public void destroySurface(EGL10 egl, EGLDisplay display,
                               EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }
}
