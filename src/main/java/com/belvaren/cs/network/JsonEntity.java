/*
 * Implemented by objects that fill themselves from a JSONObject. Any exception thrown here fails
 * the request through JsonCallback.
 */
package com.belvaren.cs.network;

import org.json.JSONObject;

public interface JsonEntity {

	void parse(JSONObject json) throws Exception;
	
}
