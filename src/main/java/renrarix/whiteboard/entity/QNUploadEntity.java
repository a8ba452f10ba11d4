/*
 * Holds the key and hash from an upload reply. parseResponse reads the flat JSON reply directly
 * instead of going through the head-info hooks, which here are empty or return false or null.
 */
package renrarix.whiteboard.entity;

import org.json.JSONObject;

import util.http.HttpEntity;

public class QNUploadEntity extends HttpEntity {
	private String key = "";
	private String hash = "";

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	@Override
	public void parseResponse(String data) throws Exception {
		JSONObject json = new JSONObject(data);
		// Success is set before any field is read, so any reply that parses as JSON counts as
		// successful even without key or hash.
		setSuccess(true);
		if (!json.isNull("key"))
			key = json.getString("key");
		if (!json.isNull("hash"))
			hash = json.getString("hash");
	}

	@Override
	protected void parseEntity(String data) throws Exception {
	}

	@Override
	protected boolean parseHeadInfo(String headInfo) throws Exception {
		return false;
	}

	@Override
	protected String parseMessage(String headInfo) throws Exception {
		return null;
	}

}
