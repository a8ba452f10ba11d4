/*
 * Holds one whiteboard participant (id, name, avatar, channelId) and converts it to and from JSON.
 * parseEntity overwrites only the keys that are present and not null in the input, so any other
 * field keeps its current value. toJsonObject writes all four keys back out.
 */
package renrarix.whiteboard.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 白板消息中的用户
 */
public class XUserEntity extends XBaseEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * A fresh instance starts with empty strings, and an empty string is what remains when
	 * parseEntity finds a key missing.
	 */
	private String id = "";
	private String name = "";
	private String avatar = "";
	private String channelId = "";

	public XUserEntity() {
	}

	public XUserEntity(String id, String name, String avatar, String channelId) {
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
	public void parseEntity(String data) throws JSONException {
		JSONObject json = new JSONObject(data);
		// isNull is true both for an absent key and for a JSON null, so either case leaves the
		// current value in place.
		if (!json.isNull("id"))
			id = json.getString("id");
		if (!json.isNull("name"))
			name = json.getString("name");
		if (!json.isNull("avatar"))
			avatar = json.getString("avatar");
		if (!json.isNull("channelId"))
			channelId = json.getString("channelId");
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			// put only throws JSONException for an invalid key or number, which these string keys
			// do not produce.
			json.put("id", id);
			json.put("name", name);
			json.put("avatar", avatar);
			json.put("channelId", channelId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
