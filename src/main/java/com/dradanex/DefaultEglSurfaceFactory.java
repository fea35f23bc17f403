package com.dradanex;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class DefaultEglSurfaceFactory implements EGLWindowSurfaceFactory
{
    /**
     * Retries every 10 ms while creation returns null, so it never returns null. An exception from
     * eglCreateWindowSurface, as for a destroyed window, reaches the caller and ends the render
     * thread.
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
                result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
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
