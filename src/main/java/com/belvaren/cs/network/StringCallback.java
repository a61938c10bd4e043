package com.belvaren.cs.network;

import com.belvaren.cs.network.ConnectionManager.RequestCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Hands the whole response body to onResult as a UTF-8 string. A read error is thrown as a
 * RuntimeException, which ConnectionManager reports through onError.
 */
public abstract class StringCallback implements RequestCallback<String> {

	@Override
	public String parseResult(InputStream is) {
		StringBuilder sb = new StringBuilder();
		try {
			// The body is always decoded as UTF-8, whatever charset the response declares.
			Reader reader = new InputStreamReader(is, "UTF-8");
			char[] buffer = new char[4096];
			int n;
			while ((n = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, n);
			}
		} catch (IOException e) {
			// Wrapped unchecked because parseResult declares no IOException; text read so far is
			// dropped.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	@Override
	public void onCancelled() {
	}
}
