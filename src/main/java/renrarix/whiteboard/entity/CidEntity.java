/*
 * Takes the push cid from the Cid field of a JSON object, or takes the whole data when it isn't
 * JSON.
 */
package renrarix.whiteboard.entity;

import org.json.JSONObject;

/**
 * 根据SN取得的推送cid(学校服务器 WBOpensvr/GetSNCid 的 Data)
 */
public class CidEntity extends HhwbHttpEntity {
	private static final long serialVersionUID = 1L;

	private String cid = "";

	public CidEntity() {
	}

	public String getCid() {
		return cid;
	}

	@Override
	protected void parseEntity(String data) throws Exception {
		// Leading spaces don't affect detection, but plain text is stored untrimmed.
		if (data.trim().startsWith("{")) {
			JSONObject json = new JSONObject(data);
			if (!json.isNull("Cid"))
				cid = json.getString("Cid");
		} else {
			cid = data;
		}
	}
}
