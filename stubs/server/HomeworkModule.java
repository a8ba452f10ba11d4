/*
 * Stand-in for the SCJY school server's homework (HW.svc: GetClassAndCourse, AddHomework, GetHWByTeacher,
 * GetHWByStudent, GetCourse, ReadHomework, GetNoRead, DelHomework). Homework lives in memory; a teacher teaches his
 * CourseName (its id in seed "courses") in his classes (ClassZoneModule.classesOf). Setting homework "pushes" the homework notice
 * (Getui payload, MsgType 8) to the parents of the classes' students: it is kept in Store.pushes.
 * Photos come from UploadService/UpdateClassSpacePhoto (ClassZoneModule).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class HomeworkModule
{
	private static final int PAGE_SIZE = 10;

	private final List<JSONObject> mHomeworks = new ArrayList<JSONObject>();
	private int mLastId;

	public static void register(StubServer server)
	{
		HomeworkModule m = new HomeworkModule();
		server.register("GetClassAndCourse", m::getClassAndCourse);
		server.register("AddHomework", m::addHomework);
		server.register("GetHWByTeacher", m::getByTeacher);
		server.register("GetHWByStudent", m::getByStudent);
		server.register("GetCourse", m::getCourse);
		server.register("ReadHomework", m::read);
		server.register("GetNoRead", m::getNoRead);
		server.register("DelHomework", m::delete);
	}

	private static JSONObject course(Store store, String id) throws Exception
	{
		JSONArray courses = store.seed.getJSONArray("courses");
		for (int i = 0; i < courses.length(); i++) if (courses.getJSONObject(i).getString("Id").equals(id)) return courses.getJSONObject(i);
		return null;
	}

	/** The id of the course the teacher teaches (his CourseName in seed "courses"), or none. */
	private static Set<String> coursesOf(Store store, JSONObject teacher) throws Exception
	{
		Set<String> courses = new LinkedHashSet<String>();
		JSONArray all = store.seed.getJSONArray("courses");
		for (int i = 0; i < all.length(); i++)
		{
			if (all.getJSONObject(i).getString("Name").equals(teacher.optString("CourseName"))) courses.add(all.getJSONObject(i).getString("Id"));
		}
		return courses;
	}

	private static boolean isTeacher(JSONObject person)
	{
		return person.optString("SN").substring(5, 7).equals("01");
	}

	/** The students of a class. */
	private static List<JSONObject> students(Store store, String classSN)
	{
		List<JSONObject> students = new ArrayList<JSONObject>();
		for (JSONObject person : store.persons)
		{
			if (person.optString("SN").substring(5, 7).equals("00") && person.optString("ClassSN").equals(classSN)) students.add(person);
		}
		return students;
	}

	/** The students a parent or student reads homework for, in the homework's classes. */
	private static List<JSONObject> readers(Store store, JSONObject person, JSONObject homework) throws Exception
	{
		List<JSONObject> readers = new ArrayList<JSONObject>();
		JSONArray children = person.has("Children") ? person.getJSONArray("Children") : new JSONArray();
		if (person.optString("SN").substring(5, 7).equals("00")) children.put(person.optString("SN"));
		for (int i = 0; i < children.length(); i++)
		{
			JSONObject child = store.person(children.getString(i));
			if (classes(homework).contains(child.optString("ClassSN"))) readers.add(child);
		}
		return readers;
	}

	private static List<String> classes(JSONObject homework) throws Exception
	{
		return Arrays.asList(homework.getString("Classids").split(","));
	}

	private JSONObject homework(String id)
	{
		for (JSONObject homework : mHomeworks) if (String.valueOf(homework.optInt("Id")).equals(id)) return homework;
		return null;
	}

	/** The homework of param Id when the teacher set it, else null after replying the refusal. */
	private JSONObject own(StubServer.Call call, JSONObject teacher) throws Exception
	{
		JSONObject homework = homework(call.param("Id"));
		if (homework == null || !homework.getString("SN").equals(teacher.optString("SN")))
		{
			call.fail(1, "没有找到该作业");
			return null;
		}
		return homework;
	}

	/** A homework as HomeworkEntity parses it. */
	private static JSONObject view(JSONObject homework) throws Exception
	{
		JSONObject item = new JSONObject();
		for (String key : new String[] { "Id", "SN", "Name", "Alias", "Content", "Date", "Time" }) item.put(key, homework.get(key));
		JSONArray images = new JSONArray();
		for (String id : homework.getString("Picids").split(",")) if (!id.isEmpty()) images.put(new JSONObject().put("Id", id));
		return item.put("ImageIds", images);
	}

	/** Newest first, PageSize of them below LastId (-1 = from the newest), Total in the header. */
	private static void page(StubServer.Call call, List<JSONObject> found) throws Exception
	{
		long lastId = Long.parseLong(call.param("LastId"));
		JSONArray page = new JSONArray();
		for (JSONObject item : found) if ((lastId == -1 || item.getInt("Id") < lastId) && page.length() < PAGE_SIZE) page.put(item);
		call.ok(page, "PageSize", PAGE_SIZE, "Total", found.size());
	}

	/** {ClassInfos:[{ID,Name}], CourseInfos:[{ID,Name}]}: the classes and courses the teacher teaches. */
	void getClassAndCourse(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		if (!isTeacher(person))
		{
			call.fail(1, "只有老师可以布置作业");
			return;
		}
		Store store = call.server.store;
		JSONArray classes = new JSONArray();
		for (String sn : ClassZoneModule.classesOf(store, person)) classes.put(new JSONObject().put("ID", Long.parseLong(sn)).put("Name", store.classOf(sn).optString("Name")));
		JSONArray courses = new JSONArray();
		for (String id : coursesOf(store, person)) courses.put(new JSONObject().put("ID", Long.parseLong(id)).put("Name", course(store, id).getString("Name")));
		call.ok(new JSONObject().put("ClassInfos", classes).put("CourseInfos", courses));
	}

	/** AddHomework (PublishHWTask): a second send of the same BatchNumber sets nothing new. */
	void addHomework(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		Store store = call.server.store;
		List<String> classIds = Arrays.asList(call.param("Classids").split(","));
		if (!isTeacher(person) || !ClassZoneModule.classesOf(store, person).containsAll(classIds) || !coursesOf(store, person).contains(call.param("Courseid")))
		{
			call.fail(1, "您不是这些班级这门课的老师");
			return;
		}
		for (String id : call.param("Picids").split(","))
		{
			if (!id.isEmpty() && !store.files.containsKey(id))
			{
				call.fail(1, "图片不存在");
				return;
			}
		}
		if (call.param("Content").trim().isEmpty() && call.param("Picids").isEmpty())
		{
			call.fail(1, "作业内容不能为空");
			return;
		}
		for (JSONObject homework : mHomeworks)
		{
			if (homework.getString("SN").equals(person.optString("SN")) && homework.getString("BatchNumber").equals(call.param("BatchNumber")))
			{
				call.ok(null);
				return;
			}
		}
		String course = course(store, call.param("Courseid")).getString("Name");
		JSONObject homework = new JSONObject().put("Id", ++mLastId).put("SN", person.optString("SN")).put("Name", person.optString("RealName"))
				.put("CourseId", call.param("Courseid")).put("Alias", course).put("Content", call.param("Content"))
				.put("Date", ClassZoneModule.now("yyyy-MM-dd")).put("Time", ClassZoneModule.now("HH:mm")).put("Classids", call.param("Classids"))
				.put("Picids", call.param("Picids")).put("BatchNumber", call.param("BatchNumber")).put("Reads", new JSONObject());
		mHomeworks.add(0, homework);
		for (JSONObject parent : store.persons)
		{
			if (parent.has("Children") && !readers(store, parent, homework).isEmpty())
			{
				JSONObject data = new JSONObject().put("SN", parent.optString("SN")).put("Content", person.optString("RealName") + "老师布置了" + course + "作业").put("MsgType", 8);
				store.push(parent.optString("SN"), new JSONObject().put("Type", 8).put("Data", data));
			}
		}
		call.ok(null);
	}

	/** The teacher's homework, with ClassList "class,read/students;..." */
	void getByTeacher(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		Store store = call.server.store;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject homework : mHomeworks)
		{
			if (!homework.getString("SN").equals(person.optString("SN"))) continue;
			String classList = "";
			for (String sn : classes(homework))
			{
				int read = 0;
				for (JSONObject student : students(store, sn)) if (homework.getJSONObject("Reads").has(student.optString("SN"))) read++;
				classList += (classList.isEmpty() ? "" : ";") + store.classOf(sn).optString("Name") + "," + read + "/" + students(store, sn).size();
			}
			found.add(view(homework).put("ClassList", classList));
		}
		page(call, found);
	}

	/** A parent's (or student's) homework, of one course when CourseId is set; IsRead when read for all the children it is for. */
	void getByStudent(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject homework : mHomeworks)
		{
			List<JSONObject> readers = readers(call.server.store, person, homework);
			if (readers.isEmpty() || !call.param("CourseId").isEmpty() && !homework.getString("CourseId").equals(call.param("CourseId"))) continue;
			boolean read = true;
			for (JSONObject student : readers) read &= homework.getJSONObject("Reads").has(student.optString("SN"));
			found.add(view(homework).put("IsRead", read ? 1 : 0));
		}
		page(call, found);
	}

	/** The courses taught in the classes of a parent's children (or a student's class). */
	void getCourse(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		Store store = call.server.store;
		Set<String> classes = ClassZoneModule.classesOf(store, person);
		Set<String> ids = new LinkedHashSet<String>();
		for (JSONObject teacher : store.persons)
		{
			if (!isTeacher(teacher)) continue;
			Set<String> taught = ClassZoneModule.classesOf(store, teacher);
			taught.retainAll(classes);
			if (!taught.isEmpty()) ids.addAll(coursesOf(store, teacher));
		}
		JSONArray list = new JSONArray();
		for (String id : ids) list.put(course(store, id));
		call.ok(list);
	}

	/** Marks the homework read for the person's children in its classes; code 1006 when it already was. */
	void read(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject homework = homework(call.param("Id"));
		List<JSONObject> readers = homework == null ? new ArrayList<JSONObject>() : readers(call.server.store, person, homework);
		if (readers.isEmpty())
		{
			call.fail(1, "没有找到该作业");
			return;
		}
		JSONObject reads = homework.getJSONObject("Reads");
		boolean already = true;
		for (JSONObject student : readers)
		{
			already &= reads.has(student.optString("SN"));
			reads.put(student.optString("SN"), System.currentTimeMillis());
		}
		if (already) call.fail(1006, "已读");
		else call.ok(null);
	}

	/** [{ClassName, RealNameList:[{RealName}]}]: per class of the teacher's homework, the students who have not read it. */
	void getNoRead(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject homework = own(call, person);
		if (homework == null) return;
		Store store = call.server.store;
		JSONArray list = new JSONArray();
		for (String sn : classes(homework))
		{
			JSONArray names = new JSONArray();
			for (JSONObject student : students(store, sn))
			{
				if (!homework.getJSONObject("Reads").has(student.optString("SN"))) names.put(new JSONObject().put("RealName", student.optString("RealName")));
			}
			if (names.length() > 0) list.put(new JSONObject().put("ClassName", store.classOf(sn).optString("Name")).put("RealNameList", names));
		}
		call.ok(list);
	}

	void delete(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject homework = own(call, person);
		if (homework == null) return;
		mHomeworks.remove(homework);
		call.ok(null);
	}
}
