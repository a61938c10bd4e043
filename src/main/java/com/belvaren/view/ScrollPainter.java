/*
 * Paints a ScrollBarDrawable on its own as a view, positioned along one axis through setScrollPos.
 * setScroll must be called before any position update or draw, because both use the drawable
 * without a null check. Each draw passes the view's full length on the chosen axis to the
 * drawable.
 */
package com.belvaren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ScrollPainter extends View {
	
	private ScrollBarDrawable scroll;
	private boolean horizontal;

	public ScrollPainter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollPainter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollPainter(Context context) {
		super(context);
	}
	
	public void setScroll(ScrollBarDrawable scroll){
		this.scroll = scroll;
		scroll.setAlwaysDrawHorizontalTrack(true);
		scroll.setAlwaysDrawVerticalTrack(true);
	}

	/**
	 * Bounds run from pos to pos + size along the axis and are 7 px thick across it. A horizontal
	 * pos of 40 and size of 100 give left 40, right 140 and height 7.
	 */
	public void setScrollPos(int pos, int size){
		if(horizontal)
			scroll.setBounds(pos, 0, pos + size, 7);
		else
			scroll.setBounds(0, pos, 7, pos + size);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(horizontal)
			scroll.setParameters(getWidth(), 0, getWidth(), false);
		else
			scroll.setParameters(getHeight(), 0, getHeight(), true);
		scroll.draw(canvas);
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	/**
	 * This flag is read only when setScrollPos and onDraw run. Set it before positioning, because
	 * existing bounds are not recomputed when it changes.
	 */
	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}	
	
}
