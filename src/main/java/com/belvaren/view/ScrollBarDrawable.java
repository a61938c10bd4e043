package com.belvaren.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A scroll bar drawn with a horizontal track drawable. The track fills the bounds when it is set
 * to be always drawn, or when the range is larger than the extent (there is something to scroll).
 * Only the horizontal track is drawn: no vertical track drawable is set.
 */
public class ScrollBarDrawable extends Drawable {

	private Drawable mHorizontalTrack;
	private boolean mAlwaysDrawHorizontalTrack;
	private boolean mAlwaysDrawVerticalTrack;
	private int mRange;
	private int mExtent;
	private boolean mVertical;

	public void setHorizontalTrackDrawable(Drawable track) {
		mHorizontalTrack = track;
		invalidateSelf();
	}

	public void setAlwaysDrawHorizontalTrack(boolean alwaysDrawTrack) {
		// There is no invalidateSelf here; the change shows at the next draw.
		mAlwaysDrawHorizontalTrack = alwaysDrawTrack;
	}

	public void setAlwaysDrawVerticalTrack(boolean alwaysDrawTrack) {
		mAlwaysDrawVerticalTrack = alwaysDrawTrack;
	}

	/**
	 * @param range the whole scrollable length
	 * @param offset the scrolled distance; the track does not depend on it
	 * @param extent the visible length
	 * @param vertical whether the bar is vertical
	 */
	public void setParameters(int range, int offset, int extent, boolean vertical) {
		// The offset is not stored, because the track fills the bounds whatever the scroll
		// position.
		mRange = range;
		mExtent = extent;
		mVertical = vertical;
	}

	@Override
	public void draw(Canvas canvas) {
		final boolean alwaysDrawTrack = mVertical ? mAlwaysDrawVerticalTrack : mAlwaysDrawHorizontalTrack;
		if (mVertical || mHorizontalTrack == null || !(alwaysDrawTrack || mRange > mExtent)) {
			return;
		}
		// The bounds are set on every draw, so the track follows any change of this drawable's
		// bounds.
		mHorizontalTrack.setBounds(getBounds());
		mHorizontalTrack.draw(canvas);
	}

	@Override
	public void setAlpha(int alpha) {
		// The alpha is not kept: a track set later does not get it.
		if (mHorizontalTrack != null) {
			mHorizontalTrack.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		if (mHorizontalTrack != null) {
			mHorizontalTrack.setColorFilter(cf);
		}
	}

	@Override
	public int getOpacity() {
		// TRANSLUCENT because the track may not be drawn at all, leaving the area see-through.
		return PixelFormat.TRANSLUCENT;
	}
}
