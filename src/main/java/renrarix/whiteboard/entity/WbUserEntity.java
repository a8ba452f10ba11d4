/*
 * Holds a whiteboard user's id, name, avatar and channel. toObject writes these to a JSONObject
 * and parseJsonString reads them back under the same four keys.
 */
package renrarix.whiteboard.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import util.base.JsonParser;

/**
 * 白板用户(会话接口的请求者/应答者)
 */
public class WbUserEntity implements JsonParser, Serializable {
	private static final long serialVersionUID = 1L;

	private String id = "";
	private String name = "";
	private String avatar = "";
	private String channelId = "";

	public WbUserEntity() {
	}

	/**
	 * Arguments are stored as given, so nulls passed here replace the empty defaults.
	 */
	public WbUserEntity(String id, String name, String avatar, String channelId) {
		this.id = id;
		this.name = name;
		this.avatar = avatar;
		this.channelId = channelId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getChannelId() {
		return channelId;
	}

	@Override
	public Object toObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("name", name);
			obj.put("avatar", avatar);
			obj.put("channelId", channelId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public void parseJsonString(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		// Missing or null keys leave the current value, so parsing into an existing object updates
		// only the fields that are present.
		if (!obj.isNull("id"))
			id = obj.getString("id");
		if (!obj.isNull("name"))
			name = obj.getString("name");
		if (!obj.isNull("avatar"))
			avatar = obj.getString("avatar");
		if (!obj.isNull("channelId"))
			channelId = obj.getString("channelId");
	}
}
