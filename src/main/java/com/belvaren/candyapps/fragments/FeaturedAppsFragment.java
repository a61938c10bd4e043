/*
 * Shows a list of featured apps that is loaded once into a retained list, lets the user tap to
 * retry after a failed load, and decides whether to show the rate-us dialog. onCreate builds the
 * item creator, adapter and accessor, and wires a listener that reveals the list and sets empty or
 * error text. onActivityCreated attaches the adapter and sends the first request only once,
 * because the same instance outlives activity recreation. The loadFailed flag is shared by the
 * listener, onActivityCreated and onClick so the retry tap survives recreation. showRateUsDialog
 * is set in onCreate from the stored open count and cleared by RateUsDialog through
 * swithRateUsFlag.
 */
package com.belvaren.candyapps.fragments;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.belvaren.candyapps.adapter.FragmentRequestListener;
import com.belvaren.candyapps.api.accessors.FeaturedAppsAccessor;
import com.belvaren.candyapps.entities.FeaturedDoubleAppsEntity;
import com.belvaren.candyapps.entities.GetFeaturedAppsEntity;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.list.items.FeaturedAppListItem;
import com.belvaren.candyapps.settings.UserPreferences;
import com.belvaren.candyapps.statistics.StatisticsManager;
import com.belvaren.candyapps.ui.AppsActivity;

import net.rennevia.adapter.EffectiveAdapter;
import net.rennevia.adapter.data.RequestListener;
import net.rennevia.adapter.item.BaseListItem;
import net.rennevia.adapter.item.ListItemCreator;

public class FeaturedAppsFragment extends MainScreenFragment implements View.OnClickListener
{

	/**
	 * Passed to the accessor when it is built and set as the list adapter on the first
	 * onActivityCreated.
	 */
	EffectiveAdapter<?> adapter;
	
	FeaturedAppsAccessor accessor;
	
	ListItemCreator<FeaturedDoubleAppsEntity> itemCreator;
	
	private boolean listInitialized;
	
	private boolean loadFailed;
	
	private boolean showRateUsDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Every row uses the same FeaturedAppListItem type; the entity passed to create is not
		// consulted.
		itemCreator = new ListItemCreator<FeaturedDoubleAppsEntity>(getActivity())
		{
			@Override
			public BaseListItem<FeaturedDoubleAppsEntity> create(FeaturedDoubleAppsEntity data)
			{
				return new FeaturedAppListItem(getActivity());
			}
		};
		adapter = new EffectiveAdapter<>(getActivity(), itemCreator);
		accessor = new FeaturedAppsAccessor(getActivity(), adapter);
		// On success the list is revealed, and if the result holds no featured apps an empty-list
		// message shows; on failure the error text shows and the whole fragment view becomes a
		// retry button.
		RequestListener<GetFeaturedAppsEntity> listener = new FragmentRequestListener<GetFeaturedAppsEntity>(this)
		{
			@Override
			public void onComplete(GetFeaturedAppsEntity data)
			{
				setListShown(true);
				if (data.getFeaturedApps().isEmpty())
					setEmptyText(getString(R.string.empty_list));
			}
			
			@Override
			public void onFailed(String message, Throwable t)
			{
				setListShown(true);
				setEmptyText(getString(R.string.error_retry));
				// Recorded so that onActivityCreated can reattach the retry listener to the new
				// view after the activity is recreated.
				loadFailed = true;
				getView().setOnClickListener(FeaturedAppsFragment.this);
			}
		};
		accessor.setRequestListener(listener);
		// A retained fragment gets onCreate only once, so the open count is checked once per
		// instance.
		checkOpenedTimeCount();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setDivider(getResources().getDrawable(R.drawable.featured_horizontal_divider));
		getListView().setSelector(android.R.color.transparent);
		
		// The fragment is retained, so this runs again after recreation; the adapter is set and
		// the request sent only the first time, and later passes only restore the retry click
		// listener on the new view after a failed load.
		if (!listInitialized)
		{
			setListAdapter(adapter);
			setListShown(false);
			accessor.get();
			listInitialized = true;
		}
		else if (loadFailed)
		{
			getView().setOnClickListener(this);
		}
		
		// Recorded on every onActivityCreated, including the passes after recreation.
		StatisticsManager.get().getStatistics().activities.openSpecialsSection(getActivity());
		if (showRateUsDialog) {
		  showRateUsDialog(getActivity());
		}
	}
	
	/**
	 * Clears the click listener first so taps during the new request do nothing, then resets the
	 * failure flag, hides the list behind its progress indicator and resends the request.
	 */
	public void onClick(View v)
	{
		getView().setOnClickListener(null);
		loadFailed = false;
		setListShown(false);
		accessor.get();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops any request still running once the retained fragment is finally destroyed.
		accessor.stopRequest();
	}
	
	/**
	 * Flags the dialog only on an exact match: with SHOW_RATE_US at 10, a count of 10 flags it,
	 * but 9 or 11 does not.
	 */
	private void checkOpenedTimeCount() {
	  if(UserPreferences.getNumberOfOpenings(getActivity()) == AppsActivity.SHOW_RATE_US) {
	    showRateUsDialog = true;
	  }
	}
	
	/**
	 * With an active network (getActiveNetworkInfo not null), replaces any dialog under the tag
	 * "rate_us_dialog" with a new RateUsDialog on the back stack. Without one, it clears the flag
	 * and takes one off the stored open count instead.
	 */
	public void showRateUsDialog(Context context) {
    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    boolean hasInternet = networkInfo != null;
    if (hasInternet) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      Fragment prev = getFragmentManager().findFragmentByTag("rate_us_dialog");
      if (prev != null) {
          ft.remove(prev);
      }
      
      ft.addToBackStack(null);
      
      DialogFragment frag = new RateUsDialog();
      // The target lets RateUsDialog call swithRateUsFlag and increaseNumberOfOpenings on this
      // instance.
      frag.setTargetFragment(this, 0);
      frag.show(ft, "rate_us_dialog");
    } else {
      showRateUsDialog = false;
      UserPreferences.decrementNumberOfOpenings(context);
    }
	}
	
	/**
	 * Called by RateUsDialog after any choice, so a later onActivityCreated does not show the
	 * dialog again.
	 */
	public void swithRateUsFlag() {
	  showRateUsDialog = false;
	}
	
	/**
	 * Changes the static threshold in AppsActivity that checkOpenedTimeCount compares against, not
	 * the stored count.
	 */
	public void increaseNumberOfOpenings() {
	  AppsActivity.SHOW_RATE_US = 10;
	}
}
