package com.dranodex.gifboom.gl.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.dranodex.gifboom.gl.TextureLoader;

/**
 * Maps each channel through a lookup image. The filter must have onInit called before drawing,
 * because its constructor does not call it and onInit is what loads the curves texture.
 */
public class RgbCurvesFilter extends FilterEffect {

    private final String fragmentShader = "precision mediump float;\n" +
            "\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            "//uniforms\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "vec3 RGBCurvesAdjustment(sampler2D curvesTexture, vec3 color)\n" +
            "{\n" +
            "    return vec3(texture2D(curvesTexture, vec2(color.r, 0.5)).r,\n" +
            "                texture2D(curvesTexture, vec2(color.g, 0.5)).g,\n" +
            "                texture2D(curvesTexture, vec2(color.b, 0.5)).b);\n" +
            "}\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    \n" +
            "    gl_FragColor = vec4(RGBCurvesAdjustment(inputImageTexture2, vec3(textureColor)), 1.0);\n" +
            "}\n";

    private final String vertexShader = "uniform mat4 mvpMatrix;\n" +
            " attribute vec4 position;\n" +
            "attribute vec2 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "  gl_Position = mvpMatrix * position;\n" +
            "  textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}\n";

    private int curvesResId;

    /**
     * curvesResId is the image resource handed to TextureLoader, not a GL texture name.
     */
    public RgbCurvesFilter(Context context, int curvesResId) {
        super(context);
        this.curvesResId = curvesResId;
    }

    /**
     * Called from onInit. Any texture loaded before is released, then the curves image is uploaded
     * through TextureLoader using the resource id passed to the constructor.
     */
    private void loadCurvesTexture() {
        releaseTexture();
        if (textureId == 0) {
            textureId = TextureLoader.loadTexture(getCurvesResId(), context, false);
        }
    }

    /**
     * Deletes the GL texture only for a positive id, so a filter that never loaded one makes no GL
     * call. The id is then 0, so the next loadCurvesTexture uploads the image again.
     */
    private void releaseTexture() {
        if (textureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{
                    textureId
            }, 0);
        }
        textureId = 0;
    }

    @Override
    public String getVertexShader() {
        return vertexShader;
    }

    @Override
    public String getFragmentShader() {
        return fragmentShader;
    }

    @Override
    public void onInit() {
        super.onInit();
        loadCurvesTexture();
    }

    /**
     * Releases the curves texture before the base class tears down.
     */
    @Override
    public void onDestroy() {
        releaseTexture();
        super.onDestroy();
    }

    public int getCurvesResId() {
        return curvesResId;
    }

}
