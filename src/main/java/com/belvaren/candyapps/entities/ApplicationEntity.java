/*
 * Response of an app listing call: Gson fills the inherited error fields, the has_below, has_right
 * and has_left flags, a total and an array of apps.
 */
package com.belvaren.candyapps.entities;

import com.google.gson.annotations.SerializedName;
import com.belvaren.candyapps.api.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApplicationEntity extends BaseResponseEntity {
	
	@SerializedName(value = "has_below")
	private boolean hasBelow;
	@SerializedName(value = "has_right")
	private boolean hasRight;
	@SerializedName(value = "has_left")
	private boolean hasLeft;
	
	private int total;
	
	private Application[] apps;
	private List<Application> appList;
	
	public boolean hasBelow() {
		return hasBelow;
	}
	
	public boolean hasRight() {
		return hasRight;
	}
	
	public boolean hasLeft() {
		return hasLeft;
	}
	
	public int getTotal() {
		return total;
	}
	
	public Application[] getApps() {
		return apps;
	}
	
	/**
	 * Built once, either as a fixed-size view over the array (Arrays.asList, so add and remove
	 * throw) or as an empty list when there is no array.
	 */
	public List<Application> getAppList() {
		if (appList == null && apps != null) {
			appList = Arrays.asList(apps);
		} else if (appList == null) {
			appList = new ArrayList<Application>();
		}
		
		return appList;
	}
}
