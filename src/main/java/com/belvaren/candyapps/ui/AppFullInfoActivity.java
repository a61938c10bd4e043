package com.belvaren.candyapps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belvaren.candyapps.fragments.AppFullInfoFragment;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.utils.FragmentUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用详情页面，activity部分。intent带"app_id"（以及可选的"featured_banner_size"）
 * 
 * @see AppFullInfoFragment
 */
public class AppFullInfoActivity extends CandyMenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment is retained, so after recreation the manager already holds it.
		if (savedInstanceState == null) {
			Fragment fragment = new AppFullInfoFragment();
			fragment.setArguments(FragmentUtils.intentToFragmentArguments(getIntent()));
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, fragment).commit();
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_app_info;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The Facebook login is started on this activity, so its result is passed on to the fragment,
	 * which hands it to FacebookUtil.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
		if (f != null) {
			f.onActivityResult(requestCode, resultCode, data);
		}
	}
}
