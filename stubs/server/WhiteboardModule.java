/*
 * Stand-in for the whiteboard's servers: the school server's WBOpensvr (GetCallState, GetSNCid), the session API
 * (v1/api/session/: invite, accept, bye, syncState, getUploadToken, createChatRoom) and Qiniu (QiniuUpload, the
 * multipart upload the app sends to upload.qiniu.com, and QiniuFile/<key>, the bucket the image URL points at).
 * A dialog is stored with its users and state (0 invited, 1 accepted, 2 over, with the bye cause); an invite pushes
 * the Getui payload the callee's GTMessageReceiver reads ({"type", "data": the connection info}). The XMPP server the
 * invite names is prosody (stubs/xmpp/prosody.sh): settings whiteboard.xmpp.domain/host/port.
 * register() points the app's whiteboard settings (whiteboard.api, whiteboard.upload, whiteboard.bucket) at this server.
 */
package server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class WhiteboardModule
{
	public static final int DIALOG_INVITED = 0;
	public static final int DIALOG_ACCEPTED = 1;
	public static final int DIALOG_OVER = 2;

	public static void register(StubServer server)
	{
		server.register("GetCallState", WhiteboardModule::getCallState);
		server.register("GetSNCid", WhiteboardModule::getSNCid);
		server.register("api", WhiteboardModule::session);
		server.register("QiniuUpload", WhiteboardModule::upload);
		server.register("QiniuFile", WhiteboardModule::file);
		pointSettingsAt(server);
	}

	/** Points the app's whiteboard settings at this server (a test whose JVM holds more than one server calls it). */
	public static void pointSettingsAt(StubServer server)
	{
		String address = "http://" + server.getAddress();
		System.setProperty("whiteboard.api", address + "/v1/api/");
		System.setProperty("whiteboard.upload", address + "/Qiniu/QiniuUpload");
		System.setProperty("whiteboard.bucket", address + "/Qiniu/QiniuFile/");
	}

	/** The school server's envelope; an unknown token is code "10200", which the whiteboard checks for. */
	private static JSONObject signedIn(StubServer.Call call) throws Exception
	{
		JSONObject person = call.server.store.byToken(call.param("Token"));
		if (person == null) call.replyJson(new JSONObject().put("Code", "10200").put("Header", new JSONObject().put("ErrReason", "登录已失效，请重新登录")));
		return person;
	}

	/** The dialog a person is in (not over), or null. */
	private static JSONObject activeDialog(Store store, String sn)
	{
		for (JSONObject dialog : store.whiteboardDialogs)
		{
			if (dialog.optInt("State") != DIALOG_OVER && (dialog.optJSONObject("requester").optString("id").equals(sn) || dialog.optJSONObject("responser").optString("id").equals(sn))) return dialog;
		}
		return null;
	}

	static void getCallState(StubServer.Call call) throws Exception
	{
		if (signedIn(call) == null) return;
		String sn = call.param("receiverSN");
		if (call.server.store.person(sn) == null) call.fail(1, "用户不存在");
		else if (activeDialog(call.server.store, sn) != null) call.fail(1, "对方正在通话中");
		else call.ok(new JSONObject().put("State", 0));
	}

	/** The Getui client id the server keeps for a person (made the first time it is asked for). */
	static void getSNCid(StubServer.Call call) throws Exception
	{
		if (signedIn(call) == null) return;
		String sn = call.param("SN");
		if (call.server.store.person(sn) == null)
		{
			call.fail(1, "用户不存在");
			return;
		}
		String cid = call.server.store.pushCids.get(sn);
		if (cid == null)
		{
			cid = UUID.randomUUID().toString().replace("-", "");
			call.server.store.pushCids.put(sn, cid);
		}
		call.ok(new JSONObject().put("Cid", cid));
	}

	private static void sessionReply(StubServer.Call call, boolean ok, String msg, JSONObject result) throws Exception
	{
		JSONObject json = new JSONObject().put("code", ok ? "1" : "0").put("msg", msg);
		if (result != null) json.put("result", result);
		call.replyJson(json);
	}

	/** The XMPP server's address as the invite hands it out (prosody, stubs/xmpp/prosody.sh). */
	private static JSONObject xmppInfo() throws Exception
	{
		return new JSONObject().put("serviceName", System.getProperty("whiteboard.xmpp.domain", "localhost"))
				.put("publicIp", System.getProperty("whiteboard.xmpp.host", "127.0.0.1"))
				.put("clientPort", System.getProperty("whiteboard.xmpp.port", "5222"));
	}

	/** POST v1/api/session/<action> with a JSON body. */
	static void session(StubServer.Call call) throws Exception
	{
		String action = call.args.size() == 2 && call.args.get(0).equals("session") ? call.args.get(1) : "";
		JSONObject body = call.body.length == 0 ? new JSONObject() : new JSONObject(new String(call.body, StandardCharsets.UTF_8));
		Store store = call.server.store;
		if (action.equals("getUploadToken"))
		{
			String key = UUID.randomUUID().toString().replace("-", "") + ".jpg";
			String token = UUID.randomUUID().toString().replace("-", "");
			store.uploadTokens.put(token, key);
			sessionReply(call, true, "", new JSONObject().put("key", key).put("token", token));
			return;
		}
		if (action.equals("createChatRoom"))
		{
			if (body.optString("ownerId").isEmpty() || body.optString("roomTitle").isEmpty())
			{
				sessionReply(call, false, "缺少房间信息", null);
				return;
			}
			JSONObject room = new JSONObject().put("ownerId", body.getString("ownerId")).put("roomName", body.getString("ownerId") + "_room")
					.put("roomTitle", body.getString("roomTitle")).put("maxNum", body.optString("maxNum", "10")).put("openfireInfo", xmppInfo());
			store.chatRooms.add(room);
			sessionReply(call, true, "", room);
			return;
		}
		JSONObject requester = body.optJSONObject("requester");
		JSONObject responser = body.optJSONObject("responser");
		if (requester == null || responser == null || store.person(requester.optString("id")) == null || store.person(responser.optString("id")) == null)
		{
			sessionReply(call, false, "用户不存在", null);
			return;
		}
		if (action.equals("invite"))
		{
			// the app sends the avatar URLs URL-encoded as a whole; the server keeps them as URLs
			for (JSONObject user : new JSONObject[] { requester, responser }) user.put("avatar", java.net.URLDecoder.decode(user.optString("avatar"), "UTF-8"));
			JSONObject info = xmppInfo().put("timestamp", System.currentTimeMillis()).put("dialogId", UUID.randomUUID().toString().replace("-", ""))
					.put("requester", requester).put("responser", responser);
			store.whiteboardDialogs.add(new JSONObject(info.toString()).put("State", DIALOG_INVITED));
			store.push(responser.getString("id"), new JSONObject().put("type", 5).put("data", new JSONObject(info.toString()).put("action", "invite").toString()));
			sessionReply(call, true, "", info);
			return;
		}
		JSONObject dialog = null;
		for (JSONObject item : store.whiteboardDialogs) if (item.optString("dialogId").equals(body.optString("dialogId"))) dialog = item;
		if (dialog == null || !dialog.getJSONObject("requester").optString("id").equals(requester.optString("id")) || !dialog.getJSONObject("responser").optString("id").equals(responser.optString("id")))
		{
			sessionReply(call, false, "会话不存在", null);
			return;
		}
		if (action.equals("accept"))
		{
			if (dialog.getInt("State") != DIALOG_INVITED)
			{
				sessionReply(call, false, "会话已结束", null);
				return;
			}
			dialog.put("State", DIALOG_ACCEPTED);
			sessionReply(call, true, "", null);
		}
		else if (action.equals("bye"))
		{
			if (dialog.getInt("State") != DIALOG_OVER) dialog.put("ByeType", body.optInt("type")).put("State", DIALOG_OVER); // the cause first: a reader that sees the state sees it
			sessionReply(call, true, "", null);
		}
		else if (action.equals("syncState"))
		{
			sessionReply(call, true, "", new JSONObject().put("dialogState", dialog.getInt("State")));
		}
		else
		{
			sessionReply(call, false, "no action " + action, null);
		}
	}

	/** Qiniu's form upload (the app's hand-made multipart: token, key, file); answers {"key","hash"}. */
	static void upload(StubServer.Call call) throws Exception
	{
		String text = new String(call.body, StandardCharsets.ISO_8859_1);
		String token = part(text, "token");
		String key = part(text, "key");
		Store store = call.server.store;
		int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"file\""));
		int end = text.lastIndexOf("\r\n-----------------------------7d4a6d158c9--");
		if (token == null || key == null || !key.equals(store.uploadTokens.get(token)) || start < 0 || end < start)
		{
			call.replyJson(new JSONObject().put("error", "bad token or form"));
			return;
		}
		store.uploadTokens.remove(token);
		byte[] file = text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
		store.uploads.put(key, file);
		call.replyJson(new JSONObject().put("key", key).put("hash", Integer.toHexString(java.util.Arrays.hashCode(file))));
	}

	private static String part(String text, String name)
	{
		String marker = "name=\"" + name + "\"\r\n\r\n";
		int i = text.indexOf(marker);
		if (i < 0) return null;
		int start = i + marker.length();
		return text.substring(start, text.indexOf("\r\n", start));
	}

	/** The bucket: GET QiniuFile/<key> gives the uploaded bytes. */
	static void file(StubServer.Call call) throws Exception
	{
		byte[] file = call.args.isEmpty() ? null : call.server.store.uploads.get(call.args.get(0));
		if (file == null) call.fail(1, "no such file");
		else call.replyBytes("image/jpeg", file);
	}
}
