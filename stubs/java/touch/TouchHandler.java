// A stand-in for the 3D map engine's touch handler, because the engine library is not served
// here.
package touch;

import android.view.MotionEvent;

public interface TouchHandler {
    /** True when the handler took the event, so nobody else sees it. */
    boolean handleTouch(MotionEvent e);
}
