/*
 * Holds a request between two WbUserEntity participants, with an action string, a numeric type
 * code and an optional dialog id, and converts it to and from JSON. toObject nests each
 * participant's own JSON object. parseJsonString builds new participant objects from the nested
 * text.
 */
package renrarix.whiteboard.entity;

import org.json.JSONException;
import org.json.JSONObject;

import util.base.JsonParser;
import util.base.StringUtil;

public class DialogRequestEntity implements JsonParser {
	/**
	 * Codes written under the "type" key. The field default of 5 equals TYPE_NORMAL.
	 */
	public static final int TYPE_CANCEL = 1;
	public static final int TYPE_REFUSE = 2;
	public static final int TYPE_BUSY = 3;
	public static final int TYPE_TIMEOUT = 4;
	public static final int TYPE_NORMAL = 5;
	public static final int TYPE_RECONNECT_TIMEOUT = 6;
	public static final int TYPE_OTHER = 7;

	private String action = "";
	/**
	 * Only the five-argument constructor changes this value. No setter or parse step assigns it.
	 */
	private int type = 5;
	private WbUserEntity requester;
	private WbUserEntity responser;
	private String dialogId = "";

	/**
	 * The shorter constructors leave dialogId empty and type at 5.
	 */
	public DialogRequestEntity(String action, WbUserEntity requester,
			WbUserEntity responser) {
		this.action = action;
		this.requester = requester;
		this.responser = responser;
	}

	public DialogRequestEntity(String action, WbUserEntity requester,
			WbUserEntity responser, String dialogId) {
		this.action = action;
		this.requester = requester;
		this.responser = responser;
		this.dialogId = dialogId;
	}

	public DialogRequestEntity(String action, WbUserEntity requester,
			WbUserEntity responser, String dialogId, int type) {
		this.action = action;
		this.requester = requester;
		this.responser = responser;
		this.dialogId = dialogId;
		this.type = type;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public WbUserEntity getRequester() {
		return requester;
	}

	public void setRequester(WbUserEntity requester) {
		this.requester = requester;
	}

	public WbUserEntity getResponser() {
		return responser;
	}

	public void setResponser(WbUserEntity responser) {
		this.responser = responser;
	}

	public String getDialogId() {
		return dialogId;
	}

	public void setDialogId(String dialogId) {
		this.dialogId = dialogId;
	}

	@Override
	public Object toObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("action", action);
			obj.put("type", type);
			// Both participants must be non-null, because toObject dereferences them directly. A
			// NullPointerException here is not caught by the JSONException handler.
			obj.put("requester", requester.toObject());
			obj.put("responser", responser.toObject());
			// dialogId is included only when it is non-empty.
			if (!StringUtil.isEmpty(dialogId))
				obj.put("dialogId", dialogId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public void parseJsonString(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		if (!obj.isNull("action"))
			action = obj.getString("action");

		// New WbUserEntity objects replace the current participants, so parsing never changes a
		// participant object passed in earlier.
		if (!obj.isNull("requester")) {
			requester = new WbUserEntity();
			requester.parseJsonString(obj.getString("requester"));
		}

		if (!obj.isNull("responser")) {
			responser = new WbUserEntity();
			responser.parseJsonString(obj.getString("responser"));
		}

		if (!obj.isNull("dialogId"))
			dialogId = obj.getString("dialogId");
	}
}
