/*
 * Response holding the banners array, which can also be set directly, and exposing it as a list.
 */
package com.belvaren.candyapps.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetFeaturedAppsEntity extends BaseResponseEntity {
    @SerializedName("banners") private FeaturedAppEntity[] items;

    private ArrayList<FeaturedAppEntity> featuredApps;

    /**
     * Copies items into a list on the first call and caches it. It returns null when items is
     * null, and a later setItems does not rebuild a list that was already cached.
     */
    public ArrayList<FeaturedAppEntity> getFeaturedApps() {
        if (featuredApps == null && items != null) {
            featuredApps = new ArrayList<>(items.length);
            for (int i = 0; i < items.length; i++) {
                featuredApps.add(items[i]);
            }
        }
        return featuredApps;
    }

    public void setItems(FeaturedAppEntity[] items) { this.items = items; }

}
