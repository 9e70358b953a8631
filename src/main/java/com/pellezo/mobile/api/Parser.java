/*
 * Turns a JSON object into a typed ResponseType result.
 */
package com.pellezo.mobile.api;

import org.json.JSONObject;

public interface Parser<T extends ResponseType> {
	
	public T parser(JSONObject jsonData);
}
