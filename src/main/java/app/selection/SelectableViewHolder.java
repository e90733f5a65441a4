/*
 * Keeps a list row's background and activated state in step with a SelectionTracker. The holder
 * registers itself with the tracker when it is created, then repaints whenever the tracker
 * changes, a background is set, or the row is attached to a window.
 */
package app.selection;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row that shows whether its position is selected in the tracker: the selection background and
 * the activated state when it is, the default background when not.
 */
public class SelectableViewHolder extends RecyclerView.ViewHolder {
    private final SelectionTracker tracker;
    private Drawable selectionBackground;
    private Drawable defaultBackground;

    public SelectableViewHolder(View itemView, SelectionTracker tracker) {
        super(itemView);
        this.tracker = tracker;
        // Registering here lets the tracker repaint this row on every selection change without the
        // adapter rebinding it.
        tracker.track(this);
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // A recycled row may now sit at another position, so its look is worked out again
                // on every attach.
                refreshSelection();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setSelectionBackground(Drawable drawable) {
        selectionBackground = drawable;
        refreshSelection();
    }

    public void setDefaultBackground(Drawable drawable) {
        defaultBackground = drawable;
        refreshSelection();
    }

    public boolean isSelected() {
        int position = getLayoutPosition();
        // A row that is not yet laid out reports NO_POSITION and counts as unselected.
        return position != RecyclerView.NO_POSITION && tracker.isSelected(position);
    }

    void refreshSelection() {
        boolean selected = isSelected();
        Drawable background = selected ? selectionBackground : defaultBackground;
        // Skips setBackground when that drawable is already in place, which avoids a needless
        // redraw.
        if (itemView.getBackground() != background) {
            itemView.setBackground(background);
        }
        itemView.setActivated(selected);
    }
}
