/*
 * Reads key and token from the result JSON; a missing or null field keeps its empty default, and
 * invalid JSON throws JSONException to the caller.
 */
package renrarix.whiteboard.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 七牛上传凭证(session/getUploadToken 的 result)
 */
public class QNTokenEntity extends WbHttpEntity {
	private static final long serialVersionUID = 1L;

	private String key = "";
	private String token = "";

	public QNTokenEntity() {
	}

	public String getKey() {
		return key;
	}

	public String getToken() {
		return token;
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONObject obj = new JSONObject(data);
		if (!obj.isNull("key"))
			key = obj.getString("key");
		if (!obj.isNull("token"))
			token = obj.getString("token");
	}
}
