/*
 * Represents one homework item in two roles: parsed from a server JSON object (id, teacher, course
 * alias, content, date, time, class read summary, read flag, image ids), or built locally while
 * the current user publishes one. The publishing fields (class ids, course id, photo paths,
 * uploaded photo tags, batch number, request count and two progress flags) are set through setters
 * and never read from JSON. getImageIds switches on the publishing flag to return either the
 * parsed ids or the local paths and tags.
 */
package com.renrarix.scjy.data.entity.homework;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.normal.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业
 */
public class HomeworkEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String mId;						//作业ID
	private String mSN;						//布置作业老师的序列号
	private String mName;					//布置作业老师的姓名
	private String mAlias;					//科目
	private String mContent;				//内容
	private String mDate;					//布置日期
	private String mTime;					//布置时间
	private String mClassList;				//各班已读情况：班级,人数;班级,人数
	private boolean mIsRead;				//学生是否已读
	private List<String> mImageIds;			//图片ID列表

	//以下属性用于系统当前用户发布
	private String mClassId;				//班级ID，逗号分隔
	private long mCourseId;
	private String mPhotoPaths;				//本地图片路径
	private String mPhotoTags;				//已上传图片的ID
	private long mBatchNumber;
	private int mRequestCount;
	private boolean mPublishing;			//正在发布
	private boolean mPublishComplete;		//发布完成

	/**
	 * Every string field starts as "" and the image list as an empty list, so the getters return
	 * non-null values unless a setter stores null.
	 */
	public HomeworkEntity()
	{
		mId = "";
		mSN = "";
		mName = "";
		mAlias = "";
		mContent = "";
		mDate = "";
		mTime = "";
		mClassList = "";
		mImageIds = new ArrayList<String>();
		mClassId = "";
		mPhotoPaths = "";
		mPhotoTags = "";
	}

	public String getId()
	{
		return mId;
	}

	public String getSN()
	{
		return mSN;
	}

	public void setSN(String sn)
	{
		mSN = sn;
	}

	public String getName()
	{
		return mName;
	}

	public String getAlias()
	{
		return mAlias;
	}

	public String getContent()
	{
		return mContent;
	}

	public void setContent(String content)
	{
		mContent = content;
	}

	public String getDate()
	{
		return mDate;
	}

	public String getTime()
	{
		return mTime;
	}

	public String getClassList()
	{
		return mClassList;
	}

	public boolean isRead()
	{
		return mIsRead;
	}

	public void setIsRead(boolean isRead)
	{
		mIsRead = isRead;
	}

	/**
	 * When not publishing, returns the held list itself, so changes the caller makes alter this
	 * entity. When publishing, builds a new list on each call from the comma-separated paths, then
	 * the tags; for paths "a.jpg,b.jpg" and tags "t1" the result is [a.jpg, b.jpg, t1].
	 */
	public List<String> getImageIds()
	{
		if (!isPublishing())
		{
			return mImageIds;
		}

		// 发布中：本地图片路径在前，已上传的图片ID在后
		List<String> imageIds = new ArrayList<String>();

		for (String path : getPhotoPaths().split(","))
		{
			// Empty pieces are skipped, such as the single one produced by splitting "".
			if (!StringUtil.isEmpty(path))
			{
				imageIds.add(path);
			}
		}

		for (String tag : getPhotoTags().split(","))
		{
			if (!StringUtil.isEmpty(tag))
			{
				imageIds.add(tag);
			}
		}

		return imageIds;
	}

	public String getClassId()
	{
		return mClassId;
	}

	public void setClassId(String classId)
	{
		mClassId = classId;
	}

	public long getCourseId()
	{
		return mCourseId;
	}

	public void setCourseId(long courseId)
	{
		mCourseId = courseId;
	}

	public String getPhotoPaths()
	{
		return mPhotoPaths;
	}

	public void setPhotoPaths(String photoPaths)
	{
		mPhotoPaths = photoPaths;
	}

	public String getPhotoTags()
	{
		return mPhotoTags;
	}

	public void setPhotoTags(String photoTags)
	{
		mPhotoTags = photoTags;
	}

	public long getBatchNumber()
	{
		return mBatchNumber;
	}

	public void setBatchNumber(long batchNumber)
	{
		mBatchNumber = batchNumber;
	}

	public int getRequestCount()
	{
		return mRequestCount;
	}

	public void setRequestCount(int requestCount)
	{
		mRequestCount = requestCount;
	}

	public boolean isPublishing()
	{
		return mPublishing;
	}

	public void setPublishing(boolean publishing)
	{
		mPublishing = publishing;
	}

	public boolean isPublishComplete()
	{
		return mPublishComplete;
	}

	public void setPublishComplete(boolean publishComplete)
	{
		mPublishComplete = publishComplete;
	}

	@Override
	public void parseEntity(String value) throws JSONException
	{
		JSONObject json = new JSONObject(value);

		if (!json.isNull("Id"))
		{
			mId = json.getString("Id");
		}

		if (!json.isNull("SN"))
		{
			mSN = json.getString("SN");
		}

		if (!json.isNull("Name"))
		{
			mName = json.getString("Name");
		}

		if (!json.isNull("Alias"))
		{
			mAlias = json.getString("Alias");
		}

		if (!json.isNull("Content"))
		{
			mContent = json.getString("Content");
		}

		if (!json.isNull("Date"))
		{
			mDate = json.getString("Date");
		}

		if (!json.isNull("Time"))
		{
			mTime = json.getString("Time");
		}

		if (!json.isNull("ClassList"))
		{
			mClassList = json.getString("ClassList");
		}

		if (!json.isNull("IsRead"))
		{
			// Only the value 1 counts as read; any other number leaves the flag false.
			mIsRead = json.getInt("IsRead") == 1;
		}

		if (!json.isNull("ImageIds"))
		{
			JSONArray jsons = json.getJSONArray("ImageIds");

			// Each array element must be an object carrying Id; the ids are appended, so parsing
			// twice repeats them.
			for (int i = 0; i < jsons.length(); i++)
			{
				mImageIds.add(jsons.getJSONObject(i).getString("Id"));
			}
		}
	}
}
