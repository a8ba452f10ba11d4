/*
 * In-memory state of the stub school server (stand-in for the SCJY servers), seeded from stubs/server/seed.json:
 * schools, departments, classes and people (teachers, parents, students, a guard), plus what the actions add
 * (tokens, sent SMS, feedback, uploaded avatars, chat messages and their media files).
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
	/** Getui pushes the server sent: {SN, Payload} (Payload = the JSON text GTMessageReceiver reads) */
	public final List<JSONObject> pushes = new ArrayList<JSONObject>();
	/** chat messages, one copy for each side (its "Owner" SN), as MessageEntity parses them (MessageModule) */
	public final List<JSONObject> messages = new ArrayList<JSONObject>();
	/** uploaded files (message pictures, voice, video; any module's images) by their TagID */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** told each receiver's copy of a message stored (the push socket sends it on) */
	public java.util.function.Consumer<JSONObject> onMessage;
	/** the push socket's port, and the SNs bound to it now */
	public int pushPort;
	public PushSocket pushSocket;
	public final Set<String> bound = java.util.Collections.synchronizedSet(new HashSet<String>());
	private long mLastId;

	/** A new id, larger than every earlier one (message IDs, BatchNumbers, file TagIDs). */
	public synchronized long nextId()
	{
		mLastId = Math.max(mLastId + 1, System.currentTimeMillis());
		return mLastId;
	}

	/** Keeps a file and gives back its TagID. */
	public String putFile(byte[] bytes)
	{
		String tagId = String.valueOf(nextId());
		files.put(tagId, bytes);
		return tagId;
	}

	/** "Type/TagID" -> image bytes, as MS.svc GetImage serves them (Type 2, avatars, comes from logos) */
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();
	/** voice and video calls: {Channel, MsgType, Caller, Callee, NeteaseToken, TalkTime} */
	public final List<JSONObject> calls = new ArrayList<JSONObject>();
	/** whiteboard dialogs: the invite's connection info plus State (0 invited, 1 accepted, 2 over) and ByeType */
	public final List<JSONObject> whiteboardDialogs = new ArrayList<JSONObject>();
	/** SN -> the Getui client id the server keeps for it */
	public final Map<String, String> pushCids = new HashMap<String, String>();
	/** Qiniu stand-in: upload token -> key, and key -> uploaded bytes */
	public final Map<String, String> uploadTokens = new HashMap<String, String>();
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** chat rooms made by createChatRoom */
	public final List<JSONObject> chatRooms = new ArrayList<JSONObject>();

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

	/** Keeps an image for GetImage?TagID=id&Type=type (the AttachID form uses the same key). */
	public void putImage(int type, String id, byte[] bytes)
	{
		images.put(type + "/" + id, bytes);
	}

	/** The image GetImage serves: an avatar (type 2) by SN, else one kept by putImage, else an uploaded file (files,
	 *  by TagID: photos, chat pictures). */
	public byte[] image(int type, String id)
	{
		byte[] bytes = type == 2 ? logos.get(id) : images.get(type + "/" + id);
		return bytes != null ? bytes : files.get(id);
	}

	public void sendSms(String mobile, String content) throws org.json.JSONException
	{
		sentSms.add(new JSONObject().put("Mobile", mobile).put("Content", content));
	}

	public void push(String sn, JSONObject payload) throws org.json.JSONException
	{
		pushes.add(new JSONObject().put("SN", sn).put("Payload", payload.toString()));
	}
}
