/*
 * Holds string constants only: three intent action names, plus a URI scheme and two host names.
 */
package com.belvaren.candyapps.ui;

public class UIConst {
	public static final String ACTION_ALL_NOTIFICATION = "com.belvaren.candyapps.ALL_NOTIFICATION";
	public static final String ACTION_NEW_REVIEW_NOTIFICATION = "com.belvaren.candyapps.NEW_REVIEW_NOTIFICATION";
	public static final String ACTION_NEW_COLLECTION_NOTIFICATION = "com.belvaren.candyapps.NEW_COLLECTION_NOTIFICATION";
	
	public static final String URI_PROTOCOL_SCHEME = "candyapps";
	public static final String URI_PROTOCOL_HOST_APPLICATION = "application";
	public static final String URI_PROTOCOL_HOST_DISCOUNTS = "discounts";
}
