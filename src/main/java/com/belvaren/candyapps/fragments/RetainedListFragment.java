/*
 * ListFragment version of the same retention pattern: a retained instance that passes the new
 * activity to onUpdateContext on each attach after the first.
 */
package com.belvaren.candyapps.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

public class RetainedListFragment extends ListFragment
{

	private boolean mIsInitialized;

	protected void onUpdateContext(Activity activity)
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		mIsInitialized = true;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The first attach precedes onCreate, so only later attaches reach the hook.
		if (mIsInitialized)
			onUpdateContext(activity);
	}
}
