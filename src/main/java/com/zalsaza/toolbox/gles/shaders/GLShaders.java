/*
 * Holds the GLSL ES sources for the programs GLProgramManager builds, along with the attribute and
 * uniform names callers use to address them. Most sources splice these name constants in by
 * concatenation, which keeps the Java strings and the shaders in step. toExternalOesShader derives
 * an external-texture variant of a fragment source by text replacement. Each shader pair shares
 * the varying vTextureCoordinate, through which the vertex stage hands each fragment its sampling
 * coordinate.
 */
package com.zalsaza.toolbox.gles.shaders;

public class GLShaders {
    private static final String TAG = "GLShaders";

    /**
     * Fixed attribute indices that GLProgramManager binds to aPosition (0) and aTextureCoordinate
     * (1) in every program.
     */
    public enum AttributeType {
        ATTRIBUTE_POSITION(0),
        ATTRIBUTE_TEXTURECOORDINATE(1);

        private final int value;

        AttributeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Several sources also spell these names literally in their declarations, such as "attribute
     * vec4 aPosition;" in ORIGIN_TEXTURE_VERTEX_SHADER, so renaming a constant means editing those
     * literals too.
     */
    public static final String ATTRIBUTE_POSITION = "aPosition";
    public static final String ATTRIBUTE_TEXTURE_COORDINATE = "aTextureCoordinate";

    /**
     * toExternalOesShader finds the sampler declaration by this exact name, and the ORIGIN and MVP
     * fragment shaders also write the name literally inside texture2D.
     */
    public static final String UNIFORM_INPUT_IMAGE_TEXTURE = "uInputImageTexture";
    public static final String UNIFORM_INPUT_IMAGE_TEXTURE2 = "uInputImageTexture2";

    public static final String UNIFORM_INPUT_TEXTURE_Y = "uInputTextureY";
    public static final String UNIFORM_INPUT_TEXTURE_U = "uInputTextureU";
    public static final String UNIFORM_INPUT_TEXTURE_V = "uInputTextureV";

    public static final String UNIFORM_INPUT_TEXTURE_UV = "uInputTextureUV";

    public static final String UNIFORM_MODEL_VIEW_PROJ_MATRIX = "uModelViewProjMatrix";
    public static final String UNIFORM_TEXTURE_MATRIX = "uTextureMatrix";
    /**
     * Declared as an int uniform in the YUV and NV12 shaders, so it has to be set with an integer
     * uniform call; any value other than 1 takes the limited-range branch.
     */
    public static final String UNIFORM_IS_FULL_RANGE = "uIsFullRange";
    public static final String UNIFORM_COLOR_CONVERSION_MATRIX = "uColorConversionMatrix";
    public static final String UNIFORM_TWEEN_FACTOR = "uTweenFactor";

    /**
     * Bounds in texture space onto which CLIP_TEXTURE_FRAGMENT_SHADER maps the 0..1 coordinate.
     */
    public static final String UNIFORM_CLIP_LEFT = "uClipLeft";
    public static final String UNIFORM_CLIP_RIGHT = "uClipRight";
    public static final String UNIFORM_CLIP_TOP = "uClipTop";
    public static final String UNIFORM_CLIP_BOTTOM = "uClipBottom";

    /**
     * Positions go through the model-view-projection matrix, and texture coordinates go through
     * the texture matrix, keeping only xy. When a caller supplies two-component attributes, GL
     * fills z with 0 and w with 1, so a 2D coordinate is transformed as a point.
     */
    public static final String ORIGIN_TEXTURE_VERTEX_SHADER =
            "precision mediump float;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoordinate;\n" +
            "varying vec2 vTextureCoordinate;\n" +
            "uniform mat4 uModelViewProjMatrix;\n" +
            "uniform mat4 uTextureMatrix;\n" +
            "void main() {\n" +
            "   gl_Position = uModelViewProjMatrix * " + ATTRIBUTE_POSITION + ";\n" +
            "   vTextureCoordinate = (uTextureMatrix * "+ ATTRIBUTE_TEXTURE_COORDINATE + ").xy;\n" +
            "}\n";

    public static final String ORIGIN_TEXTURE_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying mediump vec2 vTextureCoordinate;\n" +
            "uniform sampler2D " + UNIFORM_INPUT_IMAGE_TEXTURE + ";\n" +
            "void main() {\n" +
            "   vec4 textureColor = texture2D(uInputImageTexture, vTextureCoordinate);\n" +
            "   gl_FragColor = textureColor;\n" +
            "}\n";


    /**
     * Same GLSL as ORIGIN_TEXTURE_VERTEX_SHADER apart from indentation and the missing final
     * newline; the MVP and CLIP programs use this one.
     */
    public static final String MVP_TEXTURE_VERTEX_SHADER =
                    "precision mediump float;\n" +
                    "attribute vec4 aPosition;\n" +
                    "attribute vec4 aTextureCoordinate;\n" +
                    "varying vec2 vTextureCoordinate;\n" +
                    "uniform mat4 uModelViewProjMatrix;\n" +
                    "uniform mat4 uTextureMatrix;\n" +
                    "void main() {\n" +
                    "    gl_Position = uModelViewProjMatrix * " + ATTRIBUTE_POSITION + ";\n" +
                    "    vTextureCoordinate = (uTextureMatrix * "+ ATTRIBUTE_TEXTURE_COORDINATE + ").xy;\n" +
                    "}";

    /**
     * Identical in content to ORIGIN_TEXTURE_FRAGMENT_SHADER: the texel at the interpolated
     * coordinate is written out unchanged.
     */
    public static final String MVP_TEXTURE_FRAGMENT_SHADER =
                    "precision mediump float;\n" +
                    "varying mediump vec2 vTextureCoordinate;\n" +
                    "uniform sampler2D "+ UNIFORM_INPUT_IMAGE_TEXTURE +";\n" +
                    "void main() {\n" +
                    "   vec4 textureColor = texture2D(uInputImageTexture, vTextureCoordinate);\n" +
                    "   gl_FragColor = textureColor;\n" +
                    "}\n";


    /**
     * Remaps each coordinate linearly into the clip rectangle before sampling, so only that region
     * is stretched over the quad. With uClipLeft 0.25 and uClipRight 0.75, x = 0 samples 0.25, x =
     * 0.5 samples 0.5 and x = 1 samples 0.75. Swapping left with right, or top with bottom,
     * mirrors the region.
     */
    public static final String CLIP_TEXTURE_FRAGMENT_SHADER =
            "precision highp float;\n" +
            "\n" +
            "varying vec2 vTextureCoordinate;\n" +
            "\n" +
            "uniform sampler2D "+ GLShaders.UNIFORM_INPUT_IMAGE_TEXTURE +";\n" +
            "\n" +
            "uniform float "+ UNIFORM_CLIP_BOTTOM +";\n" +
            "uniform float "+ UNIFORM_CLIP_TOP +";\n" +
            "uniform float "+ UNIFORM_CLIP_LEFT +";\n" +
            "uniform float "+ UNIFORM_CLIP_RIGHT +";\n" +
            "\n" +
            "\n" +
            "void main(void)\n" +
            "{\n" +
            "    vec2 pos = vec2("+UNIFORM_CLIP_LEFT+" + vTextureCoordinate.x * ("+UNIFORM_CLIP_RIGHT+" - "+UNIFORM_CLIP_LEFT+"), "+UNIFORM_CLIP_BOTTOM+" + vTextureCoordinate.y * ("+UNIFORM_CLIP_TOP+" - "+UNIFORM_CLIP_BOTTOM+"));\n"+
            "    gl_FragColor = vec4(texture2D("+UNIFORM_INPUT_IMAGE_TEXTURE+", pos));\n" +
            "}\n";


    // Turns a sampler2D fragment shader into one that samples an external OES texture.
    public static String toExternalOesShader(String fragmentShader){
        String extVideoShader = null;
        // The extension directive goes first because GLSL ES wants it ahead of other code,
        // including the precision statement. The replacement must match the whole declaration
        // text, single spaces included; a source spelled differently gets only the directive and
        // keeps its sampler2D. The texture2D calls are left as they are, which the extension
        // accepts for samplerExternalOES.
        extVideoShader = "#extension GL_OES_EGL_image_external : require\n" +
                         new String(fragmentShader).replace("uniform sampler2D " + UNIFORM_INPUT_IMAGE_TEXTURE + ";",
                                 "uniform samplerExternalOES " + UNIFORM_INPUT_IMAGE_TEXTURE + ";");
        return extVideoShader;
    }

    /**
     * Unlike the texture-matrix shaders, this one passes texture coordinates through unchanged as
     * a vec2, so programs built from it have no uTextureMatrix uniform.
     */
    public static final String YUV_VERTEX_SHADER =
            "precision mediump float;\n" +
            "precision mediump int;\n" +
                    "attribute vec4 "+ ATTRIBUTE_POSITION +";\n" +
                    "attribute vec2 "+ ATTRIBUTE_TEXTURE_COORDINATE +";\n" +
                    "varying vec2 vTextureCoordinate;\n" +
                    "uniform mat4 uModelViewProjMatrix;\n" +
                    "void main() {\n" +
                    "   gl_Position = uModelViewProjMatrix * "+ ATTRIBUTE_POSITION +";\n" +
                    "   vTextureCoordinate = "+ ATTRIBUTE_TEXTURE_COORDINATE +";\n" +
                    "}\n";

    /**
     * Reads one planar texture each for Y, U and V, taking the red channel of each. In limited
     * range only 0.0625 (16/256) is subtracted from luma, so a luma sample of 0.5 becomes 0.4375.
     * Chroma is centred by subtracting 0.5 in both ranges, so any rescaling has to come from
     * uColorConversionMatrix, which multiplies the column vector (Y, U, V). Alpha is always 1.
     */
    public static final String YUV_FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "precision mediump int;\n" +
                    "varying vec2 vTextureCoordinate;\n" +
                    "uniform sampler2D "+UNIFORM_INPUT_TEXTURE_Y+";\n" +
                    "uniform sampler2D "+UNIFORM_INPUT_TEXTURE_U+";\n" +
                    "uniform sampler2D "+UNIFORM_INPUT_TEXTURE_V+";\n" +
                    "uniform int "+ UNIFORM_IS_FULL_RANGE +";\n" + // 1 --- 0-255; 0 --- 16~235/16~240
                    "uniform mat3 "+UNIFORM_COLOR_CONVERSION_MATRIX+"; \n" +
                    "void main(void) {\n" +
                    "   vec3 rgb, yuv;\n" +
                    "   if ("+UNIFORM_IS_FULL_RANGE+" == 1) {\n" +
                    "       yuv.x = texture2D("+UNIFORM_INPUT_TEXTURE_Y+", vTextureCoordinate).r;\n" +
                    "   } else {\n" +
                    "       yuv.x = texture2D("+UNIFORM_INPUT_TEXTURE_Y+", vTextureCoordinate).r - 0.0625;\n" +
                    "   }\n" +
                    "   yuv.y = texture2D("+UNIFORM_INPUT_TEXTURE_U+", vTextureCoordinate).r - 0.5;\n" +
                    "   yuv.z = texture2D("+UNIFORM_INPUT_TEXTURE_V+", vTextureCoordinate).r - 0.5;\n" +
                    "   rgb = "+UNIFORM_COLOR_CONVERSION_MATRIX+" * yuv;\n" +
                    "   gl_FragColor = vec4(rgb, 1.0);\n" +
                    "}\n";

    /**
     * Same source as YUV_VERTEX_SHADER.
     */
    public static final String NV12_VERTEX_SHADER =
            "precision mediump float;\n" +
                    "precision mediump int;\n" +
                    "attribute vec4 "+ ATTRIBUTE_POSITION +";\n" +
                    "attribute vec2 "+ ATTRIBUTE_TEXTURE_COORDINATE +";\n" +
                    "varying vec2 vTextureCoordinate;\n" +
                    "uniform mat4 uModelViewProjMatrix;\n" +
                    "void main() {\n" +
                    "   gl_Position = uModelViewProjMatrix * "+ ATTRIBUTE_POSITION +";\n" +
                    "   vTextureCoordinate = "+ ATTRIBUTE_TEXTURE_COORDINATE +";\n" +
                    "}\n";

    /**
     * Takes luma from one texture and both chroma values from the red and alpha channels of a
     * second, the layout a luminance-alpha texture of interleaved pairs gives. The result is
     * written as (rgb.z, rgb.y, rgb.x): if the matrix yields (0.9, 0.5, 0.1), red becomes 0.1 and
     * blue 0.9. As a result, a matrix used with YUV_FRAGMENT_SHADER gives red and blue exchanged
     * here.
     */
    public static final String NV12_FRAGMENT_SHADER =
            "precision mediump float;   \n" +
                    "precision mediump int;     \n" +
                    "varying vec2 vTextureCoordinate;   \n" +
                    "uniform sampler2D "+UNIFORM_INPUT_TEXTURE_Y+";  \n" +
                    "uniform sampler2D "+UNIFORM_INPUT_TEXTURE_UV+"; \n" +
                    "uniform int "+ UNIFORM_IS_FULL_RANGE +";\n" + // 1 --- 0-255; 0 --- 16~235/16~240
                    "uniform mat3 "+UNIFORM_COLOR_CONVERSION_MATRIX+"; \n" +
                    "void main(void) {\n" +
                    "   vec3 rgb, yuv; \n" +
                    "   if ("+UNIFORM_IS_FULL_RANGE+" == 1) {\n" +
                    "       yuv.x = texture2D("+UNIFORM_INPUT_TEXTURE_Y+", vTextureCoordinate).r;\n" +
                    "   } else {\n" +
                    "       yuv.x = texture2D("+UNIFORM_INPUT_TEXTURE_Y+", vTextureCoordinate).r - 0.0625;\n" +
                    "   }\n" +
                    "   yuv.yz = texture2D("+UNIFORM_INPUT_TEXTURE_UV+", vTextureCoordinate).ra - vec2(0.5, 0.5); \n" +
                    "   rgb = "+UNIFORM_COLOR_CONVERSION_MATRIX+" * yuv;\n" +
                    "   gl_FragColor = vec4(rgb.z, rgb.y, rgb.x, 1.0);  \n" +
                    "}\n";

    /**
     * Positions are used as given, with no matrix, so vertices must already be in clip space;
     * texture coordinates still pass through uTextureMatrix.
     */
    public static final String FADE_BLEND_VERTEX_SHADER =
                    "attribute vec4 "+ ATTRIBUTE_POSITION +";\n" +
                    "attribute vec4 "+ ATTRIBUTE_TEXTURE_COORDINATE +";\n" +
                    "varying vec2 vTextureCoordinate;\n" +
                    "uniform mat4 "+ UNIFORM_TEXTURE_MATRIX +";\n" +
                    "void main() {\n" +
                    "   gl_Position = "+ ATTRIBUTE_POSITION +";\n" +
                    "   vTextureCoordinate = ("+ UNIFORM_TEXTURE_MATRIX +" * "+ ATTRIBUTE_TEXTURE_COORDINATE +").xy;\n" +
                    "}\n";
    /**
     * Samples both textures at the same coordinate and mixes them linearly as first * (1 - t) +
     * second * t. So t = 0 shows the first texture, t = 1 shows the second, and t = 0.25 gives 75%
     * of the first.
     */
    public static final String FADE_BLEND_FRAGMENT_SHADER =
                    "precision mediump float; \n" +
                    "varying mediump vec2 vTextureCoordinate; \n" +
                    "uniform float "+UNIFORM_TWEEN_FACTOR+"; \n" +
                    "uniform sampler2D "+ UNIFORM_INPUT_IMAGE_TEXTURE +"; \n" +
                    "uniform sampler2D "+ UNIFORM_INPUT_IMAGE_TEXTURE2 +"; \n" +
                    "void main() {\n" +
                    "   gl_FragColor = mix(texture2D("+ UNIFORM_INPUT_IMAGE_TEXTURE +", vTextureCoordinate), texture2D("+UNIFORM_INPUT_IMAGE_TEXTURE2+", vTextureCoordinate), "+UNIFORM_TWEEN_FACTOR+");\n" +
                    "}\n";
}
