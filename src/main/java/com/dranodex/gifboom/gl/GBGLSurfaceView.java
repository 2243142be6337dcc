package com.dranodex.gifboom.gl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;

/**
 * A view container where OpenGL ES graphics can be animated along with other
 * Views.
 */
class GBGLSurfaceView extends GLSurfaceView {
    static String logTag = "GBGLSurfaceView";
	private ImageGLRenderer renderer;

    public GBGLSurfaceView(Context context) {
        super(context);
        init(false, 0, 0);
    }


    public GBGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(false, 0, 0);
    }

    /**
     * translucent selects an exact 8-8-8-8 config; depth and stencil are minimums in bits. The
     * shorter constructors ask for opaque 5-6-5 with no depth or stencil.
     */
    public GBGLSurfaceView(Context context, boolean translucent, int depth,
			int stencil) {
		super(context);
		init(translucent, depth, stencil);
	}

    /**
     * Order matters: GLSurfaceView throws if the context factory, config chooser or client version
     * is set after setRenderer. setRenderMode must follow setRenderer, because the rendering
     * thread it configures is started there.
     */
    private void init(boolean translucent, int depth, int stencil) {

        /*
         * By default, GLSurfaceView() creates a RGB_565 opaque surface.
         * If we want a translucent one, we should change the surface's
         * format here, using PixelFormat.TRANSLUCENT for GL Surfaces
         * is interpreted as any 32-bit surface with alpha by SurfaceFlinger.
         */
        if (translucent) {
            // Only the translucent path changes the holder format. The opaque path keeps the
            // default, which the 5-6-5-0 chooser below matches.
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }

        /* Setup the context factory for 2.0 rendering.
         * See ES2ContextFactory.
         */
        setEGLContextFactory(new ES2ContextFactory());

        /* We need to choose an EGLConfig that matches the format of
         * our surface exactly. This is going to be done in our
         * custom config chooser. See ColorConfigChooser.
         */
        setEGLConfigChooser( translucent ?
                             new ColorConfigChooser(8, 8, 8, 8, depth, stencil) :
                             new ColorConfigChooser(5, 6, 5, 0, depth, stencil) );
        /* Set the renderer responsible for frame rendering */
        setEGLContextClientVersion(2);
        renderer = new ImageGLRenderer(getContext());
        setRenderer(renderer);
        // Frames are drawn only on requestRender(); FrameTicker and GifExportTask request every
        // frame they need.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Check for EGL error
     */
    static void checkEglError(String prompt, EGL10 egl) {
        int error;
        // Drains every queued EGL error and only logs them. Unlike the renderer's GL check, this
        // never throws.
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(logTag, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

	public ImageGLRenderer getRenderer() {
		return renderer;
	}

    

}
