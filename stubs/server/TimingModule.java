/*
 * Stand-in for the SCJY school servers' scheduled messages (UploadService: SubmitTimingMessage; SSL.svc:
 * GetTimingMessage, DeleteTimingMessage, GetTimingMessageHistory, DeleteTimingMessageHistory). A scheduled message
 * waits in memory until its minute comes; then the server sends it (MessageModule.deliver: each receiver, or each
 * member of a department or class picked whole, gets it as a chat message) and moves it to its sender's history. A clock thread checks every second, and every timing
 * action checks first.
 */
package server;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TimingModule
{
	/** {ID, SN, RecObject, RecName, Content, MsgType, SendTime, Due} waiting, and those sent */
	private final List<JSONObject> mWaiting = new ArrayList<JSONObject>();
	private final List<JSONObject> mSent = new ArrayList<JSONObject>();
	private final Store mStore;
	private int mNextId = 1;

	private TimingModule(Store store)
	{
		mStore = store;
	}

	public static void register(StubServer server)
	{
		TimingModule module = new TimingModule(server.store);
		server.register("SubmitTimingMessage", module::submit);
		server.register("GetTimingMessage", call -> module.list(call, module.mWaiting));
		server.register("DeleteTimingMessage", call -> module.delete(call, module.mWaiting));
		server.register("GetTimingMessageHistory", call -> module.list(call, module.mSent));
		server.register("DeleteTimingMessageHistory", call -> module.delete(call, module.mSent));
		Thread clock = new Thread(() -> module.tick(server), "timing messages");
		clock.setDaemon(true);
		clock.start();
	}

	/** Until the server is reset to a new store. */
	private void tick(StubServer server)
	{
		while (server.store == mStore)
		{
			try
			{
				Thread.sleep(1000);
				synchronized (mStore)
				{
					deliverDue();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/** Sends the messages whose time has come. */
	private void deliverDue() throws Exception
	{
		for (Iterator<JSONObject> i = mWaiting.iterator(); i.hasNext();)
		{
			JSONObject timing = i.next();
			if (timing.getLong("Due") > System.currentTimeMillis()) continue;
			i.remove();
			JSONObject sender = mStore.person(timing.optString("SN"));
			MessageModule.deliver(mStore, sender, timing.optString("RecObject"), timing.optString("Content"), timing.optInt("MsgType"), 0);
			mSent.add(timing);
		}
	}

	/** UploadService/SubmitTimingMessage, POST1 form: token, recObject, recName, content, sendTime (yyyy-M-d H:mm), msgType. */
	void submit(StubServer.Call call) throws Exception
	{
		JSONObject me = AccountModule.signedIn(call);
		if (me == null) return;
		Date due;
		try
		{
			due = new SimpleDateFormat("yyyy-M-d H:mm").parse(call.param("sendTime").replaceAll("\\s+", " ").trim());
		}
		catch (ParseException e)
		{
			call.fail(1, "发送时间不正确");
			return;
		}
		String receivers = call.param("recObject");
		for (String sn : AddressBookModule.expand(mStore, receivers).split(","))
		{
			if (mStore.person(sn) == null)
			{
				call.fail(1, "接收人不存在");
				return;
			}
		}
		if (call.param("content").trim().isEmpty()) call.fail(1, "消息内容不能为空");
		else if (due.getTime() < System.currentTimeMillis() / 60000 * 60000 - 60000) call.fail(1, "发送时间不能早于现在"); // a minute's grace for the time taken to send
		else
		{
			mWaiting.add(new JSONObject().put("ID", mNextId++).put("SN", me.optString("SN")).put("RecObject", receivers).put("RecName", call.param("recName"))
					.put("Content", call.param("content")).put("MsgType", call.param("msgType").isEmpty() ? 1 : Integer.parseInt(call.param("msgType")))
					.put("SendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(due)).put("Due", due.getTime()));
			call.ok(null);
		}
	}

	/** The caller's messages of the list, by time; a page of PageSize (PageIndex from 1). */
	void list(StubServer.Call call, List<JSONObject> from) throws Exception
	{
		JSONObject me = AccountModule.signedIn(call);
		if (me == null) return;
		deliverDue();
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject timing : from) if (timing.optString("SN").equals(me.optString("SN"))) mine.add(new JSONObject(timing.toString()));
		mine.sort((a, b) -> Long.compare(a.optLong("Due"), b.optLong("Due")));
		AddressBookModule.page(call, mine);
	}

	/** Deletes the caller's messages of the list with those IDs (comma separated). */
	void delete(StubServer.Call call, List<JSONObject> from) throws Exception
	{
		JSONObject me = AccountModule.signedIn(call);
		if (me == null) return;
		deliverDue();
		List<String> ids = java.util.Arrays.asList(call.param("IDs").split(","));
		List<JSONObject> gone = new ArrayList<JSONObject>();
		for (JSONObject timing : from)
		{
			if (timing.optString("SN").equals(me.optString("SN")) && ids.contains(timing.optString("ID"))) gone.add(timing);
		}
		if (gone.isEmpty())
		{
			call.fail(1, "该定时消息不存在");
			return;
		}
		from.removeAll(gone);
		call.ok(null);
	}
}
