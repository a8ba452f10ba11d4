/*
 * Reads one integer, dialogState, from the result payload, using the parseEntity hook that
 * WbHttpEntity calls after a successful response.
 */
package renrarix.whiteboard.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncStateEntity extends WbHttpEntity {
	/**
	 * Possible dialogState values. The field stays 0, STATE_UNCONNECT, when the key is absent.
	 */
	public static final int STATE_UNCONNECT = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECT_OVER = 2;

	private int dialogState;

	public int getDialogState() {
		return dialogState;
	}

	public void setDialogState(int dialogState) {
		this.dialogState = dialogState;
	}

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONObject obj = new JSONObject(data);
		if (!obj.isNull("dialogState"))
			dialogState = obj.getInt("dialogState");
	}
}
