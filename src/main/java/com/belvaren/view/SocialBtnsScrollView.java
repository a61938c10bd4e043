/*
 * Lets another object follow the scroll position: each scroll change is passed on after ScrollView
 * has handled it.
 */
package com.belvaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position changes to a {@link ScrollViewListener}.
 */
public class SocialBtnsScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener;

	public SocialBtnsScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// The listener is optional; until one is set, scroll changes are simply not reported.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
