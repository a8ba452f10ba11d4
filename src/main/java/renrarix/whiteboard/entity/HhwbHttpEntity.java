/*
 * Decides success from the reply's JSON Code field. When Code is "0", the Data string goes to
 * parseEntity, which subclasses override and which does nothing here. Otherwise the tokenInvalid
 * flag records whether Code was "10200". parseMessage takes the error text from Header.ErrReason.
 */
package renrarix.whiteboard.entity;

import java.io.Serializable;

import org.json.JSONObject;

import util.http.HttpEntity;

public class HhwbHttpEntity extends HttpEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Only a failed parseHeadInfo writes this flag, and a successful parse does not reset it to
	 * false.
	 */
	private boolean tokenInvalid = false;

	public boolean isTokenInvalid() {
		return tokenInvalid;
	}

	public void setTokenInvalid(boolean tokenInvalid) {
		this.tokenInvalid = tokenInvalid;
	}

	@Override
	protected void parseEntity(String data) throws Exception {
	}

	@Override
	protected boolean parseHeadInfo(String headInfo) throws Exception {
		boolean success = false;
		JSONObject json = new JSONObject(headInfo);
		if (!json.isNull("Code"))
			success = "0".equals(json.getString("Code"));

		if (success) {
			if (!json.isNull("Data"))
				parseEntity(json.getString("Data"));
		} else {
			tokenInvalid = "10200".equals(json.get("Code"));
		}
		return success;
	}

	@Override
	protected String parseMessage(String headInfo) throws Exception {
		JSONObject json = new JSONObject(headInfo);
		if (!json.isNull("Header")) {
			JSONObject headJson = json.getJSONObject("Header");
			if (!headJson.isNull("ErrReason"))
				return headJson.getString("ErrReason");
		}
		// An empty string, not null, comes back when Header or ErrReason is absent or null.
		return "";
	}
}
