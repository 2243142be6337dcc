/*
 * Applies a fixed per-channel colour grade on the GPU. The fragment shader remaps red with a
 * piecewise quadratic, lifts green above a threshold with a cubic, compresses blue linearly and
 * writes opaque output, while the vertex shader only applies mvpMatrix and forwards texture
 * coordinates.
 */
package com.dranodex.gifboom.gl.filter;

import android.content.Context;

public class ColorGradeFilter extends FilterEffect {

    /**
     * Red below 0.86 goes through one of three quadratics, and red at 0.86 or above becomes 1.0;
     * for example r = 0.5 takes the middle branch, 1.66*0.25 + 0.103*0.5 - 0.0515 = 0.415. Green
     * at or below 0.235 is unchanged, blue maps 0 to 0.106 and 1 to 0.896, and alpha is forced to
     * 1.0.
     */
    private final String fragmentShader = "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n"   +
            "//uniforms\n" +
            "uniform sampler2D inputImageTexture;\n" +

            "#define BlendMultiply(base, blend) \t\t(base * blend)\n" +

            "void main(){\n" +
            "\tvec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "   \n" +
            "  float r = textureColor.r;\n" +
            "  float g = textureColor.g;\n" +
            "\tfloat b = textureColor.b;\n" +
            "  \n" +
            "   float r1 = 1.0;\n" +
            "   if ( r < 0.4 ) {\n" +
            "       r1 = 1.63*pow(r,2.0) -0.0269*r+0.001;\n" +
            "   } else if (r >= 0.4 && r < 0.62) {\n" +
            "       r1 = 1.66 *pow(r,2.0) +0.103*r-0.0515;\n" +
            "   } else if (r < 0.86 ) {\n" +
            "       r1 = -0.774*pow(r,2.0) +2.423*r-0.505;\n" +
            "   }\n" +
            "   float g1 = g;\n" +
            "   if ( g > 0.235 ) {\n" +
            "       g1 = -0.30*pow(g,3.0) -0.21*pow(g,2.0) + 1.65*g -0.14;\n" +
            "   }\n" +
            "   \n" +
            "   float b1 = 0.79 * b + 0.106;\n" +
            "   gl_FragColor = vec4(vec3(r1,g1,b1), 1.0);\n" +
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
     * Field initializers run after super(context) returns, so both shader strings are assigned by
     * the time onInit runs.
     */
    public ColorGradeFilter(Context context) {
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
