/*
 * Stand-in for the SCJY school server's voice and video call actions (SSL.svc: StartVoiceCall, StartVideoCall,
 * SubmitCallTalkTime). A call is stored with its channel (caller SN + 13-digit batch number) and a NetEase token
 * made for it, and the callee gets the Getui push GTMessageReceiver reads (MsgType 9 voice, 10 video, content
 * "channel,batch,token,caller name"); the talk time is kept on the call it names.
 */
package server;

import org.json.JSONObject;

import java.util.UUID;

public class CallModule
{
	public static void register(StubServer server)
	{
		server.register("StartVoiceCall", call -> startCall(call, 9));
		server.register("StartVideoCall", call -> startCall(call, 10));
		server.register("SubmitCallTalkTime", CallModule::submitCallTalkTime);
		// a call's control message ("channel#result", MsgType 9/10, sent with SubmitSMS) reaches the other side as
		// the Getui push GTMessageReceiver reads (after MessageModule's own handling of a stored message)
		Store store = server.store;
		java.util.function.Consumer<JSONObject> next = store.onMessage;
		store.onMessage = message -> {
			if (next != null) next.accept(message);
			int type = message.optInt("MsgType");
			if (type != 9 && type != 10) return;
			String sn = message.optString("Owner");
			try
			{
				store.push(sn, new JSONObject().put("Type", type).put("Data", new JSONObject().put("SN", sn).put("MsgType", type).put("Content", message.optString("SmsContent"))));
			}
			catch (org.json.JSONException e)
			{
				throw new IllegalStateException(e);
			}
		};
	}

	static void startCall(StubServer.Call call, int msgType) throws Exception
	{
		JSONObject caller = AccountModule.signedIn(call);
		if (caller == null) return;
		Store store = call.server.store;
		String calleeSN = call.param("RecObject").trim();
		if (store.person(calleeSN) == null || calleeSN.equals(caller.optString("SN")))
		{
			call.fail(1, "呼叫的用户不存在");
			return;
		}
		String batch = call.param("BatchNumber");
		if (!batch.matches("\\d{13}"))
		{
			call.fail(1, "批次号错误");
			return;
		}
		String channel = caller.optString("SN") + batch;
		String token = UUID.randomUUID().toString().replace("-", "");
		store.calls.add(new JSONObject().put("Channel", channel).put("MsgType", msgType).put("Caller", caller.optString("SN"))
				.put("Callee", calleeSN).put("NeteaseToken", token).put("TalkTime", -1));
		String content = channel + "," + batch + "," + token + "," + call.param("SenderName");
		store.push(calleeSN, new JSONObject().put("Type", msgType)
				.put("Data", new JSONObject().put("SN", calleeSN).put("MsgType", msgType).put("Content", content)));
		call.ok(new JSONObject().put("BatchNumber", batch).put("NeteaseToken", token));
	}

	/** The talk time of a call the signed-in person took part in (RoomNum = its channel). */
	static void submitCallTalkTime(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		String sn = person.optString("SN");
		if (!call.param("TalkTime").matches("\\d+"))
		{
			call.fail(1, "通话时长错误");
			return;
		}
		int talkTime = Integer.parseInt(call.param("TalkTime"));
		for (JSONObject item : call.server.store.calls)
		{
			if (item.optString("Channel").equals(call.param("RoomNum")) && String.valueOf(item.optInt("MsgType")).equals(call.param("MsgType"))
					&& (item.optString("Caller").equals(sn) || item.optString("Callee").equals(sn)))
			{
				item.put("TalkTime", talkTime).put("SubmittedBy", sn);
				call.ok(null);
				return;
			}
		}
		call.fail(1, "通话不存在");
	}
}
