/*
 * Short review built on WidgetDataEntity that adds a comment count and an announce text, which
 * getText returns. For parceling, it appends these two fields after whatever the superclass
 * writes, and reads them back in the same order.
 */
package com.belvaren.candyapps.entities;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.belvaren.candyapps.utils.ImageCache;

public class ReviewShortEntity extends WidgetDataEntity {

    @SerializedName("comments_count") private int commentsCount;

    private String announce;

    private transient ImageCache<Drawable> imageCache;

    /**
     * The text argument is stored as announce; commentsCount stays 0 when this constructor is
     * used.
     */
    public ReviewShortEntity(String id, String name, String image, String date, String text) {
        super(id, name, image, date);
        announce = text;
    }

    /**
     * super(in) must consume the superclass fields first; then the int and the string are read in
     * the order writeToParcel appends them.
     */
    public ReviewShortEntity(Parcel in) {
        super(in);
        commentsCount = in.readInt();
        announce = in.readString();
    }

    public int getCommentsCount() { return commentsCount; }

    @Override
    public String getText() { return announce; }

    public ImageCache<Drawable> getImageCache() { return imageCache != null ? imageCache : (imageCache = new ImageCache<>()); }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the superclass fields first, so the Parcel constructor's super(in) reads them
        // back before the subclass fields.
        super.writeToParcel(dest, flags);
        dest.writeInt(commentsCount);
        dest.writeString(announce);
    }

    public static final Parcelable.Creator<ReviewShortEntity> CREATOR = new Parcelable.Creator<ReviewShortEntity>() {
        public ReviewShortEntity createFromParcel(Parcel in) {
            return new ReviewShortEntity(in);
        }

        public ReviewShortEntity[] newArray(int size) {
            return new ReviewShortEntity[size];
        }
    };

}
