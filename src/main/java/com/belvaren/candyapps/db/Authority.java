package com.belvaren.candyapps.db;

public class Authority {
	/**
	 * Every content uri in Schema is built on this authority.
	 */
	public static final String AUTHORITY = "com.belvaren.android.sexyapps";
	
	// suggestions provider
	public static final String SUGGESTION_PROVIDER_AUTHORITY = "com.belvaren.sexyapps.SuggestionProvider";
}
