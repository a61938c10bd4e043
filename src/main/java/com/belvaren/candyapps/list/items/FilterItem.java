/*
 * Base of the filter cells: each shows a FilterEntity as a CheckBox labelled with its name and
 * checked from the entity. A tap on the checkbox runs onSelect, which writes the new checked state
 * back into the entity and then tells the owning FilterFragment that filters changed. Subclasses
 * supply the layout, which must contain a CheckBox with id name.
 */
package com.belvaren.candyapps.list.items;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import com.belvaren.candyapps.entities.FilterEntity;
import com.belvaren.candyapps.fragments.FilterFragment;
import com.belvaren.candyapps.lib.R;

import net.rennevia.adapter.grid.BaseGridCell;

public abstract class FilterItem extends BaseGridCell<FilterEntity> {

    protected FilterFragment mFragment;

    protected CheckBox name;

    public FilterItem(Context context, FilterFragment fragment) {
        super(context);
        mFragment = fragment;
    }

    @Override
    protected void initLayout() {
        name = (CheckBox) getView().findViewById(R.id.name);

        name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSelect();
            }
        });
    }

    @Override
    public void update(Handler h, FilterEntity data, int position) {
        super.update(h, data, position);

        name.setText(data.getName());
        name.setChecked(data.isChecked());
    }

    @Override
    public void onSelect() {
        // The checkbox has already toggled when this runs from its click listener, so its state is
        // copied into the entity before the fragment is notified.
        getData().setChecked(name.isChecked());
        mFragment.notifyFiltersChanged();
    }
}
