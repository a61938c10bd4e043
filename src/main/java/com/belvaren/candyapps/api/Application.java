/*
 * Data model for one application listing, filled from JSON by Gson and passed between Android
 * components as a Parcelable. Annotated fields map to the server's snake_case keys, and the rest
 * keep their field names under Gson's default naming. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so the two must change together. The image cache is
 * transient and is not parceled, so every deserialised or unparceled instance starts without one.
 */
package com.belvaren.candyapps.api;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.belvaren.candyapps.utils.ImageCache;

public class Application implements Parcelable {
    @SerializedName("app_id")
	private String 			id;
	private String 			name;
	private float	 		rate;
    @SerializedName("icon")
	private String 			iconUrl;
    @SerializedName("price_drop")
	private boolean 		discount;
    @SerializedName("old_price")
	private float	 		oldPrice;
    @SerializedName("preview")
	private String 			previewUrl;
	private float	 		price;
	private String 			currency;
	@SerializedName("short_desc")
	private String 			description;
	@SerializedName("market_package_id")
	private String 			packageName;
	/**
	 * highlight has no setter; it is set only by Gson or by unparceling.
	 */
	private boolean         highlight;

	/**
	 * Transient keeps Gson from reading or writing this field.
	 */
	private transient ImageCache<Drawable> cache;

	/**
	 * Leaves preview URL, currency, package name and both flags at their defaults.
	 */
	public Application(String id, String name, String image, float rate, float price, float oldPrice, String text) {
		this.id = id;
		this.name = name;
		this.iconUrl = image;
		this.rate = rate;
		this.price = price;
		this.oldPrice = oldPrice;
		this.description = text;
	}

	/**
	 * Used by Gson, which then fills the fields directly.
	 */
	public Application() {
	}

	public Application(Parcel in) {
		id = in.readString();
		name = in.readString();
		rate = in.readFloat();
		iconUrl = in.readString();
		previewUrl = in.readString();
		price = in.readFloat();
		currency = in.readString();
		description = in.readString();
        packageName = in.readString();
        // Booleans travel as ints: 1 means true and any other value reads back as false.
        highlight = in.readInt() == 1;
        discount = in.readInt() == 1;
        oldPrice = in.readFloat();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getRate() {
		return rate;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public float getPrice() {
		return price;
	}

	public String getCurrency() {
		return currency;
	}

	public String getDescription() {
		return description;
	}

	public float getOldPrice() {
		return oldPrice;
	}

	public boolean isDiscount() {
		return discount;
	}
	
	public void setDiscount(boolean discount) {
		this.discount = discount;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public boolean isHighlighted() {
	    return highlight;
	}

	/**
	 * Zero, since no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeFloat(rate);
		dest.writeString(iconUrl);
		dest.writeString(previewUrl);
		dest.writeFloat(price);
		dest.writeString(currency);
		dest.writeString(description);
        dest.writeString(packageName);
        dest.writeInt(highlight ? 1 : 0);
        dest.writeInt(discount ? 1 : 0);
        dest.writeFloat(oldPrice);
	}

	/**
	 * Required by the Parcelable contract to rebuild instances and typed arrays from a Parcel.
	 */
	public static final Creator<Application> CREATOR = new Creator<Application>() {
		public Application createFromParcel(Parcel in) {
			return new Application(in);
		}

		public Application[] newArray(int size) {
			return new Application[size];
		}
	};
	
	/**
	 * Created lazily on first access, so each instance gets its own cache only once it is asked
	 * for.
	 */
	public ImageCache<Drawable> getImageCache() {
		if (cache == null) {
			cache = new ImageCache<Drawable>();
		}
		
		return cache;
	}

    public void setId(String id) {
        this.id = id;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setOldPrice(float oldPrice) {
        this.oldPrice = oldPrice;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
