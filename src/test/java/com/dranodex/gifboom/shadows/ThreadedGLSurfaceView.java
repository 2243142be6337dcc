/*
 * Swaps GLSurfaceView's rendering for a worker thread per view, so renderer code runs off the main
 * thread during tests. The view's methods only set flags or queue work on its GlThread under that
 * thread's lock, then notify it. GlThread.run reads those flags under the same lock and runs the
 * event or frame outside it. setRenderer must come first, because the other methods lock the
 * thread field, which is null until then. A static list tracks every thread so that reset can stop
 * them all.
 */
package com.dranodex.gifboom.shadows;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Robolectric has no OpenGL, and its own GLSurfaceView shadow never calls the renderer. This
 * stand-in, registered in robolectric.properties, gives each view a GL thread of its own that runs
 * queued events and the renderer's callbacks as GLSurfaceView's thread does: onSurfaceCreated
 * (again after a pause), onSurfaceChanged with the view's laid-out size, and onDrawFrame on
 * requestRender (or continuously). GLES20 calls stay no-ops (Robolectric's GLES20 shadow hands out
 * names and reports shaders compiled), so frames read back are blank. Threads end after each test.
 */
@Implements(GLSurfaceView.class)
public class ThreadedGLSurfaceView extends ShadowSurfaceView {
	/**
	 * Guarded by its own lock, since setRenderer and reset both change it.
	 */
	private static final List<GlThread> threads = new ArrayList<GlThread>();

	@RealObject
	private GLSurfaceView view;
	private GlThread thread;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		// Gets the real view so the thread can read its laid-out width and height.
		thread = new GlThread(view, renderer);
		synchronized (threads) {
			threads.add(thread);
		}
		thread.start();
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
		synchronized (thread) {
			thread.continuous = renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY;
			thread.notifyAll();
		}
	}

	@Implementation
	protected void queueEvent(Runnable event) {
		synchronized (thread) {
			thread.events.add(event);
			thread.notifyAll();
		}
	}

	@Implementation
	protected void requestRender() {
		synchronized (thread) {
			thread.dirty = true;
			thread.notifyAll();
		}
	}

	@Implementation
	protected void onPause() {
		synchronized (thread) {
			thread.paused = true;
			thread.notifyAll();
		}
	}

	@Implementation
	protected void onResume() {
		synchronized (thread) {
			thread.paused = false;
			// Marking the view dirty makes it draw once after a resume, even in on-demand mode.
			// That first frame also creates the surface again.
			thread.dirty = true;
			thread.notifyAll();
		}
	}

	@Resetter
	public static void reset() {
		synchronized (threads) {
			for (GlThread thread : threads) {
				synchronized (thread) {
					// exit is only checked while the thread waits, so an event or frame already
					// running finishes first.
					thread.exit = true;
					thread.notifyAll();
				}
			}
			threads.clear();
		}
	}

	static class GlThread extends Thread {
		final GLSurfaceView view;
		final GLSurfaceView.Renderer renderer;
		final LinkedList<Runnable> events = new LinkedList<Runnable>();
		/**
		 * Starts continuous and dirty, so a frame is drawn as soon as the view has a size.
		 */
		boolean continuous = true, dirty = true, paused, exit;

		GlThread(GLSurfaceView view, GLSurfaceView.Renderer renderer) {
			super("GLThread (stand-in)");
			// A daemon thread never keeps the JVM from exiting, even if reset misses it.
			setDaemon(true);
			this.view = view;
			this.renderer = renderer;
		}

		@Override
		public void run() {
			boolean created = false;
			int width = 0, height = 0;
			while (true) {
				Runnable event = null;
				synchronized (this) {
					// Queued events are taken before any frame, so work queued on the view runs
					// before the next draw.
					while (event == null) {
						if (exit) {
							return;
						}
						if (!events.isEmpty()) {
							event = events.removeFirst();
						} else if (paused) {
							// A paused GLSurfaceView loses its surface and context.
							created = false;
						} else if ((dirty || continuous) && view.getWidth() > 0 && view.getHeight() > 0) {
							dirty = false;
							break;
						}
						// wait(0) blocks until a shadow method or reset notifies. An interrupt
						// ends the thread.
						if (event == null) {
							try {
								// Polls while a frame waits for the view to be laid out.
								wait(dirty || continuous ? 20 : 0);
							} catch (InterruptedException e) {
								return;
							}
						}
					}
				}
				// Runs outside the lock, so the view's methods never block behind an event or a
				// frame.
				if (event != null) {
					event.run();
					continue;
				}
				// Runs on the first frame and on the first frame after each pause. width is zeroed
				// so that onSurfaceChanged always follows a creation.
				if (!created) {
					renderer.onSurfaceCreated(null, null);
					created = true;
					width = 0;
				}
				// Size is checked at draw time. A view laid out again from 100x50 to 200x50 gets
				// one onSurfaceChanged(200, 50) before its next onDrawFrame.
				if (width != view.getWidth() || height != view.getHeight()) {
					width = view.getWidth();
					height = view.getHeight();
					renderer.onSurfaceChanged(null, width, height);
				}
				// The GL arguments are null because no GL object exists here.
				renderer.onDrawFrame(null);
			}
		}
	}
}
