/*
 * Carries the five text fields of a share through a Parcel. writeToParcel writes icon, url, name,
 * urlDescription and text in that order, and the private Parcel constructor reads them back in the
 * same order, so the two must change together. Code that builds a share in place uses the empty
 * constructor and the setters.
 */
package com.belvaren.candyapps.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a share posts: SharePendingAction sends icon, url, name, urlDescription and text as the
 * feed's picture, link, name, description and message.
 */
public class FacebookShareEntity implements Parcelable {
	private String icon;
	private String url;
	private String name;
	private String urlDescription;
	private String text;

	public FacebookShareEntity() {
	}

	/**
	 * Reached only through CREATOR; if this read order drifted from writeToParcel, every field
	 * would shift, e.g. the url would land in icon.
	 */
	private FacebookShareEntity(Parcel in) {
		icon = in.readString();
		url = in.readString();
		name = in.readString();
		urlDescription = in.readString();
		text = in.readString();
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrlDescription() {
		return urlDescription;
	}

	public void setUrlDescription(String urlDescription) {
		this.urlDescription = urlDescription;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public int describeContents() {
		// No field holds a file descriptor, so no special contents are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null field is written as a null string and comes back as null.
		dest.writeString(icon);
		dest.writeString(url);
		dest.writeString(name);
		dest.writeString(urlDescription);
		dest.writeString(text);
	}

	/**
	 * The framework finds this field by the name CREATOR when it unparcels the entity.
	 */
	public static final Creator<FacebookShareEntity> CREATOR = new Creator<FacebookShareEntity>() {
		public FacebookShareEntity createFromParcel(Parcel in) {
			return new FacebookShareEntity(in);
		}

		public FacebookShareEntity[] newArray(int size) {
			// The array's elements start out null.
			return new FacebookShareEntity[size];
		}
	};
}
