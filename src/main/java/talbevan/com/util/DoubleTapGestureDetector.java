package talbevan.com.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that consumes only double taps, so GestureDetector.onTouchEvent returns true
 * exactly for the event that completes a double tap.
 */
public class DoubleTapGestureDetector extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // True marks a double tap as consumed. Every other gesture keeps the default false.
        return true;
    }
}
