/*
 * Feedback dialog listing three choices with icons. Thanks only shows a toast. Bug and idea each
 * build an email to the feedback address and start a send intent; the bug mail also carries the
 * app version, device maker and model, and OS release. Each choice is counted in the statistics
 * first.
 */
package com.belvaren.candyapps.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendFeedbackFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Each row is a map; SimpleAdapter binds the NAME value to R.id.name and the IMG resource
		// id to R.id.image.
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		String[] options = new String[] { getString(R.string.thanks),
				getString(R.string.bug), getString(R.string.idea) };

		final String NAME = "name";
		final String IMG = "img";
		// Must match the order and length of options: the loop indexes both arrays, and the
		// click handler maps positions 0, 1 and else to them.
		int optionIcons[] = {
				R.drawable.feedback_star,
				R.drawable.feedback_bug,
				R.drawable.feedback_idea
		};

		for (int i = 0; i < options.length; i++) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put(NAME, options[i]);
			m.put(IMG, optionIcons[i]);
			data.add(m);
		}
		ListAdapter adapter = new SimpleAdapter(getActivity(), data,
				R.layout.share_dialog_item, new String[] { NAME, IMG },
				new int[] { R.id.name, R.id.image });

		return new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.menu_send_feedback))
				.setAdapter(adapter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Position 0 is thanks and 1 is bug; any other position counts as
								// idea.
								if (which == 0) {
									onThanks();
								} else if (which == 1) {
									onBug();
								} else {
									onIdea();
								}
							}
						})
				.create();
	}

	private void onThanks() {
		StatisticsManager.get().getStatistics().app.onFeedbackThanks();
		Toast.makeText(getActivity(), R.string.thanks_on_thanks,
				Toast.LENGTH_SHORT).show();

	}

	private void onBug() {
		StatisticsManager.get().getStatistics().app.onFeedbackBug();

		// Get build info
		StringBuilder info = new StringBuilder();
		// Stays null if the package lookup fails, which the build line then shows as "unknown".
		String version = null;
		try {
			version = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Three lines: "Build #" with the version name or "unknown", "Hardware: " with
		// maker/model, and "OS Version: " with the release string.
		info.append("Build #")
				.append(TextUtils.isEmpty(version) ? "unknown" : version)
				.append("\n");
		info.append("Hardware: ").append(Build.MANUFACTURER)
				.append("/").append(Build.MODEL).append("\n");
		info.append("OS Version: ").append(Build.VERSION.RELEASE);

		// The collected info is passed as the format argument of bug_email_text.
		sendEmail(getString(R.string.bug_email_title),
				getString(R.string.bug_email_text, info.toString()));
	}

	private void onIdea() {
		StatisticsManager.get().getStatistics().app.onFeedbackIdea();
		sendEmail(getString(R.string.idea_email_title),
				getString(R.string.idea_email_text));
	}

	private void sendEmail(String title, String body) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// EXTRA_EMAIL takes an array of addresses, here only the feedback address.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_email)});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		// Starts the intent directly, with no chooser. Without an app that handles it, the system
		// chooser opens instead and tells the user that no app can send it.
		try {
			startActivity(emailIntent);
		} catch (ActivityNotFoundException e) {
			startActivity(Intent.createChooser(emailIntent, getString(R.string.menu_send_feedback)));
		}
	}
}
