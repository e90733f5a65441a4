/*
 * Picks an EGL configuration for a GLSurfaceView by trying five attribute lists in order and
 * returning the first that eglChooseConfig matches. The lists step down from 4-sample multisampled
 * RGB888 with 24-bit depth, to RGB888 then RGB565 with depth 24, then the same two with depth 16.
 * Each list requests the stencil size given to the constructor. When Build.BOARD is in the
 * blacklist, lists that ask for sample buffers are skipped.
 */
package app.render;

import android.opengl.GLSurfaceView;
import android.os.Build;

import syribex.log.LibLogger;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class MultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser {
  private static final String[] BLACKLISTED_BOARDS = new String[] {
    "primou",
    "primoc",
    "saga",
    "spade",
    "ace",
    "magnids",
    "vision",
    "vivow",
    "mahimahi",
    "MSM8225",
    "7x27"
  };

  /**
   * Stencil bits written into every attribute list; set once and reused by each chooseConfig call.
   */
  private final int stencilSize;

  public MultisampleConfigChooser(int stencilSize) {
    this.stencilSize = stencilSize;
  }

  @Override
  public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
    // The first spec that yields a config wins, so the preferred formats must stay at the front.
    int[][] confSpecs = {
        new int[] {
          EGL10.EGL_RED_SIZE, 8,
          EGL10.EGL_GREEN_SIZE, 8,
          EGL10.EGL_BLUE_SIZE, 8,
          EGL10.EGL_DEPTH_SIZE, 24,
          EGL10.EGL_STENCIL_SIZE, stencilSize,
          EGL10.EGL_SAMPLE_BUFFERS, 1,
          EGL10.EGL_SAMPLES, 4,
          EGL10.EGL_NONE
        },
        new int[] {
          EGL10.EGL_RED_SIZE, 8,
          EGL10.EGL_GREEN_SIZE, 8,
          EGL10.EGL_BLUE_SIZE, 8,
          EGL10.EGL_DEPTH_SIZE, 24,
          EGL10.EGL_STENCIL_SIZE, stencilSize,
          EGL10.EGL_NONE
        },
        new int[] {
          EGL10.EGL_RED_SIZE, 5,
          EGL10.EGL_GREEN_SIZE, 6,
          EGL10.EGL_BLUE_SIZE, 5,
          EGL10.EGL_DEPTH_SIZE, 24,
          EGL10.EGL_STENCIL_SIZE, stencilSize,
          EGL10.EGL_NONE
        },
        new int[] {
          EGL10.EGL_RED_SIZE, 8,
          EGL10.EGL_GREEN_SIZE, 8,
          EGL10.EGL_BLUE_SIZE, 8,
          EGL10.EGL_DEPTH_SIZE, 16,
          EGL10.EGL_STENCIL_SIZE, stencilSize,
          EGL10.EGL_NONE
        },
        new int[] {
          EGL10.EGL_RED_SIZE, 5,
          EGL10.EGL_GREEN_SIZE, 6,
          EGL10.EGL_BLUE_SIZE, 5,
          EGL10.EGL_DEPTH_SIZE, 16,
          EGL10.EGL_STENCIL_SIZE, stencilSize,
          EGL10.EGL_NONE
        },
      };

		// Boards in the blacklist get no multisampled configurations:
		boolean blacklisted = Arrays.asList(BLACKLISTED_BOARDS).contains(Build.BOARD);
		if (blacklisted) {
			LibLogger.debug("DefaultEGLConfigChooser: found board in multisampling blacklist: "
					+ Build.BOARD);
		}

		for (int i = 0; i < confSpecs.length; i++) {
			// Check whether the configuration spec list contains multisampling flags (>=1 sample buffers)
			boolean useMultisampling = false;
			if (blacklisted) {
				// Walks attribute/value pairs and stops one short of the end so that j + 1 stays
				// in bounds.
				for (int j = 0; j < confSpecs[i].length - 1; j++) {
					if (confSpecs[i][j] == EGL10.EGL_SAMPLE_BUFFERS && confSpecs[i][j + 1] > 0) {
						useMultisampling = true;
					}
				}
			}
			if (!useMultisampling) {
				// Asks for at most one config. numConfigs[0] is also checked because the call can
				// return true with zero matches.
				int[] numConfigs = new int[] { 0 };
				EGLConfig[] configs = new EGLConfig[1];
				if (egl.eglChooseConfig(display, confSpecs[i], configs, 1, numConfigs)
						&& numConfigs[0] > 0) {
					LibLogger.debug("DefaultEGLConfigChooser: selected display configuration: " + i);

					return configs[0];
				}
			}
		}
		// Reached only when every spec that was tried matched nothing.
		throw new IllegalArgumentException("eglChooseConfig failed");
  }
}
