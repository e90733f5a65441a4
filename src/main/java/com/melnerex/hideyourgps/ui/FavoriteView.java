/*
 * Keeps favorite as the single state and redraws the star image from it through showState after
 * every change. Clicks go through setFavorite, so the same no-change check and animation apply on
 * both paths.
 */
package com.melnerex.hideyourgps.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * A star that the user toggles on and off. A tap flips it and tells the listener; setFavorite
 * changes it without telling anyone.
 */
public class FavoriteView extends AppCompatImageButton implements View.OnClickListener {
    public interface OnFavoriteChangeListener {
        void onFavoriteChanged(FavoriteView view, boolean isFavorite);
    }

    private boolean favorite;
    private OnFavoriteChangeListener listener;

    public FavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        // favorite starts false, so a new view shows the empty star.
        showState();
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setOnFavoriteChangeListener(OnFavoriteChangeListener listener) {
        this.listener = listener;
    }

    /**
     * With animate, the star pops once as it changes.
     */
    public void setFavorite(boolean isFavorite, boolean animate) {
        // Setting the current value does nothing: no redraw and no pop.
        if (favorite == isFavorite) {
            return;
        }
        favorite = isFavorite;
        showState();
        if (animate) {
            // Shrinks to 60% at once, then scales back to full size over 200 ms.
            setScaleX(0.6f);
            setScaleY(0.6f);
            animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        }
    }

    @Override
    public void onClick(View v) {
        setFavorite(!favorite, true);
        if (listener != null) {
            // Reports the value after the flip, which always differs from the value before it.
            listener.onFavoriteChanged(this, favorite);
        }
    }

    private void showState() {
        setImageResource(favorite ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }
}
