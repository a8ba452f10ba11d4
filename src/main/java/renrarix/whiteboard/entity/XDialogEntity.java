/*
 * Adds a dialog action and requester and responser XUserEntity participants on top of XEntity's
 * JSON fields. parseEntity and toJsonObject each run the superclass version first, then read or
 * add these three keys.
 */
package renrarix.whiteboard.entity;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class XDialogEntity extends XEntity {
	public static enum Action {
		accept, ping, bye, none;

		/**
		 * Lower-cases with Locale.US before valueOf, so "PING" maps to ping. Any other word throws
		 * IllegalArgumentException.
		 */
		public static Action fromString(String str) {
			return Action.valueOf(str.toLowerCase(Locale.US));
		}
	}

	private Action action = Action.none;

	/**
	 * Participants are created up front so parseEntity can fill them in place without null checks.
	 */
	private XUserEntity requester = new XUserEntity();

	private XUserEntity responser = new XUserEntity();

	public XDialogEntity() {
	}

	public XDialogEntity(String dialogId, Action action,
			XUserEntity requester, XUserEntity responser) {
		// Only this constructor sets event to Event.dialog here.
		this.dialogId = dialogId;
		this.event = Event.dialog;
		this.action = action;
		this.requester = requester;
		this.responser = responser;
	}

	public XUserEntity getResponser() {
		return responser;
	}

	public void setResponser(XUserEntity responser) {
		this.responser = responser;
	}

	public XUserEntity getRequester() {
		return requester;
	}

	public void setRequester(XUserEntity requester) {
		this.requester = requester;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		super.parseEntity(data);
		JSONObject json = new JSONObject(data);
		if (!json.isNull("action"))
			action = Action.fromString(json.getString("action"));
		// Participants parse into the existing objects, so one passed to the constructor is
		// changed by a later parse.
		if (!json.isNull("requester"))
			requester.parseEntity(json.getString("requester"));
		if (!json.isNull("responser"))
			responser.parseEntity(json.getString("responser"));
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject json = super.toJsonObject();
		try {
			json.put("action", action.toString());
			json.put("requester", requester.toJsonObject());
			json.put("responser", responser.toJsonObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
