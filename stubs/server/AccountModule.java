/*
 * Stand-in for the SCJY servers: launch and account actions (central: GetSchoolServerInfo, QuerySchool,
 * GetCheckCodeSendSMS, CheckCode, GetUserByMobile, GetMobilePassword, ActivateUser; school SSL.svc: Login,
 * CheckToken, NeedLoadImage, GetLoadImage, GetVersion, GetUserInfo, UpdateUserInfo, GetClientAbout, GetOnlineSms,
 * SetOnlineSms, FindPassword; DCS.svc: SetFeedback; UploadService: UpdateUserLogo).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

public class AccountModule
{
	public static void register(StubServer server)
	{
		server.register("GetSchoolServerInfo", AccountModule::getSchoolServerInfo);
		server.register("QuerySchool", AccountModule::querySchool);
		server.register("GetCheckCodeSendSMS", AccountModule::sendCheckCode);
		server.register("CheckCode", AccountModule::checkCode);
		server.register("GetUserByMobile", AccountModule::getUserByMobile);
		server.register("GetMobilePassword", AccountModule::getMobilePassword);
		server.register("ActivateUser", AccountModule::activateUser);
		server.register("Login", AccountModule::login);
		server.register("CheckToken", AccountModule::checkToken);
		server.register("NeedLoadImage", AccountModule::needLoadImage);
		server.register("GetLoadImage", AccountModule::getLoadImage);
		server.register("GetVersion", AccountModule::getVersion);
		server.register("GetUserInfo", AccountModule::getUserInfo);
		server.register("UpdateUserInfo", AccountModule::updateUserInfo);
		server.register("UpdateUserLogo", AccountModule::updateUserLogo);
		server.register("GetClientAbout", AccountModule::getClientAbout);
		server.register("GetOnlineSms", AccountModule::getOnlineSms);
		server.register("SetOnlineSms", AccountModule::setOnlineSms);
		server.register("FindPassword", AccountModule::findPassword);
		server.register("SetFeedback", AccountModule::setFeedback);
	}

	/** The signed-in person of the call's token (Token or token), or null after replying "token invalid". */
	public static JSONObject signedIn(StubServer.Call call) throws Exception
	{
		String token = call.params.containsKey("Token") ? call.param("Token") : call.param("token");
		if (token.isEmpty() && !call.args.isEmpty()) token = call.args.get(0);
		JSONObject person = call.server.store.byToken(token);
		if (person == null) call.fail(1, "令牌无效，请重新登录");
		return person;
	}

	/** The account as PersonEntity parses it (no password). */
	static JSONObject personData(Store store, JSONObject person, String token) throws Exception
	{
		JSONObject data = new JSONObject(person.toString());
		data.remove("Password");
		data.remove("Children");
		data.remove("OnlineSms");
		JSONObject school = store.school(person.optString("OrgCode"));
		JSONObject cls = store.classOf(person.optString("ClassSN"));
		String className = cls == null ? "" : cls.optString("Name");
		data.put("Token", token);
		data.put("UserID", person.optString("ID"));
		data.put("UserType", Integer.parseInt(person.optString("SN").substring(5, 7)));
		data.put("Name", school.optString("Name"));
		data.put("SchoolName", school.optString("Name"));
		data.put("BackgroudUrl", school.optString("BackgroudUrl"));
		data.put("Kindergarten", school.optInt("Kindergarten"));
		data.put("ClassName", className);
		data.put("mainPageUserInfo", new JSONArray().put(new JSONObject().put("RealName", person.optString("RealName")).put("ClassName", className).put("BackgroundDate", "")));
		data.put("ClientShowSetSMS", true);
		data.put("ClientShowSmsSelf", true);
		data.put("ClientSendVideoSms", true);
		data.put("ClientVoiceCalll", true);
		data.put("ClientVideoCalll", true);
		if (store.logos.containsKey(person.optString("SN"))) data.put("UserLogoUpdateDate", person.optString("UserLogoUpdateDate"));
		HomeModule.addApps(store, data);
		return data;
	}

	static void getSchoolServerInfo(StubServer.Call call) throws Exception
	{
		if (call.server.store.school(call.param("OrgCode")) == null)
		{
			call.fail(1, "学校代码不存在");
			return;
		}
		// the school's servers are this server too
		call.ok(new JSONObject().put("SvrUrl", call.server.getAddress()).put("AllortUrl", "127.0.0.1").put("AllortPort", call.server.store.pushPort));
	}

	static void querySchool(StubServer.Call call) throws Exception
	{
		String name = call.param("Name");
		int pageSize = Math.max(1, Integer.parseInt(call.param("PageSize")));
		int pageIndex = Math.max(1, Integer.parseInt(call.param("PageIndex")));
		JSONArray found = new JSONArray();
		for (JSONObject school : call.server.store.schools)
		{
			if (school.optString("Name").contains(name)) found.put(new JSONObject().put("Name", school.optString("Name")).put("OrgCode", school.optString("OrgCode")));
		}
		JSONArray page = new JSONArray();
		for (int i = (pageIndex - 1) * pageSize; i < found.length() && i < pageIndex * pageSize; i++) page.put(found.get(i));
		call.ok(page, "PageIndex", pageIndex, "PageSize", pageSize, "Total", found.length());
	}

	static void sendCheckCode(StubServer.Call call) throws Exception
	{
		String mobile = call.param("Mobile");
		if (!mobile.matches("1\\d{10}"))
		{
			call.fail(1, "手机号码不正确");
			return;
		}
		if (!isParentMobile(call.server.store, mobile))
		{
			call.fail(1, "该手机号码不是学校登记的家长号码");
			return;
		}
		String code = String.format("%06d", new Random().nextInt(1000000));
		call.server.store.checkCodes.put(mobile, code);
		call.server.store.sendSms(mobile, "验证码：" + code);
		call.ok(new JSONObject().put("CheckCode", code));
	}

	/** Whether a parent of the school data (an account with children) has this mobile. */
	static boolean isParentMobile(Store store, String mobile)
	{
		for (JSONObject person : store.persons)
		{
			if (person.has("Children") && person.optString("Mobile").equals(mobile)) return true;
		}
		return false;
	}

	static void checkCode(StubServer.Call call) throws Exception
	{
		String mobile = call.param("Mobile");
		String code = call.server.store.checkCodes.get(mobile);
		if (code == null || !code.equals(call.param("checkcode")))
		{
			call.fail(1, "验证码错误");
			return;
		}
		call.server.store.checkCodes.remove(mobile);
		call.server.store.verifiedMobiles.add(mobile);
		call.ok(null);
	}

	/** The children of the parent accounts with this (verified) mobile: one entry per child, for its parent's account. */
	static void getUserByMobile(StubServer.Call call) throws Exception
	{
		Store store = call.server.store;
		String mobile = call.param("Mobile");
		if (!store.verifiedMobiles.contains(mobile))
		{
			call.fail(1, "请先验证手机号码");
			return;
		}
		JSONArray list = new JSONArray();
		for (JSONObject parent : store.persons)
		{
			JSONArray children = parent.optJSONArray("Children");
			if (children == null || !parent.optString("Mobile").equals(mobile)) continue;
			for (int i = 0; i < children.length(); i++)
			{
				JSONObject child = store.person(children.getString(i));
				JSONObject school = store.school(parent.optString("OrgCode"));
				JSONObject cls = store.classOf(child.optString("ClassSN"));
				list.put(new JSONObject().put("SN", parent.optString("SN")).put("UserID", parent.optString("ID")).put("OrgCode", parent.optString("OrgCode"))
						.put("UserName", parent.optString("UserName")).put("RealName", child.optString("RealName"))
						.put("SchoolName", school.optString("Name")).put("ClassName", cls == null ? "" : cls.optString("Name")));
			}
		}
		call.ok(list);
	}

	static void getMobilePassword(StubServer.Call call) throws Exception
	{
		Store store = call.server.store;
		for (JSONObject person : store.persons)
		{
			if (person.optString("OrgCode").equals(call.param("OrgCode")) && person.optString("ID").equals(call.param("userID"))
					&& person.optString("Mobile").equals(call.param("Mobile")) && !person.optString("UserName").isEmpty())
			{
				store.sendSms(person.optString("Mobile"), "用户名：" + person.optString("UserName") + " 密码：" + person.optString("Password"));
				call.ok(null);
				return;
			}
		}
		call.fail(1, "没有找到该账号");
	}

	static void activateUser(StubServer.Call call) throws Exception
	{
		Store store = call.server.store;
		JSONObject person = store.person(call.param("SN"));
		String userName = call.param("Username");
		if (person == null || !person.optString("OrgCode").equals(call.param("Orgcode")) || !person.optString("Mobile").equals(call.param("Mobile"))
				|| !store.verifiedMobiles.contains(call.param("Mobile")))
		{
			call.fail(1, "没有找到该账号");
		}
		else if (!person.optString("UserName").isEmpty())
		{
			call.fail(1, "该账号已经激活");
		}
		else if (userName.isEmpty() || store.account(person.optString("OrgCode"), userName) != null)
		{
			call.fail(1, "用户名已存在");
		}
		else
		{
			person.put("UserName", userName).put("Password", call.param("Password"));
			call.ok(null);
		}
	}

	static void login(StubServer.Call call) throws Exception
	{
		Store store = call.server.store;
		if (store.school(call.param("Orgcode")) == null)
		{
			call.fail(1, "学校代码不存在");
			return;
		}
		JSONObject person = store.account(call.param("Orgcode"), call.param("Username"));
		if (person == null || !person.optString("Password").equals(call.param("Password")))
		{
			call.fail(1, "用户名或密码错误");
			return;
		}
		call.ok(personData(store, person, store.issueToken(person)));
	}

	static void checkToken(StubServer.Call call) throws Exception
	{
		JSONObject person = signedIn(call);
		if (person != null) call.ok(personData(call.server.store, person, call.param("Token")));
	}

	static void getUserInfo(StubServer.Call call) throws Exception
	{
		checkToken(call);
	}

	/** "Need":1 when the splash image changed after the client's Date (ms). */
	static void needLoadImage(StubServer.Call call) throws Exception
	{
		long date = call.param("Date").isEmpty() ? 0 : Long.parseLong(call.param("Date"));
		JSONObject json = new JSONObject().put("Code", 0).put("Header", new JSONObject().put("Action", call.action).put("ErrReason", ""));
		call.replyJson(json.put("Need", call.server.store.seed.getLong("loadImageTime") > date ? 1 : 0));
	}

	static void getLoadImage(StubServer.Call call) throws Exception
	{
		call.replyBytes("image/png", java.util.Base64.getDecoder().decode(call.server.store.seed.getString("loadImage")));
	}

	/** UpdateType 0 when the client (ClientVer) has the newest version, else the newest version's type. */
	static void getVersion(StubServer.Call call) throws Exception
	{
		JSONObject version = new JSONObject(call.server.store.seed.getJSONObject("version").toString());
		if (version.getString("Code").equals(call.param("ClientVer"))) version.put("UpdateType", 0);
		version.put("Value", "http://" + call.server.getAddress() + "/APP.svc/GetApp");
		call.ok(version);
	}

	static void updateUserInfo(StubServer.Call call) throws Exception
	{
		JSONObject person = signedIn(call);
		if (person == null) return;
		String userName = call.param("userName");
		if (!userName.isEmpty() && !userName.equals(person.optString("UserName")) && call.server.store.account(person.optString("OrgCode"), userName) != null)
		{
			call.fail(1, "用户名已存在");
			return;
		}
		// a value sent is stored, empty or not
		if (call.params.containsKey("mobile")) person.put("Mobile", call.param("mobile"));
		if (call.params.containsKey("password")) person.put("Password", call.param("password"));
		if (call.params.containsKey("webSign")) person.put("WebSign", call.param("webSign"));
		if (call.params.containsKey("userName")) person.put("UserName", userName);
		call.ok(null);
	}

	/** POST UploadService/UpdateUserLogo/{token}/{size}/{SN}/jpg, body = the image bytes */
	static void updateUserLogo(StubServer.Call call) throws Exception
	{
		JSONObject person = signedIn(call);
		if (person == null) return;
		if (call.body.length == 0)
		{
			call.fail(1, "没有图片");
			return;
		}
		call.server.store.logos.put(person.optString("SN"), call.body);
		person.put("UserLogoUpdateDate", String.valueOf(System.currentTimeMillis()));
		call.ok(null);
	}

	static void getClientAbout(StubServer.Call call) throws Exception
	{
		call.ok(call.server.store.seed.getJSONArray("about"));
	}

	static void getOnlineSms(StubServer.Call call) throws Exception
	{
		JSONObject person = signedIn(call);
		if (person != null) call.ok(new JSONObject().put("OnlineSms", person.optInt("OnlineSms")));
	}

	static void setOnlineSms(StubServer.Call call) throws Exception
	{
		JSONObject person = signedIn(call);
		if (person == null) return;
		person.put("OnlineSms", Integer.parseInt(call.param("OnlineSms")));
		call.ok(null);
	}

	/** Gives the school's accounts with this mobile each a new password and sends the user name and it by SMS. */
	static void findPassword(StubServer.Call call) throws Exception
	{
		Store store = call.server.store;
		boolean found = false;
		for (JSONObject person : store.persons)
		{
			if (person.optString("OrgCode").equals(call.param("OrgCode")) && person.optString("Mobile").equals(call.param("Mobile")) && !person.optString("UserName").isEmpty())
			{
				person.put("Password", String.format("pw%06d", new Random().nextInt(1000000)));
				store.sendSms(person.optString("Mobile"), "用户名：" + person.optString("UserName") + " 密码：" + person.optString("Password"));
				found = true;
			}
		}
		if (found) call.ok(null);
		else call.fail(1, "该手机号码没有账号");
	}

	static void setFeedback(StubServer.Call call) throws Exception
	{
		JSONObject person = signedIn(call);
		if (person == null) return;
		call.server.store.feedbacks.add(new JSONObject().put("SN", person.optString("SN")).put("Title", call.param("Title")).put("message", call.param("message")));
		call.ok(null);
	}
}
