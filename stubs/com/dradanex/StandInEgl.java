package com.dradanex;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's EGL driver, which neither this machine nor Robolectric has. Its
 * display, configuration, contexts and surfaces are plain objects, every call succeeds, the one
 * configuration has 8-bit colour and a 16-bit depth buffer, and the GL interface accepts every
 * call and draws nothing. The tests' shadow of EGLContext.getEGL hands it to EglHelper.
 */
public final class StandInEgl {
    private static final EGLDisplay DISPLAY = new EGLDisplay() { };
    private static final EGLConfig CONFIG = new EGLConfig() { };
    private static final GL10 GL_STAND_IN = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class[] {GL10.class}, (proxy, method, args) -> defaultValue(method.getReturnType()));

    private StandInEgl() {
    }

    public static EGL10 create() {
        return (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class[] {EGL10.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "eglGetDisplay":
                            return DISPLAY;
                        case "eglChooseConfig":
                            EGLConfig[] configs = (EGLConfig[]) args[2];
                            if (configs != null && configs.length > 0) configs[0] = CONFIG;
                            ((int[]) args[4])[0] = 1;
                            return true;
                        case "eglGetConfigAttrib":
                            int attribute = (Integer) args[2];
                            ((int[]) args[3])[0] = attribute == EGL10.EGL_DEPTH_SIZE ? 16
                                    : attribute == EGL10.EGL_RED_SIZE || attribute == EGL10.EGL_GREEN_SIZE
                                    || attribute == EGL10.EGL_BLUE_SIZE ? 8 : 0;
                            return true;
                        case "eglCreateContext":
                            return new EGLContext() {
                                @Override
                                public GL getGL() {
                                    return GL_STAND_IN;
                                }
                            };
                        case "eglCreateWindowSurface":
                        case "eglCreatePbufferSurface":
                        case "eglCreatePixmapSurface":
                            return new EGLSurface() { };
                        case "eglGetError":
                            return EGL10.EGL_SUCCESS;
                        default:
                            return defaultValue(method.getReturnType());
                    }
                });
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return true;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        return null;
    }
}
