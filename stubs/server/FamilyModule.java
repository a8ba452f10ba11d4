/*
 * Stand-in for the SCJY school server's family album (FK.svc: GetFamilyPhotos, SubmitFamilyPhotos). Each account
 * keeps up to three family photos ({OrderId, TagId, Name, Memo}); the photos themselves are uploaded first through
 * UploadService/UploadAttach (AccessControlModule), whose TagID the album then names; saved in the album, MS.svc GetImage
 * serves them as Type 35. In memory, per SN.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyModule
{
	/** as FamilyPicActivity's PIC_INFO_COUNT */
	static final int MAX_PHOTOS = 3;
	/** GetImage Types: a photo uploaded through UploadAttach (AccessControlModule keeps it as 33), an album photo (35, as FamilyPicActivity asks) */
	static final int UPLOADED = 33, ALBUM = 35;

	private final Map<String, List<JSONObject>> mAlbums = new HashMap<String, List<JSONObject>>();

	public static void register(StubServer server)
	{
		FamilyModule module = new FamilyModule();
		server.register("GetFamilyPhotos", module::getPhotos);
		server.register("SubmitFamilyPhotos", module::submitPhotos);
	}

	void getPhotos(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONArray data = new JSONArray();
		List<JSONObject> album = mAlbums.get(person.optString("SN"));
		if (album != null) for (JSONObject photo : album) data.put(photo);
		call.ok(data);
	}

	/** Photos = [{OrderId,TagId,Name,Memo}]: the whole album, replacing the old one; each names an uploaded photo. */
	void submitPhotos(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONArray photos = new JSONArray(call.param("Photos"));
		List<JSONObject> album = new ArrayList<JSONObject>();
		for (int i = 0; i < photos.length(); i++)
		{
			JSONObject photo = photos.getJSONObject(i);
			String tagId = photo.optString("TagId");
			if (photo.optString("Name").trim().isEmpty() || tagId.isEmpty() || tagId.contains(".") || call.server.store.image(UPLOADED, tagId) == null && call.server.store.image(ALBUM, tagId) == null)
			{
				call.fail(1, "照片名称或照片不正确");
				return;
			}
			album.add(new JSONObject().put("OrderId", photo.optInt("OrderId")).put("TagId", tagId).put("Name", photo.optString("Name").trim()).put("Memo", photo.optString("Memo")));
		}
		if (album.size() > MAX_PHOTOS)
		{
			call.fail(1, "最多" + MAX_PHOTOS + "张照片");
			return;
		}
		album.sort((a, b) -> Integer.compare(a.optInt("OrderId"), b.optInt("OrderId")));
		for (JSONObject photo : album)
		{
			String tagId = photo.optString("TagId");
			if (call.server.store.image(ALBUM, tagId) == null) call.server.store.putImage(ALBUM, tagId, call.server.store.image(UPLOADED, tagId));
		}
		mAlbums.put(person.optString("SN"), album);
		call.ok(null);
	}
}
