package ads.impl.base;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The full-screen quad (as a triangle strip), its texture coordinates and the identity matrix
 * shared by the renderers, and the unit quad (-0.5..0.5) that the viewport renderers scale to the
 * frame with their MVP matrix. The arrays are shared: copy them before changing them.
 */
public class GlMatrix {
    public static final float[] VERTEX_COORDS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    public static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    public static final float[] IDENTITY_MATRIX = {1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f};
    public static final FloatBuffer VERTEX_COORDS_BUFFER = createFloatBuffer(VERTEX_COORDS);
    public static final FloatBuffer VERTEX_BUFFER = createFloatBuffer(new float[]{-0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f});
    public static final FloatBuffer TEXTURE_COORDS_BUFFER = createFloatBuffer(TEXTURE_COORDS);

    public static FloatBuffer createFloatBuffer(float[] coords) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords);
        buffer.position(0);
        return buffer;
    }
}
