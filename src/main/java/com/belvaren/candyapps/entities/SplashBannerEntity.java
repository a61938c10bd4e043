/*
 * Splash banner with an id, image, url and show count, filled from JSON and passable through an
 * Android Parcel. It also has a lazily built image cache that is not parceled.
 */
package com.belvaren.candyapps.entities;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.belvaren.candyapps.utils.ImageCache;

public class SplashBannerEntity implements Parcelable {
    private String id;

    private String image;

    @SerializedName("url")
    private String playGoogleUrl;

    /**
     * The show_count value from the server is stored and parceled as is; nothing here changes it.
     */
    @SerializedName("show_count")
    private int showCount;

    /**
     * Transient and never written to the Parcel, so a banner restored from a Parcel has no cache
     * until getImageCache creates one.
     */
    private transient ImageCache<Drawable> cache;

    /**
     * Reads string, string, string, then int, in the same order writeToParcel writes them.
     * Reordering either side shifts every later field.
     */
    public SplashBannerEntity(Parcel in) {
        id = in.readString();
        image = in.readString();
        playGoogleUrl = in.readString();
        showCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(image);
        dest.writeString(playGoogleUrl);
        dest.writeInt(showCount);
    }

    public static final Creator<SplashBannerEntity> CREATOR = new Creator<SplashBannerEntity>() {
        public SplashBannerEntity createFromParcel(Parcel in) {
            return new SplashBannerEntity(in);
        }

        public SplashBannerEntity[] newArray(int size) {
            return new SplashBannerEntity[size];
        }
    };

    public String getBannerId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getPlayGoogleUrl() {
        return playGoogleUrl;
    }

    public int getShowCount() {
        return showCount;
    }

    /**
     * Creates the cache on the first call and returns the same instance after that.
     */
    public ImageCache<Drawable> getImageCache() {
        if (cache == null)
            cache = new ImageCache<>();

        return cache;
    }

}
