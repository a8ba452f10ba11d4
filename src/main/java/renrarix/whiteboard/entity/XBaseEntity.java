/*
 * Declares the two-way JSON contract for serializable entities: fill fields from a JSON string,
 * and build a JSONObject from them.
 */
package renrarix.whiteboard.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class XBaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract void parseEntity(String data) throws JSONException;

	public abstract JSONObject toJsonObject();
}
