/*
 * Swaps the pager's private scroller for a subclass that multiplies every scroll duration by a
 * factor. It reuses the pager's own interpolator, so only the timing changes. The factor starts at
 * 1, and setScrollDurationFactor changes it for later scrolls.
 */
package com.ralsanor.photos.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page-scroll animation lasts setScrollDurationFactor times its usual time.
 */
public class ViewPagerCustomDuration extends ViewPager {
    private ScaledScroller scroller;

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // ViewPager keeps its Scroller private, so it is replaced through reflection.
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            scroller = new ScaledScroller(context, (Interpolator) interpolator.get(null));
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, scroller);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    public void setScrollDurationFactor(double factor) {
        scroller.factor = factor;
    }

    private static class ScaledScroller extends Scroller {
        private double factor = 1;

        ScaledScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // A factor of 2 turns a 600 ms scroll into 1200 ms; the product is cut to an int.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
