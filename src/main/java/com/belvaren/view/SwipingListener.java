/*
 * Listener with a single no-argument callback, onSwipingStart, carrying no gesture data.
 */
package com.belvaren.view;

public interface SwipingListener {
	
	public void onSwipingStart();
}
