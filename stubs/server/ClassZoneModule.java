/*
 * Stand-in for the SCJY school server's class zone (CS.svc: GetTeacherClass, GetStudentClass, GetBlogs, AddBlog,
 * DeleteBlog, AddPraise, DeletePraise, AddBlogComment, DeleteComment, GetBlogComments, AddFavoriteBlog,
 * DeleteFavoriteBlog, GetFavoriteBlogs, GetNoReadBlogCount), the photo upload the class zone, homework and wrong
 * book share (UploadService/UpdateClassSpacePhoto/{token}/{size}/0/png/{kind}, body = the image bytes; kept in
 * Store.files, which ImageModule's GetImage serves). Posts, praises, comments and favourites live in memory.
 * A class's ClassID is its SN as a number and its MsgSN its SN; who is in a class comes from the seed: its
 * students, their parents, and its teachers (seed "teaching": teacher SN -> the classes he teaches besides his own).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClassZoneModule
{
	private static final int PAGE_SIZE = 10;

	private final List<JSONObject> mBlogs = new ArrayList<JSONObject>();
	private int mLastId;

	public static void register(StubServer server)
	{
		ClassZoneModule m = new ClassZoneModule();
		server.register("GetTeacherClass", m::getClasses);
		server.register("GetStudentClass", m::getClasses);
		server.register("GetBlogs", m::getBlogs);
		server.register("AddBlog", m::addBlog);
		server.register("DeleteBlog", m::deleteBlog);
		server.register("AddPraise", m::addPraise);
		server.register("DeletePraise", m::deletePraise);
		server.register("AddBlogComment", m::addComment);
		server.register("DeleteComment", m::deleteComment);
		server.register("GetBlogComments", m::getComments);
		server.register("AddFavoriteBlog", m::addFavorite);
		server.register("DeleteFavoriteBlog", m::deleteFavorite);
		server.register("GetFavoriteBlogs", m::getFavorites);
		server.register("GetNoReadBlogCount", m::getNoReadCount);
		server.register("UpdateClassSpacePhoto", ClassZoneModule::uploadPhoto);
	}

	/** The SNs of the classes a person belongs to: a teacher's (his own and seed "teaching"), a parent's children's, a student's own. */
	static Set<String> classesOf(Store store, JSONObject person) throws Exception
	{
		Set<String> classes = new LinkedHashSet<String>();
		if (person.optString("SN").substring(5, 7).equals("01"))
		{
			if (!person.optString("ClassSN").isEmpty()) classes.add(person.optString("ClassSN"));
			JSONArray taught = store.seed.getJSONObject("teaching").optJSONArray(person.optString("SN"));
			for (int i = 0; taught != null && i < taught.length(); i++) classes.add(taught.getString(i));
		}
		JSONArray children = person.optJSONArray("Children");
		for (int i = 0; children != null && i < children.length(); i++) classes.add(store.person(children.getString(i)).optString("ClassSN"));
		if (person.optString("SN").substring(5, 7).equals("00")) classes.add(person.optString("ClassSN"));
		return classes;
	}

	static String now(String format)
	{
		return new SimpleDateFormat(format).format(new Date());
	}

	void getClasses(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONArray list = new JSONArray();
		for (String sn : classesOf(call.server.store, person))
		{
			JSONObject cls = call.server.store.classOf(sn);
			list.put(new JSONObject().put("ClassID", Integer.parseInt(sn)).put("ClassName", cls.optString("Name")).put("MsgSN", sn).put("UserLogoUpdateDate", ""));
		}
		call.ok(list);
	}

	/** The class of ClassId when the person is in it, else null after replying the refusal. */
	private static String memberClass(StubServer.Call call, JSONObject person, String classId) throws Exception
	{
		if (!classesOf(call.server.store, person).contains(classId))
		{
			call.fail(1, "您不是该班级的成员");
			return null;
		}
		return classId;
	}

	private JSONObject blog(String id)
	{
		for (JSONObject blog : mBlogs) if (String.valueOf(blog.optInt("Id")).equals(id)) return blog;
		return null;
	}

	/** A post the person may see: in one of the person's classes, and open to the class or the person's own. */
	private static boolean visible(Store store, JSONObject blog, JSONObject person) throws Exception
	{
		return classesOf(store, person).contains(blog.getString("ClassId"))
				&& (blog.getInt("AllowOpen") == 1 || blog.getString("SN").equals(person.optString("SN")));
	}

	/** The blog of param BlogId when the person may see it, else null after replying the refusal. */
	private JSONObject visibleBlog(StubServer.Call call, JSONObject person) throws Exception
	{
		JSONObject blog = blog(call.param("BlogId"));
		if (blog == null || !visible(call.server.store, blog, person))
		{
			call.fail(1, "该动态已被删除");
			return null;
		}
		return blog;
	}

	/** A post as GZNewEntity parses it, seen by the person (MyPraiseId, FavoriteBlog); comments newest first. */
	private static JSONObject view(JSONObject blog, JSONObject person) throws Exception
	{
		String sn = person.optString("SN");
		JSONObject item = new JSONObject();
		for (String key : new String[] { "Id", "SN", "RealName", "Content", "CreateDate", "AllowComment" }) item.put(key, blog.get(key));
		JSONArray images = new JSONArray();
		for (String id : blog.getString("Attachids").split(",")) if (!id.isEmpty()) images.put(new JSONObject().put("Id", id));
		item.put("ImageIds", images);
		JSONArray praises = new JSONArray();
		item.put("MyPraiseId", "");
		JSONArray all = blog.getJSONArray("Praises");
		for (int i = 0; i < all.length(); i++)
		{
			JSONObject praise = all.getJSONObject(i);
			praises.put(new JSONObject().put("Id", praise.getInt("Id")).put("RealName", praise.getString("RealName")));
			if (praise.getString("SN").equals(sn)) item.put("MyPraiseId", praise.getInt("Id"));
		}
		item.put("PraiseIds", praises);
		item.put("CommentList", blog.getJSONArray("Comments"));
		item.put("CommentCount", blog.getJSONArray("Comments").length());
		item.put("FavoriteBlog", blog.getJSONObject("Favorites").has(sn) ? "1" : "0");
		return item;
	}

	/** GetBlogs: SN = a class's MsgSN gives the class's feed, another SN that person's posts in the class; LastId -1 = newest. */
	void getBlogs(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null || memberClass(call, person, call.param("ClassId")) == null) return;
		String sn = call.param("SN");
		boolean classFeed = sn.equals(call.param("ClassId"));
		long lastId = Long.parseLong(call.param("LastId"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = mBlogs.size() - 1; i >= 0; i--)
		{
			JSONObject blog = mBlogs.get(i);
			if (blog.getString("ClassId").equals(call.param("ClassId")) && (classFeed || blog.getString("SN").equals(sn)) && visible(call.server.store, blog, person)) found.add(blog);
		}
		JSONArray page = new JSONArray();
		for (JSONObject blog : found)
		{
			if ((lastId == -1 || blog.getInt("Id") < lastId) && page.length() < PAGE_SIZE) page.put(view(blog, person));
		}
		call.ok(page, "PageSize", PAGE_SIZE, "Total", found.size());
	}

	/** AddBlog (PublishNewTask): a second send of the same BatchNumber (a retry whose reply was lost) posts nothing new. */
	void addBlog(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null || memberClass(call, person, call.param("ClassId")) == null) return;
		String attachids = call.param("Attachids");
		for (String id : attachids.split(","))
		{
			if (!id.isEmpty() && !call.server.store.files.containsKey(id))
			{
				call.fail(1, "图片不存在");
				return;
			}
		}
		if (call.param("Content").trim().isEmpty() && attachids.isEmpty())
		{
			call.fail(1, "内容不能为空");
			return;
		}
		for (JSONObject blog : mBlogs)
		{
			if (blog.getString("SN").equals(person.optString("SN")) && blog.getString("BatchNumber").equals(call.param("BatchNumber")))
			{
				call.ok(new JSONObject().put("Id", blog.getInt("Id")));
				return;
			}
		}
		JSONObject blog = new JSONObject().put("Id", ++mLastId).put("ClassId", call.param("ClassId")).put("SN", person.optString("SN"))
				.put("RealName", person.optString("RealName")).put("Content", call.param("Content")).put("CreateDate", now("yyyy-MM-dd HH:mm:ss"))
				.put("AllowOpen", Integer.parseInt(call.param("AllowOpen"))).put("AllowComment", Integer.parseInt(call.param("AllowComment")))
				.put("Attachids", attachids).put("BatchNumber", call.param("BatchNumber")).put("Praises", new JSONArray())
				.put("Comments", new JSONArray()).put("Favorites", new JSONObject());
		mBlogs.add(blog);
		call.ok(new JSONObject().put("Id", blog.getInt("Id")));
	}

	void deleteBlog(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject blog = visibleBlog(call, person);
		if (blog == null) return;
		if (!blog.getString("SN").equals(person.optString("SN")))
		{
			call.fail(1, "只能删除自己的动态");
			return;
		}
		mBlogs.remove(blog);
		call.ok(null);
	}

	/** Praises a post (GZPraiseEntity back); praising again gives the praise already there. */
	void addPraise(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject blog = visibleBlog(call, person);
		if (blog == null) return;
		JSONArray praises = blog.getJSONArray("Praises");
		for (int i = 0; i < praises.length(); i++)
		{
			if (praises.getJSONObject(i).getString("SN").equals(person.optString("SN")))
			{
				call.ok(praises.getJSONObject(i));
				return;
			}
		}
		JSONObject praise = new JSONObject().put("Id", ++mLastId).put("SN", person.optString("SN")).put("RealName", person.optString("RealName"));
		praises.put(praise);
		call.ok(praise);
	}

	/** Removes the item with this Id and owner SN from the array; false when there is none. */
	private static boolean removeOwn(JSONArray array, String id, String sn) throws Exception
	{
		for (int i = 0; i < array.length(); i++)
		{
			JSONObject item = array.getJSONObject(i);
			if (String.valueOf(item.getInt("Id")).equals(id) && (sn == null || item.getString("SN").equals(sn)))
			{
				array.remove(i);
				return true;
			}
		}
		return false;
	}

	void deletePraise(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		for (JSONObject blog : mBlogs)
		{
			if (removeOwn(blog.getJSONArray("Praises"), call.param("PraiseId"), person.optString("SN")))
			{
				call.ok(null);
				return;
			}
		}
		call.fail(1, "没有找到该赞");
	}

	/** Category 1 comments on the post, 2 replies to ReplySN; newest first in CommentList. */
	void addComment(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject blog = visibleBlog(call, person);
		if (blog == null) return;
		if (blog.getInt("AllowComment") == 0)
		{
			call.fail(1, "该动态不允许评论");
			return;
		}
		if (call.param("Content").trim().isEmpty())
		{
			call.fail(1, "评论内容不能为空");
			return;
		}
		JSONObject replied = call.server.store.person(call.param("ReplySN"));
		JSONObject comment = new JSONObject().put("Id", ++mLastId).put("SN", person.optString("SN")).put("RealName", person.optString("RealName"))
				.put("Content", call.param("Content")).put("ReceiveMsgSN", call.param("ReplySN"))
				.put("ReceivedRealName", replied == null ? "" : replied.optString("RealName")).put("Category", Integer.parseInt(call.param("Category")));
		JSONArray comments = blog.getJSONArray("Comments");
		JSONArray newest = new JSONArray().put(comment);
		for (int i = 0; i < comments.length(); i++) newest.put(comments.get(i));
		blog.put("Comments", newest);
		call.ok(comment);
	}

	/** The comment's writer or the post's writer may delete it. */
	void deleteComment(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		for (JSONObject blog : mBlogs)
		{
			boolean owner = blog.getString("SN").equals(person.optString("SN"));
			if (removeOwn(blog.getJSONArray("Comments"), call.param("CommentId"), owner ? null : person.optString("SN")))
			{
				call.ok(null);
				return;
			}
		}
		call.fail(1, "没有找到该评论");
	}

	void getComments(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject blog = visibleBlog(call, person);
		if (blog != null) call.ok(blog.getJSONArray("Comments"));
	}

	/** Code 1005 when the post is already a favourite. */
	void addFavorite(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject blog = visibleBlog(call, person);
		if (blog == null) return;
		JSONObject favorites = blog.getJSONObject("Favorites");
		if (favorites.has(person.optString("SN")))
		{
			call.fail(1005, "已收藏");
			return;
		}
		favorites.put(person.optString("SN"), System.currentTimeMillis());
		call.ok(null);
	}

	void deleteFavorite(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		JSONObject blog = blog(call.param("BlogId"));
		if (blog == null || blog.getJSONObject("Favorites").remove(person.optString("SN")) == null)
		{
			call.fail(1, "没有收藏该动态");
			return;
		}
		call.ok(null);
	}

	/** The person's favourites, newest post first, PageSize of them below MaxId (-1 = from the newest). */
	void getFavorites(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		int pageSize = Integer.parseInt(call.param("PageSize"));
		long maxId = Long.parseLong(call.param("MaxId"));
		JSONArray page = new JSONArray();
		for (int i = mBlogs.size() - 1; i >= 0 && page.length() < pageSize; i--)
		{
			JSONObject blog = mBlogs.get(i);
			if (blog.getJSONObject("Favorites").has(person.optString("SN")) && (maxId == -1 || blog.getInt("Id") < maxId) && visible(call.server.store, blog, person))
			{
				page.put(view(blog, person));
			}
		}
		call.ok(page, "PageSize", pageSize);
	}

	/**
	 * Unreads = [{ClassId, BlogId, CommentId}], the newest post and comment the app has seen per class. Back per class:
	 * BlogCount, the others' posts after BlogId; CommentCount, the others' comments on the person's posts after CommentId.
	 */
	void getNoReadCount(StubServer.Call call) throws Exception
	{
		JSONObject person = AccountModule.signedIn(call);
		if (person == null) return;
		String sn = person.optString("SN");
		JSONArray unreads = new JSONArray(call.param("Unreads"));
		JSONArray list = new JSONArray();
		for (int i = 0; i < unreads.length(); i++)
		{
			JSONObject seen = unreads.getJSONObject(i);
			String classId = String.valueOf(seen.getLong("ClassId"));
			int blogs = 0;
			int comments = 0;
			for (JSONObject blog : mBlogs)
			{
				if (!blog.getString("ClassId").equals(classId) || !visible(call.server.store, blog, person)) continue;
				if (!blog.getString("SN").equals(sn) && blog.getInt("Id") > seen.getLong("BlogId")) blogs++;
				JSONArray all = blog.getJSONArray("Comments");
				for (int j = 0; blog.getString("SN").equals(sn) && j < all.length(); j++)
				{
					if (!all.getJSONObject(j).getString("SN").equals(sn) && all.getJSONObject(j).getInt("Id") > seen.getLong("CommentId")) comments++;
				}
			}
			list.put(new JSONObject().put("ClassId", seen.getLong("ClassId")).put("BlogCount", blogs).put("CommentCount", comments));
		}
		call.ok(list);
	}

	/** POST UploadService/UpdateClassSpacePhoto/{token}/{size}/0/png/{CS_Blog|HWHomework|HWWrongBook}: keeps the photo in Store.files. */
	static void uploadPhoto(StubServer.Call call) throws Exception
	{
		if (AccountModule.signedIn(call) == null) return;
		if (call.body.length == 0 || call.args.size() < 2 || !call.args.get(1).equals(String.valueOf(call.body.length)))
		{
			call.fail(1, "图片上传不完整");
			return;
		}
		Store store = call.server.store;
		String id = store.putFile(call.body);
		call.ok(new JSONObject().put("AttachId", Long.parseLong(id)).put("TagID", id));
	}
}
