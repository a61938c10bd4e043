/*
 * Category filter cell using the category_item layout; it keeps FilterItem's checkbox behaviour
 * and only makes the entry with id 0 bold.
 */
package com.belvaren.candyapps.list.items;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;

import com.belvaren.candyapps.entities.FilterEntity;
import com.belvaren.candyapps.fragments.FilterFragment;
import com.belvaren.candyapps.lib.R;

public class FilterCategoryItem extends FilterItem {

    public FilterCategoryItem(Context context, FilterFragment fragment) {
        super(context, fragment);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.category_item;
    }

    @Override
    public void update(Handler h, FilterEntity data, int position) {
        super.update(h, data, position);
        // Set in both branches because the cell is reused and would otherwise keep bold text from
        // an earlier id 0 entry.
        if(data.getId() == 0) {
            name.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        } else {
            name.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
    }
}
