/*
 * Game category filter cell. After the usual check handling, it asks the hosting
 * FilterGamesFragment to show the subtags of the tapped game entry.
 */
package com.belvaren.candyapps.list.items;

import android.content.Context;
import android.text.TextUtils;

import com.belvaren.candyapps.entities.GameFilterEntity;
import com.belvaren.candyapps.fragments.FilterFragment;
import com.belvaren.candyapps.fragments.FilterGamesFragment;
import com.belvaren.candyapps.lib.R;

public class FilterGameItem extends FilterCategoryItem {

    public FilterGameItem(Context context, FilterFragment fragment) {
        super(context, fragment);
    }

    @Override
    public void onSelect() {
        super.onSelect();
        // The entry labelled refine_all_games gets no subtags. Every other entry needs the
        // fragment to be a FilterGamesFragment and the data a GameFilterEntity, or the casts throw
        // ClassCastException.
        if(!TextUtils.equals(name.getText(), mContext.getResources().getString(R.string.refine_all_games))) {
            ((FilterGamesFragment)mFragment).showSubtags(name, (GameFilterEntity)getData(), name.isChecked(), true);
        }
    }
}
