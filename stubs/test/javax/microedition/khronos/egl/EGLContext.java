// Stand-in for the renderer, compiled for tests only: replaces android-all's EGLContext, whose static
// initialiser runs the real gles_jni natives. getEGL() answers as a device with one GLES2 config would.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * getEGL() answers with fixed values, not the native EGL Android's class wraps; each display and
 * config returned is one shared object.
 */
public abstract class EGLContext {
    private static final EGLDisplay DISPLAY = new EGLDisplay() { };
    private static final EGLConfig CONFIG = new EGLConfig() { };

    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] {EGL11.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "eglGetDisplay":
                    case "eglGetCurrentDisplay":
                        return DISPLAY;
                    case "eglInitialize":
                        if (args[1] != null) { ((int[]) args[1])[0] = 1; ((int[]) args[1])[1] = 4; }
                        return true;
                    case "eglChooseConfig":
                    case "eglGetConfigs": {
                        EGLConfig[] configs = (EGLConfig[]) args[method.getName().equals("eglChooseConfig") ? 2 : 1];
                        int[] count = (int[]) args[args.length - 1];
                        if (configs != null && configs.length > 0) configs[0] = CONFIG;
                        if (count != null) count[0] = 1;
                        return true;
                    }
                    case "eglGetError":
                        return EGL10.EGL_SUCCESS;
                    case "eglQueryString":
                        return "";
                    // Unlisted calls return true, 0 or null by return type.
                    default:
                        Class<?> type = method.getReturnType();
                        if (type == boolean.class) return true;
                        if (type == int.class) return 0;
                        return null;
                }
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
