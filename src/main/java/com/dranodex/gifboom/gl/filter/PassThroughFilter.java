/*
 * Draws the input texture unchanged apart from the mvpMatrix transform of the quad, copying each
 * texel including its alpha.
 */
package com.dranodex.gifboom.gl.filter;

import android.content.Context;

public class PassThroughFilter extends FilterEffect {

    /**
     * Unlike the grading filters, alpha comes from the texture instead of being forced to 1.0.
     */
    private final String fragmentShader = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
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
     * onInit is called once the shader fields are set, which happens right after super(context).
     */
    public PassThroughFilter(Context context) {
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
