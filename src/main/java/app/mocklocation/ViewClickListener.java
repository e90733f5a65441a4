/*
 * Forwards a view click to a subclass hook; onClick is final, so subclasses can only override
 * onViewClicked.
 */
package app.mocklocation;

import android.view.View;

public abstract class ViewClickListener implements View.OnClickListener {
    public abstract void onViewClicked(View clickedView);

    @Override
    public final void onClick(View view) {
        onViewClicked(view);
    }
}
