/*
 * Hosts a camera's live preview on a surface. A caller hands in an open Camera through setCamera,
 * which binds it to this view's holder and rotates the displayed image by 90 degrees. The surface
 * callbacks bind it again when the surface is created and drop the reference when it is destroyed.
 * Every constructor runs init, so this view always receives its own surface callbacks.
 */
package com.dranodex.gifboom.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dranodex.gifboom.util.AppConfig;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    SurfaceHolder holder;
    Camera camera;
    private Context context;
    private final String logTag = "Preview";

    public CameraPreview(Context context) {
        super(context);
        init(context);

    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        holder = getHolder();
        holder.addCallback(this);
        // Push-buffer type is deprecated and set automatically on newer platforms, but older ones
        // need it for a camera preview surface.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }

    /**
     * A failed bind is only logged and the camera field is kept, so surfaceCreated still binds it
     * once the surface exists.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        if (camera != null) {
            try {
                this.camera.setPreviewDisplay(holder);
                // Turns only the on-screen preview 90 degrees clockwise; frames and pictures the
                // camera delivers are not rotated.
                this.camera.setDisplayOrientation(90);
            } catch (Exception e) {
                if (AppConfig.warnEnabled) {
                    Log.e(logTag, "failed to set camera", e);
                }
            }

        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            if (AppConfig.warnEnabled) {
                Log.e(logTag, "IOException caused by setPreviewDisplay()", e);
            }
        } catch (RuntimeException e) {
            if (AppConfig.warnEnabled) {
                Log.e(logTag, "RuntimeException caused by setPreviewDisplay()", e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the reference is cleared; the camera is neither stopped nor released here, so
        // setCamera must be called again before a new surface shows a preview.
        if (camera != null) {

            camera = null;
        }
    }
}
