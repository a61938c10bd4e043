/*
 * Hosts a single CollectionInfoFragment inside the CandyMenuActivity shell, passes the launching
 * intent's extras to it as fragment arguments, reports resume and pause to the Umeng analytics
 * agent, and titles the action bar for collections.
 */
package com.belvaren.candyapps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belvaren.candyapps.fragments.CollectionInfoFragment;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.utils.FragmentUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 专题信息页面，activity部分
 * 
 * @see CollectionInfoFragment
 */
public class CollectionInfoActivity extends CandyMenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation the fragment manager restores the existing fragment itself, so creating a
		// new one only on first launch avoids putting a second copy over it.
		if (savedInstanceState == null) {
			setFragmentFromIntent(getIntent());
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_collection;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void setupActionBar() {
		super.setupActionBar();
		mActionBarHelper.setTitle(R.string.title_collection);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	void setFragmentFromIntent(Intent intent) {
		final Fragment fragment = new CollectionInfoFragment();
		fragment.setArguments(FragmentUtils.intentToFragmentArguments(intent));
		// replace swaps out whatever R.id.content already holds, so calling this again leaves only
		// the new fragment in the container.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, fragment).commit();
	}
}
