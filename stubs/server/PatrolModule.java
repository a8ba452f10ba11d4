/*
 * Stand-in for the school's patrol server (the patrol actions of FK.svc): checkpoints, the guards' patrol tasks
 * and the records of signed checkpoints. Checkpoints, tasks and who may manage checkpoints are seeded from
 * seed.json ("patrolPoints", "patrolTasks", "patrolPower"); what the app adds is kept in memory.
 * Photos go through AccessControlModule's UploadAttach.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PatrolModule
{
	private static final java.util.Map<StubServer, PatrolModule> sModules = new java.util.HashMap<StubServer, PatrolModule>();

	private final Store mStore;
	public final List<JSONObject> points = new ArrayList<JSONObject>();
	public final List<JSONObject> tasks = new ArrayList<JSONObject>();
	public final List<JSONObject> records = new ArrayList<JSONObject>();
	private long mNextId = 1000;

	private PatrolModule(Store store) throws Exception
	{
		mStore = store;
		JSONArray seeded = store.seed.getJSONArray("patrolPoints");
		for (int i = 0; i < seeded.length(); i++) points.add(new JSONObject(seeded.getJSONObject(i).toString()));
		seeded = store.seed.getJSONArray("patrolTasks");
		for (int i = 0; i < seeded.length(); i++) tasks.add(new JSONObject(seeded.getJSONObject(i).toString()));
	}

	public static void register(StubServer server)
	{
		PatrolModule m;
		try
		{
			m = new PatrolModule(server.store);
		}
		catch (Exception e)
		{
			throw new IllegalStateException("bad patrol seed", e);
		}
		synchronized (PatrolModule.class)
		{
			sModules.put(server, m);
		}
		server.register("CheckUserPower", m::checkUserPower);
		server.register("GetPatrolPointList", m::getPatrolPointList);
		server.register("AddPatrolPoint", m::addPatrolPoint);
		server.register("UpdatePatrolPoint", m::updatePatrolPoint);
		server.register("GetTodayPatrolTaskList", m::getTodayPatrolTaskList);
		server.register("GetPatrolTaskInfo", m::getPatrolTaskInfo);
		server.register("ConfirmPatrolRecordNew", m::confirmPatrolRecordNew);
		server.register("GetPatrolRecordList", m::getPatrolRecordList);
		server.register("GetPatrolRecordInfo", m::getPatrolRecordInfo);
	}

	public static synchronized PatrolModule of(StubServer server)
	{
		return sModules.get(server);
	}

	boolean hasPower(JSONObject person) throws Exception
	{
		JSONArray power = mStore.seed.getJSONArray("patrolPower");
		for (int i = 0; i < power.length(); i++) if (power.getString(i).equals(person.optString("SN"))) return true;
		return false;
	}

	JSONObject point(long id)
	{
		return AccessControlModule.find(points, id);
	}

	void checkUserPower(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		boolean power = call.param("PowerCode").equals("PatrolPointList") && hasPower(person);
		call.ok(new JSONObject().put("Power", power ? "True" : "False"));
	}

	void getPatrolPointList(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		call.ok(AccessControlModule.page(points, p -> true, call, "ID"));
	}

	/** The point's fields from the call, or null after replying (name and a code no other point has are needed). */
	JSONObject pointFields(StubServer.Call call, long id) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return null;
		if (!hasPower(person))
		{
			call.fail(1, "没有管理巡更点的权限");
			return null;
		}
		if (call.param("name").isEmpty() || call.param("code").isEmpty())
		{
			call.fail(1, "请填写巡更点名称和编号");
			return null;
		}
		for (JSONObject p : points)
		{
			if (p.optLong("ID") != id && p.optString("CODE").equals(call.param("code")))
			{
				call.fail(1, "巡更点编号已存在");
				return null;
			}
		}
		return new JSONObject().put("NAME", call.param("name")).put("CODE", call.param("code")).put("IMG", call.param("Img")).put("MEMO", call.param("memo"))
				.put("SN", person.optString("SN"));
	}

	void addPatrolPoint(StubServer.Call call) throws Exception
	{
		JSONObject fields = pointFields(call, -1);
		if (fields == null) return;
		points.add(fields.put("ID", mNextId++).put("CREATETIME", AccessControlModule.now()));
		call.ok(null);
	}

	void updatePatrolPoint(StubServer.Call call) throws Exception
	{
		JSONObject point = point(AccessControlModule.id(call));
		JSONObject fields = pointFields(call, point == null ? -1 : point.optLong("ID"));
		if (fields == null) return;
		if (point == null)
		{
			call.fail(1, "巡更点不存在");
			return;
		}
		for (String key : new String[] { "NAME", "CODE", "MEMO" }) point.put(key, fields.getString(key));
		if (!fields.getString("IMG").isEmpty() && !fields.getString("IMG").equals("0")) point.put("IMG", fields.getString("IMG"));
		call.ok(null);
	}

	/** Whether the task is due on that day: type 3 daily, 1 weekly (WEEKS: 0 Sunday ... 6), 2 monthly (DATES: days). */
	static boolean dueOn(JSONObject task, Calendar day)
	{
		String date = new SimpleDateFormat("yyyy/MM/dd").format(day.getTime());
		if (date.compareTo(task.optString("BEGINTIME")) < 0 || date.compareTo(task.optString("ENDTIME")) > 0) return false;
		if (task.optInt("TYPE") == 1) return ("," + task.optString("WEEKS") + ",").contains("," + (day.get(Calendar.DAY_OF_WEEK) - 1) + ",");
		if (task.optInt("TYPE") == 2) return ("," + task.optString("DATES") + ",").contains("," + day.get(Calendar.DAY_OF_MONTH) + ",");
		return true;
	}

	/** The task as PatrolTaskEntity parses it, STATE 1 when its point was signed today within its time. */
	JSONObject taskRow(JSONObject task, JSONObject person) throws Exception
	{
		JSONObject point = point(task.optLong("PATROLPOINTID"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int state = 0;
		for (JSONObject record : records)
		{
			if (record.optString("TaskID").equals(task.optString("TASKID")) && record.optString("CreateTime").startsWith(today)) state = 1;
		}
		return new JSONObject(task.toString()).put("STATE", state).put("NAME", point == null ? "" : point.optString("NAME"))
				.put("IMG", point == null ? "" : point.optString("IMG")).put("CODE", point == null ? "" : point.optString("CODE"))
				.put("RealName", person.optString("RealName"));
	}

	void getTodayPatrolTaskList(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject task : tasks)
		{
			if (dueOn(task, Calendar.getInstance())) rows.add(taskRow(task, person));
		}
		call.ok(AccessControlModule.page(rows, r -> true, call, "ID"));
	}

	void getPatrolTaskInfo(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		for (JSONObject task : tasks)
		{
			if (task.optString("TASKID").equals(call.param("ID")))
			{
				call.ok(taskRow(task, person));
				return;
			}
		}
		call.fail(1, "巡更任务不存在");
	}

	/** GET FK.svc/ConfirmPatrolRecordNew?Token&ID (the point)&attachids&Tickstime&recordTime&memo; a retried Tickstime is stored once. */
	void confirmPatrolRecordNew(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject point = point(AccessControlModule.id(call));
		if (point == null)
		{
			call.fail(1, "巡更点不存在");
			return;
		}
		for (JSONObject record : records)
		{
			if (record.optString("Tickstime").equals(call.param("Tickstime")) && record.optString("SN").equals(person.optString("SN")))
			{
				call.ok(null);
				return;
			}
		}
		String time = call.param("recordTime");
		Calendar day = Calendar.getInstance();
		day.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
		String hhmm = time.substring(11, 16);
		JSONObject due = null;
		for (JSONObject task : tasks)
		{
			if (task.optLong("PATROLPOINTID") == point.optLong("ID") && dueOn(task, day) && hhmm.compareTo(task.optString("TASKBEGINTIME")) >= 0
					&& hhmm.compareTo(task.optString("TASKENDTIME")) <= 0) due = task;
		}
		String attachs = call.param("attachids").equals("0") ? "" : call.param("attachids");
		records.add(new JSONObject().put("id", mNextId++).put("PatrolPointID", point.optLong("ID")).put("TaskID", due == null ? "" : due.optString("TASKID"))
				.put("TaskName", due == null ? "" : due.optString("TASKNAME")).put("Name", point.optString("NAME")).put("IMG", point.optString("IMG"))
				.put("CreateTime", time).put("Memo", call.param("memo")).put("attachid", attachs).put("RealName", person.optString("RealName"))
				.put("SN", person.optString("SN")).put("Tickstime", call.param("Tickstime")));
		call.ok(null);
	}

	/** The signed-in guard's records (all records for those who manage the points), newest first, as PatrolTaskEntity rows. */
	void getPatrolRecordList(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		boolean all = hasPower(person);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject record : records)
		{
			if (!all && !record.optString("SN").equals(person.optString("SN"))) continue;
			rows.add(new JSONObject().put("ID", record.optLong("id")).put("PATROLPOINTID", record.optLong("PatrolPointID")).put("TASKNAME", record.optString("TaskName"))
					.put("NAME", record.optString("Name")).put("CREATETIME", record.optString("CreateTime")).put("RealName", record.optString("RealName"))
					.put("IMG", record.optString("IMG")));
		}
		call.ok(AccessControlModule.page(rows, r -> true, call, "ID"));
	}

	void getPatrolRecordInfo(StubServer.Call call) throws Exception
	{
		if (AccountModule.signedIn(call) == null) return;
		for (JSONObject record : records)
		{
			if (record.optLong("id") == AccessControlModule.id(call))
			{
				call.ok(record);
				return;
			}
		}
		call.fail(1, "巡更记录不存在");
	}
}
