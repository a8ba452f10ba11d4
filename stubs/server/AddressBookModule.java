/*
 * Stand-in for the SCJY school servers: the address book (SSL.svc: GetSmsDept, GetDeptTeacher, GetSmsClass,
 * GetClassStudent, SearchDeptTeacher, SearchClassStudent, GetClassTeacherTelBook, GetMyClassmates, GetPersonInfo,
 * GetXXTTelBook) and a teacher's personal contacts (DCS.svc: GetContact, AddContact, EditContact, DeleteContact),
 * over the seeded school (stubs/server/seed.json: persons, departments, classes, "teaching" as ClassZoneModule reads it, "pinyin").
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
import java.util.Set;

public class AddressBookModule
{
	/** owner SN -> his personal contacts, in the order added */
	private final Map<String, List<JSONObject>> mContacts = new HashMap<String, List<JSONObject>>();
	private int mNextContactId = 1;

	public static void register(StubServer server)
	{
		AddressBookModule module = new AddressBookModule();
		server.register("GetSmsDept", module::getSmsDept);
		server.register("GetDeptTeacher", module::getDeptTeacher);
		server.register("GetSmsClass", module::getSmsClass);
		server.register("GetClassStudent", module::getClassStudent);
		server.register("SearchDeptTeacher", module::searchDeptTeacher);
		server.register("SearchClassStudent", module::searchClassStudent);
		server.register("GetClassTeacherTelBook", module::getClassTeacherTelBook);
		server.register("GetMyClassmates", module::getMyClassmates);
		server.register("GetPersonInfo", module::getPersonInfo);
		server.register("GetXXTTelBook", module::getXXTTelBook);
		server.register("GetContact", module::getContact);
		server.register("AddContact", module::addContact);
		server.register("EditContact", module::editContact);
		server.register("DeleteContact", module::deleteContact);
	}

	/** The person's type from his SN: "00" student, "01" teacher, "02" parent. */
	static String type(JSONObject person)
	{
		return person.optString("SN").substring(5, 7);
	}

	static boolean isGuard(JSONObject person)
	{
		return person.optString("RealName").contains("[保安]");
	}

	/** The people a message to these SNs (comma separated) reaches: a person himself, a department its teachers,
	 *  a class its students (a whole group picked in the address book is sent as its SN). Unknown SNs stay. */
	public static String expand(Store store, String sns)
	{
		List<String> people = new ArrayList<String>();
		for (String sn : sns.split(","))
		{
			List<String> members = new ArrayList<String>();
			for (JSONObject person : store.persons)
			{
				if (person.optString("DeptSN").equals(sn) || (type(person).equals("00") && person.optString("ClassSN").equals(sn))) members.add(person.optString("SN"));
			}
			if (store.person(sn) != null || members.isEmpty()) members = java.util.Collections.singletonList(sn);
			for (String member : members) if (!people.contains(member)) people.add(member);
		}
		return String.join(",", people);
	}

	/** A person as the address book's PersonEntity reads him (no password). */
	static JSONObject entry(Store store, JSONObject person, String className) throws Exception
	{
		JSONObject pinyin = store.seed.optJSONObject("pinyin");
		return new JSONObject().put("SN", person.optString("SN")).put("ID", person.optString("ID")).put("OrgCode", person.optString("OrgCode"))
				.put("RealName", person.optString("RealName")).put("Mobile", person.optString("Mobile")).put("Sex", person.optString("Sex"))
				.put("CourseName", person.optString("CourseName")).put("ClassSN", person.optString("ClassSN")).put("ClassName", className)
				.put("PinYin", pinyin == null ? "" : pinyin.optString(person.optString("SN")));
	}

	/** Page PageIndex (from 1) of PageSize; PageIndex -1 is the whole list. */
	static void page(StubServer.Call call, List<JSONObject> list) throws Exception
	{
		int size = call.param("PageSize").isEmpty() ? 10 : Math.max(1, Integer.parseInt(call.param("PageSize")));
		int index = call.param("PageIndex").isEmpty() ? -1 : Integer.parseInt(call.param("PageIndex"));
		JSONArray data = new JSONArray();
		for (int i = 0; i < list.size(); i++)
		{
			if (index < 1 || (i >= (index - 1) * size && i < index * size)) data.put(list.get(i));
		}
		call.ok(data, "PageIndex", index, "PageSize", size, "Total", list.size());
	}

	private static String className(Store store, String classSN)
	{
		JSONObject cls = store.classOf(classSN);
		return cls == null ? "" : cls.optString("Name");
	}

	/** A teacher (or the guard) of the school, or null after refusing the call. */
	private static JSONObject teacher(StubServer.Call call) throws Exception
	{
		JSONObject me = AccountModule.signedIn(call);
		if (me != null && !type(me).equals("01"))
		{
			call.fail(1, "没有权限");
			return null;
		}
		return me;
	}

	void getSmsDept(StubServer.Call call) throws Exception
	{
		JSONObject me = teacher(call);
		if (me != null) groups(call, me, call.server.store.departments, null, "1");
	}

	void getDeptTeacher(StubServer.Call call) throws Exception
	{
		JSONObject me = teacher(call);
		if (me != null) page(call, people(call.server.store, me, "DeptSN", call.param("DeptSN"), "", "01"));
	}

	/** The classes a teacher may send to: those he teaches; the guard: every class of the school. */
	void getSmsClass(StubServer.Call call) throws Exception
	{
		JSONObject me = teacher(call);
		if (me != null) groups(call, me, call.server.store.classes, isGuard(me) ? null : new ArrayList<String>(ClassZoneModule.classesOf(call.server.store, me)), "2");
	}

	void getClassStudent(StubServer.Call call) throws Exception
	{
		JSONObject me = teacher(call);
		if (me != null) page(call, people(call.server.store, me, "ClassSN", call.param("ClassSN"), "", "00"));
	}

	/** The groups (departments or classes) of the caller's school, only those listed if a list is given. */
	private static void groups(StubServer.Call call, JSONObject me, List<JSONObject> groups, List<String> only, String type) throws Exception
	{
		JSONArray data = new JSONArray();
		for (JSONObject group : groups)
		{
			if (group.optString("OrgCode").equals(me.optString("OrgCode")) && (only == null || only.contains(group.optString("SN"))))
			{
				data.put(new JSONObject().put("SN", group.optString("SN")).put("Name", group.optString("Name")).put("Type", type));
			}
		}
		call.ok(data);
	}

	/** The people of the type in the groups (SNs, comma separated) their field names, whose name holds the text. */
	private static List<JSONObject> people(Store store, JSONObject me, String field, String groupSNs, String name, String type) throws Exception
	{
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject person : store.persons)
		{
			String group = person.optString(field);
			if (!group.isEmpty() && type(person).equals(type) && person.optString("OrgCode").equals(me.optString("OrgCode"))
					&& (',' + groupSNs + ',').contains(',' + group + ',') && person.optString("RealName").contains(name))
			{
				list.add(entry(store, person, className(store, person.optString("ClassSN"))));
			}
		}
		return list;
	}

	void searchDeptTeacher(StubServer.Call call) throws Exception
	{
		JSONObject me = teacher(call);
		if (me == null) return;
		page(call, people(call.server.store, me, "DeptSN", call.param("DeptSNs"), call.param("RealName"), "01"));
	}

	void searchClassStudent(StubServer.Call call) throws Exception
	{
		JSONObject me = teacher(call);
		if (me == null) return;
		page(call, people(call.server.store, me, "ClassSN", call.param("ClassSNs"), call.param("RealName"), "00"));
	}

	/** A parent's book of his children's teachers (with the course each teaches). */
	void getClassTeacherTelBook(StubServer.Call call) throws Exception
	{
		related(call, "01");
	}

	/** A parent's book of the other parents of his children's classes. */
	void getMyClassmates(StubServer.Call call) throws Exception
	{
		related(call, "02");
	}

	/** The school's people of the type (not the guard, not the caller) in a class of the caller's children. */
	private static void related(StubServer.Call call, String type) throws Exception
	{
		JSONObject me = AccountModule.signedIn(call);
		if (me == null) return;
		Store store = call.server.store;
		Set<String> classes = ClassZoneModule.classesOf(store, me);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject person : store.persons)
		{
			if (person == me || !type(person).equals(type) || isGuard(person) || !person.optString("OrgCode").equals(me.optString("OrgCode"))) continue;
			for (String cls : ClassZoneModule.classesOf(store, person))
			{
				if (classes.contains(cls))
				{
					list.add(entry(store, person, className(store, cls)));
					break;
				}
			}
		}
		page(call, list);
	}

	/** A person's card: his entry and his phones (a student's: his parents', headed by their names). */
	void getPersonInfo(StubServer.Call call) throws Exception
	{
		JSONObject me = AccountModule.signedIn(call);
		if (me == null) return;
		Store store = call.server.store;
		JSONObject person = store.person(call.param("SN"));
		if (person == null || !person.optString("OrgCode").equals(me.optString("OrgCode")))
		{
			call.fail(1, "没有找到该用户");
			return;
		}
		JSONArray phones = new JSONArray();
		if (type(person).equals("00"))
		{
			for (JSONObject parent : store.persons)
			{
				JSONArray children = parent.optJSONArray("Children");
				if (children != null && children.toString().contains('"' + person.optString("SN") + '"'))
				{
					phones.put(new JSONObject().put("Mobile", parent.optString("Mobile")).put("Header", parent.optString("RealName")));
				}
			}
		}
		else if (!person.optString("Mobile").isEmpty())
		{
			phones.put(new JSONObject().put("Mobile", person.optString("Mobile")).put("Header", person.optString("RealName")));
		}
		JSONObject data = entry(store, person, className(store, person.optString("ClassSN")));
		call.ok(data.put("Tel", person.optString("Tel")).put("UserLogoUpdateDate", person.optString("UserLogoUpdateDate")).put("PersonList", phones));
	}

	private List<JSONObject> contacts(JSONObject owner)
	{
		List<JSONObject> list = mContacts.get(owner.optString("SN"));
		if (list == null) mContacts.put(owner.optString("SN"), list = new ArrayList<JSONObject>());
		return list;
	}

	private JSONObject contact(JSONObject owner, String id)
	{
		for (JSONObject contact : contacts(owner)) if (contact.optString("ID").equals(id)) return contact;
		return null;
	}

	void getXXTTelBook(StubServer.Call call) throws Exception
	{
		JSONObject me = teacher(call);
		if (me != null) page(call, contacts(me));
	}

	void getContact(StubServer.Call call) throws Exception
	{
		JSONObject me = teacher(call);
		if (me == null) return;
		JSONObject contact = contact(me, call.param("id"));
		if (contact == null) call.fail(1, "联系人不存在");
		else call.ok(new JSONArray().put(contact));
	}

	void addContact(StubServer.Call call) throws Exception
	{
		JSONObject me = teacher(call);
		if (me == null) return;
		JSONObject contact = fill(call, me, new JSONObject().put("ID", String.valueOf(mNextContactId)).put("CreateData", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		if (contact == null) return;
		mNextContactId++;
		contacts(me).add(contact);
		call.ok(null);
	}

	void editContact(StubServer.Call call) throws Exception
	{
		JSONObject me = teacher(call);
		if (me == null) return;
		JSONObject contact = contact(me, call.param("id"));
		if (contact == null) call.fail(1, "联系人不存在");
		else if (fill(call, me, new JSONObject(contact.toString())) != null)
		{
			fill(call, me, contact);
			call.ok(null);
		}
	}

	void deleteContact(StubServer.Call call) throws Exception
	{
		JSONObject me = teacher(call);
		if (me == null) return;
		JSONObject contact = contact(me, call.param("id"));
		if (contact == null) call.fail(1, "联系人不存在");
		else
		{
			contacts(me).remove(contact);
			call.ok(null);
		}
	}

	/** Sets the posted fields on the contact; null after refusing an empty name or mobile. Its SN is the school
	 *  account with that mobile (so a message reaches him), else one of the owner's school with type "03". */
	private JSONObject fill(StubServer.Call call, JSONObject owner, JSONObject contact) throws Exception
	{
		String name = call.param("realName").trim();
		String mobile = call.param("mobile").trim();
		if (name.isEmpty() || mobile.isEmpty())
		{
			call.fail(1, name.isEmpty() ? "姓名不能为空" : "手机号码不能为空");
			return null;
		}
		String sn = String.format("%s03%06d", owner.optString("OrgCode"), Integer.parseInt(contact.optString("ID")));
		for (JSONObject person : call.server.store.persons)
		{
			if (person.optString("Mobile").equals(mobile) && person.optString("OrgCode").equals(owner.optString("OrgCode"))) sn = person.optString("SN");
		}
		return contact.put("SN", sn).put("RealName", name).put("PinYin", name.toLowerCase()).put("Mobile", mobile).put("Tel", call.param("tel"))
				.put("QQ", call.param("qq")).put("MSN", call.param("msn")).put("Email", call.param("email")).put("Homepage", call.param("homepage"))
				.put("Address", call.param("address")).put("Memo", call.param("memo"));
	}
}
