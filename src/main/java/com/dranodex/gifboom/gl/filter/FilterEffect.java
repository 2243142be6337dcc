/*
 * Base class for a GL filter. Subclasses supply the vertex and fragment shader source, and this
 * class compiles and links them into a program that the renderer reads through getProgram. A
 * subclass may also expose a second texture name. init and prepare build the program only while it
 * is still 0. onDestroy deletes the program and clears the texture name, so a later prepare builds
 * it again. Compile and link errors are logged and leave the program at 0.
 */
package com.dranodex.gifboom.gl.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.dranodex.gifboom.gl.ImageGLRenderer;

/**
 * A shader program drawn by ImageGLRenderer. GL objects can only be made on the GL thread: a filter
 * built elsewhere keeps program 0 until prepare() or init() runs there.
 */
public abstract class FilterEffect {
	private static final String TAG = "FilterEffect";

	/**
	 * Kept for subclasses, for example to load their own textures.
	 */
	protected Context context;
	/** The filter's second texture (inputImageTexture2), 0 when it has none. */
	protected int textureId;
	/**
	 * 0 means the program is not built yet or failed to build; prepare builds it only in that
	 * state.
	 */
	private int program;

	public FilterEffect(Context context) {
		this.context = context;
	}

	public abstract String getVertexShader();

	public abstract String getFragmentShader();

	/**
	 * Compiles and links the shaders in the current GL context. Called again after the context is
	 * re-created, so it does not delete the old program, whose name belongs to the lost context.
	 */
	public void onInit() {
		program = createProgram(getVertexShader(), getFragmentShader());
	}

	public void onDestroy() {
		if (program != 0) {
			GLES20.glDeleteProgram(program);
			program = 0;
		}
		// The texture name is only forgotten here; this method does not delete it.
		textureId = 0;
	}

	/**
	 * Builds the program if the filter was made away from the GL thread. Must run on the GL thread.
	 */
	public void prepare() {
		if (program == 0) {
			onInit();
		}
	}

	/**
	 * Called by the renderer when it takes the filter, on the GL thread.
	 */
	public void init(ImageGLRenderer renderer) {
		// Same as prepare, so a filter handed to the renderer a second time keeps its existing
		// program.
		prepare();
	}

	public int getProgram() {
		return program;
	}

	public int getTexture2Id() {
		return textureId;
	}

	/** No filter binds a third texture. */
	public int getTexture3Id() {
		return 0;
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		// glCreateShader returns 0 when it cannot make a shader, for example when no context is
		// current.
		if (shader == 0) {
			return 0;
		}
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		// A status of 0 is a compile error. The info log is written to the log, and the shader is
		// deleted so it does not leak.
		if (status[0] == 0) {
			Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	/**
	 * Returns 0 when a shader does not compile or the program does not link.
	 */
	private static int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		if (vertexShader == 0) {
			return 0;
		}
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if (fragmentShader == 0) {
			// The vertex shader was already created, so it is deleted before returning failure.
			GLES20.glDeleteShader(vertexShader);
			return 0;
		}
		int program = GLES20.glCreateProgram();
		// When glCreateProgram gives 0, linking is skipped, but both shaders are still deleted
		// below and 0 is returned.
		if (program != 0) {
			GLES20.glAttachShader(program, vertexShader);
			GLES20.glAttachShader(program, fragmentShader);
			GLES20.glLinkProgram(program);
			int[] status = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
			// A link failure deletes the program and returns 0, the same result as a failed
			// compile.
			if (status[0] != GLES20.GL_TRUE) {
				Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
				GLES20.glDeleteProgram(program);
				program = 0;
			}
		}
		// The program keeps the shaders it links; these only drop our references.
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
		return program;
	}
}
