/*
 * Watches the raw touch stream of the GL preview for a long horizontal swipe. On a swipe it steps
 * FilterConfig's filter index round the COUNT filters, requests a redraw so the renderer picks up
 * the new matrix, then tells the optional listener. Every event is still passed on to the normal
 * dispatch.
 */
package net.prisario.camera.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.prisario.camera.model.filter.FilterList;
import net.prisario.config.FilterConfig;

/**
 * The camera preview. A horizontal swipe across it switches to the next filter (leftwards) or the
 * previous one (rightwards).
 */
public class SwitchGLSurfaceView extends GLSurfaceView {
    public interface OnSwitchFilterListener {
        void onSwitchFilter();
    }

    private OnSwitchFilterListener switchFilterListener;
    /**
     * Where the current gesture began; set on ACTION_DOWN and compared on ACTION_UP.
     */
    private float downX;
    private float downY;

    public SwitchGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwitchFilter(OnSwitchFilterListener listener) {
        switchFilterListener = listener;
    }

    // The swipe is read here, before the OnTouchListener that takes every touch for the zoom.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                // A swipe goes a sixth of the width, further across than up or down.
                if (Math.abs(dx) > getWidth() / 6 && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    // Adding COUNT-1 steps back one filter without going negative: from filter 0,
                    // (0 + 24) % 25 gives 24.
                    int step = dx < 0 ? 1 : FilterList.COUNT - 1;
                    FilterConfig.setFilter((FilterConfig.getFilter() + step) % FilterList.COUNT);
                    requestRender();
                    if (switchFilterListener != null) {
                        switchFilterListener.onSwitchFilter();
                    }
                }
                break;
            default:
                break;
        }
        // Always passed on, so the zoom listener and the view itself still see the whole gesture,
        // whether or not it was a swipe.
        return super.dispatchTouchEvent(event);
    }
}
