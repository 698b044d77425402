/*
 * Turns a JSON transition description into a GLES2 program and draws one full-screen frame that
 * blends two textures by a progress value. parseTransition reads the glsl body, name, paramsTypes
 * and defaultParams. It then uploads sampler2D images as textures, compiles the glsl between a
 * fixed header and footer, and caches uniform locations, in that order. render binds from and to
 * on units 0 and 1 and pushes every default parameter before drawing. release frees the program
 * and textures so the object can parse again; every call needs a current GL context.
 */
package com.zalsaza.gpuimagefilter.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import ads.impl.base.BitmapTexture;
import ads.impl.base.GlMatrix;
import com.dorvarex.lanvivan.basesdk.utils.Logger;
import ads.impl.base.PerfTrace;

public class GLTransitionRenderer {
    /**
     * Passes positions through and flips v once; getFromColor and getToColor flip it back, so
     * textures are sampled at the incoming coordinate while transition() sees y reversed. Example:
     * aTextureCoord y 0 gives vTextureCoord y 1, and the lookup uses 1 - 1 = 0.
     */
    static String vertexShaderSource = "attribute vec4 aPosition; \n" +
            "attribute vec4 aTextureCoord; \n" +
            "varying vec2 vTextureCoord; \n" +
            "void main() \n" +
            "{ \n" +
            "  gl_Position = aPosition; \n" +
            "  vec2 uv = aTextureCoord.xy;\n" +
            "  vTextureCoord = vec2(uv.x, 1.0 - uv.y);\n" +
            "}";


    /**
     * These are the uniforms every transition may read. render sets from, to and progress. ratio,
     * _fromR and _toR get a value only if defaultParams names them; otherwise they keep the zero
     * that GL gives uniforms at link time.
     */
    static String fragmentHeaderSource = "precision lowp float; \n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D from;\n" +
            "uniform sampler2D to;\n" +
            "uniform float progress;\n" +
            "uniform float ratio;\n" +
            "uniform float _fromR;\n" +
            "uniform float _toR;\n" +
            "\n" +
            "vec4 getFromColor(vec2 uv) {\n" +
            "  return texture2D(from, vec2(uv.x, 1.0 - uv.y));\n" +
            "}\n" +
            "\n" +
            "vec4 getToColor(vec2 uv) {\n" +
            "  return texture2D(to, vec2(uv.x, 1.0 - uv.y));\n" +
            "}\n" +
            "\n\n" +
            "";
    /**
     * main calls transition(vTextureCoord), so the glsl given to setupProgram must define vec4
     * transition(vec2).
     */
    static String fragmentFooterSource = "void main() {\n" +
            "  gl_FragColor = transition(vTextureCoord);\n" +
            "}\n";

    /**
     * A plain crossfade body in that form: progress 0 shows from, 1 shows to, and 0.25 gives 75%
     * from and 25% to.
     */
    public static String transitionFunctionSource = "vec4 transition (vec2 uv) {\n" +
            "  return mix(\n" +
            "    getFromColor(uv),\n" +
            "    getToColor(uv),\n" +
            "    progress\n" +
            "  );\n" +
            "}\n";

    private static HashMap<String, String> jsonToStringMap(JsonObject jsonObject) {
        HashMap<String, String> map = new HashMap<>();
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        Gson gson = new Gson();
        map = gson.fromJson(jsonObject, type);
        return map;
    }

    private String glslSource = "";
    private String transitionName = "";

    public final String getName() {
        return this.transitionName;
    }

    // parameters
    private JsonObject defaultParams = null;
    /**
     * A non-null paramsTypes marks a parsed transition: parseTransition refuses to run again until
     * release sets it back to null.
     */
    private JsonObject paramsTypes = null;
    /**
     * samplerTextures maps a sampler parameter name to its GL texture id. samplerTextureIds maps
     * the same name to a counter starting at 1, which applyUniform offsets by one to pick the
     * texture unit.
     */
    private LinkedHashMap<String, Integer> samplerTextures = null;
    private LinkedHashMap<String, Integer> samplerTextureIds = null;
    private Integer textureUnitCount = 0;

    // vertex; texture; uniforms
    private int positionAttribLocation = -1;
    private int texCoordAttribLocation = -1;
    private int progressUniformLocation = -1;
    private int fromUniformLocation = -1;
    private int toUniformLocation = -1;
    /**
     * Stays 0 when compile or link fails, and the locations read from it are then -1.
     */
    private int programId = 0;
    /**
     * Maps each parameter name to its uniform location; names the program does not use map to -1,
     * and GL ignores glUniform calls at -1.
     */
    private HashMap<String, Integer> uniformLocations = null;

    public void parseTransition(String jsonStr) {
        // Rejects a second parse before release, and rejects null or empty input, with only a log.
        if((paramsTypes != null)||(jsonStr == null)||(jsonStr.isEmpty()))
        {
            Logger.e("SwitchSource", "GLTransitionRender parseTransitionJSON error jsonString " + jsonStr);
            return;
        }
        // Any RuntimeException here clears both parameter objects so the check below stops the
        // parse. Causes include malformed JSON, a non-object root, or a missing glsl or name
        // field.
        try{
            JsonParser parser = new JsonParser();
            JsonElement root = parser.parse(jsonStr);
            JsonObject jsonObject = root.getAsJsonObject();
            paramsTypes = jsonObject.getAsJsonObject("paramsTypes");
            defaultParams = jsonObject.getAsJsonObject("defaultParams");
            glslSource = jsonObject.get("glsl").getAsString();
            transitionName = jsonObject.get("name").getAsString();
        }catch(RuntimeException e) {
            e.printStackTrace();
            paramsTypes = null;
            defaultParams = null;
        }

        // Both objects must exist with the same number of entries. A transition without parameters
        // still needs two empty objects, and 3 types against 2 defaults aborts before any GL work.
        if(!((paramsTypes != null)&&(defaultParams != null)&&(paramsTypes.size() == defaultParams.size()))) {
            Logger.e("SwitchSource", "GLTransitionRender parseTransitionJSON error! ");
            return;
        }

        // Order matters: uniform locations can only be read once setupProgram has set programId.
        loadSamplerTextures();
        setupProgram(glslSource);
        cacheUniformLocations();
    }

    /**
     * Each sampler2D parameter's default value is an image file path. The image is decoded and
     * wrapped in a BitmapTexture, and the bitmap is recycled once its texture id is taken. Names
     * get counters 1, 2 and so on in paramsTypes order.
     */
    private void loadSamplerTextures() {
        try {
            Iterator<Map.Entry<String, JsonElement>> itr = paramsTypes.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, JsonElement> entry = itr.next();
                if (entry.getValue().getAsString().equals("sampler2D")) {
                    if (samplerTextures == null) {
                        samplerTextures = new LinkedHashMap<>();
                    }
                    if (samplerTextureIds == null) {
                        samplerTextureIds = new LinkedHashMap<>();
                    }

                    String imagePath = defaultParams.get(entry.getKey()).getAsString();
                    Bitmap bmp = BitmapFactory.decodeFile(imagePath);
                    BitmapTexture bmpTexture0 = new BitmapTexture(bmp, false);

                    int texture0 = bmpTexture0.getTextureId();
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                    samplerTextures.put(entry.getKey(), texture0);

                    // Incrementing before the put makes the first sampler 1, which with
                    // applyUniform's +1 lands on unit 2, clear of units 0 and 1; two samplers use
                    // units 2 and 3.
                    textureUnitCount += 1;
                    samplerTextureIds.put(entry.getKey(), textureUnitCount);
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    static String buildFragmentSource(String code) {
        return fragmentHeaderSource + code + fragmentFooterSource;
    }

    /**
     * Returns the shader handle, or 0 after deleting the shader if compilation failed.
     */
    public static int compileShader(int shaderType, String shaderCode) {
        int shader = GLES20.glCreateShader(shaderType);

        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        int shaderLogCompileResult[] = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, shaderLogCompileResult, 0);
        if (shaderLogCompileResult[0] == 0) {
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * Returns a linked program or 0. A failed fragment compile also deletes the vertex shader, and
     * a failed link logs the program log and deletes the program. Deleting the shaders after
     * linking is deferred by GL while they stay attached to a live program.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader;
        int fragmentShader;
        int program;
        int linkStatus[] = new int[1];

        vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }

        fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        program = GLES20.glCreateProgram();
        if (program == 0) {
            Logger.e("GLTransitionRender", "Could not create program");
        }

        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);

        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);

        if (linkStatus[0] != GLES20.GL_TRUE) {
            Logger.e("GLTransitionRender", "Could not link program: ");
            Logger.e("GLTransitionRender", GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }

        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        return program;
    }

    /**
     * Must run with the same GL context current, and GL ignores deletion of program 0. Clearing
     * paramsTypes and resetting textureUnitCount lets parseTransition load a new transition with
     * units counted from 1 again.
     */
    public void release() {
        GLES20.glDeleteProgram(programId);
        defaultParams = null;
        paramsTypes = null;
        glslSource = "";
        if(samplerTextures != null) {
            for (Integer texture : samplerTextures.values()) {
                GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            }
            samplerTextures.clear();
        }
        samplerTextures = null;
        if(samplerTextureIds != null)
        samplerTextureIds.clear();
        samplerTextureIds = null;
        textureUnitCount = 0;
    }

    /**
     * Public, so a caller can compile a body such as transitionFunctionSource directly. That path
     * skips sampler loading and uniform caching, and applyUniforms then returns at once because
     * defaultParams is null.
     */
    public void setupProgram(String transitionSource) {
        programId = createProgram(vertexShaderSource, buildFragmentSource(transitionSource));
        positionAttribLocation = GLES20.glGetAttribLocation(programId, "aPosition");
        texCoordAttribLocation = GLES20.glGetAttribLocation(programId, "aTextureCoord");
        progressUniformLocation = GLES20.glGetUniformLocation(programId, "progress");
        fromUniformLocation = GLES20.glGetUniformLocation(programId, "from");
        toUniformLocation = GLES20.glGetUniformLocation(programId, "to");
    }

    /**
     * Must run after the program is linked; sampler names get a location too.
     */
    private void cacheUniformLocations() {
        if ((defaultParams ==  null) || (paramsTypes == null)) {
            return;
        }

        uniformLocations = new HashMap<>();
        Iterator<Map.Entry<String, JsonElement>> itr = defaultParams.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, JsonElement> entry = itr.next();
            String uniformName = entry.getKey();
            Integer location = GLES20.glGetUniformLocation(programId, uniformName);
            uniformLocations.put(entry.getKey(), location);
        }
    }

    /**
     * Runs on every render with the program already in use, since glUniform writes to the current
     * program; the same defaults are pushed each frame.
     */
    private void applyUniforms() {
        if (defaultParams == null) {
            return;
        }

        Iterator<Map.Entry<String, JsonElement>> itr = defaultParams.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, JsonElement> param = itr.next();
            applyUniform(param.getKey());
        }
    }

    /**
     * Chooses the glUniform call from the type string in paramsTypes. Vector types are set only
     * when the default is a JSON array, read by position, so [1, 2] for a vec3 throws on index 2.
     * bool becomes 1 or 0, and unknown types are skipped.
     */
    private void applyUniform(String name) {
        if ((name == null) || (paramsTypes.get(name) == null)) {
            return;
        }

        String type = paramsTypes.get(name).getAsString();

        if (type.equals("vec4")) {
            if (defaultParams.get(name).isJsonArray()) {
                JsonArray array = defaultParams.get(name).getAsJsonArray();
                GLES20.glUniform4f(uniformLocations.get(name),
                        array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat(), array.get(3).getAsFloat());
            }
        }
        else if (type.equals("float")) {
            float value = defaultParams.get(name).getAsFloat();
            GLES20.glUniform1f(uniformLocations.get(name), value);
        }
        else if (type.equals("int")) {
            int value = defaultParams.get(name).getAsInt();
            GLES20.glUniform1i(uniformLocations.get(name), value);
        }
        else if (type.equals("ivec2")) {
            if (defaultParams.get(name).isJsonArray()) {
                JsonArray array = defaultParams.get(name).getAsJsonArray();
                GLES20.glUniform2i(uniformLocations.get(name),
                        array.get(0).getAsInt(), array.get(1).getAsInt());
            }
        }
        else if (type.equals("vec2")) {
            if (defaultParams.get(name).isJsonArray()) {
                JsonArray array = defaultParams.get(name).getAsJsonArray();
                GLES20.glUniform2f(uniformLocations.get(name),
                        array.get(0).getAsFloat(), array.get(1).getAsFloat());
            }
        }
        else if (type.equals("vec3")) {
            if (defaultParams.get(name).isJsonArray()) {
                JsonArray array = defaultParams.get(name).getAsJsonArray();
                GLES20.glUniform3f(uniformLocations.get(name),
                        array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
            }
        }
        else if (type.equals("bool")) {
            int value = defaultParams.get(name).getAsBoolean() ? 1 : 0;
            GLES20.glUniform1i(uniformLocations.get(name), value);
        }
        else if (type.equals("sampler2D")) {
            if ((samplerTextures == null) || (samplerTextureIds == null)) {
                Logger.e("SwitchSource", "GLTransitionRender mapUniform sampler2D error! ");
                return;
            }

            // units 0 and 1 hold the from/to textures, so extra samplers start above them
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + samplerTextureIds.get(name) + 1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, samplerTextures.get(name));

            // The sampler uniform takes the unit number, not the texture id, and must match the
            // unit made active above: counter 1 gives unit 2 and value 2.
            GLES20.glUniform1i(uniformLocations.get(name), samplerTextureIds.get(name) + 1);
        }
    }

    public void render(int fromTexture, int toTexture, float progress, int surfaceWidth, int surfaceHeight) {
        PerfTrace.trace("render start");
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glUseProgram(programId);
        // Two floats per vertex, tightly packed, come from the shared GlMatrix buffers; the draw
        // below reads four vertices from each.
        GLES20.glVertexAttribPointer(positionAttribLocation, 2, GLES20.GL_FLOAT, false, 0, GlMatrix.VERTEX_COORDS_BUFFER);
        GLES20.glEnableVertexAttribArray(positionAttribLocation);
        GLES20.glVertexAttribPointer(texCoordAttribLocation, 2, GLES20.GL_FLOAT, false, 0, GlMatrix.TEXTURE_COORDS_BUFFER);
        GLES20.glEnableVertexAttribArray(texCoordAttribLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fromTexture);
        GLES20.glUniform1i(fromUniformLocation, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toTexture);
        GLES20.glUniform1i(toUniformLocation, 1);
        GLES20.glUniform1f(progressUniformLocation, progress);


        // Comes after glUseProgram and after units 0 and 1 are bound, so sampler parameters take
        // units from 2 up.
        applyUniforms();

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionAttribLocation);
        GLES20.glDisableVertexAttribArray(texCoordAttribLocation);
        // Unbinds only the active unit, which is the last sampler unit if there is one and
        // otherwise unit 1.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        PerfTrace.trace("render end");
    }
}
