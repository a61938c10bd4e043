/*
 * Holds the shared logic behind the settings screen. It wires the sync checkbox to the user's
 * sign-in and sync state, opens the tutorial and about screens, and shows a follow-us chooser that
 * logs a statistics event and opens a browser. It also builds the Facebook share entry.
 * createInstance always returns the pre-Honeycomb variant, whose setUp calls these helpers.
 */
package com.belvaren.candyapps.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import com.belvaren.candyapps.entities.FacebookShareEntity;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.settings.UserPreferences;
import com.belvaren.candyapps.statistics.StatisticsManager;
import com.belvaren.candyapps.ui.AboutUsActivity;
import com.belvaren.candyapps.ui.SettingsActivity;
import com.belvaren.candyapps.ui.TutorialActivity;
import com.belvaren.candyapps.utils.NavigationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PreferencesHelper {
    protected PreferenceActivity mActivity;

    protected PreferencesHelper(PreferenceActivity activity) {
        mActivity = activity;
    }

    public abstract void setUp();

    public static PreferencesHelper createInstance(PreferenceActivity activity) {
        return new PreferencesHelperFroyo(activity);
    }

    /**
     * Stores the flag, then starts or stops the sync service to match it.
     */
    static void setSyncEnabled(Context context, boolean checked) {
        UserPreferences.setSyncEnabled(context, checked);
        UserPreferences.controlSyncService(context, checked);
    }

    /**
     * enableSyncPref first ties enabled and checked to sign-in. The following setChecked then
     * replaces the checked state with the stored sync flag, so only the enabled state follows
     * sign-in.
     */
    static void checkSync(final Context context, CheckBoxPreference sync) {
        PreferencesHelper.enableSyncPref(context, sync);
        sync.setChecked(UserPreferences.isAccountSyncEnabled(context));
        sync.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Signed-out users have the box disabled. The listener still returns true, so the
                // box can toggle without anything being saved.
                if (UserPreferences.isUserAuthenticated(context)) {
                    setSyncEnabled(context, (Boolean)newValue);
                }
                return true;
            }
        });
    }

    static void enableSyncPref(Context context, CheckBoxPreference sync) {
        boolean accountCreated = UserPreferences.isUserAuthenticated(context);
        sync.setEnabled(accountCreated);
        sync.setChecked(accountCreated);
    }

    static void showAboutUs(Context context, Preference preference) {
        Intent i = new Intent(context, AboutUsActivity.class);
        context.startActivity(i);
    }

    static void showTutorial(Activity activity, Preference preference) {
        Intent i = new Intent(activity, TutorialActivity.class);
        activity.startActivity(i);
    }

    static void followUs(final Activity activity, Preference preference) {
        final List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        String[] names = {activity.getString(R.string.facebook), activity.getString(R.string.twitter)};
        String name = "name";
        String img = "img";
        int[] images = {R.drawable.btn_facebook, R.drawable.btn_twitter};
        // names and images line up by index, giving two rows: Facebook at position 0 and Twitter
        // at position 1.
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(name, names[i]);
            map.put(img, images[i]);
            data.add(map);
        }
        // The "name" key fills R.id.name and the "img" key fills R.id.image; SimpleAdapter treats
        // an Integer bound to an ImageView as a drawable resource.
        ListAdapter adapter = new SimpleAdapter(activity, data, R.layout.share_dialog_item,
                new String[]{name, img},
                new int[]{R.id.name, R.id.image});
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.follow_us))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Position 0 goes to Facebook and any other position goes to Twitter.
                        if (which == 0) {
                            // getStatistics() is null until StatisticsManager.onSectionOpen has
                            // run, so that call must come first.
                            StatisticsManager.get().getStatistics().app.onFollowFB();
                            followUsOn(activity, R.string.follow_us_facebook_url);
                        } else {
                            StatisticsManager.get().getStatistics().app.onFollowTwitter();
                            followUsOn(activity, R.string.follow_us_twitter_url);
                        }
                    }
                })
                .create();
        dialog.show();
    }

    static void followUsOn(Context context, int resId) {
        NavigationUtils.openBrowser(context, context.getString(resId));
    }

    static void onResultOk(Activity activity, String image) {
        // Null or empty images skip the stripping and go into the entity as they are.
        if (!TextUtils.isEmpty(image)) {
            String prefix = "http://catalog.example/i?url=";
            if (image.startsWith(prefix)) {
                image = image.substring(prefix.length());
            }
        }
        FacebookShareEntity entity = new FacebookShareEntity();
        entity.setIcon(image);
        entity.setUrl(activity.getString(R.string.playstore_url));
        // Only a SettingsActivity shares the entity; for any other activity it is built and
        // dropped.
        if (activity instanceof SettingsActivity) {
            ((SettingsActivity) activity).shareFacebook(entity);
        }
    }
}
