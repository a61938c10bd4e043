package com.belvaren.candyapps.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.belvaren.candyapps.statistics.StatisticsManager;
import com.belvaren.candyapps.support.ActionBarHelper;

/**
 * 带actionbar和菜单的页面基类
 */
public abstract class CandyMenuActivity extends FragmentActivity {

	protected ActionBarHelper mActionBarHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewId());
		// Created after setContentView, because the pre-Honeycomb helper looks up R.id.actionbar.
		mActionBarHelper = ActionBarHelper.createInstance(this);
		setupActionBar();
		// Statistics exist only after onSectionOpen, and subclasses use them right after
		// super.onCreate.
		StatisticsManager.get().onSectionOpen(this, isInitial());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StatisticsManager.get().onSectionClose(this, isInitial());
	}

	public ActionBarHelper getActionBarHelper() {
		return mActionBarHelper;
	}

	/**
	 * 页面布局
	 */
	protected abstract int getContentViewId();

	/**
	 * The activity's own menu resource; 0 means none.
	 */
	protected int getMenuId() {
		return 0;
	}

	/**
	 * 设置actionbar: 默认显示返回
	 */
	protected void setupActionBar() {
		mActionBarHelper.setBackShown(true);
	}

	/**
	 * True only for the main screen, whose opening and closing the statistics treat as the app's.
	 */
	protected boolean isInitial() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (getMenuId() != 0) {
			getMenuInflater().inflate(getMenuId(), menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 返回按钮
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
