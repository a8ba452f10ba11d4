/*
 * Contract for objects filled from a JSON string, then returned as a result object.
 */
package util.base;

import org.json.JSONException;

public interface JsonParser {
	Object toObject();

	void parseJsonString(String jsonStr) throws JSONException;
}
