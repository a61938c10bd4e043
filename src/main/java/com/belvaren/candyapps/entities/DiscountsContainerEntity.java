/*
 * Widget entry that bundles one page of discounted apps. The Cursor constructor turns the first
 * three rows of a widget query into Application objects and takes the entity id from the last row,
 * and getId reports that same last id from the list. Parceling writes the base fields, then the
 * list size, then the list itself when non-empty.
 */
package com.belvaren.candyapps.entities;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.belvaren.candyapps.api.Application;
import com.belvaren.candyapps.db.DatabaseUtils;
import com.belvaren.candyapps.db.WidgetDataAccessor;

import java.util.ArrayList;

public class DiscountsContainerEntity extends WidgetDataEntity {

	private ArrayList<Application> discounts = new ArrayList<Application>();
	public static final Parcelable.Creator<DiscountsContainerEntity> CREATOR = new Parcelable.Creator<DiscountsContainerEntity>() {
		
		public DiscountsContainerEntity createFromParcel(Parcel in) {
			return new DiscountsContainerEntity(in);
		}

		public DiscountsContainerEntity[] newArray(int size) {
			return new DiscountsContainerEntity[size];
		}
	}; 
	
	public DiscountsContainerEntity(Cursor data) {
		// With fewer than three rows the list stays empty and no id is set.
		if (data == null || data.getCount() < WidgetDataAccessor.DISCOUNT_ITEMS_PER_CALL) {
			return;
		}
		
		data.moveToFirst();
		
		for (int i = 0; i < WidgetDataAccessor.DISCOUNT_ITEMS_PER_CALL; i ++) {
			Application app = new Application(DatabaseUtils.getString(data, "_id"),
					DatabaseUtils.getString(data, "name"),
					DatabaseUtils.getString(data, "image"),
					DatabaseUtils.getFloat(data, "rate"),
					DatabaseUtils.getFloat(data, "new_price"),
					DatabaseUtils.getFloat(data, "old_price"),
					DatabaseUtils.getString(data, "description"));
			discounts.add(app);
			
			data.moveToNext();
		}

		// need to move to the last record
		data.moveToLast();

		// This last id matches the discount id that WidgetDataAccessor.updateStoringIds stores for
		// the widget.
		super.setId(DatabaseUtils.getString(data, "_id"));
	}
	
	public DiscountsContainerEntity(Parcel in) {
		super(in);
		
		// A size of 0 skips reading the list, leaving the empty default from the field
		// initializer.
		int length = in.readInt();
		if (length > 0) {
			discounts = in.readArrayList(Application.class.getClassLoader());
		}
	}
	
	/**
	 * Null for an empty list, e.g. after a cursor with too few rows.
	 */
	public String getId() {
		return discounts.isEmpty() ? null : discounts.get(discounts.size() - 1).getId();
	}
	
	public ArrayList<Application> getDiscounts() {
		return discounts;
	}
	
	public int describeContents() {  
	    return 0;  
	}  
	  
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		if (discounts != null) {
			dest.writeInt(discounts.size());
			if (discounts.size() > 0) {
				dest.writeList(discounts);
			}
		} else {
			dest.writeInt(0);
		}
	}
}
