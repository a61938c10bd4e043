package com.belvaren.candyapps.entities;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;
import com.belvaren.candyapps.utils.ImageCache;

/**
 * An app listed in a review, parsed by Gson with the same names as api.Application.
 */
public class AppInReviewEntity {
	@SerializedName("app_id")
	private String 			id;
	private String 			name;
	/**
	 * Stays 0 when the JSON has no rate.
	 */
	private float	 		rate;
	@SerializedName("icon")
	private String 			image;

	/**
	 * Transient, so Gson neither reads nor writes it. getImageCache creates it on first use, one
	 * per entity.
	 */
	private transient ImageCache<Drawable> cache;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public float getRate() {
		return rate;
	}

	public String getImage() {
		return image;
	}

	public ImageCache<Drawable> getImageCache() {
		if (cache == null) {
			cache = new ImageCache<Drawable>();
		}
		
		return cache;
	}
}
