/*
 * Generic response callback that reads the whole response stream as JSON and turns it into the
 * callback's type argument with Gson. Subclasses can add type adapters through registerAdapters
 * before the Gson instance is created.
 */
package com.belvaren.candyapps.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belvaren.cs.network.ConnectionManager.RequestCallback;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BaseRequestCallback<T> implements RequestCallback<T> {	
	@Override
    public T parseResult(InputStream is) {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
        GsonBuilder gsonBuilder = new GsonBuilder();
        registerAdapters(gsonBuilder);
        Gson gson = gsonBuilder.create();
        T result = gson.fromJson(br, getCurrentType());
        try {
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return result;
    }
	
	protected void registerAdapters(GsonBuilder gsonBuilder) {
	}
	
	protected Type getCurrentType() {
		// Works only when the direct superclass is parameterized, as in new
		// BaseRequestCallback<BaseResponseEntity>() {...}; a raw subclass makes this cast throw
		// ClassCastException.
		ParameterizedType parameterizedType = (ParameterizedType)getClass().getGenericSuperclass();
		return parameterizedType.getActualTypeArguments()[0];
	}
	
	@Override
	public void onCancelled() {
	}
}
