/*
 * Fragment kept across activity recreation through setRetainInstance; subclasses override
 * onUpdateContext to take the new activity on each attach after onCreate has run.
 */
package com.belvaren.candyapps.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class RetainedFragment extends Fragment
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
		// False on the first attach, which comes before onCreate, so the hook runs only on
		// reattachments after recreation.
		if (mIsInitialized)
			onUpdateContext(activity);
	}
}
