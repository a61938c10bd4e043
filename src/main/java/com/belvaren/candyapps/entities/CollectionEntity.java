/*
 * One collection as parsed from JSON: id, name, text, a review count and an array of apps.
 */
package com.belvaren.candyapps.entities;

import com.belvaren.candyapps.api.Application;

import java.util.ArrayList;
import java.util.List;

public class CollectionEntity {
	
	private String id;
	private String name;
	private String text;
	private int reviews_count;
	private Application[] apps;
	
	private List<Application> appsList;
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getText() {
		return text;
	}
	
	public int getReviewCount() {
		return reviews_count;
	}
	
	/**
	 * Copies the array into a list on the first call and keeps it; a null or empty array yields an
	 * empty list, so the result is never null.
	 */
	public List<Application> getApps() {
		if (appsList == null && apps != null && apps.length > 0) {
			appsList = new ArrayList<Application>();
			for (int i = 0; i < apps.length; i++) {
				appsList.add(apps[i]);
			}
		} else if (appsList == null) {
			appsList = new ArrayList<Application>();
		}
		
		return appsList;
	}
}
