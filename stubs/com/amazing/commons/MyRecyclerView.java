/*
 * Stand-in replacement for the MyRecyclerView of the com.amazing.commons library, which no
 * registry here serves: written from this app's calls only.
 */
package com.amazing.commons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that turns a pinch into zoomIn (fingers apart) or zoomOut (fingers together),
 * once per gesture.
 */
public class MyRecyclerView extends RecyclerView {
    private static final float ZOOM_IN_SCALE = 1.2f;
    private static final float ZOOM_OUT_SCALE = 0.8f;

    private MyZoomListener zoomListener;
    private final ScaleGestureDetector scaleGestureDetector;
    private float gestureScale;
    private boolean zoomed;

    public interface MyZoomListener {
        void zoomIn();

        void zoomOut();
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                gestureScale = 1f;
                zoomed = false;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                gestureScale *= detector.getScaleFactor();
                if (!zoomed && gestureScale > ZOOM_IN_SCALE) {
                    zoomed = true;
                    zoomListener.zoomIn();
                } else if (!zoomed && gestureScale < ZOOM_OUT_SCALE) {
                    zoomed = true;
                    zoomListener.zoomOut();
                }
                return false;
            }
        });
    }

    public void setupZoomListener(MyZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (zoomListener != null) {
            scaleGestureDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
