/*
 * Draws the current bitmap as a full-view textured square through the selected filter's shader
 * program, rotated by a matrix, and can read the drawn pixels back for export. Callers queue
 * setters onto the GL thread; onDrawFrame uploads the texture lazily, binds up to three textures
 * and, when a capture is pending, stores the pixels and wakes the thread blocked in captureFrame.
 * onSurfaceCreated rebuilds texture and filter state for a new GL context.
 */
package com.dranodex.gifboom.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import com.dranodex.gifboom.gl.filter.FilterEffect;
import com.dranodex.gifboom.gl.filter.PassThroughFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ImageGLRenderer implements GLSurfaceView.Renderer {
	private static String logTag = "GBGLRenderer";
	private Context context;
	/**
	 * Capture handshake: captureRequested asks the next draw to read pixels, resultReady tells
	 * captureFrame the result is stored, and lock carries the wake-up.
	 */
	private boolean captureRequested;
	private boolean resultReady;
	private Object lock = new Object();
	private Bitmap result;

	private float[] mvpMatrix = new float[16];

	private int program;
	private int textureId;
	private int positionHandle;
	private int texCoordHandle;
	private int mvpMatrixHandle;
	private int inputTextureHandle;
	private int inputTexture2Handle;
	private int inputTexture3Handle;

	private float rotation;
	/**
	 * Scale factors only reach the read-back; they do not change what is drawn on screen.
	 */
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private int viewWidth;
	private int viewHeight;
	private FilterEffect filter;
	private Bitmap bitmap;

	/**
	 * Corners in triangle-strip order spanning clip space from -1 to 1, so the square fills the
	 * viewport.
	 */
	private final float vertexCoords[] = { -1.0f, -1.0f, // 
															-1.0f, 1.0f, //
															1.0f, -1.0f, //
															1.0f, 1.0f,//

	};
	/**
	 * Pairs each corner with a texture coordinate; t runs opposite to y, so t=0 sits at the top
	 * edge y=1.
	 */
	private final float textureCoords[] = { 0, 1, //
															0, 0, //
															1, 1, //
															1, 0 };

	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;

	/**
	 * Initialize the model data.
	 */
	public ImageGLRenderer(Context context) {

		this.context = context;
		// Setup vertext buffer
		ByteBuffer vb = ByteBuffer.allocateDirect(vertexCoords.length * 4);

		vb.order(ByteOrder.nativeOrder());
		vertexBuffer = vb.asFloatBuffer();
		vertexBuffer.put(vertexCoords);
		// Rewinds after put so GL reads from the first coordinate.
		vertexBuffer.position(0);

		// Setup texture buffer
		ByteBuffer tb = ByteBuffer.allocateDirect(textureCoords.length * 4);
		tb.order(ByteOrder.nativeOrder());
		textureBuffer = tb.asFloatBuffer();
		textureBuffer.put(textureCoords);
		textureBuffer.position(0);

	}

	/**
	 * Logs and throws on the first pending GL error.
	 */
	private void checkGlError(String op) {
		int error;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e(logTag, op + ": glError " + error);
			throw new RuntimeException(op + ": glError " + error);
		}
	}

	public void requestCapture() {
		this.captureRequested = true;
	}

	public void setRotation(float degree) {
		this.rotation = degree;
	}

	/**
	 * Deleting the old texture needs the GL context, so this belongs on the GL thread; textureId 0
	 * makes the next draw upload the new bitmap.
	 */
	public void setBitmap(Bitmap bitmap) {
		if (textureId > 0) {
			GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
		}
		textureId = 0;
		this.bitmap = bitmap;
	}

	/**
	 * Destroys the replaced filter before init binds the new one to this renderer; the argument is
	 * dereferenced, so it must not be null.
	 */
	public void setFilter(FilterEffect filter) {
		if (this.filter != null) {
			this.filter.onDestroy();
		}
		this.filter = filter;
		this.filter.init(this);
	}

	/**
	 * Blocks until a draw finishes a read-back; setting the flag here makes a prior requestCapture
	 * optional. It waits in 20 ms slices and rechecks, so a notify that came before wait still
	 * ends the loop. Calling it on the GL thread would block the very draw it waits for.
	 */
	public Bitmap captureFrame() {
		synchronized (lock) {
			this.captureRequested = true;
			while (!resultReady) {
				try {
					lock.wait(20);
				} catch (InterruptedException e) {
				}
			}
			// Reset so the next capture waits for a fresh draw.
			resultReady = false;
		}
		return result;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	public void onDrawFrame(GL10 glUnused) {

		if (bitmap == null || bitmap.isRecycled())
			return;

		// A pass-through filter stands in when none was set.
		if (filter == null) {
			filter = new PassThroughFilter(context);
		}

		program = filter.getProgram();

		// With program 0 there is nothing to draw with, so the frame is skipped.
		if (program == 0)
			return;
		// Add program to OpenGL environment
		GLES20.glUseProgram(program);
		checkGlError("glUseProgram");

		// Get handles to the shader's attributes and uniforms
		positionHandle = GLES20.glGetAttribLocation(program, "position");
		if (positionHandle == -1) {
			throw new RuntimeException("Could not get attrib location for position");
		}

		texCoordHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
		if (texCoordHandle == -1) {
			throw new RuntimeException("Could not get attrib location for inputTextureCoordinate");
		}

		mvpMatrixHandle = GLES20.glGetUniformLocation(program, "mvpMatrix");

		// Get the texture
		if (textureId == 0) {
			textureId = TextureLoader.loadTexture(bitmap);
			checkGlError("loadGLTextureFromBitmap");

			// A negative id means the upload failed; nothing is drawn.
			if (textureId < 0)
				return;
		}

		// Set the active texture unit to texture unit 0.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 0);
		checkGlError("glActiveTexture");
		// Bind the texture to this unit.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		checkGlError("glBindTexture");

		// Tell the texture uniform sampler to use this texture in the shader by
		// binding to texture unit 0.
		inputTextureHandle = GLES20.glGetUniformLocation(program, "inputImageTexture");
		GLES20.glUniform1i(inputTextureHandle, 0);

		/*
		 * If the filter has a second texture, bind it to texture unit 1.
		 */
		if (filter.getTexture2Id() > 0) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1);
			checkGlError("glActiveTexture");
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filter.getTexture2Id());
			checkGlError("glBindTexture");
			inputTexture2Handle = GLES20.glGetUniformLocation(program, "inputImageTexture2");
			if (inputTexture2Handle >= 0)
				GLES20.glUniform1i(inputTexture2Handle, 1);
		}

		/*
		 * If the filter has a third texture, bind it to texture unit 2.
		 */
		if (filter.getTexture3Id() > 0) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 2);
			checkGlError("glActiveTexture");
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filter.getTexture3Id());
			checkGlError("glBindTexture");
			inputTexture3Handle = GLES20.glGetUniformLocation(program, "inputImageTexture3");
			if (inputTexture3Handle >= 0)
				GLES20.glUniform1i(inputTexture3Handle, 2);
		}

		vertexBuffer.position(0);
		// Two floats per vertex, so the stride is 2 * 4 = 8 bytes.
		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, vertexBuffer);
		checkGlError("glVertexAttribPointer maPosition");

		// Enable a handle to the triangle vertices
		GLES20.glEnableVertexAttribArray(positionHandle);
		checkGlError("glEnableVertexAttribArray maPositionHandle");

		textureBuffer.position(0);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, textureBuffer);
		checkGlError("glVertexAttribPointer maTextureHandle");
		GLES20.glEnableVertexAttribArray(texCoordHandle);
		checkGlError("glEnableVertexAttribArray maTextureHandle");

		// Rotating about -z turns the image clockwise for positive degrees, e.g. 90 gives a
		// quarter turn clockwise.
		Matrix.setRotateM(mvpMatrix, 0, rotation, 0, 0, -1);
		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);

		// Draw the square
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		checkGlError("glDrawArrays");

		// Read back the rendered frame and wake the thread waiting in captureFrame()
		if (captureRequested) {
			// Reads the whole viewport with the current scale factors; both flags change before
			// notifyAll so the woken caller sees resultReady.
			result = TextureLoader.captureBitmap(0, 0, viewWidth, viewHeight, scaleX, scaleY, null);
			captureRequested = false;
			resultReady = true;
			synchronized (lock) {
				lock.notifyAll();
			}
		}

	}

	/**
	 * Stored so read-backs cover the whole view.
	 */
	public void onSurfaceChanged(GL10 glUnused, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		this.viewWidth = width;
		this.viewHeight = height;

	}

	/**
	 * A new surface comes with a new GL context, so texture and filter GPU state are rebuilt here;
	 * a failed upload returns before filter.onInit.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		if (bitmap != null && !bitmap.isRecycled()) {
			textureId = TextureLoader.loadTexture(bitmap);
			if (textureId < 0) {
				return;
			}
		}
		if (filter != null) {
			filter.onInit();
		}
		// Set the clear color to black
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1);

		// Should also clear the depth buffer.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	}

}
