/*
 * Stand-in for the SCJY school server's wrong-question book (HW.svc: GetWrongCategory, AddWrongCategory,
 * UpdateWrongCategory, DelWrongCategory, GetWrongBook, AddWrongBook, DelWrongBook, UpdateBookId). Each account keeps
 * its own subjects and entries in memory; an entry's pictures are uploaded first with UploadService
 * UpdateClassSpacePhoto (served by ClassZoneModule into Store.files) and named by their TagIDs.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WrongBookModule
{
	/** subjects: {Id, Name, SN} in the order added */
	private final List<JSONObject> mCategories = new ArrayList<JSONObject>();
	/** entries: {Id, Categoryid, Content, PicId, CreateDate, SN, BatchNumber} in the order added */
	private final List<JSONObject> mBooks = new ArrayList<JSONObject>();
	/** subject id -> the entry marked for review in it */
	private final Map<Integer, Integer> mMarks = new HashMap<Integer, Integer>();
	private int mNextId = 1;

	public static void register(StubServer server)
	{
		WrongBookModule module = new WrongBookModule();
		server.register("GetWrongCategory", module::getWrongCategory);
		server.register("AddWrongCategory", module::addWrongCategory);
		server.register("UpdateWrongCategory", module::updateWrongCategory);
		server.register("DelWrongCategory", module::delWrongCategory);
		server.register("GetWrongBook", module::getWrongBook);
		server.register("AddWrongBook", module::addWrongBook);
		server.register("DelWrongBook", module::delWrongBook);
		server.register("UpdateBookId", module::updateBookId);
	}

	private static int number(String value)
	{
		return value.isEmpty() ? 0 : Integer.parseInt(value);
	}

	/** The caller's item (subject or entry) of that id in the list, or null after refusing the call. */
	private static JSONObject mine(StubServer.Call call, JSONObject me, List<JSONObject> list, String id, String missing) throws Exception
	{
		for (JSONObject item : list)
		{
			if (item.optInt("Id") == number(id) && item.optString("SN").equals(me.optString("SN"))) return item;
		}
		call.fail(1, missing);
		return null;
	}

	private JSONObject category(StubServer.Call call, JSONObject me, String id) throws Exception
	{
		return mine(call, me, mCategories, id, "该科目不存在");
	}

	private List<JSONObject> books(int categoryId)
	{
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject book : mBooks) if (book.optInt("Categoryid") == categoryId) list.add(book);
		return list;
	}

	/** The caller's subjects after the id (0: from the first), a page of pageSize; Total counts those after the id. */
	void getWrongCategory(StubServer.Call call) throws Exception
	{
		JSONObject me = AccountModule.signedIn(call);
		if (me == null) return;
		int after = number(call.param("id"));
		int size = Math.max(1, number(call.param("pageSize")));
		JSONArray data = new JSONArray();
		int total = 0;
		for (JSONObject category : mCategories)
		{
			if (!category.optString("SN").equals(me.optString("SN")) || category.optInt("Id") <= after) continue;
			if (total++ < size) data.put(new JSONObject().put("Id", category.optString("Id")).put("Name", category.optString("Name")));
		}
		call.ok(data, "PageIndex", number(call.param("pageIndex")), "PageSize", size, "Total", total);
	}

	/** A subject's name: not empty, not another of the caller's subjects. */
	private boolean nameFree(StubServer.Call call, JSONObject me, String name, int id) throws Exception
	{
		if (name.trim().isEmpty())
		{
			call.fail(1, "科目名称不能为空");
			return false;
		}
		for (JSONObject category : mCategories)
		{
			if (category.optString("SN").equals(me.optString("SN")) && category.optString("Name").equals(name.trim()) && category.optInt("Id") != id)
			{
				call.fail(1, "该科目已存在");
				return false;
			}
		}
		return true;
	}

	void addWrongCategory(StubServer.Call call) throws Exception
	{
		JSONObject me = AccountModule.signedIn(call);
		if (me == null || !nameFree(call, me, call.param("Name"), 0)) return;
		mCategories.add(new JSONObject().put("Id", mNextId++).put("Name", call.param("Name").trim()).put("SN", me.optString("SN")));
		call.ok(null);
	}

	void updateWrongCategory(StubServer.Call call) throws Exception
	{
		JSONObject me = AccountModule.signedIn(call);
		if (me == null) return;
		JSONObject category = category(call, me, call.param("id"));
		if (category == null || !nameFree(call, me, call.param("Name"), category.optInt("Id"))) return;
		category.put("Name", call.param("Name").trim());
		call.ok(null);
	}

	/** Deletes the subject with its entries. */
	void delWrongCategory(StubServer.Call call) throws Exception
	{
		JSONObject me = AccountModule.signedIn(call);
		if (me == null) return;
		JSONObject category = category(call, me, call.param("id"));
		if (category == null) return;
		mCategories.remove(category);
		mBooks.removeAll(books(category.optInt("Id")));
		mMarks.remove(category.optInt("Id"));
		call.ok(null);
	}

	/** GET HW.svc/AddWrongBook?Token&Content&Picids&Categoryid&BatchNumber&RequestCount: a resent batch is stored once. */
	void addWrongBook(StubServer.Call call) throws Exception
	{
		JSONObject me = AccountModule.signedIn(call);
		if (me == null) return;
		JSONObject category = category(call, me, call.param("Categoryid"));
		if (category == null) return;
		String picIds = call.param("Picids");
		for (String id : picIds.split(","))
		{
			if (!call.server.store.files.containsKey(id))
			{
				call.fail(1, "图片不存在");
				return;
			}
		}
		for (JSONObject book : mBooks)
		{
			if (book.optString("SN").equals(me.optString("SN")) && book.optString("BatchNumber").equals(call.param("BatchNumber")))
			{
				call.ok(null);
				return;
			}
		}
		mBooks.add(new JSONObject().put("Id", mNextId++).put("Categoryid", category.optInt("Id")).put("Content", call.param("Content")).put("PicId", picIds)
				.put("CreateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("SN", me.optString("SN")).put("BatchNumber", call.param("BatchNumber")));
		call.ok(null);
	}

	/**
	 * A subject's entries, newest first, numbered (BookIndex) from the oldest; date (yyyy-MM) keeps that month's.
	 * dir 0: those before id (0: from the newest; with cur 1 the entry id too); dir 1: the page just after id.
	 * id -1 with cur -1 starts at the subject's marked entry. Total counts the subject's entries (of the month).
	 */
	void getWrongBook(StubServer.Call call) throws Exception
	{
		JSONObject me = AccountModule.signedIn(call);
		if (me == null) return;
		JSONObject category = category(call, me, call.param("categoryid"));
		if (category == null) return;
		int size = Math.max(1, number(call.param("pageSize")));
		int id = number(call.param("id"));
		int cur = number(call.param("cur"));
		Integer mark = mMarks.get(category.optInt("Id"));
		List<JSONObject> all = books(category.optInt("Id"));
		List<JSONObject> month = new ArrayList<JSONObject>();
		for (JSONObject book : all) if (book.optString("CreateDate").startsWith(call.param("date"))) month.add(book);
		List<JSONObject> page = new ArrayList<JSONObject>();
		if (id == -1) id = mark == null ? 0 : mark;
		if (number(call.param("dir")) == 1)
		{
			for (JSONObject book : month) if (book.optInt("Id") > id && page.size() < size) page.add(book);
			Collections.reverse(page);
		}
		else if (number(call.param("id")) != -1 || mark != null)
		{
			for (int i = month.size() - 1; i >= 0; i--)
			{
				int bookId = month.get(i).optInt("Id");
				if ((id == 0 || bookId < id || (cur != 0 && bookId == id)) && page.size() < size) page.add(month.get(i));
			}
		}
		JSONArray data = new JSONArray();
		for (JSONObject book : page)
		{
			data.put(new JSONObject().put("Id", book.optString("Id")).put("CreateDate", book.optString("CreateDate")).put("Content", book.optString("Content"))
					.put("PicId", book.optString("PicId")).put("BookIndex", all.indexOf(book) + 1).put("BookMake", mark == null ? "" : String.valueOf(mark)));
		}
		call.ok(data, "PageIndex", number(call.param("pageIndex")), "PageSize", size, "Total", month.size());
	}

	private JSONObject book(StubServer.Call call, JSONObject me, String id) throws Exception
	{
		return mine(call, me, mBooks, id, "该错题不存在");
	}

	void delWrongBook(StubServer.Call call) throws Exception
	{
		JSONObject me = AccountModule.signedIn(call);
		if (me == null) return;
		JSONObject book = book(call, me, call.param("Id"));
		if (book == null) return;
		mBooks.remove(book);
		mMarks.remove(book.optInt("Categoryid"), book.optInt("Id"));
		call.ok(null);
	}

	/** Marks (state 1) the entry bookid as the subject id's place to review from, or takes the mark off (state 0). */
	void updateBookId(StubServer.Call call) throws Exception
	{
		JSONObject me = AccountModule.signedIn(call);
		if (me == null) return;
		JSONObject book = book(call, me, call.param("bookid"));
		if (book == null) return;
		if (book.optInt("Categoryid") != number(call.param("id")))
		{
			call.fail(1, "该错题不在这个科目里");
			return;
		}
		if (number(call.param("state")) == 1) mMarks.put(book.optInt("Categoryid"), book.optInt("Id"));
		else mMarks.remove(book.optInt("Categoryid"), book.optInt("Id"));
		call.ok(null);
	}
}
