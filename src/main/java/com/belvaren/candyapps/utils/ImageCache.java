/*
 * Holds one value through a SoftReference, so the garbage collector may clear it under memory
 * pressure, and getImage then returns null.
 */
package com.belvaren.candyapps.utils;

import java.lang.ref.SoftReference;

public class ImageCache<T> {
	private SoftReference<T> drawable;

	public T getImage() {
		return drawable != null ? drawable.get() : null;
	}

	public void setImage(T drawable) {
		this.drawable = new SoftReference<T>(drawable);
	}

	public boolean isCached() {
		return drawable != null && drawable.get() != null;
	}
}
