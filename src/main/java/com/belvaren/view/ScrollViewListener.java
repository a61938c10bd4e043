/*
 * Callback giving a SocialBtnsScrollView's new x and y scroll offsets together with the previous
 * ones.
 */
package com.belvaren.view;

public interface ScrollViewListener {
	void onScrollChanged(SocialBtnsScrollView scrollView, int x, int y, int oldx, int oldy);
}
