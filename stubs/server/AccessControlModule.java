/*
 * Stand-in for the school's access-control server (FK.svc, the "accesscontrol" requests of the app) and its photo
 * upload (UploadService/UploadAttach): parents book visits with a teacher, teachers approve bookings, visitors and
 * student exits, the guard logs visitors, booked visitors and students at the gate, and mail for teachers.
 * State is in memory (this module's lists; photos also in Store's images, type 33, for GetImage); the visit reasons
 * come from seed.json ("fkReasons").
 * Patrol rounds (the rest of FK.svc) are in PatrolModule.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Keeps one module per StubServer in a static map. register creates it, binds each request name to
 * a handler and registers PatrolModule, and several handlers share helpers given a list and the
 * field naming the record's teacher. Each handler first stops if AccountModule.signedIn gives
 * null. Records and photos are numbered from one shared counter, while each gate entry or exit
 * takes the next GATESEQ, which GetOutInList sorts and pages by. A booking's STATE goes 0 to 1 or
 * 2 by the teacher, 0 or 1 to -1 by the parent, and 1 to 3 to 4 at the gate.
 */
public class AccessControlModule
{
	private static final Map<StubServer, AccessControlModule> sModules = new HashMap<StubServer, AccessControlModule>();

	private final Store mStore;
	/** parents' bookings of a visit with a teacher */
	public final List<JSONObject> applies = new ArrayList<JSONObject>();
	/** visitors the guard let in */
	public final List<JSONObject> others = new ArrayList<JSONObject>();
	/** students the guard logged in or out */
	public final List<JSONObject> students = new ArrayList<JSONObject>();
	/** mail and parcels logged for teachers */
	public final List<JSONObject> express = new ArrayList<JSONObject>();
	/** uploaded photos, by AttachId */
	public final Map<Long, byte[]> attachs = new HashMap<Long, byte[]>();
	private long mNextId = 1;
	/** orders the gate log: each entry into or exit from the school takes the next number */
	private long mGateSeq = 1;

	private AccessControlModule(Store store)
	{
		mStore = store;
	}

	public static synchronized AccessControlModule of(StubServer server)
	{
		return sModules.get(server);
	}

	public static void register(StubServer server)
	{
		AccessControlModule m = new AccessControlModule(server.store);
		synchronized (AccessControlModule.class)
		{
			sModules.put(server, m);
		}
		server.register("UploadAttach", m::uploadAttach);
		server.register("GetFKReasonList", m::getFKReasonList);
		server.register("AddApply", m::addApply);
		server.register("GetParentApplyList", m::getParentApplyList);
		server.register("CancleApply", m::cancleApply);
		server.register("GetTeacherApplyUnProcessedList", c -> m.teacherList(c, m.applies, true, "TEACHERSN"));
		server.register("GetTeacherApplyProcessedList", c -> m.teacherList(c, m.applies, false, "TEACHERSN"));
		server.register("GetTeacherOtherUnProcessedList", c -> m.teacherList(c, m.others, true, "TEACHERSN"));
		server.register("GetTeacherOtherProcessedList", c -> m.teacherList(c, m.others, false, "TEACHERSN"));
		server.register("GetTeacherStudentUnProcessedList", c -> m.teacherList(c, m.students, true, "CLASSTEACHERSN"));
		server.register("GetTeacherStudentProcessedList", c -> m.teacherList(c, m.students, false, "CLASSTEACHERSN"));
		server.register("TeacherApplyIsRead", c -> m.markRead(c, m.applies, "TEACHERSN"));
		server.register("TeacherOtherIsRead", c -> m.markRead(c, m.others, "TEACHERSN"));
		server.register("TeacherStudentOutInIsRead", c -> m.markRead(c, m.students, "CLASSTEACHERSN"));
		server.register("ConfirmApplyTime", m::confirmApplyTime);
		server.register("ApplyIsConfirmed", c -> m.acknowledge(c, m.applies, -1, 3, 4));
		server.register("ConfirmOtherIn", m::confirmOtherIn);
		server.register("TeacherOtherIsConfirmed", c -> m.acknowledge(c, m.others, 3));
		server.register("AddOtherIn", m::addOtherIn);
		server.register("GetOtherOutInInfo", c -> m.info(c, m.others));
		server.register("OtherOut", m::otherOut);
		server.register("GetApplyInfo", c -> m.info(c, m.applies));
		server.register("ConfirmApplyEnter", c -> m.applyGate(c, 1, 3, "ENTERTIME"));
		server.register("ConfirmApplyLeave", c -> m.applyGate(c, 3, 4, "LEAVETIME"));
		server.register("GetOutInList", m::getOutInList);
		server.register("AddStudentIn", c -> m.addStudent(c, 1));
		server.register("AddStudentOut", c -> m.addStudent(c, 2));
		server.register("GetStudentOutInInfo", c -> m.info(c, m.students));
		server.register("ConfirmStudentIn", c -> m.confirmStudent(c, 1));
		server.register("ConfirmStudentOut", c -> m.confirmStudent(c, 2));
		server.register("AddExpress", m::addExpress);
		server.register("GetExpressList", m::getExpressList);
		server.register("TeacherExpressIsRead", c -> m.markRead(c, m.express, "TEACHERSN"));
		server.register("ExpressConfirm", m::expressConfirm);
		PatrolModule.register(server);
	}

	static String now()
	{
		return new SimpleDateFormat("yyyy/M/d H:mm:ss").format(new Date());
	}

	static boolean isTeacher(JSONObject person)
	{
		return person != null && person.optString("SN").length() > 7 && person.optString("SN").substring(5, 7).equals("01") && !person.optString("RealName").contains("[保安]");
	}

	static boolean isStudent(JSONObject person)
	{
		return person != null && person.optString("SN").length() > 7 && person.optString("SN").substring(5, 7).equals("00");
	}

	synchronized long nextId()
	{
		return mNextId++;
	}

	String className(String classSN)
	{
		JSONObject cls = mStore.classOf(classSN);
		return cls == null ? "" : cls.optString("Name");
	}

	/** The teacher of the student's class (the one whose ClassSN is the student's), or "" */
	String classTeacher(JSONObject student)
	{
		for (JSONObject person : mStore.persons)
		{
			if (isTeacher(person) && !student.optString("ClassSN").isEmpty() && person.optString("ClassSN").equals(student.optString("ClassSN"))) return person.optString("SN");
		}
		return "";
	}

	static long id(StubServer.Call call)
	{
		try
		{
			return Long.parseLong(call.param("ID"));
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	static JSONObject find(List<JSONObject> list, long id)
	{
		for (JSONObject item : list) if (item.optLong("ID") == id) return item;
		return null;
	}

	/** The newest first, those older than lastId (0: from the newest), at most Size; without server-only fields. */
	static JSONArray page(List<JSONObject> list, Predicate<JSONObject> filter, StubServer.Call call, String idKey) throws Exception
	{
		long lastId = call.param("ID").isEmpty() ? 0 : Long.parseLong(call.param("ID"));
		int size = call.param("Size").isEmpty() ? 10 : Integer.parseInt(call.param("Size"));
		JSONArray page = new JSONArray();
		for (int i = list.size() - 1; i >= 0 && page.length() < size; i--)
		{
			JSONObject item = list.get(i);
			if ((lastId == 0 || item.optLong(idKey) < lastId) && filter.test(item)) page.put(item);
		}
		return page;
	}

	/** POST UploadService/UploadAttach/{token}/{length}/0/{type}/{use}/{time}, body = the photo */
	void uploadAttach(StubServer.Call call) throws Exception
	{
		if (AccountModule.signedIn(call) == null) return;
		if (call.body.length == 0)
		{
			call.fail(1, "没有图片");
			return;
		}
		long id = nextId();
		attachs.put(id, call.body);
		mStore.putImage(33, String.valueOf(id), call.body);
		call.ok(new JSONObject().put("AttachId", id).put("TagID", String.valueOf(id)));
	}

	void getFKReasonList(StubServer.Call call) throws Exception
	{
		if (AccountModule.signedIn(call) == null) return;
		JSONArray reasons = mStore.seed.getJSONObject("fkReasons").optJSONArray(call.param("keyCode"));
		if (reasons == null)
		{
			call.fail(1, "没有该类事由");
			return;
		}
		call.ok(reasons);
	}

	void addApply(StubServer.Call call) throws Exception
	{
		JSONObject parent = AccountModule.signedIn(call);
		if (parent == null) return;
		JSONObject teacher = mStore.person(call.param("TeacherSN"));
		String date = call.param("ApplyDate");
		String begin = call.param("BeginTime");
		String end = call.param("EndTime");
		if (!isTeacher(teacher))
		{
			call.fail(1, "请选择预约的老师");
			return;
		}
		if (!date.matches("\\d{8}") || date.compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) < 0)
		{
			call.fail(1, "预约日期不正确");
			return;
		}
		if (!begin.matches("\\d\\d:\\d\\d") || !end.matches("\\d\\d:\\d\\d") || end.compareTo(begin) < 0)
		{
			call.fail(1, "预约时间不正确");
			return;
		}
		if (call.param("Reason").isEmpty())
		{
			call.fail(1, "请填写预约事由");
			return;
		}
		JSONArray children = parent.optJSONArray("Children");
		JSONObject child = children == null || children.length() == 0 ? null : mStore.person(children.getString(0));
		Date applyDate = new SimpleDateFormat("yyyyMMdd").parse(date);
		JSONObject apply = new JSONObject().put("ID", nextId()).put("STATE", 0).put("TEACHERSTATE", 0).put("TEACHERISREAD", 0)
				.put("TEACHERSN", teacher.optString("SN")).put("TEACHERNAME", teacher.optString("RealName")).put("TITLE", "预约来访")
				.put("CREATEDATE", now()).put("SN", parent.optString("SN")).put("NAME", parent.optString("RealName"))
				.put("GRADENAME", child == null ? "" : className(child.optString("ClassSN")))
				.put("APPLYDATE", new SimpleDateFormat("yyyy/M/d").format(applyDate) + " 0:00:00")
				.put("REASON", call.param("Reason")).put("BEGINTIME", begin).put("ENDTIME", end)
				.put("PARENTMOBILE", parent.optString("Mobile") + "," + parent.optString("RealName")).put("TYPE", 1);
		applies.add(apply);
		call.ok(null);
	}

	void getParentApplyList(StubServer.Call call) throws Exception
	{
		JSONObject parent = AccountModule.signedIn(call);
		if (parent == null) return;
		call.ok(page(applies, a -> a.optString("SN").equals(parent.optString("SN")), call, "ID"));
	}

	void cancleApply(StubServer.Call call) throws Exception
	{
		JSONObject parent = AccountModule.signedIn(call);
		if (parent == null) return;
		JSONObject apply = find(applies, id(call));
		if (apply == null || !apply.optString("SN").equals(parent.optString("SN")))
		{
			call.fail(1, "没有找到该预约");
			return;
		}
		if (apply.optInt("STATE") != 0 && apply.optInt("STATE") != 1)
		{
			call.fail(1, "该预约已不能取消");
			return;
		}
		apply.put("STATE", -1);
		call.ok(null);
	}

	/** Still to do for the teacher: not yet decided, or ended without the teacher's "I know" (TEACHERSTATE 1). */
	static boolean unprocessed(List<JSONObject> list, JSONObject item, AccessControlModule m)
	{
		int state = item.optInt("STATE");
		if (list == m.students) return item.optInt("TEACHERSTATE") == 0;
		if (list == m.others) return state == 0 || (state == 3 && item.optInt("TEACHERSTATE") != 1);
		return state == 0 || ((state == -1 || state == 3 || state == 4) && item.optInt("TEACHERSTATE") != 1);
	}

	void teacherList(StubServer.Call call, List<JSONObject> list, boolean todo, String teacherKey) throws Exception
	{
		JSONObject teacher = AccountModule.signedIn(call);
		if (teacher == null) return;
		call.ok(page(list, a -> a.optString(teacherKey).equals(teacher.optString("SN")) && unprocessed(list, a, this) == todo, call, "ID"));
	}

	/** The record with the call's ID that is the signed-in teacher's, or null after replying. */
	JSONObject teachersOwn(StubServer.Call call, List<JSONObject> list, String teacherKey) throws Exception
	{
		JSONObject teacher = AccountModule.signedIn(call);
		if (teacher == null) return null;
		JSONObject item = find(list, id(call));
		if (item == null || !item.optString(teacherKey).equals(teacher.optString("SN")))
		{
			call.fail(1, "没有找到该记录");
			return null;
		}
		return item;
	}

	void markRead(StubServer.Call call, List<JSONObject> list, String teacherKey) throws Exception
	{
		JSONObject item = teachersOwn(call, list, teacherKey);
		if (item == null) return;
		item.put("TEACHERISREAD", 1);
		call.ok(null);
	}

	/** "I know": the teacher has seen how an item ended (one of the states given). */
	void acknowledge(StubServer.Call call, List<JSONObject> list, int... states) throws Exception
	{
		JSONObject item = teachersOwn(call, list, "TEACHERSN");
		if (item == null) return;
		for (int state : states)
		{
			if (item.optInt("STATE") == state)
			{
				item.put("TEACHERSTATE", 1);
				call.ok(null);
				return;
			}
		}
		call.fail(1, "该记录尚未结束");
	}

	/** teacherState 1 agrees (with the confirmed times), 2 refuses (with a memo) */
	void confirmApplyTime(StubServer.Call call) throws Exception
	{
		JSONObject apply = teachersOwn(call, applies, "TEACHERSN");
		if (apply == null) return;
		String state = call.param("teacherState");
		String begin = call.param("confirmedBeginTime");
		String end = call.param("confirmedEndTime");
		if (apply.optInt("STATE") != 0)
		{
			call.fail(1, apply.optInt("STATE") == -1 ? "家长已取消预约" : "该预约已处理");
		}
		else if (state.equals("1") && (!begin.matches("\\d\\d:\\d\\d") || !end.matches("\\d\\d:\\d\\d") || end.compareTo(begin) < 0))
		{
			call.fail(1, "预约时间不正确");
		}
		else if (state.equals("2") && call.param("memo").isEmpty())
		{
			call.fail(1, "请填写拒绝理由");
		}
		else if (state.equals("1") || state.equals("2"))
		{
			apply.put("STATE", Integer.parseInt(state)).put("TEACHERSTATE", Integer.parseInt(state)).put("MEMO", call.param("memo"));
			if (state.equals("1")) apply.put("CONFIRMEDBEGINTIME", begin).put("CONFIRMEDENDTIME", end);
			call.ok(null);
		}
		else
		{
			call.fail(1, "参数错误");
		}
	}

	void confirmOtherIn(StubServer.Call call) throws Exception
	{
		JSONObject other = teachersOwn(call, others, "TEACHERSN");
		if (other == null) return;
		String state = call.param("teacherState");
		if (other.optInt("STATE") != 0)
		{
			call.fail(1, "该访客已处理");
		}
		else if (state.equals("2") && call.param("memo").isEmpty())
		{
			call.fail(1, "请填写拒绝理由");
		}
		else if (state.equals("1") || state.equals("2"))
		{
			other.put("STATE", Integer.parseInt(state)).put("TEACHERSTATE", Integer.parseInt(state)).put("MEMO", call.param("memo"));
			call.ok(null);
		}
		else
		{
			call.fail(1, "参数错误");
		}
	}

	void addOtherIn(StubServer.Call call) throws Exception
	{
		JSONObject guard = AccountModule.signedIn(call);
		if (guard == null) return;
		JSONObject teacher = mStore.person(call.param("teacherSN"));
		if (call.param("name").isEmpty())
		{
			call.fail(1, "请填写访客姓名");
			return;
		}
		if (!isTeacher(teacher))
		{
			call.fail(1, "请选择被访老师");
			return;
		}
		JSONObject other = new JSONObject().put("ID", nextId()).put("STATE", 0).put("TEACHERSTATE", 0).put("TEACHERISREAD", 0)
				.put("TEACHERSN", teacher.optString("SN")).put("TEACHERNAME", teacher.optString("RealName"))
				.put("NAME", call.param("name")).put("MOBILE", call.param("mobile")).put("IDCARD", call.param("IDCard"))
				.put("REASON", call.param("reason")).put("OTHERREASON", call.param("otherReason")).put("CARINFO", call.param("carInfo"))
				.put("WORKADDRESS", call.param("workAddress")).put("IDCARDIMGURL", call.param("IDCardImgUrl"))
				.put("PERSONIMGURL", call.param("personImgUrl"))
				.put("CREATEDATE", now()).put("ENTERTIME", now()).put("TYPE", 2).put("GUARDSN", guard.optString("SN")).put("GATESEQ", mGateSeq++);
		others.add(other);
		call.ok(null);
	}

	void info(StubServer.Call call, List<JSONObject> list) throws Exception
	{
		if (AccountModule.signedIn(call) == null) return;
		JSONObject item = find(list, id(call));
		if (item == null) call.fail(1, "没有找到该记录");
		else call.ok(item);
	}

	void otherOut(StubServer.Call call) throws Exception
	{
		if (AccountModule.signedIn(call) == null) return;
		JSONObject other = find(others, id(call));
		if (other == null || other.optInt("STATE") == 3)
		{
			call.fail(1, other == null ? "没有找到该访客" : "该访客已离校");
			return;
		}
		other.put("STATE", 3).put("LEAVETIME", now()).put("GATESEQ", mGateSeq++);
		call.ok(null);
	}

	/** The guard lets a booked visitor in (agreed → entered) or out (entered → left). */
	void applyGate(StubServer.Call call, int from, int to, String timeKey) throws Exception
	{
		if (AccountModule.signedIn(call) == null) return;
		JSONObject apply = find(applies, id(call));
		if (apply == null)
		{
			call.fail(1, "没有找到该预约");
			return;
		}
		if (apply.optInt("STATE") != from)
		{
			call.fail(1, from == 1 ? "该预约未经老师同意" : "该访客尚未入校");
			return;
		}
		apply.put("STATE", to).put(timeKey, now()).put("GATESEQ", mGateSeq++);
		call.ok(null);
	}

	/** Type 1: who came in and is still in school; 2: who went out. Rows ordered by their gate entry, newest first. */
	void getOutInList(StubServer.Call call) throws Exception
	{
		if (AccountModule.signedIn(call) == null) return;
		boolean in = call.param("Type").equals("1");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : applies)
		{
			int state = a.optInt("STATE");
			if (in ? state == 3 : state == 4) rows.add(row(a, 1, state, a.optString("SN"), a.optString("NAME")));
		}
		for (JSONObject o : others)
		{
			if (in != (o.optInt("STATE") == 3)) rows.add(row(o, 2, o.optInt("STATE"), o.optString("PERSONIMGURL"), o.optString("NAME")));
		}
		for (JSONObject s : students)
		{
			if (in == (s.optInt("TYPE") == 1)) rows.add(row(s, 3, s.optInt("TYPE"), s.optString("STUDENTSN"), s.optString("STUDENTNAME")));
		}
		rows.sort((a, b) -> Long.compare(a.optLong("ID"), b.optLong("ID")));
		call.ok(page(rows, r -> true, call, "ID"));
	}

	static JSONObject row(JSONObject item, int type, int state, String sn, String name) throws Exception
	{
		String time = item.optString(item.has("LEAVETIME") ? "LEAVETIME" : "ENTERTIME");
		return new JSONObject().put("ID", item.optLong("GATESEQ")).put("PID", item.optLong("ID")).put("TYPE", type).put("STATE", state)
				.put("CREATEDATE", time).put("SN", sn).put("NAME", name);
	}

	/** type 1 in, 2 out; the student's class teacher is to confirm it */
	void addStudent(StubServer.Call call, int type) throws Exception
	{
		JSONObject guard = AccountModule.signedIn(call);
		if (guard == null) return;
		JSONObject student = mStore.person(call.param("studentSN"));
		if (!isStudent(student))
		{
			call.fail(1, "请选择学生");
			return;
		}
		if (call.param("reason").isEmpty() && call.param("otherReason").isEmpty())
		{
			call.fail(1, "请填写事由");
			return;
		}
		JSONObject record = new JSONObject().put("ID", nextId()).put("TYPE", type).put("TEACHERSTATE", 0).put("TEACHERISREAD", 0)
				.put("STUDENTSN", student.optString("SN")).put("STUDENTNAME", student.optString("RealName"))
				.put("GRADENAME", className(student.optString("ClassSN"))).put("STUDENTIMAGEURL", call.param("studentImageUrl"))
				.put("REASON", call.param("reason")).put("OTHERREASON", call.param("otherReason")).put("CREATEDATE", now())
				.put(type == 1 ? "ENTERTIME" : "LEAVETIME", now()).put("CLASSTEACHERSN", classTeacher(student))
				.put("GUARDSN", guard.optString("SN")).put("GATESEQ", mGateSeq++);
		students.add(record);
		call.ok(null);
	}

	/** In: the teacher confirms the return (1); out: lets the student go (1) or not (2, with a memo). */
	void confirmStudent(StubServer.Call call, int type) throws Exception
	{
		JSONObject record = teachersOwn(call, students, "CLASSTEACHERSN");
		if (record == null) return;
		String state = type == 1 ? "1" : call.param("teacherState");
		if (record.optInt("TYPE") != type || record.optInt("TEACHERSTATE") != 0)
		{
			call.fail(1, "该记录已处理");
		}
		else if (state.equals("2") && call.param("memo").isEmpty())
		{
			call.fail(1, "请填写拒绝理由");
		}
		else if (state.equals("1") || state.equals("2"))
		{
			record.put("TEACHERSTATE", Integer.parseInt(state)).put("MEMO", call.param("memo"));
			call.ok(null);
		}
		else
		{
			call.fail(1, "参数错误");
		}
	}

	/** GET FK.svc/AddExpress?Token&teacherSN&imgURL&BatchNumber&RequestCount (a retried batch is stored once) */
	void addExpress(StubServer.Call call) throws Exception
	{
		JSONObject guard = AccountModule.signedIn(call);
		if (guard == null) return;
		JSONObject teacher = mStore.person(call.param("teacherSN"));
		if (!isTeacher(teacher))
		{
			call.fail(1, "请选择收件老师");
			return;
		}
		for (JSONObject item : express)
		{
			if (item.optString("BATCHNUMBER").equals(call.param("BatchNumber")) && item.optString("SN").equals(guard.optString("SN")))
			{
				call.ok(null);
				return;
			}
		}
		express.add(new JSONObject().put("ID", nextId()).put("TEACHERSN", teacher.optString("SN")).put("TEACHERNAME", teacher.optString("RealName"))
				.put("SN", guard.optString("SN")).put("NAME", guard.optString("RealName")).put("IMGURL", call.param("imgURL"))
				.put("STATE", 0).put("CREATEDATE", now()).put("MEMO", "").put("TEACHERISREAD", 0).put("TYPE", "0").put("CONFIRMEDTIME", "")
				.put("BATCHNUMBER", call.param("BatchNumber")));
		call.ok(null);
	}

	/** Type 1: the guard's list (all mail of the school), 2: the teacher's own mail */
	void getExpressList(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		boolean guard = call.param("Type").equals("1");
		call.ok(page(express, e -> guard ? mStore.person(e.optString("TEACHERSN")).optString("OrgCode").equals(person.optString("OrgCode"))
				: e.optString("TEACHERSN").equals(person.optString("SN")), call, "ID"));
	}

	/** Type 1: the teacher took it, 2: handed out by the guard, 3: someone else took it for the teacher (memo: who) */
	void expressConfirm(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject item = find(express, id(call));
		String type = call.param("Type");
		if (item == null || (isTeacher(person) && !item.optString("TEACHERSN").equals(person.optString("SN"))))
		{
			call.fail(1, "没有找到该邮件");
		}
		else if (item.optInt("STATE") != 0)
		{
			call.fail(1, "该邮件已领取");
		}
		else if (type.equals("3") && call.param("memo").isEmpty())
		{
			call.fail(1, "请填写代领人");
		}
		else if (type.equals("1") || type.equals("2") || type.equals("3"))
		{
			item.put("STATE", 1).put("TYPE", type).put("MEMO", call.param("memo")).put("CONFIRMEDTIME", now());
			call.ok(null);
		}
		else
		{
			call.fail(1, "参数错误");
		}
	}
}
