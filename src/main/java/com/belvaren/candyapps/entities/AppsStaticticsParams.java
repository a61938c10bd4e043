/*
 * Groups app statistics records into three lists, installed, deleted and a general list, each
 * created empty and returned directly so callers fill them in place.
 */
package com.belvaren.candyapps.entities;

import java.util.ArrayList;

public class AppsStaticticsParams {
	ArrayList<AppStatictics> installed = new ArrayList<AppStatictics>();
	ArrayList<AppStatictics> deleted = new ArrayList<AppStatictics>();
	 ArrayList<AppStatictics> list = new ArrayList<AppStatictics>();
	 
	public ArrayList<AppStatictics> getInstalled() {
		return installed;
	}
	
	public ArrayList<AppStatictics> getDeleted() {
		return deleted;
	}
	
	public ArrayList<AppStatictics> getList() {
		return list;
	}
}
