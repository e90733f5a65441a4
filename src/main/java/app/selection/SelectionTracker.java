/*
 * Keeps the selected list positions and repaints every registered SelectableViewHolder after each
 * change; holders join through track when they are built and call isSelected while they repaint.
 */
package app.selection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Holds which list positions are selected (one at a time: selecting a position drops the earlier
 * one) and repaints the holders that show them.
 */
public class SelectionTracker {
    private final List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Weak keys let the holders that the RecyclerView drops be collected without an untrack call;
     * the Boolean values carry nothing.
     */
    private final Map<SelectableViewHolder, Boolean> holders = new WeakHashMap<>();
    private boolean selectable;

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (!selectable) {
            clearSelections();
        }
    }

    public void setSelected(int position, long id, boolean selected) {
        // While not selectable, selection requests are ignored, and turning selection off clears
        // it.
        if (!selectable) {
            return;
        }
        // Clearing before adding keeps at most one position, so selected false clears everything,
        // whatever the position.
        selectedPositions.clear();
        if (selected) {
            selectedPositions.add(position);
        }
        refreshHolders();
    }

    public boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    public void clearSelections() {
        selectedPositions.clear();
        refreshHolders();
    }

    public List<Integer> getSelectedPositions() {
        return Collections.unmodifiableList(selectedPositions);
    }

    void track(SelectableViewHolder holder) {
        holders.put(holder, Boolean.TRUE);
    }

    private void refreshHolders() {
        // Iterates over a copy of the keys rather than the live weak map.
        for (SelectableViewHolder holder : new ArrayList<>(holders.keySet())) {
            holder.refreshSelection();
        }
    }
}
