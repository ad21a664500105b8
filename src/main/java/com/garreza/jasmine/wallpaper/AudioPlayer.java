package com.garreza.jasmine.wallpaper;

/**
 * The audio player, as far as its state broadcasts go.
 */
public final class AudioPlayer {
    /**
     * Paused is the only state these broadcasts name.
     */
    public enum State {
        Paused
    }

    private AudioPlayer() {
    }
}
