/*
 * Endless list adapter that wraps another ListAdapter and pulls further items through a
 * DataAccessor. While loading it shows a row that is inflated once and then reused, and on error
 * it shows a retry row. Both rows are built from the held context; updateContext drops the cached
 * loading row so the next request rebuilds it for the new context.
 */
package com.belvaren.candyapps.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.utils.LayoutUtils;

import net.rennevia.adapter.ContextHandler;
import net.rennevia.adapter.EndlessAdapter;
import net.rennevia.adapter.data.DataAccessor;

public class CandyEndlessAdapter extends EndlessAdapter implements ContextHandler {
	private Context mContext;
	private DataAccessor mAccessor;
	private View pendingView;
	private View errView;
	private ProgressBar progressBar;
	private int bgColor;
	private boolean invert;

	public CandyEndlessAdapter(ListAdapter wrapped, Context context,
			DataAccessor accessor) {
		super(wrapped, new Handler());
		mContext = context;
		mAccessor = accessor;
		// The inverted layout is the default, so setInvert(false) has to be called before the
		// first loading row is built.
		invert = true;
	}
	
	@Override
	protected View getPendingView(ViewGroup parent) {
		if (pendingView == null) {
			// Layout choice and background colour are applied only at inflation, so a later
			// setInvert or setBgColor call shows up only after updateContext clears the cached
			// view.
			pendingView = LayoutUtils.loadLayout(mContext, invert ? R.layout.list_pending_view_inv : R.layout.list_pending_view);
			pendingView.setBackgroundColor(bgColor);
		}
		if (progressBar == null) {
			progressBar = (ProgressBar) pendingView.findViewById(R.id.list_loader);
		}
		// Toggling GONE then VISIBLE forces a visibility change each time the row is handed out.
		progressBar.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		return pendingView;
	}
	
	@Override
	protected View getErrorRetryView() {
		if (errView == null) {
			errView = LayoutUtils.loadLayout(mContext, R.layout.list_error_view);
			Button retry = (Button) errView.findViewById(R.id.btnRetry);
			retry.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Retry restarts loading through the inherited onStartLoading.
					onStartLoading(null);
				}
			});
		}
		return errView;
	}
	
	@Override
	protected boolean cacheInBackground() {
		// Fetches the next page through the accessor and reports false whatever the accessor did.
		mAccessor.getNext();
		return false;
	}
	
	public void setInvert(boolean invert) {
		this.invert = invert;
	}
	
	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}
	
	@Override
	public void updateContext(Context context) {
		mContext = context;
		pendingView = null;
		progressBar = null;
	}
}
