/*
 * Gives GLThread's EGL setup a chooser that asks EGL for 8-bit red, green and blue, an optional
 * 16-bit depth buffer, and either an ES 2 or an ES 1 rendering type. Among EGL's matches it takes
 * the first one whose colour sizes are exactly 8 and whose depth is large enough, and otherwise
 * EGL's top-ranked match.
 */
package com.dradanex;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * EGL configuration choosers.
 */
abstract class EglConfigs {

    /**
     * Picks an RGB888 configuration without alpha, with a 16-bit depth buffer when asked for. A
     * client version of 2 asks for OpenGL ES 2 rendering.
     */
    static class ComponentSizeChooser implements EGLConfigChooser {
        /**
         * Either 0 or 16. It is reused both as the minimum depth in spec and in the exact-match
         * test.
         */
        private final int depthSize;
        private final int[] spec;

        ComponentSizeChooser(boolean withDepthBuffer, int clientVersion) {
            depthSize = withDepthBuffer ? 16 : 0;
            // An EGL attribute list of key and value pairs, which must end with EGL_NONE.
            spec = new int[] {
                    EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, depthSize,
                    EGL10.EGL_RENDERABLE_TYPE, clientVersion == 2 ? EGL14.EGL_OPENGL_ES2_BIT : EGL14.EGL_OPENGL_ES_BIT,
                    EGL10.EGL_NONE
            };
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] count = new int[1];
            // The first call passes no array and only fills count with the number of matching
            // configurations.
            egl.eglChooseConfig(display, spec, null, 0, count);
            if (count[0] <= 0) {
                throw new IllegalArgumentException("No EGL configuration matches");
            }
            EGLConfig[] configs = new EGLConfig[count[0]];
            // The second call fills an array of exactly that size.
            egl.eglChooseConfig(display, spec, configs, count[0], count);
            // The first exact colour match with enough depth; otherwise what EGL ranked first.
            for (EGLConfig config : configs) {
                // EGL matches sizes as minimums, so a config with larger colour channels can pass
                // the spec; only exact 8-bit channels are accepted here.
                if (attrib(egl, display, config, EGL10.EGL_RED_SIZE) == 8
                        && attrib(egl, display, config, EGL10.EGL_GREEN_SIZE) == 8
                        && attrib(egl, display, config, EGL10.EGL_BLUE_SIZE) == 8
                        && attrib(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= depthSize) {
                    return config;
                }
            }
            return configs[0];
        }

        private static int attrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
            int[] value = new int[1];
            // A failed query reports 0, so that config fails the colour test.
            return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
        }
    }
}
