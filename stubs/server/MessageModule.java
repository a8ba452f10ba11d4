/*
 * Stand-in for the SCJY servers: the message store (school SSL.svc: GetMessage, DeleteUserMessage, GetAudio,
 * GetVideo; UploadService: SubmitSMS, SubmitMediaSMS2; pictures are served by ImageModule's GetImage, type 1).
 * A message is kept once for each side (its "Owner"): the sender's copy names all receivers, each receiver's copy
 * names that receiver; GetMessage lists the caller's copies after the MsgID it already has. Other modules store
 * messages through deliver().
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

public class MessageModule
{
	/** GetMessage hands out at most this many messages a call; the app asks again while messages come. */
	static final int PAGE_SIZE = 20;

	public static void register(StubServer server) throws java.io.IOException
	{
		server.store.pushSocket = new PushSocket(server.store);
		server.register("SubmitSMS", MessageModule::submitSms);
		server.register("SubmitMediaSMS2", MessageModule::submitMediaSms);
		server.register("GetMessage", MessageModule::getMessage);
		server.register("DeleteUserMessage", MessageModule::deleteUserMessage);
		server.register("GetAudio", MessageModule::getFile);
		server.register("GetVideo", MessageModule::getFile);
	}

	/**
	 * Stores a message from sender (a person, or any object with SN and RealName) to the receivers (SNs, comma
	 * separated): a copy for each receiver (unread) and one for the sender. msgType as MessageEntity: 1 text,
	 * 2 picture (content = TagID), 4 voice ("seconds,TagID"), 5 video (TagID), 6 service account, 8 homework,
	 * 9/10 call, 11 whiteboard. Returns the message's BatchNumber.
	 */
	public static long deliver(Store store, JSONObject sender, String receiverSNs, String content, int msgType, long clientBatchNumber) throws Exception
	{
		long batchNumber = store.nextId();
		String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(batchNumber));
		List<String> names = new ArrayList<String>();
		List<JSONObject> copies = new ArrayList<JSONObject>();
		for (String sn : AddressBookModule.expand(store, receiverSNs).split(","))
		{
			JSONObject receiver = store.person(sn);
			String name = receiver == null ? "" : receiver.optString("RealName");
			names.add(name);
			copies.add(message(store, sender, sn, name, content, msgType, batchNumber, clientBatchNumber, time).put("Owner", sn).put("ReceiverState", 0));
		}
		store.messages.addAll(copies);
		if (!receiverSNs.equals(sender.optString("SN")))
		{
			store.messages.add(message(store, sender, receiverSNs, String.join(",", names), content, msgType, batchNumber, clientBatchNumber, time).put("Owner", sender.optString("SN")).put("ReceiverState", 1));
		}
		for (JSONObject copy : copies) if (store.onMessage != null) store.onMessage.accept(copy);
		return batchNumber;
	}

	private static JSONObject message(Store store, JSONObject sender, String receiverSN, String receiverName, String content, int msgType, long batchNumber, long clientBatchNumber, String time) throws Exception
	{
		return new JSONObject().put("ID", store.nextId()).put("SendTime", time).put("SmsContent", content).put("MsgType", msgType)
				.put("SenderSN", sender.optString("SN")).put("SenderName", sender.optString("RealName"))
				.put("ReceiverSN", receiverSN).put("ReceiverName", receiverName)
				.put("BatchNumber", batchNumber).put("ClientBatchNumber", clientBatchNumber);
	}

	/** The receivers of recObject, or null after replying the error. */
	private static String receivers(StubServer.Call call)
	{
		String recObject = call.param("recObject");
		for (String sn : AddressBookModule.expand(call.server.store, recObject).split(","))
		{
			if (call.server.store.person(sn) == null) return null;
		}
		return recObject;
	}

	/** UploadService/SubmitSMS, POST1 form: token, recObject, content, msgType, batchNumber, ... */
	static void submitSms(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		String receivers = receivers(call);
		if (receivers == null) call.fail(1, "接收人不存在");
		else if (call.param("content").trim().isEmpty()) call.fail(1, "消息内容不能为空");
		else
		{
			long batchNumber = deliver(call.server.store, person, receivers, call.param("content"), Integer.parseInt(call.param("msgType")), Long.parseLong(call.param("batchNumber")));
			call.ok(new JSONObject().put("BatchNumber", batchNumber).put("TagID", ""));
		}
	}

	/** UploadService/SubmitMediaSMS2, POST1 form: as SubmitSMS plus type, tagID (seconds), msLength and file (Base64). */
	static void submitMediaSms(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		String receivers = receivers(call);
		byte[] file = Base64.getDecoder().decode(call.param("file"));
		int msgType = Integer.parseInt(call.param("msgType"));
		if (receivers == null) call.fail(1, "接收人不存在");
		else if (file.length == 0) call.fail(1, "文件为空");
		else
		{
			String tagId = call.server.store.putFile(file);
			String content = msgType == 4 ? call.param("tagID") + "," + tagId : tagId;
			long batchNumber = deliver(call.server.store, person, receivers, content, msgType, Long.parseLong(call.param("batchNumber")));
			call.ok(new JSONObject().put("BatchNumber", batchNumber).put("TagID", content));
		}
	}

	/** SSL.svc/GetMessage: the caller's messages after MsgID, oldest first; a receiver's copy is marked delivered once listed. */
	static void getMessage(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		long after = call.param("MsgID").isEmpty() ? 0 : Long.parseLong(call.param("MsgID"));
		JSONArray list = new JSONArray();
		for (JSONObject message : call.server.store.messages)
		{
			if (list.length() == PAGE_SIZE) break;
			if (!message.optString("Owner").equals(person.optString("SN")) || message.optLong("ID") <= after) continue;
			JSONObject item = new JSONObject(message.toString());
			item.remove("Owner");
			list.put(item);
			message.put("ReceiverState", 1);
		}
		call.ok(list);
	}

	/** SSL.svc/DeleteUserMessage: the caller's message BatchNumber with SN, or (BatchNumber 0) the whole conversation with SN. */
	static void deleteUserMessage(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		long batchNumber = Long.parseLong(call.param("BatchNumber"));
		String sn = call.param("SN");
		int removed = 0;
		for (Iterator<JSONObject> it = call.server.store.messages.iterator(); it.hasNext(); )
		{
			JSONObject message = it.next();
			boolean mine = message.optString("Owner").equals(person.optString("SN"));
			boolean partner = sn.equals(message.optString("SenderSN")) || sn.equals(message.optString("ReceiverSN"));
			if (mine && partner && (batchNumber == 0 || message.optLong("BatchNumber") == batchNumber))
			{
				it.remove();
				removed++;
			}
		}
		if (removed == 0 && batchNumber != 0) call.fail(1, "消息不存在");
		else call.ok(null);
	}

	/** SSL.svc/GetAudio?TagID, GetVideo?tagid: an uploaded file. */
	static void getFile(StubServer.Call call) throws Exception
	{
		byte[] bytes = call.server.store.files.get(call.params.containsKey("TagID") ? call.param("TagID") : call.param("tagid"));
		if (bytes == null) call.fail(1, "文件不存在");
		else call.replyBytes("application/octet-stream", bytes);
	}
}
