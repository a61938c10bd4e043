/*
 * One user comment as parsed from JSON, with id, text, rating, a date as a string, the author name
 * and an icon URL from the icon key.
 */
package com.belvaren.candyapps.entities;

import com.google.gson.annotations.SerializedName;

public class CommentEntity {
	private String id;
	private String text;
	private float rate;
	private String date;
	
	@SerializedName(value = "icon")
	private String iconUrl;
	private String name;
	
	public String getId() {
		return id;
	}
	
	public String getText() {
		return text;
	}
	
	public float getRate() {
		return rate;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDate() {
		return date;
	}
}
