/*
 * Holds four string fields (owner id, title, maximum number and password) and converts them to and
 * from a JSON object through the JsonParser methods. Owner id and title are set at construction,
 * and the other two are optional.
 */
package renrarix.whiteboard.entity;

import org.json.JSONException;
import org.json.JSONObject;

import util.base.JsonParser;
import util.base.StringUtil;

public class CreateRoomRequestEntity implements JsonParser {

	/**
	 * Each field starts as an empty string. The constructor replaces ownerId and roomTitle with
	 * whatever it is given.
	 */
	private String ownerId = "";
	private String roomTitle = "";
	private String maxNum = "";
	private String password = "";

	public CreateRoomRequestEntity(String ownerId, String roomTitle) {
		this.ownerId = ownerId;
		this.roomTitle = roomTitle;
	}

	public String getMaxNum() {
		return maxNum;
	}

	public void setMaxNum(String maxNum) {
		this.maxNum = maxNum;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRoomTitle() {
		return roomTitle;
	}

	public void setRoomTitle(String roomTitle) {
		this.roomTitle = roomTitle;
	}

	@Override
	public Object toObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("ownerId", ownerId);
			obj.put("roomTitle", roomTitle);
			// maxNum and password are written only when StringUtil.isEmpty says they have content,
			// so an unset value leaves the key out.
			if (!StringUtil.isEmpty(maxNum))
				obj.put("maxNum", maxNum);
			if (!StringUtil.isEmpty(password))
				obj.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	@Override
	public void parseJsonString(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		// Each key is read only when it is present and not JSON null. Absent keys keep the current
		// field value, so parsing merges into existing state.
		if (!obj.isNull("ownerId"))
			ownerId = obj.getString("ownerId");
		if (!obj.isNull("roomTitle"))
			roomTitle = obj.getString("roomTitle");
		if (!obj.isNull("maxNum"))
			maxNum = obj.getString("maxNum");
		if (!obj.isNull("password"))
			password = obj.getString("password");
	}
}
