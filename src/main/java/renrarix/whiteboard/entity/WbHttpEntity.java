/*
 * Reads an HTTP response body as a JSON object with code, msg and result keys. Subclasses override
 * parseEntity to read the result text.
 */
package renrarix.whiteboard.entity;

import java.io.Serializable;

import org.json.JSONObject;

import util.http.HttpEntity;

public class WbHttpEntity extends HttpEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public WbHttpEntity() {
	}

	@Override
	protected boolean parseHeadInfo(String headInfo) throws Exception {
		// Success requires code to equal "1", and a missing code counts as failure. The result is
		// handed to parseEntity only on success.
		boolean success = false;
		JSONObject json = new JSONObject(headInfo);
		if (!json.isNull("code"))
			success = "1".equals(json.getString("code"));
		if (success && !json.isNull("result"))
			parseEntity(json.getString("result"));
		return success;
	}

	@Override
	protected String parseMessage(String headInfo) throws Exception {
		JSONObject json = new JSONObject(headInfo);
		if (!json.isNull("msg"))
			return json.getString("msg");
		// A missing msg gives an empty string rather than null.
		return "";
	}

	/**
	 * Empty here, so the base class ignores the result payload.
	 */
	@Override
	protected void parseEntity(String data) throws Exception {

	}
}
