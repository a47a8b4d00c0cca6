/*
 * Reuses SeekBar's horizontal measuring, sizing and drawing by swapping width and height at each
 * step and turning the canvas. It adds a visibility toggle that hides itself through a Runnable
 * posted on the view's own queue.
 */
package net.prisario.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar drawn upright, its maximum at the top.
 */
public class VerticalSeekBar extends SeekBar {
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
        }
    };

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true shows the bar and hides it again 2000 ms after the last such call; false hides it.
     */
    public void setActive(boolean active) {
        // Cancelling first means repeated true calls restart the 2000 ms wait instead of queuing
        // several hides, and a false call clears any pending hide.
        removeCallbacks(hideRunnable);
        if (active) {
            setVisibility(VISIBLE);
            postDelayed(hideRunnable, 2000);
        } else {
            setVisibility(INVISIBLE);
        }
    }

    // The bar is measured, laid out and drawn as a horizontal one turned a quarter to the left.
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures with the specs swapped, as if the bar were horizontal, and its
        // result is swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating -90 makes the drawing's x axis point up. Translating by -height then brings it
        // back inside the view, so the bar's start sits at the bottom and its maximum at the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The thumb is placed from the turned size.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
