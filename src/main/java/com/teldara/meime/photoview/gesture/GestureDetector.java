/*
 * Abstraction over touch gesture detection that reports drags, flings and scales to a listener.
 */
package com.teldara.meime.photoview.gesture;

import android.view.MotionEvent;

public interface GestureDetector {
    public boolean isScaling();

    public boolean onTouchEvent(MotionEvent event);

    public void setOnGestureListener(OnGestureListener listener);
}
