/*
 * Stand-in replacement for the MyGridLayoutManager of the com.amazing.commons library, which no
 * registry here serves: a plain GridLayoutManager.
 */
package com.amazing.commons;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class MyGridLayoutManager extends GridLayoutManager {
    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
