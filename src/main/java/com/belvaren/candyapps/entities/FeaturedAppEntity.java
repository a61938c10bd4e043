/*
 * Holds one featured banner deserialized by Gson from JSON, mapping snake_case keys onto fields,
 * with int constants 1 to 3 defined alongside bannerType. The color getters turn stored hex
 * strings into '#'-prefixed values, and a per-instance image cache is created on first request.
 */
package com.belvaren.candyapps.entities;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.belvaren.candyapps.utils.ImageCache;

public class FeaturedAppEntity {
    @SerializedName("banner_type") private int bannerType;

    @SerializedName("detail_id") private String id;

    @SerializedName("detail_type") private String detailType;

    @SerializedName("title") private String text;

    @SerializedName("color_caption") private String captionTextColor;

    @SerializedName("color_background") private String captionBackgroundColor;

    private String image;

    private String caption;

    private String price;

    /**
     * Marked transient, so Gson leaves it out of (de)serialization; getImageCache builds it
     * lazily.
     */
    private transient ImageCache<Drawable> cache;

    public static final int BIG_FEATURED = 1;

    public static final int NARROW_FEATURED = 2;

    public static final int HALFED_FEATURED = 3;

    public int getBannerType() {
        return bannerType;
    }

    public String getImage() {
        return image;
    }

    public String getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }

    public String getText() {
        return text;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Prepends '#', so a stored ff0000 becomes #ff0000; a null or empty value yields null rather
     * than a bare '#'.
     */
    public String getCaptionTextColor() {
        return !TextUtils.isEmpty(captionTextColor) ? ("#" + captionTextColor) : null;
    }

    public String getCaptionBackgroundColor() {
        return !TextUtils.isEmpty(captionBackgroundColor) ? ("#" + captionBackgroundColor) : null;
    }

    /**
     * Creates the cache on the first call and returns that same instance on every later call.
     */
    public ImageCache<Drawable> getImageCache() {
        if (cache == null)
            cache = new ImageCache<>();
        return cache;
    }

}
