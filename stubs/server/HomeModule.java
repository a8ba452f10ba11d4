/*
 * Stand-in for the SCJY school server's home page actions (APP.svc: GetSchoolBanner, GetMyCardFunction,
 * ScanUserQRCodeSignIn), the QR code action a scanned code points at (QrCode, type 17: the absolute URL in the
 * code, here APP.svc/QrCode), and the app lists the login hands out (SchoolFunction: the home grid;
 * ClientFunctionList: "all apps"); the banner images (blank) are kept for ImageModule (Type 30). Banners, cards, apps and QR codes come from seed.json ("banners", "cardFunctions", "homeApps",
 * "appList", "qrCodes"); "{host}" in their URLs is this server. Sign-ins and QR scans are kept in memory.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeModule
{
	/** sign-ins made by scanning a user's QR code: {SN, By, Date} */
	private final List<JSONObject> mSignIns = new ArrayList<JSONObject>();
	/** "Qrid/SN" of the one-time QR codes already used */
	private final Set<String> mScanned = new HashSet<String>();

	public static void register(StubServer server)
	{
		HomeModule m = new HomeModule();
		server.register("GetSchoolBanner", HomeModule::getSchoolBanner);
		server.register("GetMyCardFunction", HomeModule::getMyCardFunction);
		server.register("ScanUserQRCodeSignIn", m::scanUserQRCodeSignIn);
		server.register("QrCode", m::qrCode);
		byte[] blank = java.util.Base64.getDecoder().decode(server.store.seed.optString("loadImage"));
		server.store.putImage(30, "banner1", blank);
		server.store.putImage(30, "banner2", blank);
	}

	/** The seed's JSON with "{host}" made this server's address. */
	static String withHost(String json, String host)
	{
		return json.replace("{host}", host);
	}

	/** Adds the school's app lists to the account data the login hands out (PersonEntity). */
	static void addApps(Store store, JSONObject data) throws Exception
	{
		String host = URI.create(System.getProperty(StubServer.HOST_PROPERTY, "http://127.0.0.1/")).getAuthority();
		data.put("SchoolFunction", withHost(store.seed.getJSONArray("homeApps").toString(), host));
		data.put("ClientFunctionList", withHost(store.seed.getJSONArray("appList").toString(), host));
	}

	/** The seed list's items of the signed-in person's school (SchoolCode), or null after replying the error. */
	private static JSONArray ofSchool(StubServer.Call call, String key) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return null;
		if (!person.optString("OrgCode").equals(call.param("SchoolCode")))
		{
			call.fail(1, "学校代码不正确");
			return null;
		}
		JSONArray all = new JSONArray(withHost(call.server.store.seed.getJSONArray(key).toString(), call.server.getAddress()));
		JSONArray list = new JSONArray();
		for (int i = 0; i < all.length(); i++)
		{
			if (all.getJSONObject(i).optString("OrgCode").equals(call.param("SchoolCode"))) list.put(all.getJSONObject(i));
		}
		return list;
	}

	static void getSchoolBanner(StubServer.Call call) throws Exception
	{
		JSONArray list = ofSchool(call, "banners");
		if (list != null) call.ok(list);
	}

	static void getMyCardFunction(StubServer.Call call) throws Exception
	{
		JSONArray list = ofSchool(call, "cardFunctions");
		if (list != null) call.ok(list);
	}

	/** Signs in the person whose QR code (SN) a teacher of the same school scanned; once a day. */
	void scanUserQRCodeSignIn(StubServer.Call call) throws Exception
	{
		JSONObject scanner = AccountModule.signedIn(call);
		if (scanner == null) return;
		JSONObject person = call.server.store.person(call.param("SN"));
		if (person == null || !person.optString("OrgCode").equals(call.param("SchoolCode")))
		{
			call.reply(1, "", new JSONObject().put("Msg", "没有找到该用户"));
			return;
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (JSONObject signIn : mSignIns)
		{
			if (signIn.optString("SN").equals(person.optString("SN")) && signIn.optString("Date").equals(today))
			{
				call.reply(1, "", new JSONObject().put("Msg", person.optString("RealName") + " 今天已签到"));
				return;
			}
		}
		mSignIns.add(new JSONObject().put("SN", person.optString("SN")).put("By", scanner.optString("SN")).put("Date", today));
		call.ok(new JSONObject().put("Msg", person.optString("RealName") + " 签到成功"));
	}

	/** A scanned QR code of the school (Qrid): a page to open (Url), or a one-time action with its message. */
	void qrCode(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONArray codes = call.server.store.seed.getJSONArray("qrCodes");
		for (int i = 0; i < codes.length(); i++)
		{
			JSONObject code = codes.getJSONObject(i);
			if (!code.optString("Qrid").equals(call.param("Qrid"))) continue;
			if (code.has("Url"))
			{
				call.ok(new JSONObject().put("Url", withHost(code.getString("Url"), call.server.getAddress())));
			}
			else if (mScanned.add(code.optString("Qrid") + "/" + person.optString("SN")))
			{
				call.ok(new JSONObject().put("Msg", code.optString("Msg")));
			}
			else
			{
				call.reply(1, "", new JSONObject().put("Msg", code.optString("Once")));
			}
			return;
		}
		call.reply(1, "", new JSONObject().put("Msg", "二维码已失效"));
	}
}
