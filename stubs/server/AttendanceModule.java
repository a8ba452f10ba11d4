/*
 * Stand-in for the SCJY school server's attendance: location clock-in (Card.svc: GetAttendenceLocationSet,
 * SubmitLocationAttendence, GetAttendRecordMonth, GetLocationAttendenceRecord) and the card-swipe records of the
 * school gates (SSL.svc: GetBrushCard). The school's clock-in points ("attendLocationSets") and the gate swipes
 * ("brushCards", each a day offset from the server's start and a time, as the gate reader would have sent them)
 * are seeded; clock-ins are stored as they come, marked when they lie outside every point's range.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class AttendanceModule
{
	private final List<JSONObject> mSets = new ArrayList<JSONObject>();
	private final List<JSONObject> mSwipes = new ArrayList<JSONObject>();
	private final List<JSONObject> mClockIns = new ArrayList<JSONObject>();

	public static void register(StubServer server)
	{
		AttendanceModule module = new AttendanceModule();
		JSONArray sets = server.store.seed.optJSONArray("attendLocationSets");
		for (int i = 0; i < sets.length(); i++) module.mSets.add(sets.optJSONObject(i));
		JSONArray swipes = server.store.seed.optJSONArray("brushCards");
		for (int i = 0; i < swipes.length(); i++)
		{
			JSONObject swipe = new JSONObject();
			JSONObject seed = swipes.optJSONObject(i);
			try
			{
				swipe.put("ID", seed.optString("ID")).put("SN", seed.optString("SN")).put("DevName", seed.optString("DevName")).put("CardNumber", seed.optString("CardNumber"))
						.put("BrushTime", LocalDate.now().minusDays(seed.optInt("DaysAgo")) + " " + seed.optString("Time"));
			}
			catch (org.json.JSONException e)
			{
				throw new IllegalStateException(e);
			}
			module.mSwipes.add(swipe);
		}
		server.register("GetAttendenceLocationSet", module::getLocationSet);
		server.register("SubmitLocationAttendence", module::submit);
		server.register("GetAttendRecordMonth", module::getMonths);
		server.register("GetLocationAttendenceRecord", module::getRecords);
		server.register("GetBrushCard", module::getBrushCard);
	}

	private List<JSONObject> setsOf(JSONObject person)
	{
		List<JSONObject> sets = new ArrayList<JSONObject>();
		for (JSONObject set : mSets) if (set.optString("OrgCode").equals(person.optString("OrgCode"))) sets.add(set);
		return sets;
	}

	void getLocationSet(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONArray sets = new JSONArray();
		for (JSONObject set : setsOf(person)) sets.put(new JSONObject().put("Longitude", set.optString("Longitude")).put("Latitude", set.optString("Latitude")).put("Range", set.optString("Range")));
		call.ok(new JSONObject().put("AttendLocationSet", sets));
	}

	/** Great-circle distance in metres (the earth as a sphere of 6378137 m). */
	static double distance(double lng1, double lat1, double lng2, double lat2)
	{
		double a = Math.toRadians(lat1) - Math.toRadians(lat2);
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		return 2 * 6378137 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(b / 2), 2)));
	}

	void submit(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		if (call.param("UserAddressName").isEmpty() || !call.param("AttendDate").matches("\\d{4}-\\d{2}-\\d{2}") || !call.param("Longitude").matches("-?[\\d.]+") || !call.param("Latitude").matches("-?[\\d.]+"))
		{
			call.fail(1, "打卡地点不正确");
			return;
		}
		double lng = Double.parseDouble(call.param("Longitude"));
		double lat = Double.parseDouble(call.param("Latitude"));
		boolean outside = true;
		for (JSONObject set : setsOf(person))
		{
			if (distance(set.optDouble("Longitude"), set.optDouble("Latitude"), lng, lat) < set.optDouble("Range")) outside = false;
		}
		JSONObject record = new JSONObject().put("SN", person.optString("SN"));
		for (String name : new String[] { "AttendDate", "AttendTime", "UserAddressName", "UserAddress", "Longitude", "Latitude", "GPSLongitude", "GPSLatitude", "Accuracy", "Memo" })
			record.put(name, call.param(name));
		record.put("OutsideAttendLocationSet", outside);
		mClockIns.add(record);
		call.ok(null);
	}

	private List<JSONObject> clockInsOf(JSONObject person, String month)
	{
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = mClockIns.size() - 1; i >= 0; i--) // newest first where the times are the same
		{
			JSONObject record = mClockIns.get(i);
			if (record.optString("SN").equals(person.optString("SN")) && (month == null || record.optString("AttendDate").startsWith(month + "-"))) found.add(record);
		}
		found.sort((a, b) -> (b.optString("AttendDate") + b.optString("AttendTime")).compareTo(a.optString("AttendDate") + a.optString("AttendTime")));
		return found;
	}

	/** The months (yyyy-MM) with clock-ins, newest first. */
	void getMonths(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		List<String> months = new ArrayList<String>();
		for (JSONObject record : clockInsOf(person, null))
		{
			String month = record.optString("AttendDate").substring(0, 7);
			if (!months.contains(month)) months.add(month);
		}
		JSONArray data = new JSONArray();
		for (String month : months) data.put(new JSONObject().put("Month", month));
		call.ok(data);
	}

	void getRecords(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONArray data = new JSONArray();
		for (JSONObject record : clockInsOf(person, call.param("Month")))
		{
			JSONObject item = new JSONObject(record.toString());
			item.remove("SN");
			data.put(item);
		}
		call.ok(data);
	}

	/** The gate swipes of the person (or of a parent's children) from BeginDate to EndDate, newest first, a page at a time. */
	void getBrushCard(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		String begin = call.param("BeginDate");
		String end = call.param("EndDate");
		if (!begin.matches("\\d{4}-\\d{2}-\\d{2}") || !end.matches("\\d{4}-\\d{2}-\\d{2}"))
		{
			call.fail(1, "日期不正确");
			return;
		}
		JSONArray children = person.optJSONArray("Children");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject swipe : mSwipes)
		{
			String sn = swipe.optString("SN");
			boolean mine = sn.equals(person.optString("SN")) || children != null && children.toString().contains("\"" + sn + "\"");
			String day = swipe.optString("BrushTime").substring(0, 10);
			if (mine && day.compareTo(begin) >= 0 && day.compareTo(end) <= 0) found.add(swipe);
		}
		found.sort((a, b) -> b.optString("BrushTime").compareTo(a.optString("BrushTime")));
		int pageSize = Math.max(1, Integer.parseInt(call.param("PageSize")));
		int pageIndex = Math.max(1, Integer.parseInt(call.param("PageIndex")));
		JSONArray page = new JSONArray();
		for (int i = (pageIndex - 1) * pageSize; i < found.size() && i < pageIndex * pageSize; i++)
		{
			JSONObject item = new JSONObject(found.get(i).toString());
			item.remove("SN");
			page.put(item);
		}
		call.ok(page, "PageIndex", pageIndex, "PageSize", pageSize, "Total", found.size());
	}
}
