/*
 * Base for response objects: Gson fills an error code and description from the error_code and
 * error_description keys, read through the getters.
 */
package com.belvaren.candyapps.entities;

import com.google.gson.annotations.SerializedName;

public class BaseResponseEntity {
	
	@SerializedName(value = "error_code")
	protected int errorCode;
	
	@SerializedName(value = "error_description")
	protected String errorDescription;

	public int getErrorCode() {
		return errorCode;
	}
	
	public String getErrorMessage() {
		return errorDescription;
	}
}
