/*
 * Holds a single whiteboard image URL and converts it to and from a JSON object under the key url.
 */
package renrarix.whiteboard.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 白板图片地址
 */
public class XUrlEntity extends XBaseEntity {
	private static final long serialVersionUID = 1L;

	private String url = "";

	public XUrlEntity() {
	}

	public XUrlEntity(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONObject json = new JSONObject(data);
		// When url is missing or JSON null, the current value is kept: "" by default, or the value
		// given to the constructor.
		if (!json.isNull("url"))
			url = json.getString("url");
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("url", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
