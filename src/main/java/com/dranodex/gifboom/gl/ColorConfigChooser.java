package com.dranodex.gifboom.gl;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Choose a configuration with exactly the specified r,g,b,a sizes,
 * and at least the specified depth and stencil sizes.
 */
class ColorConfigChooser implements  GLSurfaceView.EGLConfigChooser {

    /*
     * This EGL config specification is used to specify 2.0 rendering.
     * We use a minimum size of 4 bits for red/green/blue, but will
     * perform actual matching in findConfig() below.
     */
    private static int es2Bit = EGL14.EGL_OPENGL_ES2_BIT;
    /**
     * Loose minimums only. Exact color sizes are enforced in findConfig.
     */
    private static int [] configSpec = {
            EGL10.EGL_RED_SIZE, 4,
            EGL10.EGL_GREEN_SIZE, 4,
            EGL10.EGL_BLUE_SIZE, 4,
            EGL10.EGL_RENDERABLE_TYPE, es2Bit,
            EGL10.EGL_NONE
    };

    public ColorConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
        redSize = r;
        greenSize = g;
        blueSize = b;
        alphaSize = a;
        depthSize = depth;
        stencilSize = stencil;
    }

  
    
	/**
	 * Two passes: first count the matches, then fetch that many. Throws when nothing meets even
	 * the minimum spec.
	 */
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

        /* Get the number of minimally matching EGL configurations
         */
        int[] num_config = new int[1];
        egl.eglChooseConfig(display, configSpec, null, 0, num_config);

        int numConfigs = num_config[0];

        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }

        /* Allocate then read the array of minimally matching EGL configs
         */
        EGLConfig[] configs = new EGLConfig[numConfigs];
        egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);
        

        /* Now return the first exactly matching one
         */
        return findConfig(egl, display, configs);
    }

    /**
     * Returns the first config with exactly the requested RGBA sizes and at least the requested
     * depth and stencil, or null when none qualifies. For example, a 5-6-5-0 request rejects an
     * 8-8-8-8 config.
     */
    public EGLConfig findConfig(EGL10 egl, EGLDisplay display,
            EGLConfig[] configs) {
        // Walks configs in the order EGL returned them, so the first acceptable entry wins.
        for(EGLConfig config : configs) {
            int d = getConfigAttrib(egl, display, config,
                    EGL10.EGL_DEPTH_SIZE, 0);
            int s = getConfigAttrib(egl, display, config,
                    EGL10.EGL_STENCIL_SIZE, 0);
            if ((d >= depthSize) && (s >= stencilSize)) {
                int r = getConfigAttrib(egl, display, config,
                        EGL10.EGL_RED_SIZE, 0);
                int g = getConfigAttrib(egl, display, config,
                        EGL10.EGL_GREEN_SIZE, 0);
                int b = getConfigAttrib(egl, display, config,
                        EGL10.EGL_BLUE_SIZE, 0);
                int a = getConfigAttrib(egl, display, config,
                        EGL10.EGL_ALPHA_SIZE, 0);
                if ((r == redSize) && (g == greenSize)
                        && (b == blueSize) && (a == alphaSize)) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * A failed query yields defaultValue (0 here), which passes the depth and stencil test only
     * when 0 was requested. It writes into the shared mValue, so one instance must not be queried
     * from two threads at once.
     */
    private int getConfigAttrib(EGL10 egl, EGLDisplay display,
            EGLConfig config, int attribute, int defaultValue) {

        if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
            return mValue[0];
        }
        return defaultValue;
    }
    private int[] mValue = new int[1];

    // Subclasses can adjust these values:
    protected int redSize;
    protected int greenSize;
    protected int blueSize;
    protected int alphaSize;
    protected int depthSize;
    protected int stencilSize;
}
