/*
 * Keeps a single Drawable behind a soft reference, so the garbage collector may reclaim it under
 * memory pressure; callers then see null from getDrawable or false from isCached and must set it
 * again.
 */
package net.rennevia.utils;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

public class ImageCache {

    private SoftReference<Drawable> drawable;

    public Drawable getDrawable() {
        return this.drawable != null ? this.drawable.get() : null;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable != null ? new SoftReference<Drawable>(drawable) : null;
    }

    public boolean isCached() {
        return (this.drawable != null && this.drawable.get() != null) ? true : false;
    }

}
