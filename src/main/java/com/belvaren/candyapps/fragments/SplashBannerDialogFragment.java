/*
 * Shows a frameless translucent dialog whose banner image is loaded from the app's private file
 * splash_banner.png. onCreateView builds the views. fillUI then runs from onActivityCreated to set
 * the image, wire the tap and raise the stored show count. A tap records a statistics event and
 * opens the browser on the banner URL last saved in UserPreferences. The cancel button and any
 * pause both dismiss the dialog.
 */
package com.belvaren.candyapps.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.settings.UserPreferences;
import com.belvaren.candyapps.statistics.StatisticsManager;
import com.belvaren.candyapps.utils.BitmapDownloaderTask;
import com.belvaren.candyapps.utils.NavigationUtils;

import java.io.File;

public class SplashBannerDialogFragment extends DialogFragment {

    public static final String SPLASH_BANNER_DATA = "splash_banner_data";

    private ImageView image;
    private BitmapDownloaderTask downloaderTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the dialog window's frame and title, and the translucent theme lets
        // the host activity show behind the banner.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_splash_banner, container, false);
        image = (ImageView)v.findViewById(R.id.image);
        v.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fillUI(getActivity());
    }

    @Override
    public void onPause() {
        // Dismissing before super.onPause means the banner is closed whenever the fragment pauses,
        // so it is gone when the host resumes.
        closeDialog();
        super.onPause();
    }

    synchronized void closeDialog() {
        dismiss();
    }

    private void fillUI(final Context context) {
        if(downloaderTask != null) {
            downloaderTask.stop();
        }

        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsManager.get().getStatistics().activities.splashBannerTaped(getActivity(), UserPreferences.getLastSplashBannerUrl(getActivity()));

                NavigationUtils.openBrowser(getActivity(), UserPreferences.getLastSplashBannerUrl(context));
            }
        });

        File filePath = context.getFileStreamPath("splash_banner.png");
        // Drawable.createFromPath returns null when the file is missing or cannot be decoded,
        // which leaves the image view empty instead of failing.
        image.setImageDrawable(Drawable.createFromPath(filePath.toString()));
        // Counted every time fillUI runs, once per onActivityCreated, even when the image could
        // not be loaded.
        UserPreferences.incrementSplashBannerShowed(getActivity());
    }
}
