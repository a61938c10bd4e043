/*
 * Dialog that offers share targets. It reads the share entity and text from the arguments set by
 * newInstance and lists one row per configured option, each with a matching icon. On a click, row
 * 0 goes to the target fragment's ShareListener and every other row goes to a general URL share
 * through ShareUtils.
 */
package com.belvaren.candyapps.social;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import com.belvaren.candyapps.entities.FacebookShareEntity;
import com.belvaren.candyapps.lib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDialogFragment extends DialogFragment {

    public static interface ShareListener {
        void shareFacebook(FacebookShareEntity data);
    }

    private FacebookShareEntity shareInfo;
    private String text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is null unless arguments were set, so the fragment has to be built through
        // newInstance.
        shareInfo = getArguments().getParcelable("data");
        text = getArguments().getString("text");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    void onFacebook() {
        final Fragment frag = getTargetFragment();
        // If there is no target fragment, or it does not implement ShareListener, the click does
        // nothing.
        if(frag instanceof ShareListener) {
            ((ShareListener) frag).shareFacebook(shareInfo);
        }
    }

    void onGeneral() {
        ShareUtils.shareUrl(getActivity(), "Share", shareInfo.getUrl(), text, shareInfo.getName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;

        // Row labels come from this array. Row i uses icon i, so the array may hold at most two
        // entries.
        final String[] shareProviders = getResources().getStringArray(R.array.share_via_dialog_options);

        final String name = "name";
        final String img = "img";

        final int[] shareProviderIcons = new int[] {
                R.drawable.btn_facebook,
                R.drawable.share_ext
        };

        for(int key = 0; key < shareProviders.length; ++key) {
            map = new HashMap<String, Object>();
            map.put(name, shareProviders[key]);
            map.put(img, shareProviderIcons[key]);
            list.add(map);
        }

        // Binds each row's "name" entry to R.id.name and its "img" icon to R.id.image.
        ListAdapter adapter = new SimpleAdapter(getActivity(), list, R.layout.share_dialog_item, new String[]{name, img}, new int[]{R.id.name, R.id.image});

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.share_via)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Position 0 is the first label, which is paired with the Facebook icon;
                        // any other position takes the general share path.
                        if(which == 0) {
                            onFacebook();
                        } else {
                            onGeneral();
                        }
                    }
                })
                .create();
    }

    /**
     * Values go into the arguments Bundle so onCreate can read them back, including after the
     * framework recreates the fragment.
     */
    public static ShareDialogFragment newInstance(FacebookShareEntity shareInfo, String text) {
        final ShareDialogFragment fragment = new ShareDialogFragment();

        final Bundle bundle = new Bundle();
        bundle.putParcelable("data", shareInfo);
        bundle.putString("text", text);

        fragment.setArguments(bundle);

        return fragment;
    }

}
