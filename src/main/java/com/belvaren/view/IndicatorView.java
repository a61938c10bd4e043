/*
 * Draws a horizontally centred row of indicator dots. Each item uses the off drawable, and the
 * current item uses the on drawable when one is set. Setting the count or either drawable
 * recomputes mTotalWidth, the width of the whole row, which onDraw uses to centre the row.
 * onMeasure derives the height from the taller drawable. Drawables are drawn at their intrinsic
 * sizes, separated by mHorizontalSpace pixels.
 */
package com.belvaren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorView extends View {

    private int mCount;
    private int mCurrent;

    private Drawable mOnDrawable;
    private Drawable mOffDrawable;

    private int mOnWidth;
    private int mOnHeight;

    private int mOffWidth;
    private int mOffHeight;

    /**
     * Gap in raw pixels between neighbouring dots; it is not scaled by density.
     */
    private int mHorizontalSpace = 20;

    /**
     * Width of the whole row of dots, kept up to date by updateDrawOffset.
     */
    private int mTotalWidth;

    public IndicatorView(Context context) {
        super(context);
        init();
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A row width of 0, as with a count of 0, means there is nothing to lay out, so drawing
        // stops here.
        if (mTotalWidth == 0) {
            return;
        }

        // Centres the row horizontally and vertically: in a 300 px wide view with mTotalWidth 100,
        // the first dot starts at x=100, and each dot's vertical middle sits on the view's
        // midline.
        int offset = (getWidth() - mTotalWidth) / 2;
        int yOffset = getHeight() / 2;

        Drawable cur;
        int iwidth, halfHeight;
        for (int i = 0;i < mCount;i++) {
            // The on drawable is used only at the current index and only if it is set; otherwise
            // that dot falls back to the off drawable and its size.
            if (i == mCurrent && mOnDrawable != null) {
                cur = mOnDrawable;
                halfHeight = mOnHeight / 2;
                iwidth = mOnWidth;
            } else {
                cur = mOffDrawable;
                halfHeight = mOffHeight / 2;
                iwidth = mOffWidth;
            }

            cur.setBounds(offset, yOffset - halfHeight, offset + iwidth, yOffset + halfHeight);

            cur.draw(canvas);

            // Moves past this dot and one gap. With an off width of 10 and a gap of 20, the dots
            // start at 0, 30 and 60 from the row's left edge.
            offset += iwidth + mHorizontalSpace;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The height is the taller drawable plus vertical padding. A value of 0 keeps the parent's
        // height spec.
        int res = Math.max(mOffHeight, mOnHeight) + getPaddingTop() + getPaddingBottom();

        int measureSpec = res > 0 ? MeasureSpec.makeMeasureSpec(res, MeasureSpec.EXACTLY) : heightMeasureSpec;

        super.onMeasure(widthMeasureSpec, measureSpec);
    }

    private void updateDrawOffset(){
        // Without an on drawable the current dot is drawn with the off drawable, as in onDraw.
        int onWidth = mOnDrawable != null ? mOnWidth : mOffWidth;

        if (mCount == 1) {
            mTotalWidth = onWidth;
        } else if (mCount > 1) {
            // All but one dot contribute an off width plus a gap, and the remaining dot adds the
            // current dot's width. For 3 dots, off width 10, on width 14 and gap 20, the total is
            // 2*(10+20)+14 = 74.
            mTotalWidth = (mCount - 1) * (mOffWidth + mHorizontalSpace) + onWidth;
        } else {
            mTotalWidth = 0;
        }
    }

    public int getCount() {
        return mCount;
    }

    /**
     * Negative counts are clamped to 0 before the row width is recomputed.
     */
    public void setCount(int count) {

        if (count >= 0) {
            mCount = count;
        }else{
            mCount = 0;
        }

        updateDrawOffset();

        invalidate();
    }

    public int getCurrent() {
        return mCurrent;
    }

    /**
     * Any index outside 0 to count-1, including every index when the count is 0, resets the
     * current dot to 0. Set the count first so the index is checked against the new count.
     */
    public void setCurrent(int current) {
        if (current >= 0 && current < mCount) {
            mCurrent = current;
        } else {
            mCurrent = 0;
        }
        invalidate();
    }

    /**
     * The intrinsic size is cached here, so if the drawable's size changes later it has to be set
     * again. Clearing it with null zeroes the size, and the current dot then falls back to the off
     * drawable.
     */
    public void setOnDrawable(Drawable on){
        mOnDrawable = on;

        if (mOnDrawable != null) {
            mOnWidth = mOnDrawable.getIntrinsicWidth();
            mOnHeight = mOnDrawable.getIntrinsicHeight();
        } else {
            mOnWidth = mOnHeight = 0;
        }

        updateDrawOffset();
    }

    public void setOffDrawable(Drawable off){
        mOffDrawable = off;

        if (mOffDrawable != null) {
            mOffWidth = mOffDrawable.getIntrinsicWidth();
            mOffHeight = mOffDrawable.getIntrinsicHeight();
        } else {
            mOffWidth = mOffHeight = 0;
        }

        updateDrawOffset();
    }
}
