/*
 * Screen that shows AboutUsFragment under the about-us title and reports resume and pause to the
 * Umeng analytics agent.
 */
package com.belvaren.candyapps.ui;

import android.os.Bundle;

import com.belvaren.candyapps.fragments.AboutUsFragment;
import com.belvaren.candyapps.lib.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们页面，activity部分
 * 
 * @see AboutUsFragment
 */
public class AboutUsActivity extends CandyMenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment is retained, so after recreation the manager already holds it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, new AboutUsFragment()).commit();
		}
	}

	@Override
	protected int getContentViewId() {
		// Reuses the collection layout, which supplies the R.id.content container the fragment is
		// added to.
		return R.layout.activity_collection;
	}

	@Override
	protected void setupActionBar() {
		super.setupActionBar();
		// Set after super, so this title replaces whatever the base setup put there.
		mActionBarHelper.setTitle(R.string.about_us);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The agent's onResume and onPause calls are paired so it can measure the time spent on
		// this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
