package com.belvaren.candyapps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.belvaren.candyapps.entities.FacebookShareEntity;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.social.FacebookUtil;
import com.belvaren.candyapps.statistics.StatisticsManager;
import com.belvaren.candyapps.support.PreferencesHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置页面：同步开关、教程、关于我们、关注我们，设置项由PreferencesHelper加载
 * 
 * @see PreferencesHelper
 */
public class SettingsActivity extends PreferenceActivity {

	private FacebookUtil mFacebookUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference handlers send statistics, which exist only after onSectionOpen.
		StatisticsManager.get().onSectionOpen(this, false);
		setTitle(R.string.title_settings);

		mFacebookUtil = new FacebookUtil();
		mFacebookUtil.load(this);

		PreferencesHelper.createInstance(this).setUp();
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
	 * Shares the app's link on Facebook, logging in first when there is no valid session.
	 */
	public void shareFacebook(FacebookShareEntity shareInfo) {
		mFacebookUtil.shareUrl(shareInfo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook login dialog answers here.
		mFacebookUtil.onActivityResult(requestCode, resultCode, data);
	}
}
