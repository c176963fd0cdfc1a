/*
 * Callback receiving a CustomScrollView's new and previous scroll positions.
 */
package com.raltafen.quizi;

public interface ScrollViewListener {
    void onScrollChanged(CustomScrollView scrollView, 
	            int x, int y, int oldx, int oldy);
}
