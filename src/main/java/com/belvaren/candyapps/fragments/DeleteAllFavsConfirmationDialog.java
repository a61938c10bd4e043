/*
 * Asks for confirmation before removing every favorite. OK deletes them through UserPreferences
 * and then, if the fragment shown in R.id.content is a FavoritesFragment, has it refresh so the
 * emptied list appears at once.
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

public class DeleteAllFavsConfirmationDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cancel button has no listener, so it only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delete_all_favs)
                .setMessage(getString(R.string.delete_all_favs_confirmation))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAllFavs();
                    }
                }).setNegativeButton(android.R.string.cancel, null).create();

        return dialog;
    }

    /**
     * Runs from the OK click and needs getActivity() to be non-null, so call it only while the
     * dialog is attached.
     */
    public void deleteAllFavs() {
        UserPreferences.deleteAllFavorites(getActivity());

        // Retrieve the currently visible content fragment.
        final Fragment frag = getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.content);

        // Any other fragment in the content area is left unchanged.
        if (frag instanceof FavoritesFragment) {
            ((FavoritesFragment) frag).updateView();
        }
    }
}
