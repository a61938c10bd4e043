/*
 * Holds the full details of one app as filled from JSON by Gson, with the annotations mapping JSON
 * keys to fields, and moves them between components as a Parcelable. Parceling covers only the
 * fields written in writeToParcel and read back in the Parcel constructor in the same order; name,
 * price, rate, old price and the discount flag are not among them. Screenshot URLs arrive as an
 * array exposed as a lazily built list, and decoded screenshot images are held per URL in a map
 * that Gson skips as transient and that is not parceled.
 */
package com.belvaren.candyapps.entities;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.belvaren.candyapps.utils.ImageCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppFullInfoEntity implements Parcelable {
	
	@SerializedName(value = "app_id")
	private String id;
	private String name;
	private float price;
	private float rate;
	@SerializedName(value = "old_price")
	private float oldPrice;
	@SerializedName(value = "price_drop")
	private boolean discount;

	private String size;
	
	@SerializedName(value = "link")
	private String marketUrl;
	@SerializedName(value = "icon")
	private String iconUrl;
	@SerializedName(value = "icon_orig")
	private String iconOriginalUrl;
	@SerializedName(value = "full_desc")
	private String fullDescription;
	
	@SerializedName(value = "video_id")
	private String videoId;
	@SerializedName(value = "video_link")
	private String videoUrl;
	@SerializedName(value = "video_preview")
	private String videoPreviewUrl;
	
	@SerializedName(value = "rate_count")
	private int rateCount;
	
	private String[] screenshots;
	// don't parcel it
	private transient ArrayList<String> screenshotUrls;
	// store screenshot images here
	private transient Map<String, ImageCache<Drawable>> screenshotMap = new HashMap<String, ImageCache<Drawable>>(); 
	
	@SerializedName(value = "installs_min")
	private int installsMin;
	@SerializedName(value = "installs_max")
	private int installsMax;
	
	@SerializedName(value = "comments_count")
	private int commentsCount;
	@SerializedName(value = "market_package_id")
	private String packageName;
	
	/**
	 * Lets Android rebuild instances from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<AppFullInfoEntity> CREATOR = new Parcelable.Creator<AppFullInfoEntity>() {  
	    public AppFullInfoEntity createFromParcel(Parcel in) {  
	        return new AppFullInfoEntity(in);
	    }  
	  
	    public AppFullInfoEntity[] newArray(int size) {  
	        return new AppFullInfoEntity[size];  
	    }  
	}; 
	
	public AppFullInfoEntity() {
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
	 * place without the other shifts every later value.
	 */
	public AppFullInfoEntity(Parcel in) {
		this();
		id = in.readString();
		size = in.readString();
		marketUrl = in.readString();
		iconUrl = in.readString();
		iconOriginalUrl = in.readString();
		fullDescription = in.readString();
		videoId = in.readString();
		videoUrl = in.readString();
		videoPreviewUrl = in.readString();
		rateCount = in.readInt();
		
		// A length of 0 stands for a null or empty array, so both come back as null; a positive
		// length sizes the array that readStringArray fills.
		int length = in.readInt();
		if (length > 0) {
			screenshots = new String[length];
			in.readStringArray(screenshots);
		}
		
		installsMin = in.readInt();
		installsMax = in.readInt();
		commentsCount = in.readInt();
		
		packageName = in.readString();
	}
	
	public int describeContents() {  
	    return 0;  
	}  
	  
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(size);
		dest.writeString(marketUrl);
		dest.writeString(iconUrl);
		dest.writeString(iconOriginalUrl);
		dest.writeString(fullDescription);
		dest.writeString(videoId);
		dest.writeString(videoUrl);
		dest.writeString(videoPreviewUrl);
		dest.writeInt(rateCount);
		
		if (screenshots == null || screenshots.length == 0) {
			dest.writeInt(0);
		} else {
			dest.writeInt(screenshots.length);
			dest.writeStringArray(screenshots);
		}
		
		dest.writeInt(installsMin);
		dest.writeInt(installsMax);
		dest.writeInt(commentsCount);
		dest.writeString(packageName);
	}

	public String getFullDescription() {
		return fullDescription;
	}

	public int getInstallsMin() {
		return installsMin;
	}

	public int getInstallsMax() {
		return installsMax;
	}

	public int getRateCount() {
		return rateCount;
	}
	
	public int getCommentsCount() {
		return commentsCount;
	}

	/**
	 * Builds the list on the first call and caches it, so later changes to the array are not seen;
	 * returns null when there are no screenshots.
	 */
	public ArrayList<String> getScreenshots() {
		if (screenshotUrls == null && screenshots != null && screenshots.length > 0) {
			screenshotUrls = new ArrayList<String>(screenshots.length);
			for (int i = 0; i < screenshots.length; i++) {
				screenshotUrls.add(screenshots[i]);
			}
		}
		
		return screenshotUrls;
	}

	public String getSize() {
		return size;
	}

	public String getVideoId() {
		return videoId;
	}
	
	public String getId() {
		return id;
	}

	public String getMarketUrl() {
		return marketUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getIconOriginalUrl() {
		return iconOriginalUrl;
	}
	
	public String getVideoUrl() {
		return videoUrl;
	}
	
	public String getVideoPreviewUrl() {
		return videoPreviewUrl;
	}
	
	/**
	 * Entries are keyed by screenshot URL; a second add for the same URL replaces the earlier
	 * cache.
	 */
	public void addToMap(String url, ImageCache<Drawable> imageCache) {
		screenshotMap.put(url, imageCache);
	}
	
	/**
	 * Null for a URL that was never added.
	 */
	public ImageCache<Drawable> getFromMap(String url) {
		return screenshotMap.containsKey(url) ? screenshotMap.get(url) : null;
	}
	
	/**
	 * Returns the live map, so callers' changes affect this entity.
	 */
	public Map<String, ImageCache<Drawable>> getScreenshotMap() {
		return screenshotMap;
	}
	
	public String getName() {
		return name;
	}
	
	public float getPrice() {
		return price;
	}

	public float getRate() {
		return rate;
	}
	
	public float getOldPrice() {
		return oldPrice;
	}
	
	public boolean isDiscount() {
		return discount;
	}
	
	public String getPackageName() {
		return packageName;
	}
}
