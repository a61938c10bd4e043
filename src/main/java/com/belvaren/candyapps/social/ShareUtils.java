package com.belvaren.candyapps.social;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class ShareUtils {

    /**
     * Opens the system chooser to send the text followed by the URL (the URL alone when there is
     * no text) as plain text, with the subject for apps that use one (e.g. e-mail).
     */
    public static void shareUrl(Context context, String chooserTitle, String url, String text, String subject) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Text "Look" with url U gives "Look U". Null text counts as empty, so then only U is
        // sent.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(text) ? url : text + " " + url);
        // Starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK on the chooser intent.
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
