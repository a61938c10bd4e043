/*
 * Tests for the feedback dialog reached from AppsActivity's menu, whose three rows give a thanks
 * toast, a bug email and an idea email. pick opens the dialog through the menu item, checks it
 * shows three rows and clicks one, so each pick reopens it. Each test marks the tutorial as
 * already shown before building the activity, so the only started activities are the ones the
 * dialog sends.
 */
package com.belvaren.candyapps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.DialogFragment;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import com.belvaren.candyapps.AppTest;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.settings.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The send-feedback dialog from the main screen's menu.
 */
public class SendFeedbackTest extends AppTest {

	/**
	 * Assigned by each test before pick is called.
	 */
	private AppsActivity main;

	/** Opens the dialog from the menu and picks one of its rows. */
	private void pick(int which) {
		MenuItem item = shadowOf(main).getOptionsMenu().findItem(R.id.send_feedback);
		assertEquals(main.getString(R.string.menu_send_feedback), item.getTitle());
		// Goes through onMenuItemSelected, as a real menu tap does, rather than calling the
		// fragment directly.
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle();
		DialogFragment feedback = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("feedback_dialog");
		AlertDialog dialog = (AlertDialog) feedback.getDialog();
		assertTrue(dialog.isShowing());
		ListView list = dialog.getListView();
		assertEquals(3, list.getCount());
		// The row's position and id are both which, so pick(1) clicks the second row with id 1.
		list.performItemClick(list.getChildAt(which), which, which);
		idle();
	}

	@Test
	public void thanksToastAndBugAndIdeaEmails() {
		// Without this the launch would start TutorialActivity, and that intent would be the first
		// one read after picking.
		UserPreferences.setAppTutorialShown(RuntimeEnvironment.getApplication());
		main = Robolectric.buildActivity(AppsActivity.class).setup().get();

		pick(0);
		assertEquals(main.getString(R.string.thanks_on_thanks), ShadowToast.getTextOfLatestToast());
		// The thanks row shows a toast and starts no activity.
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		pick(1);
		Intent bug = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, bug.getAction());
		assertEquals(main.getString(R.string.feedback_email), bug.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(main.getString(R.string.bug_email_title), bug.getStringExtra(Intent.EXTRA_SUBJECT));
		// The bug email's body carries the build line, ending in a newline, before whatever the
		// app adds after it.
		assertTrue(bug.getStringExtra(Intent.EXTRA_TEXT), bug.getStringExtra(Intent.EXTRA_TEXT).contains("Build #1.0\n"));

		pick(2);
		Intent idea = shadowOf(main).getNextStartedActivity();
		assertEquals(main.getString(R.string.feedback_email), idea.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(main.getString(R.string.idea_email_title), idea.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.idea_email_text), idea.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void withoutAnEmailAppTheSystemChooserSaysSo() {
		UserPreferences.setAppTutorialShown(RuntimeEnvironment.getApplication());
		main = Robolectric.buildActivity(AppsActivity.class).setup().get();
		// Only the system chooser is there to start; no app takes the email.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), new ResolveInfo());

		pick(1);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The original email intent is carried inside the chooser under EXTRA_INTENT, so its
		// subject can still be checked.
		Intent bug = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(main.getString(R.string.bug_email_title), bug.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
