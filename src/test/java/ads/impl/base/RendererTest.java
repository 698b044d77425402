package ads.impl.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.opengl.Matrix;

import com.zalsaza.toolbox.gles.shaders.GLProgramManager;
import com.zalsaza.toolbox.video.VideoModeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import lanvivan.AppTestRunner;

/** Viewport, MVP and crop maths of the renderers, and the shader program cache (GL calls are no-ops here). */
@RunWith(AppTestRunner.class)
public class RendererTest {
    private static float[] project(float[] mvp, float x, float y) {
        float[] out = new float[4];
        Matrix.multiplyMV(out, 0, mvp, 0, new float[]{x, y, 0f, 1f}, 0);
        return new float[]{out[0], out[1]};
    }

    @Test
    public void viewportFitsTheFrameAndTheQuadFillsIt() {
        CropRenderer renderer = new CropRenderer();
        renderer.draw(1, GlMatrix.IDENTITY_MATRIX, 1920, 1080, 1080, 1920);
        assertEquals(0, renderer.viewportX);
        assertEquals(656, renderer.viewportY);
        assertEquals(1080, renderer.viewportWidth);
        assertEquals(608, renderer.viewportHeight);
        assertArrayEquals(new float[]{1f, 1f}, project(renderer.mvpMatrix, 0.5f, 0.5f), 1e-4f);
        assertArrayEquals(new float[]{-1f, -1f}, project(renderer.mvpMatrix, -0.5f, -0.5f), 1e-4f);

        renderer.setScaleMode(VideoModeUtils.VideoMode.AspectFill);
        renderer.setFlipHorizontal(true);
        renderer.draw(1, GlMatrix.IDENTITY_MATRIX, 1920, 1080, 1080, 1920);
        assertEquals(-1166, renderer.viewportX);
        assertEquals(3413, renderer.viewportWidth);
        assertArrayEquals(new float[]{1f, -1f}, project(renderer.mvpMatrix, 0.5f, 0.5f), 1e-4f);
    }

    @Test
    public void cropMapsTheRectangleOntoTheTexture() {
        CropRenderer renderer = new CropRenderer();
        renderer.setCrop(100, 200, 800, 600, 1920, 1080);
        float[] coords = ReflectionHelpers.getField(renderer, "texCoords");
        assertArrayEquals(new float[]{100f / 1920, 280f / 1080, 900f / 1920, 280f / 1080, 100f / 1920, 880f / 1080, 900f / 1920, 880f / 1080}, coords, 1e-6f);
        assertArrayEquals(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f}, GlMatrix.TEXTURE_COORDS, 0f);
        renderer.draw(1, GlMatrix.IDENTITY_MATRIX, 1920, 1080, 400, 300);
        assertEquals(400, renderer.viewportWidth);
        assertEquals(300, renderer.viewportHeight);
    }

    @Test
    public void programsAreBuiltOnceUntilReleased() {
        GLProgramManager manager = new GLProgramManager();
        ShaderProgram program = manager.getProgram(GLProgramManager.ProgramType.CLIP_TEXTURE_FRAGMENT_PROGRAM);
        assertSame(program, manager.getProgram(GLProgramManager.ProgramType.CLIP_TEXTURE_FRAGMENT_PROGRAM));
        assertNotSame(program, manager.getProgram(GLProgramManager.ProgramType.CLIP_TEXTURE_FRAGMENT_EXT_PROGRAM));
        manager.release();
        assertNotSame(program, manager.getProgram(GLProgramManager.ProgramType.CLIP_TEXTURE_FRAGMENT_PROGRAM));
    }
}
