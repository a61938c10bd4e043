/*
 * Holds one app's package name, version name and a date as a long, with plain getters and setters
 * and no checks.
 */
package com.belvaren.candyapps.entities;

public class AppStatictics {
	private String packageName;
	private String verionName;
	private long date;
	
	public String getPackageName() {
		return packageName;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getVerionName() {
		return verionName;
	}
	public void setVersionName(String verionName) {
		this.verionName = verionName;
	}
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	
}
