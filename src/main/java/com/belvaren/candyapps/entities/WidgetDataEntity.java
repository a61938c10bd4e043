package com.belvaren.candyapps.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of the items the widgets show: discounts (type 1), reviews (2) and collections (3). Gson
 * fills id, name, image and date; the type is set by the code that reads the widget table.
 */
public abstract class WidgetDataEntity implements Parcelable {

	private String id;
	private String name;
	private String image;
	private String date;
	/**
	 * Written to and read from the parcel, but none of the constructors take it.
	 */
	private int type;

	/**
	 * Not parceled. After unparceling it is parsed again from date.
	 */
	private transient Date parsedDate;

	/**
	 * Same pattern as ReviewEntity.parseFormat; shared and not thread-safe.
	 */
	public static SimpleDateFormat parseFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

	protected WidgetDataEntity() {
	}

	/**
	 * The date is a string in parseFormat.
	 */
	protected WidgetDataEntity(String id, String name, String image, String date) {
		this.id = id;
		this.name = name;
		this.image = image;
		this.date = date;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	protected WidgetDataEntity(Parcel in) {
		id = in.readString();
		name = in.readString();
		image = in.readString();
		date = in.readString();
		type = in.readInt();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	/**
	 * Parses once and caches, as ReviewEntity.getDate does; null when there is no date or it does
	 * not parse.
	 */
	public Date getDate() {
		// A failed parse leaves parsedDate null, so every later call tries to parse again.
		if (parsedDate == null && date != null) {
			try {
				parsedDate = parseFormat.parse(date);
			} catch (ParseException e) { }
		}

		return parsedDate;
	}

	/**
	 * Subclasses with a text override this.
	 */
	public String getText() {
		return null;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The order must match WidgetDataEntity(Parcel).
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(image);
		dest.writeString(date);
		dest.writeInt(type);
	}
}
