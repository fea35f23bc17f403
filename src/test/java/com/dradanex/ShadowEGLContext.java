package com.dradanex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGLContext;

/** Hands EglHelper the EGL stand-in: Robolectric has no EGL10 and this machine no GPU driver. */
@Implements(EGLContext.class)
public class ShadowEGLContext {
    @Implementation
    protected static EGL getEGL() {
        return StandInEgl.create();
    }
}
