/*
 * Stand-in for the SCJY school server's service accounts (PushSvr.svc: GetMySchool, GetPushSvrCategory,
 * GetPushSvrList, PushSvrSearch, GetArea, GetPushSvrDetail, Follow, NoFollow, UpdateReceiveMsg, GetPushSvrColumn,
 * GetColumnMsg, GetMsgHistory) and the reply to one (UploadService PushSvrReply, form "key"). The accounts, their
 * categories, areas, menu columns and articles come from seed.json ("pushSvrs", "pushSvrCategories", "areas");
 * "{host}" in their URLs is this server. Who follows what (and its ReceiveMsg switch: 1 = no reminder), the
 * replies received and the articles published are kept in memory. publish() is the account's own console: it
 * adds an article and sends it to the followers as a service-account message (MsgType 6). The accounts' logos
 * (blank) are kept for ImageModule (Type 21).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushSvrModule
{
	private static final int HISTORY_PAGE = 10;
	private static final Map<StubServer, PushSvrModule> sModules = new HashMap<StubServer, PushSvrModule>();

	private Store mStore;

	private final List<JSONObject> mSvrs = new ArrayList<JSONObject>();
	/** SN -> (SvrNumberId -> ReceiveMsg) of the accounts the person follows, in follow order */
	private final Map<String, Map<Integer, Integer>> mFollows = new HashMap<String, Map<Integer, Integer>>();
	/** replies received: {SvrNumberId, SN, MsgType, Content, BatchNumber} */
	public final List<JSONObject> replies = new ArrayList<JSONObject>();
	private int mLastMessageId = 1000;
	private String mHost;

	public static synchronized PushSvrModule of(StubServer server)
	{
		return sModules.get(server);
	}

	public static void register(StubServer server)
	{
		PushSvrModule m = new PushSvrModule();
		m.mStore = server.store;
		m.mHost = server.getAddress();
		try
		{
			JSONArray svrs = new JSONArray(HomeModule.withHost(server.store.seed.getJSONArray("pushSvrs").toString(), m.mHost));
			byte[] blank = java.util.Base64.getDecoder().decode(server.store.seed.getString("loadImage"));
			for (int i = 0; i < svrs.length(); i++)
			{
				m.mSvrs.add(svrs.getJSONObject(i));
				server.store.putImage(21, svrs.getJSONObject(i).getString("TagID"), blank); // its logo, for ImageModule
			}
		}
		catch (org.json.JSONException e)
		{
			throw new IllegalStateException("bad seed pushSvrs", e);
		}
		synchronized (PushSvrModule.class)
		{
			sModules.put(server, m);
		}
		server.register("GetMySchool", m::getMySchool);
		server.register("GetPushSvrCategory", PushSvrModule::getCategory);
		server.register("GetPushSvrList", m::getList);
		server.register("PushSvrSearch", m::search);
		server.register("GetArea", PushSvrModule::getArea);
		server.register("GetPushSvrDetail", m::getDetail);
		server.register("Follow", m::follow);
		server.register("NoFollow", m::noFollow);
		server.register("UpdateReceiveMsg", m::updateReceiveMsg);
		server.register("GetPushSvrColumn", m::getColumns);
		server.register("GetColumnMsg", m::getColumnMsg);
		server.register("GetMsgHistory", m::getHistory);
		server.register("PushSvrReply", m::reply);
	}

	private JSONObject svr(int id)
	{
		for (JSONObject svr : mSvrs) if (svr.optInt("SvrNumberId") == id) return svr;
		return null;
	}

	private Map<Integer, Integer> follows(JSONObject person)
	{
		Map<Integer, Integer> follows = mFollows.get(person.optString("SN"));
		if (follows == null) mFollows.put(person.optString("SN"), follows = new LinkedHashMap<Integer, Integer>());
		return follows;
	}

	/** The account as SpEntity parses it, seen by this person. */
	private JSONObject spData(JSONObject svr, JSONObject person) throws Exception
	{
		Integer receive = follows(person).get(svr.optInt("SvrNumberId"));
		return new JSONObject().put("SvrNumberId", svr.optInt("SvrNumberId")).put("Code", svr.optString("Code")).put("Name", svr.optString("Name"))
				.put("TagID", svr.optString("TagID")).put("Description", svr.optString("Description")).put("Url", svr.optString("Url"))
				.put("IsFollow", receive == null ? 0 : 1).put("ReceiveMsg", receive == null ? 0 : receive);
	}

	/** The account the call's SvrNumberId names, or null after replying the error. */
	private JSONObject svrOf(StubServer.Call call) throws Exception
	{
		JSONObject svr = call.param("SvrNumberId").matches("\\d+") ? svr(Integer.parseInt(call.param("SvrNumberId"))) : null;
		if (svr == null) call.fail(1, "服务号不存在");
		return svr;
	}

	/** One page (PageIndex from 1, PageSize) of the person's view of the accounts. */
	private void page(StubServer.Call call, List<JSONObject> svrs, JSONObject person) throws Exception
	{
		int pageSize = Math.max(1, Integer.parseInt(call.param("PageSize")));
		int pageIndex = Math.max(1, Integer.parseInt(call.param("PageIndex")));
		JSONArray page = new JSONArray();
		for (int i = (pageIndex - 1) * pageSize; i < svrs.size() && i < pageIndex * pageSize; i++) page.put(spData(svrs.get(i), person));
		call.ok(page, "PageIndex", pageIndex, "PageSize", pageSize, "Total", svrs.size());
	}

	/** The service account of the person's own school (Type 1, its Code begins with the school code). */
	void getMySchool(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		for (JSONObject svr : mSvrs)
		{
			if (svr.optInt("Type") == 1 && svr.optString("Code").startsWith(person.optString("OrgCode")))
			{
				call.ok(spData(svr, person));
				return;
			}
		}
		call.fail(1, "学校还没有开通服务号");
	}

	static void getCategory(StubServer.Call call) throws Exception
	{
		if (AccountModule.signedIn(call) == null) return;
		JSONArray all = call.server.store.seed.getJSONArray("pushSvrCategories");
		JSONArray list = new JSONArray();
		for (int i = 0; i < all.length(); i++)
		{
			if (all.getJSONObject(i).optString("Type").equals(call.param("Type"))) list.put(all.getJSONObject(i));
		}
		call.ok(list);
	}

	/** The accounts of this type (1 school, 2 tutor, 3 abroad) the person follows. */
	void getList(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int id : follows(person).keySet())
		{
			if (String.valueOf(svr(id).optInt("Type")).equals(call.param("Type"))) list.add(svr(id));
		}
		page(call, list, person);
	}

	/** Accounts of the type by keyword (name or number), category (0 any) and areas (district codes, "" any). */
	void search(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		String keyword = call.param("Keyword");
		String areas = "," + call.param("AreaCode") + ",";
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject svr : mSvrs)
		{
			if (!String.valueOf(svr.optInt("Type")).equals(call.param("Type"))) continue;
			if (!"0".equals(call.param("Category")) && !String.valueOf(svr.optInt("Category")).equals(call.param("Category"))) continue;
			if (!call.param("AreaCode").isEmpty() && !areas.contains("," + svr.optString("AreaCode") + ",")) continue;
			if (!svr.optString("Name").contains(keyword) && !svr.optString("Code").equals(keyword)) continue;
			list.add(svr);
		}
		page(call, list, person);
	}

	/** Type 1: the cities; type 2: the districts of the city AreaCode. */
	static void getArea(StubServer.Call call) throws Exception
	{
		if (AccountModule.signedIn(call) == null) return;
		JSONArray cities = call.server.store.seed.getJSONArray("areas");
		JSONArray list = new JSONArray();
		for (int i = 0; i < cities.length(); i++)
		{
			JSONObject city = cities.getJSONObject(i);
			if ("1".equals(call.param("Type"))) list.put(new JSONObject().put("Code", city.getString("Code")).put("Name", city.getString("Name")));
			else if (city.getString("Code").equals(call.param("AreaCode"))) list = city.getJSONArray("Districts");
		}
		if ("2".equals(call.param("Type")) && list.length() == 0) call.fail(1, "没有该地区");
		else call.ok(list);
	}

	void getDetail(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		JSONObject svr = person == null ? null : svrOf(call);
		if (svr != null) call.ok(spData(svr, person));
	}

	void follow(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		JSONObject svr = person == null ? null : svrOf(call);
		if (svr == null) return;
		if (follows(person).containsKey(svr.optInt("SvrNumberId")))
		{
			call.fail(1, "已经关注了该服务号");
			return;
		}
		follows(person).put(svr.optInt("SvrNumberId"), 0);
		call.ok(null);
	}

	void noFollow(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		JSONObject svr = person == null ? null : svrOf(call);
		if (svr == null) return;
		if (follows(person).remove(svr.optInt("SvrNumberId")) == null) call.fail(1, "没有关注该服务号");
		else call.ok(null);
	}

	/** State 1: no reminder for the account's messages; 0: remind. Only for a followed account. */
	void updateReceiveMsg(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		JSONObject svr = person == null ? null : svrOf(call);
		if (svr == null) return;
		if (!follows(person).containsKey(svr.optInt("SvrNumberId")))
		{
			call.fail(1, "没有关注该服务号");
			return;
		}
		follows(person).put(svr.optInt("SvrNumberId"), "1".equals(call.param("State")) ? 1 : 0);
		call.ok(null);
	}

	void getColumns(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		JSONObject svr = person == null ? null : svrOf(call);
		if (svr != null) call.ok(svr.getJSONArray("Columns"));
	}

	/** An article as SpMsgEntity parses it. */
	private static JSONObject msgData(JSONObject article) throws Exception
	{
		return new JSONObject().put("SvrMessageId", article.getInt("SvrMessageId")).put("Title", article.optString("Title"))
				.put("Introduction", article.optString("Introduction")).put("ToLink", article.optString("ToLink")).put("TagID", article.optString("TagID"))
				.put("Date", article.optString("Date")).put("BatchNumber", String.valueOf(article.optLong("BatchNumber", article.getInt("SvrMessageId"))))
				.put("Sub", new JSONArray());
	}

	/** The newest article of the column, as a one-item list (empty when the column has none). */
	void getColumnMsg(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		JSONObject svr = person == null ? null : svrOf(call);
		if (svr == null) return;
		JSONArray articles = svr.getJSONArray("Articles");
		JSONArray list = new JSONArray();
		for (int i = articles.length() - 1; i >= 0 && list.length() == 0; i--)
		{
			if (String.valueOf(articles.getJSONObject(i).optInt("ColumnID")).equals(call.param("ColumnId"))) list.put(msgData(articles.getJSONObject(i)));
		}
		call.ok(list);
	}

	/** The account's articles, newest first, older than LastMsgId (0: from the newest), a page at a time. */
	void getHistory(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		JSONObject svr = person == null ? null : svrOf(call);
		if (svr == null) return;
		int lastId = call.param("LastMsgId").isEmpty() ? 0 : Integer.parseInt(call.param("LastMsgId"));
		JSONArray articles = svr.getJSONArray("Articles");
		JSONArray list = new JSONArray();
		for (int i = articles.length() - 1; i >= 0 && list.length() < HISTORY_PAGE; i--)
		{
			if (lastId == 0 || articles.getJSONObject(i).getInt("SvrMessageId") < lastId) list.put(msgData(articles.getJSONObject(i)));
		}
		call.ok(list);
	}

	/** A reply to a followed account (recObject = its Code; text, or a picture or voice file): kept, answered with the account's auto reply. */
	void reply(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject svr = null;
		for (JSONObject item : mSvrs) if (item.optString("Code").equals(call.param("recObject"))) svr = item;
		if (svr == null || !follows(person).containsKey(svr.optInt("SvrNumberId")))
		{
			call.fail(1, "请先关注该服务号");
			return;
		}
		String content = call.param("content");
		if ("1".equals(call.param("msgType")) && content.trim().isEmpty())
		{
			call.fail(1, "消息内容不能为空");
			return;
		}
		if (!"1".equals(call.param("msgType")))
		{
			// a picture (2) or voice (4, "seconds,TagID"): the file's Base64 after file=, kept as MessageModule keeps them
			byte[] file = java.util.Base64.getDecoder().decode(call.param("file"));
			if (file.length == 0)
			{
				call.fail(1, "文件为空");
				return;
			}
			String tagId = mStore.putFile(file);
			content = "4".equals(call.param("msgType")) ? call.param("tagID") + "," + tagId : tagId;
		}
		long batchNumber = mStore.nextId();
		replies.add(new JSONObject().put("SvrNumberId", svr.optInt("SvrNumberId")).put("SN", person.optString("SN"))
				.put("MsgType", call.param("msgType")).put("Content", content).put("BatchNumber", batchNumber));
		JSONArray autoReply = new JSONArray();
		if (!svr.optString("AutoReply").isEmpty())
		{
			autoReply.put(new JSONObject().put("MsgType", 1).put("SmsContent", svr.optString("AutoReply")).put("BatchNumber", mStore.nextId())
					.put("SenderSN", svr.optString("Code")).put("SenderName", svr.optString("Name")));
		}
		call.ok(new JSONObject().put("TagID", content).put("BatchNumber", batchNumber).put("TCount", "1").put("FCount", "0").put("AutoReply1", autoReply));
	}

	/**
	 * The account's console: publishes an article in a column and sends it to the followers through the message store
	 * (MessageModule; MsgType 6, the article in brackets as the app unwraps it, from the account's Code); returns it.
	 */
	public JSONObject publish(int svrNumberId, int columnId, String title, String introduction) throws Exception
	{
		synchronized (mStore)
		{
			JSONObject svr = svr(svrNumberId);
			int id = ++mLastMessageId;
			JSONObject article = new JSONObject().put("SvrMessageId", id).put("ColumnID", columnId).put("Title", title).put("Introduction", introduction)
					.put("ToLink", "http://" + mHost + "/PushSvr.svc/Article?id=" + id).put("BatchNumber", System.currentTimeMillis())
					.put("Date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			svr.getJSONArray("Articles").put(article);
			List<String> followers = new ArrayList<String>();
			for (Map.Entry<String, Map<Integer, Integer>> follows : mFollows.entrySet())
			{
				if (follows.getValue().containsKey(svrNumberId)) followers.add(follows.getKey());
			}
			JSONObject sender = new JSONObject().put("SN", svr.optString("Code")).put("RealName", svr.optString("Name"));
			if (!followers.isEmpty()) MessageModule.deliver(mStore, sender, String.join(",", followers), "[" + msgData(article) + "]", 6, 0);
			return msgData(article);
		}
	}
}
