/*
 * Single-method callback that reports a scroll position as an Int.
 */
package com.ralsanor.photos.customview

interface RecyclerScrollCallback {
    fun onScrolled(scrollY: Int)
}
