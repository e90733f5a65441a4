/*
 * Shows favorites in a RecyclerView with one row layout, and reports clicks, long clicks and
 * favorite toggles on a row to a FavoriteListener. addFavorite, removeFavorite, updateFavorite and
 * setFavorites each change the list and then send the matching RecyclerView notification, so the
 * rows stay in step with the data. A SelectionTracker shared with every row holder records
 * selected rows by list index, and selectFavorite and getSelectedFavorite translate between
 * favorites and those indices. bind uses a Context captured in onCreateViewHolder, which
 * RecyclerView calls before it binds any holder.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.melnerex.hideyourgps.R;
import com.melnerex.hideyourgps.ui.FavoriteView;

import app.model.Favorite;
import app.selection.SelectableViewHolder;
import app.selection.SelectionTracker;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed to each FavoriteViewHolder through its constructor, so one tracker holds the
     * selection state for all rows.
     */
    private final SelectionTracker selection = new SelectionTracker();
    private final FavoriteListener listener;
    /**
     * setFavorites replaces the whole list, and the adapter then keeps and changes the caller's
     * list rather than a copy.
     */
    private List<Favorite> favorites = new ArrayList<>();
    /**
     * Taken from the parent view in onCreateViewHolder and read by bind to load the built-in icon.
     */
    private Context context;


    public FavoriteAdapter(FavoriteListener favoriteListener) {
        this.listener = favoriteListener;
        selection.setSelectable(true);
    }

    public void setSelectable(boolean isSelectable) {
    }

    public void clearSelection() {
        selection.clearSelections();
        notifyDataSetChanged();
    }

    /**
     * The lookup uses equals. The index is taken before removal because notifyItemRemoved needs
     * the row's old position. A favorite that is not in the list changes nothing.
     */
    public void removeFavorite(Favorite favorite) {
        int position = favorites.indexOf(favorite);
        if (position > -1) {
            favorites.remove(favorite);
            notifyItemRemoved(position);
        }
    }

    /**
     * Puts the new instance at the index of an equal favorite, so an object that equals an
     * existing one can carry updated fields. Favorites that are not in the list are ignored.
     */
    public void updateFavorite(Favorite favorite) {
        int position = favorites.indexOf(favorite);
        if (position > -1) {
            favorites.set(position, favorite);
            notifyItemChanged(position);
        }
    }

    /**
     * Marks the row of an equal favorite as selected and redraws every row. A favorite that is not
     * in the list clears any existing selection instead.
     */
    public void selectFavorite(Favorite favorite) {
        int position = favorites.indexOf(favorite);
        if (position >= 0) {
            selection.setSelected(position, 0L, true);
            notifyDataSetChanged();
        } else {
            clearSelection();
        }
    }

    /**
     * Returns the favorite at the first selected index, or null when nothing is selected. The
     * index is read against the current list, so it returns whichever favorite now sits at that
     * position.
     */
    public Favorite getSelectedFavorite() {
        Favorite favorite = null;
        if (!selection.getSelectedPositions().isEmpty()) {
            int position = selection.getSelectedPositions().get(0);
            favorite = favorites.get(position);
        }

        return favorite;
    }

    /**
     * position must be between 0 and the list size inclusive, or List.add throws
     * IndexOutOfBoundsException.
     */
    public void addFavorite(Favorite favorite, int position) {
        favorites.add(position, favorite);
        notifyItemInserted(position);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public void setFavorites(List<Favorite> favorites) {
        this.favorites = favorites;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return favorites.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            default:
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                context = parent.getContext();
                // Every row uses this layout, because getItemViewType returns 0 for all positions.
                View view = inflater.inflate(R.layout.list_item_favorite_h, parent, false);
                // Used as both the selected and the default background of the row.
                Drawable d = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.station_list_selector);
                holder = new FavoriteViewHolder(view, d);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Bind item data to view holders
        Favorite favorite = favorites.get(position);

        switch (holder.getItemViewType()) {
            case 0:
                FavoriteViewHolder favoriteHolder = (FavoriteViewHolder) holder;
                favoriteHolder.bind(favorite);
                break;
        }
    }

    public interface FavoriteListener {
        void onItemClick(Favorite favorite);

        boolean onItemLongClick(Favorite favorite);

        void onFavoriteChanged(Favorite favorite, boolean isFavorite);
    }

    protected class FavoriteViewHolder extends SelectableViewHolder implements View.OnClickListener, View.OnLongClickListener, FavoriteView.OnFavoriteChangeListener {
        private final TextView addressView;
        private final ImageView iconView;
        private Favorite item;


        FavoriteViewHolder(View itemView, Drawable selectionDrawable) {
            super(itemView, selection);

            setSelectionBackground(selectionDrawable);
            setDefaultBackground(selectionDrawable);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            iconView = itemView.findViewById(R.id.fav_icon);
            addressView = itemView.findViewById(R.id.address);
        }

        void bind(Favorite favorite) {
            item = favorite;
            addressView.setText(favorite.getName());

            // A null or empty icon URL shows the built-in icon directly. Otherwise Picasso loads
            // the URL and shows the same icon until the image arrives.
            if (item.getIconUrl() != null && !item.getIconUrl().isEmpty()) {
                Picasso.get().load(item.getIconUrl())
                        .placeholder(context.getResources().getDrawable(R.drawable.a_object))
                        .into(iconView);
            } else {
                iconView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.a_object));
            }
        }

        @Override
        public void onFavoriteChanged(FavoriteView view, boolean isFavorite) {
            // Forwards the toggle together with the favorite this holder last bound.
            listener.onFavoriteChanged(item, isFavorite);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(item);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return listener.onItemLongClick(item);
        }
    }
}
