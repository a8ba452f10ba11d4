/*
 * Checks the access-control and patrol rules by calling the shared server's endpoints over plain
 * HTTP, the way the app does, and reading each JSON reply. get builds the query and parses the
 * reply. token logs in for the token that every later call carries. reason turns a reply into an
 * empty string on success or into the server's error text, so each rule is one assertEquals on
 * that text. All tests use StubServer.shared(), so records pile up across tests; counts are taken
 * before a step and compared after, and new rows are read from the end of the module lists.
 */
package com.renrarix.scjy.ui;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import server.AccessControlModule;
import server.PatrolModule;
import server.StubServer;

/** The rules of the access-control and patrol actions the jobs rest on, asked of the stub server as the app asks. */
public class AccessControlRulesTest
{
	/**
	 * Sends a GET to the shared server and parses the whole response body as one JSON object; the
	 * reply read here must be a normal response, since getInputStream throws an IOException for an
	 * HTTP error status.
	 */
	static JSONObject get(String path, String... params) throws Exception
	{
		StringBuilder url = new StringBuilder("http://" + StubServer.shared().getAddress() + path + "?");
		// Appends name=value& for each pair, URL-encoding only the value as UTF-8, and leaves the
		// trailing '&'; for example ("Token", "a b") gives Token=a+b&. With an odd count the last
		// name is skipped, because the loop needs both i and i+1 in range.
		for (int i = 0; i + 1 < params.length; i += 2) url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
		try (InputStream in = conn.getInputStream())
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return new JSONObject(out.toString("UTF-8"));
		}
	}

	/**
	 * Every account here logs in under org code 10001, and the token comes from Data.Token.
	 */
	static String token(String user, String password) throws Exception
	{
		return get("/SSL.svc/Login", "Orgcode", "10001", "Username", user, "Password", password).getJSONObject("Data").getString("Token");
	}

	static String reason(JSONObject reply) throws Exception
	{
		// Code 0 gives "", so assertEquals with "" asserts success; any other code gives the text
		// in Header.ErrReason.
		return reply.optInt("Code") == 0 ? "" : reply.getJSONObject("Header").optString("ErrReason");
	}

	static String tomorrow()
	{
		// Uses the local calendar; adding to DAY_OF_MONTH rolls over the ends of months and years,
		// so the result is always a valid yyyyMMdd day after today.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		return new SimpleDateFormat("yyyyMMdd").format(day.getTime());
	}

	/** A booking by the parent for wangfang tomorrow, its id. */
	static long book(String parent) throws Exception
	{
		// Asserts that AddApply succeeds for teacher SN 10001010001 from 09:00 to 10:00. It then
		// takes the ID of the last entry in the module's applies list, which relies on AddApply
		// appending the new booking at the end.
		AccessControlModule m = AccessControlModule.of(StubServer.shared());
		assertEquals("", reason(get("/FK.svc/AddApply", "Token", parent, "TeacherSN", "10001010001", "ApplyDate", tomorrow(), "BeginTime", "09:00", "EndTime", "10:00", "Reason", "面谈")));
		return m.applies.get(m.applies.size() - 1).getLong("ID");
	}

	@Test
	public void aWrongTokenIsRefusedEverywhere() throws Exception
	{
		// ID, Type and Size are sent to every action so that only the token "nope" is wrong; the
		// action name is the assertion message, so a failure names the endpoint.
		for (String action : new String[] { "GetParentApplyList", "GetOutInList", "AddOtherIn", "GetExpressList", "GetTodayPatrolTaskList", "CheckUserPower" })
		{
			assertEquals(action, "令牌无效，请重新登录", reason(get("/FK.svc/" + action, "Token", "nope", "ID", "0", "Type", "1", "Size", "10")));
		}
	}

	@Test
	public void bookingsFollowTheirStates() throws Exception
	{
		String parent = token("zhangwei", "zw123456");
		String teacher = token("wangfang", "wf123456");
		String other = token("liqiang", "lq123456");
		String guard = token("baoan", "ba123456");
		// Three refusals come before any booking: a past date, an end before the begin time, and
		// TeacherSN 10001010003, which the server does not accept as a teacher to book.
		assertEquals("预约日期不正确", reason(get("/FK.svc/AddApply", "Token", parent, "TeacherSN", "10001010001", "ApplyDate", "20200101", "BeginTime", "09:00", "EndTime", "10:00", "Reason", "x")));
		assertEquals("预约时间不正确", reason(get("/FK.svc/AddApply", "Token", parent, "TeacherSN", "10001010001", "ApplyDate", tomorrow(), "BeginTime", "10:00", "EndTime", "09:00", "Reason", "x")));
		assertEquals("请选择预约的老师", reason(get("/FK.svc/AddApply", "Token", parent, "TeacherSN", "10001010003", "ApplyDate", tomorrow(), "BeginTime", "09:00", "EndTime", "10:00", "Reason", "x")));

		// The booking then walks its states in order. Only the booking parent may cancel, and only
		// the booked teacher may decide. The guard may let the visitor in only after the teacher
		// agreed, and a second decision is refused. Leaving needs entering first, and once the
		// visitor is in, the parent can no longer cancel.
		String id = String.valueOf(book(parent));
		assertEquals("没有找到该预约", reason(get("/FK.svc/CancleApply", "Token", teacher, "ID", id)));
		assertEquals("没有找到该记录", reason(get("/FK.svc/ConfirmApplyTime", "Token", other, "ID", id, "teacherState", "1", "confirmedBeginTime", "09:00", "confirmedEndTime", "10:00", "memo", "")));
		assertEquals("该预约未经老师同意", reason(get("/FK.svc/ConfirmApplyEnter", "Token", guard, "ID", id)));
		// The teacher agrees (teacherState 1) and moves the start from 09:00 to 09:30; this
		// success is what lets the guard's ConfirmApplyEnter below pass.
		assertEquals("", reason(get("/FK.svc/ConfirmApplyTime", "Token", teacher, "ID", id, "teacherState", "1", "confirmedBeginTime", "09:30", "confirmedEndTime", "10:00", "memo", "")));
		assertEquals("该预约已处理", reason(get("/FK.svc/ConfirmApplyTime", "Token", teacher, "ID", id, "teacherState", "2", "confirmedBeginTime", "", "confirmedEndTime", "", "memo", "不行")));
		assertEquals("该访客尚未入校", reason(get("/FK.svc/ConfirmApplyLeave", "Token", guard, "ID", id)));
		assertEquals("", reason(get("/FK.svc/ConfirmApplyEnter", "Token", guard, "ID", id)));
		assertEquals("该预约已不能取消", reason(get("/FK.svc/CancleApply", "Token", parent, "ID", id)));
	}

	/** A booking cancelled before the teacher decided stays on the teacher's to-do list until the teacher's "I know". */
	@Test
	public void aCancelledBookingWaitsForTheTeachersIKnow() throws Exception
	{
		String parent = token("zhangwei", "zw123456");
		String teacher = token("wangfang", "wf123456");
		long id = book(parent);
		// The teacher's acknowledgement is refused while the booking is still open.
		assertEquals("该记录尚未结束", reason(get("/FK.svc/ApplyIsConfirmed", "Token", teacher, "ID", String.valueOf(id))));
		assertEquals("", reason(get("/FK.svc/CancleApply", "Token", parent, "ID", String.valueOf(id))));
		// After the parent cancels, the booking is still on the first page (ID 0, Size 10) of the
		// teacher's unprocessed list; only ApplyIsConfirmed moves it to the processed list.
		assertEquals(true, ids(get("/FK.svc/GetTeacherApplyUnProcessedList", "Token", teacher, "ID", "0", "Size", "10")).contains("," + id + ","));
		assertEquals("", reason(get("/FK.svc/ApplyIsConfirmed", "Token", teacher, "ID", String.valueOf(id))));
		assertEquals(false, ids(get("/FK.svc/GetTeacherApplyUnProcessedList", "Token", teacher, "ID", "0", "Size", "10")).contains("," + id + ","));
		assertEquals(true, ids(get("/FK.svc/GetTeacherApplyProcessedList", "Token", teacher, "ID", "0", "Size", "10")).contains("," + id + ","));
	}

	static String ids(JSONObject reply) throws Exception
	{
		// Joins the IDs as ,id,id, with a comma at each end, so that contains(",5,") matches only
		// a whole ID: IDs 15 and 51 give ,15,51, which holds no ,5,.
		StringBuilder out = new StringBuilder(",");
		JSONArray data = reply.getJSONArray("Data");
		for (int i = 0; i < data.length(); i++) out.append(data.getJSONObject(i).getLong("ID")).append(',');
		return out.toString();
	}

	/** The upload queues retry a request that may have reached the server: the same batch is stored once. */
	@Test
	public void retriedQueueRequestsAreStoredOnce() throws Exception
	{
		String guard = token("baoan", "ba123456");
		AccessControlModule ac = AccessControlModule.of(StubServer.shared());
		PatrolModule patrol = PatrolModule.of(StubServer.shared());
		// The shared server keeps earlier tests' records, so only the growth is checked.
		int mail = ac.express.size();
		// The same BatchNumber 4242 is sent twice, with RequestCount 0 and then 1. Both replies
		// succeed, yet the express list grows by one.
		for (int i = 0; i < 2; i++) assertEquals("", reason(get("/FK.svc/AddExpress", "Token", guard, "teacherSN", "10001010002", "imgURL", "", "BatchNumber", "4242", "RequestCount", "" + i)));
		assertEquals(mail + 1, ac.express.size());
		assertEquals("", reason(get("/FK.svc/AddPatrolPoint", "Token", guard, "name", "车库", "code", "P777", "Img", "", "memo", "")));
		String point = String.valueOf(patrol.points.get(patrol.points.size() - 1).getLong("ID"));
		int records = patrol.records.size();
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		// Both patrol records carry the same point, Tickstime 777 and recordTime; the second reply
		// is still a success, but records grows by one.
		for (int i = 0; i < 2; i++) assertEquals("", reason(get("/FK.svc/ConfirmPatrolRecordNew", "Token", guard, "ID", point, "attachids", "0", "Tickstime", "777", "recordTime", now, "memo", "")));
		assertEquals(records + 1, patrol.records.size());
	}

	@Test
	public void onlyThoseWithThePowerManageCheckpointsAndCodesAreUnique() throws Exception
	{
		String teacher = token("wangfang", "wf123456");
		String guard = token("baoan", "ba123456");
		// Power comes back as the strings "True" or "False", not as JSON booleans.
		assertEquals("False", get("/FK.svc/CheckUserPower", "Token", teacher, "PowerCode", "PatrolPointList").getJSONObject("Data").getString("Power"));
		assertEquals("True", get("/FK.svc/CheckUserPower", "Token", guard, "PowerCode", "PatrolPointList").getJSONObject("Data").getString("Power"));
		assertEquals("没有管理巡更点的权限", reason(get("/FK.svc/AddPatrolPoint", "Token", teacher, "name", "车库", "code", "P900", "Img", "", "memo", "")));
		// Checkpoint 1 may not take code P002, which the test expects another checkpoint already
		// to hold.
		assertEquals("巡更点编号已存在", reason(get("/FK.svc/UpdatePatrolPoint", "Token", guard, "ID", "1", "name", "东门", "code", "P002", "Img", "", "memo", "")));
	}
}
