/*
 * Alert dialog that asks the user to rate the app, shown by FeaturedAppsFragment as its target.
 * Rating opens the store page, records a statistic and updates the stored preference. "Not now", a
 * cancel, or a pause while the dialog shows postpones instead and records a different statistic.
 * Both paths dismiss the dialog and clear the target's show flag, and postponing also sets the
 * target's threshold through increaseNumberOfOpenings.
 */
package com.belvaren.candyapps.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.settings.UserPreferences;
import com.belvaren.candyapps.statistics.StatisticsManager;
import com.belvaren.candyapps.utils.NavigationUtils;

public class RateUsDialog extends DialogFragment {
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.rate_us_title);
    final View content = getActivity().getLayoutInflater().inflate(R.layout.frag_rate_us, null);
    ((TextView)content.findViewById(R.id.rateUsText)).setText(String.format(getString(R.string.rate_us_text), getString(R.string.app_name)));
    builder.setView(content);
    
    final AlertDialog dialog = builder.create();
    content.findViewById(R.id.rateBtn).setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // Each button drops its own listener on the first tap, so a double tap cannot run its
        // action twice.
        content.findViewById(R.id.rateBtn).setOnClickListener(null);
        onRateUs();
      }
    });
    
    content.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        content.findViewById(R.id.cancelBtn).setOnClickListener(null);
        postponeRateUsShowing();
      }
    });
    
    // Back or a tap outside the dialog counts as "not now".
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      
      @Override
      public void onCancel(DialogInterface dialog) {
        postponeRateUsShowing();
      }
    });
    
    return dialog;
  }
  
  @Override
  public void onPause() {
    // Pausing while the dialog still shows counts as postponing; a choice has already dismissed
    // it, which drops the dialog, so the choice is not handled again here.
    if (getDialog() != null) {
      postponeRateUsShowing();
    }
    super.onPause();
  }
  
  /**
   * With an empty store URL, openBrowser postpones instead of opening a page, and the preference
   * below is still updated afterwards.
   */
  synchronized void onRateUs() {
    if(getTargetFragment() instanceof FeaturedAppsFragment)
      ((FeaturedAppsFragment)getTargetFragment()).swithRateUsFlag();
    
    StatisticsManager.get().getStatistics().app.rateUsNow();
    openBrowser(getString(R.string.playstore_url));
    dismiss();
    
    UserPreferences.disableRateUsDialogOpenningCount(getActivity());
  }
  
  private void openBrowser(String browserUrl) {
    if(TextUtils.isEmpty(browserUrl)) {
      postponeRateUsShowing();
    } else {
      NavigationUtils.openBrowser(getActivity(), browserUrl);
    }
  }
  
  /**
   * Runs once for one dialog: on "not now", on a cancel, or on a pause while the dialog shows.
   */
  synchronized void postponeRateUsShowing() {
    dismiss();
    StatisticsManager.get().getStatistics().app.rateUsNotNow();
    if(getTargetFragment() instanceof FeaturedAppsFragment) {
      ((FeaturedAppsFragment)getTargetFragment()).swithRateUsFlag();
      ((FeaturedAppsFragment)getTargetFragment()).increaseNumberOfOpenings();
    }
  }
}
