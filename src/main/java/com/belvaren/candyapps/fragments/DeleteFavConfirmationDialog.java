/*
 * A confirmation dialog that, on OK, removes one app from the favorites kept in UserPreferences.
 * It then refreshes the favorites list if FavoritesFragment is the fragment currently in the
 * content container. newInstance stores the app id in the arguments, onCreate reads it back, and
 * the positive button passes it to deleteFav. Cancel only dismisses the dialog.
 */
package com.belvaren.candyapps.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.settings.UserPreferences;

public class DeleteFavConfirmationDialog extends DialogFragment {

    private String appId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read from the arguments rather than a constructor, so the id is still there when the
        // framework re-creates the dialog.
        appId = getArguments().getString("appId");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delete_favs_item)
                .setMessage(getString(R.string.delete_favs_item_confirmation))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the id read in onCreate.
                        deleteFav(appId);
                    }
                }).setNegativeButton(android.R.string.cancel, null).create();
    }

    /**
     * Runs the deletion first, so the refreshed list no longer contains the app.
     */
    public void deleteFav(String appId) {
        UserPreferences.deleteAppFromFavorites(getActivity(), appId);

        // Retrieve the currently visible content fragment.
        final Fragment frag = getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.content);

        // When another fragment fills the content container, only the stored favorites change and
        // nothing is refreshed.
        if (frag instanceof FavoritesFragment) {
            ((FavoritesFragment) frag).updateView();
        }
    }

    /**
     * The only path shown here that sets the "appId" argument onCreate needs.
     */
    public static DeleteFavConfirmationDialog newInstance(String appId) {
        final DeleteFavConfirmationDialog f = new DeleteFavConfirmationDialog();

        // Supply app id as an argument.
        final Bundle args = new Bundle();
        args.putString("appId", appId);
        f.setArguments(args);

        return f;
    }

}
