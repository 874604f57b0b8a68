// Stand-in for the renderer, compiled for tests only: a Robolectric shadow of GLES20 that answers the
// queries libGDX makes (shader status through IntBuffers, GL strings); every other GL call stays a no-op.
package gltest;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class ShadowGdxGLES20 extends ShadowGLES20 {
    private static int status(int pname) {
        return pname == GLES20.GL_COMPILE_STATUS || pname == GLES20.GL_LINK_STATUS
                || pname == GLES20.GL_VALIDATE_STATUS ? GLES20.GL_TRUE : 0;
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(params.position(), status(pname));
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), status(pname));
    }

    @Implementation
    protected static String glGetString(int name) {
        switch (name) {
            case GLES20.GL_VERSION: return "OpenGL ES 2.0 test";
            case GLES20.GL_VENDOR: return "test";
            case GLES20.GL_RENDERER: return "test";
            default: return "";
        }
    }
}
