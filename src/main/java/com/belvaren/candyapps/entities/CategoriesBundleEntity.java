/*
 * Response holding three arrays parsed by Gson from the APPS, GAMES and TAGS keys, games using
 * their own filter type; a getter returns null when its key was absent.
 */
package com.belvaren.candyapps.entities;

import com.google.gson.annotations.SerializedName;

public class CategoriesBundleEntity extends BaseResponseEntity {
	
	@SerializedName(value = "APPS")
	private FilterEntity[] apps;
	@SerializedName(value = "GAMES")
	private GameFilterEntity[] games;
	@SerializedName(value = "TAGS")
	private FilterEntity[] tags;
	
	public FilterEntity[] getApps() {
		return apps;
	}
	
	public GameFilterEntity[] getGames() {
		return games;
	}
	
	public FilterEntity[] getTags() {
		return tags;
	}
}
