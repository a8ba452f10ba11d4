/*
 * Holds a room's owner, name, title and capacity, read from a JSON string. When openfireInfo is
 * present, it also holds nested XMPP connection details parsed by an XmppConnectionInfoEntity. A
 * key that is missing or null leaves the field's previous value, which starts as an empty string.
 */
package renrarix.whiteboard.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomEntity extends WbHttpEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ownerId = "";
	private String roomName = "";
	private String roomTitle = "";
	/**
	 * Kept as the received text; it is never converted to a number.
	 */
	private String maxNum = "";
	/**
	 * Stays null unless a parsed reply contained openfireInfo, so callers must check it before
	 * use.
	 */
	private XmppConnectionInfoEntity xmppConnectionInfoEntity;

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getRoomTitle() {
		return roomTitle;
	}

	public void setRoomTitle(String roomTitle) {
		this.roomTitle = roomTitle;
	}

	public String getMaxNum() {
		return maxNum;
	}

	public void setMaxNum(String maxNum) {
		this.maxNum = maxNum;
	}

	public XmppConnectionInfoEntity getXmppConnectionInfoEntity() {
		return xmppConnectionInfoEntity;
	}

	public void setXmppConnectionInfoEntity(
			XmppConnectionInfoEntity xmppConnectionInfoEntity) {
		this.xmppConnectionInfoEntity = xmppConnectionInfoEntity;
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONObject obj = new JSONObject(data);
		if (!obj.isNull("ownerId"))
			ownerId = obj.getString("ownerId");
		if (!obj.isNull("roomName"))
			roomName = obj.getString("roomName");
		if (!obj.isNull("roomTitle"))
			roomTitle = obj.getString("roomTitle");
		if (!obj.isNull("maxNum"))
			maxNum = obj.getString("maxNum");
		// Each parse that finds openfireInfo builds a fresh object, replacing any earlier one. The
		// value is taken as a string and parsed again by the nested entity.
		if (!obj.isNull("openfireInfo")) {
			xmppConnectionInfoEntity = new XmppConnectionInfoEntity();
			xmppConnectionInfoEntity.parseEntity(obj.getString("openfireInfo"));
		}
	}
}
