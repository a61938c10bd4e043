/*
 * Widget entry for a collection that adds an apps count, a text and a lazily made image cache to
 * the base widget fields. It is built either from stored widget values or from a Parcel, and
 * parceling writes the base fields first, then text.
 */
package com.belvaren.candyapps.entities;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.belvaren.candyapps.utils.ImageCache;

public class CollectionShortEntity extends WidgetDataEntity {

	@SerializedName(value = "count")
	private int appsCount;
	
	private String text;
	
	private transient ImageCache<Drawable> cache;

	public static final Parcelable.Creator<CollectionShortEntity> CREATOR = new Parcelable.Creator<CollectionShortEntity>() {  
	    public CollectionShortEntity createFromParcel(Parcel in) {  
	        return new CollectionShortEntity(in);
	    }  
	  
	    public CollectionShortEntity[] newArray(int size) {  
	        return new CollectionShortEntity[size];  
	    }  
	}; 
	
	public CollectionShortEntity(String id, String name, String imageUrl, String timestamp, String text) {
		super(id, name, imageUrl, timestamp);

		this.text = text;
	}
	
	/**
	 * Must read the base fields before text, mirroring writeToParcel; appsCount is not parceled
	 * and comes back as 0.
	 */
	public CollectionShortEntity(Parcel in) {
		super(in);
		text = in.readString();
	}
	
	public int getAppsCount() {
		return appsCount;
	}
	
	@Override
	public String getText() {
		return text;
	}
	
	/**
	 * Created on first use and kept; it is not written to the parcel and Gson skips it as
	 * transient, so a rebuilt entity starts with a fresh cache.
	 */
	public ImageCache<Drawable> getImageCache() {
		if (cache == null) {
			cache = new ImageCache<Drawable>();
		}
		
		return cache;
	}
	
	public int describeContents() {  
	    return 0;  
	}
	  
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(text);
	}
}
