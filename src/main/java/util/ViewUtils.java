/*
 * Holds one static helper that sets up focus on a freshly inflated view tree.
 */
package util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {
    /**
     * Lets the inflated screen's root take focus before its children, so a scrolling screen opens
     * at its top instead of jumping to a focusable child such as a pager.
     */
    public static void prepare(View root) {
        if (root instanceof ViewGroup) {
            ((ViewGroup) root).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        }
        // requestFocus fails in touch mode on a view that is not focusable in touch mode, so this
        // call must come first.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
    }
}
