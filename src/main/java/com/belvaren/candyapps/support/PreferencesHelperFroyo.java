/*
 * Sets up the settings screen for every API level. It inflates the preferences XML, then looks up
 * each preference by its key string and attaches a click or change handler that calls the shared
 * helpers in PreferencesHelper. setUp must run after the activity is created, and each key used
 * here must exist in that XML.
 */
package com.belvaren.candyapps.support;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.statistics.StatisticsManager;

public class PreferencesHelperFroyo extends PreferencesHelper {

    protected PreferencesHelperFroyo(PreferenceActivity activity) {
        super(activity);
    }

    @Override
    public void setUp() {

        // Must come before the findPreference calls, which return null until the hierarchy is
        // loaded.
        mActivity.addPreferencesFromResource(R.xml.preferences);

        // The key must name a CheckBoxPreference, or this cast fails.
        CheckBoxPreference cloudsync = (CheckBoxPreference) mActivity.findPreference(mActivity.getString(R.string.pref_sync_is_on));
        PreferencesHelper.checkSync(mActivity, cloudsync);

        Preference tutorial = mActivity.findPreference(mActivity.getString(R.string.pref_tutorial));
        // Returning true marks the click as handled.
        tutorial.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PreferencesHelper.showTutorial(mActivity, preference);
                return true;
            }
        });

        Preference aboutUs = mActivity.findPreference(mActivity.getString(R.string.pref_about_us));
        aboutUs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PreferencesHelper.showAboutUs(mActivity, preference);
                return true;
            }
        });

        Preference followUs = mActivity.findPreference(mActivity.getString(R.string.pref_follow_us));
        followUs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PreferencesHelper.followUs(mActivity, preference);
                return true;
            }
        });

        // Logs the share statistic, then builds the Facebook entry from the app icon URL resource.
        Preference shareCandyApps = mActivity.findPreference(mActivity.getString(R.string.pref_share_ca));
        shareCandyApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Needs StatisticsManager.onSectionOpen to have run, or getStatistics() is null
                // here.
                StatisticsManager.get().getStatistics().shareCandyApps();
                PreferencesHelper.onResultOk(mActivity, mActivity.getString(R.string.candy_icon_url));
                return true;
            }
        });

    }


}
