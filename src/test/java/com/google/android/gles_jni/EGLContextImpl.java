package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/** Test-only: android-all's EGLContextImpl makes a native GL, which EGLImpl's stand-in replaces. */
public class EGLContextImpl extends EGLContext {
    /**
     * The handle is ignored; every context gives the same GL.
     */
    public EGLContextImpl(long context) {
    }

    @Override
    public GL getGL() {
        return EGLImpl.GL_STAND_IN;
    }
}
