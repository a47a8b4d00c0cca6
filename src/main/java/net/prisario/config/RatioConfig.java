/*
 * Keeps the frame choice in a public static int. next cycles it, and CameraController reads it
 * when cropping a picture.
 */
package net.prisario.config;

/**
 * The frame that the screen's covers leave for the preview and the picture.
 */
public class RatioConfig {
    public static final int FULL = 0;
    public static final int RECT = 1;
    public static final int SQUARE = 2;

    /**
     * FULL at start and after a reset, RECT (3:4) or SQUARE.
     */
    public static int mode = FULL;

    /**
     * Steps full -> 3:4 -> square -> full and tells the callback the new frame.
     */
    public static void next(RatioCallback callback) {
        // Example: SQUARE (2) becomes (2 + 1) % 3 = 0, which is FULL, so onFull is called. The
        // callback must not be null.
        mode = (mode + 1) % 3;
        if (mode == RECT) {
            callback.onRect();
        } else if (mode == SQUARE) {
            callback.onSquare();
        } else {
            callback.onFull();
        }
    }
}
