/*
 * In-memory state of the stub school server (stand-in for the SCJY servers), seeded from stubs/server/seed.json:
 * schools, departments, classes and people (teachers, parents, students, a guard), plus what the actions add
 * (tokens, sent SMS, feedback, uploaded avatars).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store
{
	public final JSONObject seed;
	public final List<JSONObject> schools = new ArrayList<JSONObject>();
	public final List<JSONObject> departments = new ArrayList<JSONObject>();
	public final List<JSONObject> classes = new ArrayList<JSONObject>();
	public final List<JSONObject> persons = new ArrayList<JSONObject>();

	/** token -> SN */
	public final Map<String, String> tokens = new HashMap<String, String>();
	/** mobile -> last check code sent */
	public final Map<String, String> checkCodes = new HashMap<String, String>();
	public final Set<String> verifiedMobiles = new HashSet<String>();
	/** SMS the server "sent": {Mobile, Content} */
	public final List<JSONObject> sentSms = new ArrayList<JSONObject>();
	public final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	/** SN -> avatar bytes */
	public final Map<String, byte[]> logos = new HashMap<String, byte[]>();
	/** id -> uploaded photo bytes (class zone, homework), served by GetImage */
	public final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	/** Getui pushes the server sent: {SN, Payload} (Payload = the JSON text GTMessageReceiver reads) */
	public final List<JSONObject> pushes = new ArrayList<JSONObject>();

	public Store(String seedFile) throws IOException
	{
		try
		{
			seed = new JSONObject(new String(Files.readAllBytes(new File(seedFile).toPath()), "UTF-8"));
			addAll(seed.getJSONArray("schools"), schools);
			addAll(seed.getJSONArray("departments"), departments);
			addAll(seed.getJSONArray("classes"), classes);
			addAll(seed.getJSONArray("persons"), persons);
		}
		catch (org.json.JSONException e)
		{
			throw new IOException("bad seed " + seedFile, e);
		}
	}

	private static void addAll(JSONArray array, List<JSONObject> list) throws org.json.JSONException
	{
		for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
	}

	public JSONObject school(String orgCode)
	{
		for (JSONObject school : schools) if (school.optString("OrgCode").equals(orgCode)) return school;
		return null;
	}

	public JSONObject person(String sn)
	{
		for (JSONObject person : persons) if (person.optString("SN").equals(sn)) return person;
		return null;
	}

	public JSONObject classOf(String classSN)
	{
		for (JSONObject item : classes) if (item.optString("SN").equals(classSN)) return item;
		return null;
	}

	/** The account with this user name in the school (user names are unique per school). */
	public JSONObject account(String orgCode, String userName)
	{
		for (JSONObject person : persons)
		{
			if (person.optString("OrgCode").equals(orgCode) && !userName.isEmpty() && person.optString("UserName").equals(userName)) return person;
		}
		return null;
	}

	/** The person a token was issued to, or null for a token the server never issued. */
	public JSONObject byToken(String token)
	{
		String sn = tokens.get(token);
		return sn == null ? null : person(sn);
	}

	public String issueToken(JSONObject person)
	{
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, person.optString("SN"));
		return token;
	}

	public void sendSms(String mobile, String content) throws org.json.JSONException
	{
		sentSms.add(new JSONObject().put("Mobile", mobile).put("Content", content));
	}
}
