/*
 * Creates and destroys the EGL contexts for the GL view, requesting an OpenGL ES 2.0 client
 * version so the shader-based renderer can run.
 */
package com.dranodex.gifboom.gl;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class ES2ContextFactory implements GLSurfaceView.EGLContextFactory {
	private static int eglContextClientVersion = EGL14.EGL_CONTEXT_CLIENT_VERSION;

	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
		Log.v(GBGLSurfaceView.logTag, "creating OpenGL ES 2.0 context");
		// Draining pending EGL errors first keeps older failures out of the log written after
		// creation.
		GBGLSurfaceView.checkEglError("Before eglCreateContext", egl);
		// Attribute list of key-value pairs ending with EGL_NONE, asking only for client version
		// 2.
		int[] attrib_list = { eglContextClientVersion, 2, EGL10.EGL_NONE };
		EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
		GBGLSurfaceView.checkEglError("After eglCreateContext", egl);
		return context;
	}

	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		egl.eglDestroyContext(display, context);
	}
}
