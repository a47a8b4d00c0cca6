/*
 * Receives exactly one of its three calls each time RatioConfig.next advances the frame.
 */
package net.prisario.config;

/**
 * Told which frame RatioConfig.next has moved to.
 */
public interface RatioCallback {
    void onFull();

    void onRect();

    void onSquare();
}
