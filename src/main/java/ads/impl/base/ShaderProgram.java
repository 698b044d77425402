package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;
import android.opengl.GLES20;

import java.util.HashMap;

/**
 * A linked GLES2 program with cached uniform locations. Needs a current GL context.
 */
public class ShaderProgram {
    private static final String TAG = "ShaderProgram";
    private int programId = 0;
    private final HashMap<String, Integer> uniforms = new HashMap<String, Integer>();

    public boolean create(String vertexSource, String fragmentSource) {
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return false;
        }
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShader);
        GLES20.glAttachShader(programId, fragmentShader);
        boolean linked = link();
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (!linked) {
            Logger.error(TAG, "link failed: " + GLES20.glGetProgramInfoLog(programId));
            destroy();
        }
        return linked;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Logger.error(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private boolean link() {
        GLES20.glLinkProgram(programId);
        uniforms.clear();
        int[] status = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, status, 0);
        return status[0] != 0;
    }

    /**
     * A binding takes effect only at link time, so the program is linked again.
     */
    public void bindAttribLocation(String name, int index) {
        GLES20.glBindAttribLocation(programId, index, name);
        link();
    }

    public void use() {
        GLES20.glUseProgram(programId);
    }

    public void unuse() {
        GLES20.glUseProgram(0);
    }

    private int location(String name) {
        Integer location = uniforms.get(name);
        if (location == null) {
            location = GLES20.glGetUniformLocation(programId, name);
            uniforms.put(name, location);
        }
        return location;
    }

    public void setUniformMatrix(String name, int count, boolean transpose, float[] matrix) {
        GLES20.glUniformMatrix4fv(location(name), count, transpose, matrix, 0);
    }

    public void setUniformSampler(String name, int unit) {
        GLES20.glUniform1i(location(name), unit);
    }

    public void setUniform(String name, float value) {
        GLES20.glUniform1f(location(name), value);
    }

    public void destroy() {
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
        uniforms.clear();
    }
}
