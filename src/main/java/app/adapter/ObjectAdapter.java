/*
 * Shows stations in a RecyclerView as list or grid rows, each with a name, a logo and a favorite
 * toggle, and passes clicks, long clicks and toggles to an ObjectListener. Items are added one at
 * a time at the end and removed by equality, with a RecyclerView notification for each change.
 * While binding, each row searches FavoriteStore for a favorite with the station's name to set the
 * state of its toggle.
 */
package app.adapter;

import android.content.Context;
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
import app.model.FavoriteStore;
import app.station.Station;

import java.util.ArrayList;
import java.util.List;

public class ObjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Station> items;

    private final ObjectListener listener;
    private final Context context;

    /**
     * Read only when a holder is created, so a change made after rows exist affects only holders
     * created later. The RecyclerView must recreate its rows for every row to switch layout.
     */
    private boolean gridMode = false;

    public ObjectAdapter(Context context, ObjectAdapter.ObjectListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return createViewHolder(parent, inflater);
    }

    private RecyclerView.ViewHolder createViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        if (gridMode) {
            // Both layouts go to the same ObjectViewHolder, so each must contain the name, logo
            // and favorite_button views.
            view = inflater.inflate(R.layout.item_grid_objects, parent, false);
            viewHolder = new ObjectViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_objects, parent, false);
            viewHolder = new ObjectViewHolder(view);
        }
        return viewHolder;
    }

    public void addItem(Station item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Goes through addItem, so each station gets its own insert notification at the end of the
     * list.
     */
    public void addItems(List<Station> items) {
        for (Station object : items) {
            addItem(object);
        }
    }

    /**
     * Removes the first item until the list is empty, which sends one removal notification per
     * item rather than a single data-set change.
     */
    public void clear() {
        while (getItemCount() > 0) {
            Station item = getItem(0);
            removeItem(item);
        }
    }

    public Station getItem(int position) {
        return items.get(position);
    }

    /**
     * The lookup uses equals. The old index is kept for notifyItemRemoved, and an item that is not
     * in the list is ignored.
     */
    public void removeItem(Station item) {
        int position = items.indexOf(item);
        if (position > -1) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setGridMode(boolean grid) {
        this.gridMode = grid;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Station item = items.get(position);
        // Stores the row index on the station itself, so the value reflects the position from its
        // latest bind.
        item.setPosition(position);

        // Only holders for which getItemViewType() returns 0 are bound. Any other holder is left as it was.
        switch (holder.getItemViewType()) {
            case 0:
                ObjectViewHolder objectHolder = (ObjectViewHolder) holder;
                objectHolder.bind(item);
                break;
        }
    }

    public interface ObjectListener {
        void onItemClick(Station item);

        boolean onItemLongClick(Station item);

        void onFavoriteChanged(Station item, boolean isFavorite);
    }

    protected class ObjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, FavoriteView.OnFavoriteChangeListener {
        private final TextView nameView;
        private final ImageView logoView;
        private final FavoriteView favoriteButton;

        private Station item;


        public ObjectViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            this.nameView = itemView.findViewById(R.id.name);
            this.logoView = itemView.findViewById(R.id.logo);
            this.favoriteButton = itemView.findViewById(R.id.favorite_button);
        }

        void bind(Station item) {
            this.item = item;
            String logoUrl = item.getLogoUrl();
            nameView.setText(this.item.getName());

            // Any URL that contains "http" is loaded with Picasso, with the built-in icon as
            // placeholder. A null URL or any other value shows the built-in icon directly.
            if (logoUrl != null && logoUrl.contains("http")) {
                Picasso.get().load(logoUrl)
                        .placeholder(context.getResources().getDrawable(R.drawable.a_object))
                        .into(logoView);
            } else {
                logoView.setImageDrawable(context.getResources().getDrawable(R.drawable.a_object));
            }

            // Scans every stored favorite on each bind, and the first name match ends the loop.
            List<Favorite> favorites = FavoriteStore.instance.getAll();
            boolean isFavorite = false;

            for (int i = 0; i < favorites.size(); i++) {
                // Appending "" turns a null station name into the string "null", so equals never
                // receives null. Each stored favorite must have a non-null name, because getName()
                // is called on it.
                if (favorites.get(i).getName().equals(item.getName() + "")) {
                    isFavorite = true;
                    break;
                }
            }

            // Detach the listener so that restoring the state does not report a change
            favoriteButton.setOnFavoriteChangeListener(null);
            favoriteButton.setFavorite(isFavorite, false);
            favoriteButton.setOnFavoriteChangeListener(this);
        }

        @Override
        public void onFavoriteChanged(FavoriteView view, boolean isFavorite) {
            // Reports the toggle together with the station this holder last bound.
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
