package com.cylaro.musicplayer.callbacks;

/**
 * Reports a chosen or removed position. What a position means is up to the sender.
 */
public interface IndexListener {
    void onItemSelected(int position);

    void onItemRemoved(int position);
}
