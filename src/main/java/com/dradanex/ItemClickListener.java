package com.dradanex;

/**
 * Receives the preset chosen in a list, with whether the choice is already confirmed.
 */
public interface ItemClickListener {
    void applyMode(int index, boolean alreadyConfirmed);
}
