package com.dradanex;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws into the GL surface of a GLThread. onContextRecreated follows onSurfaceCreated whenever
 * a new EGL context was made, so GL resources must be uploaded again.
 */
public interface GLRenderer {
    void onSurfaceCreated(GL10 gl, EGLConfig config);

    /**
     * After this call, textures and buffers made in the old context are gone and must be uploaded
     * again.
     */
    void onContextRecreated();

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onDrawFrame(GL10 gl);
}
