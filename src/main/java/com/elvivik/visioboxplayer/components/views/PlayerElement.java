package com.elvivik.visioboxplayer.components.views;

/**
 * A view placed inside the player by fractions of the player's size.
 */
public interface PlayerElement {
    /**
     * Each value is a fraction of the player's size, 0 to 1; 0, 0, 1, 1 fills the player.
     */
    void setPercentPosition(float leftPercent, float topPercent, float widthPercent, float heightPercent);
}
