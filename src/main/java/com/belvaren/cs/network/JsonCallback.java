/*
 * Turns the string result into a JSONObject, fills the entity given at construction, then passes
 * it to the typed onResult.
 */
package com.belvaren.cs.network;

import org.json.JSONObject;

public abstract class JsonCallback<T extends JsonEntity> extends StringCallback {

	private T mEntity;
	
	public JsonCallback(T entity) {
		mEntity = entity;
	}
	
	@Override
	public void onResult(String string) {
		try {
			mEntity.parse(new JSONObject(string));
			// The same entity instance is refilled on every call. Exceptions from parsing or from
			// the typed onResult go to onError.
			onResult(mEntity);
		} catch (Exception e) {
			onError(e);
		}		
	}

	public abstract void onResult(T entity);
	
}
