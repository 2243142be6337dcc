/*
 * Renders the input texture as grey: each texel's RGB is dotted with luminance weights, and the
 * result goes to all three channels with alpha 1.0.
 */
package com.dranodex.gifboom.gl.filter;

import android.content.Context;

public class GrayscaleFilter extends FilterEffect {

    /**
     * The weights in W add up to 1.0, so white stays 1.0 while pure red becomes 0.2125 and pure
     * blue 0.0721.
     */
    private final String fragmentShader = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main() {\n" +
            "  float luminance = dot(texture2D(inputImageTexture, textureCoordinate).rgb, W);\n" +
            "  gl_FragColor = vec4(vec3(luminance), 1.0);\n" +
            "}\n";

    private final String vertexShader = "uniform mat4 mvpMatrix;\n" +
            " attribute vec4 position;\n" +
            "attribute vec2 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "  gl_Position = mvpMatrix * position;\n" +
            "  textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}\n";

    /**
     * The shader fields are already set when onInit runs, because field initializers follow the
     * super call.
     */
    public GrayscaleFilter(Context context) {
        super(context);
        onInit();
    }

    @Override
    public String getVertexShader() {
        return vertexShader;
    }

    @Override
    public String getFragmentShader() {
        return fragmentShader;
    }

}
