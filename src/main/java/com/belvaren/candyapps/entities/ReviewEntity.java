/*
 * A full review deserialized from JSON, with id, name, image, comment count, announce, text,
 * author, url, date and apps. On first access, the raw date string and the apps array become a
 * cached Date and a list, and an image cache is created on demand.
 */
package com.belvaren.candyapps.entities;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;
import com.belvaren.candyapps.utils.ImageCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ReviewEntity {
    private String id;
    private String name;
    private String image;

    @SerializedName("comments_count") private int commentsCount;

    private String announce;

    private String date;
    /**
     * Holds the Date parsed from the date string, filled lazily by getDate.
     */
    private Date reviewDate;
    private String text;
    private String author;
    private String url;

    private AppInReviewEntity[] apps;
    private List<AppInReviewEntity> appsList;

    private transient ImageCache<Drawable> imageCache;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public String getAnnounce() {
        return announce;
    }

    /**
     * Shared static SimpleDateFormat, which is not thread-safe. The server sends 24-hour times.
     */
    static SimpleDateFormat parseFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    /**
     * Parses date once with the shared dd-MM-yyyy HH:mm:ss pattern and caches the result. A
     * ParseException is swallowed, so the method returns null. Because the cache then stays null,
     * the parse is tried again on every call.
     */
    public Date getDate() {
        if (reviewDate == null && date != null) {
            try {
                reviewDate = parseFormat.parse(date);
            } catch (ParseException e) { }
        }

        return reviewDate;
    }

    public String getDateString() { return date; }

    public String getText() {
        return text;
    }

    public String getAuthor() {
        return author;
    }

    public String getUrl() {
        return url;
    }

    /**
     * On the first call, Arrays.asList gives a fixed-size list backed by apps, or an empty
     * ArrayList is used when apps is null. Callers therefore never get null.
     */
    public List<AppInReviewEntity> getApps() {
        if (appsList == null && apps != null)
            appsList = Arrays.asList(apps);
        else if (appsList == null)
            appsList = new ArrayList<>();

        return appsList;
    }

    /**
     * Lazily creates a per-review image cache and reuses it afterwards; being transient, it is
     * skipped by serialization.
     */
    public ImageCache<Drawable> getImageCache() { return imageCache != null ? imageCache : (imageCache = new ImageCache<>()); }

}
