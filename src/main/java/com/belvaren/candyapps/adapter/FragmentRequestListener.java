/*
 * Request listener that hands results and errors to its subclass only while the given fragment is
 * attached. Otherwise both go to onCalledWhenDetached, which does nothing unless it is overridden.
 */
package com.belvaren.candyapps.adapter;

import android.support.v4.app.Fragment;

import net.rennevia.adapter.data.RequestListener;

public abstract class FragmentRequestListener<T> implements
		RequestListener<T> {
	private Fragment mFragment;
	
	public FragmentRequestListener(Fragment fragment) {
		mFragment = fragment;
	}
	
	@Override
	public void onRequestStart() {		
	}
	
	@Override
    public void onError(final String message, final Throwable exception) {
		if (mFragment.isAdded()) {
			onFailed(message, exception);
		}
		else {
			// Errors arrive here with a null result and isError true.
			onCalledWhenDetached(null, true);
		}
	}

	@Override
	public void onRequestComplete(final T result) {
		if (mFragment.isAdded()) {
			onComplete(result);
		}
		else {
			onCalledWhenDetached(result, false);
		}
	}
	
	public abstract void onComplete(T result);
	public abstract void onFailed(String message, Throwable error);
	public void onCalledWhenDetached(T result, boolean isError) {}
}
