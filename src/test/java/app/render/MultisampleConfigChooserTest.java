/*
 * Checks which EGL config specs MultisampleConfigChooser asks for, and in what order. It does this
 * by changing Build.BOARD and recording every spec passed to a fake EGL10. The fake reports zero
 * configs for any spec that contains EGL_SAMPLE_BUFFERS and one config otherwise. The number of
 * recorded specs therefore shows how many the chooser tried before one matched. Build.BOARD is
 * static state, so it is put back after every test.
 */
package app.render;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MultisampleConfigChooserTest {
    /**
     * Read when the test instance is created, before any test changes the board; JUnit creates a
     * new instance for each test.
     */
    private final String board = Build.BOARD;
    /**
     * Specs in the order the chooser passed them, kept as the same arrays it passed.
     */
    private final List<int[]> tried = new ArrayList<>();
    /**
     * An empty config used only as a marker, so the test can check that chooseConfig returns what
     * the fake handed out.
     */
    private final EGLConfig config = new EGLConfig() {
    };

    private final EGL10 egl = new FakeEgl();

    @After
    public void restoreBoard() {
        // Writes the static Build field back so that later tests see the real board.
        ReflectionHelpers.setStaticField(Build.class, "BOARD", board);
    }

    @Test
    public void listedBoardSkipsMultisampledSpecs() {
        ReflectionHelpers.setStaticField(Build.class, "BOARD", "saga");
        assertEquals(config, new MultisampleConfigChooser(8).chooseConfig(egl, null));
        // the first spec asked for is the plain RGB888, depth 24 one, with the stencil size given
        assertEquals(1, tried.size());
        // -1 means the first spec carries no sample-buffer key at all.
        assertEquals(-1, indexOf(tried.get(0), EGL10.EGL_SAMPLE_BUFFERS));
        // In an attribute list, each value follows its key, so the entry after EGL_STENCIL_SIZE is
        // the stencil size.
        assertEquals(8, tried.get(0)[indexOf(tried.get(0), EGL10.EGL_STENCIL_SIZE) + 1]);
    }

    @Test
    public void otherBoardsTryMultisamplingFirst() {
        // Differs from the other test's board only in case, so this test shows the board match is
        // case sensitive.
        ReflectionHelpers.setStaticField(Build.class, "BOARD", "Saga");
        assertEquals(config, new MultisampleConfigChooser(0).chooseConfig(egl, null));
        // zero configs for the multisampled spec fall through to the next one
        assertEquals(2, tried.size());
        // The first spec asks for one sample buffer; the fake returns zero configs for it, so a
        // second spec is tried.
        assertEquals(1, tried.get(0)[indexOf(tried.get(0), EGL10.EGL_SAMPLE_BUFFERS) + 1]);
    }

    /**
     * Walks keys at even positions only, so a value is never mistaken for a key, and the last
     * element, which has nothing after it, is never read as a key. For example, {A, 1, B, 8, X}
     * checks positions 0 and 2 and returns 2 for B.
     */
    private static int indexOf(int[] spec, int key) {
        for (int i = 0; i < spec.length - 1; i += 2) {
            if (spec[i] == key) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An EGL that has configs for every spec without multisampling. (A proxy would load EGL10's
     * constants, which need the platform's native EGL.)
     */
    private class FakeEgl implements EGL10 {
        @Override
        public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] configs, int size, int[] count) {
            tried.add(spec);
            // A count of zero tells the chooser nothing matched, so it moves on to its next spec.
            count[0] = indexOf(spec, EGL10.EGL_SAMPLE_BUFFERS) >= 0 ? 0 : 1;
            // Filled in every time, so whichever spec matches, the chooser gets the marker config
            // back.
            configs[0] = config;
            return true;
        }

        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) { return false; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { return false; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int r) { return null; }
        public EGLDisplay eglGetDisplay(Object d) { return null; }
        public int eglGetError() { return 0; }
        public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
        public String eglQueryString(EGLDisplay d, int n) { return null; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglTerminate(EGLDisplay d) { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglReleaseThread() { return false; }
        public boolean eglWaitNative(int e, Object b) { return false; }
    }
}
