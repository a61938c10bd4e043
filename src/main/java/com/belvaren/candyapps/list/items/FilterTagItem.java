/*
 * Plain checkbox filter cell for tags, using the tag_item layout with all behaviour taken from
 * FilterItem.
 */
package com.belvaren.candyapps.list.items;

import android.content.Context;

import com.belvaren.candyapps.fragments.FilterFragment;
import com.belvaren.candyapps.lib.R;

public class FilterTagItem extends FilterItem {

    public FilterTagItem(Context context, FilterFragment fragment) {
        super(context, fragment);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.tag_item;
    }

}
