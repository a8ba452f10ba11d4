/*
 * Holds one wrong-book entry, either received from the server through parseEntity or put together
 * locally while it is being published. parseEntity splits the creation timestamp into display
 * strings and splits the comma-separated picture ids into mImageIds. getImageIds switches between
 * those server ids and the local photo paths and tags according to the publishing flag, so
 * setPublishing must reflect the entry's state before image ids are read.
 */
package com.renrarix.scjy.data.entity.wrongbook;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.normal.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WrongBookEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	/** id */
	private String mId = "";
	/** imageId */
	private String mImageId = "";
	/** date */
	private String mSendDate = "";
	/** 发送年月 */
	private String mYearAndMonth = "";
	/** time */
	private String mSendTime = "";
	/** content */
	private String mContent = "";
	/** 是否正在发布信息 */
	private boolean mPublishing;
	/** 是否信息已发布完毕 */
	private boolean mPublishComplete;
	/** 本地图片路径 */
	private String mPhotoPaths = "";
	/** 本地图片对应的标签id */
	private String mPhotoTags = "";
	
	/** 学科id */
	private long mCourseId;
	/** 序列号，完全唯一 */
	private String mSN = "";
	/** 批次号 */
	private long mBatchNumber;
	/** 访问请求信息的次数 */
	private int mRequestCount;
	/** index */
	private int mBookIndex;
	private String mIndex;
	/** 服务器图片id */
	private List<String> mImageIds = new ArrayList<String>();
	/** 是否标记图片 */
	private boolean mMark;
	/** 图片链接 **/
	private String mUrls;

	public String getId()
	{
		return mId;
	}

	public void setId(String id)
	{
		this.mId = id;
	}

	public String getImageId() {
        return mImageId;
    }

    public void setImageId(String imageId) {
        this.mImageId = imageId;
    }

    public String getDate()
	{
		return mSendDate;
	}

	public void setDate(String date)
	{
		this.mSendDate = date;
	}

	public String getYearAndMonth()
	{
		return mYearAndMonth;
	}

	public void setYearAndMonth(String yearAndMonth)
	{
		this.mYearAndMonth = yearAndMonth;
	}

	public String getTime()
	{
		return mSendTime;
	}

	public void setTime(String time)
	{
		this.mSendTime = time;
	}

	public String getContent()
	{
		return mContent;
	}

	public void setContent(String content)
	{
		this.mContent = content;
	}

	public boolean isPublishing()
	{
		return mPublishing;
	}

	public void setPublishing(boolean publishing)
	{
		this.mPublishing = publishing;
	}

	public boolean isPublishComplete()
	{
		return mPublishComplete;
	}

	public void setPublishComplete(boolean publishComplete)
	{
		this.mPublishComplete = publishComplete;
	}

	public String getPhotoPaths()
	{
		return mPhotoPaths;
	}

	public void setPhotoPaths(String photoPaths)
	{
		this.mPhotoPaths = photoPaths;
	}

	public String getPhotoTags()
	{
		return mPhotoTags;
	}

	public void setPhotoTags(String photoTags)
	{
		this.mPhotoTags = photoTags;
	}

	/**
	 * 获取本地图片id的集合，根据是否发布状态
	 */
	public List<String> getImageIds()
	{
		List<String> localIds = new ArrayList<String>();
		
		// Outside publishing, the stored server list itself is returned, not a copy, so changes
		// made by the caller affect this entry.
		if (!isPublishing())
		{
		    return mImageIds;
		}
		
		// While publishing, local photo paths come first and tags second, each split on commas,
		// with pieces that StringUtil.isEmpty reports as empty skipped; paths "a,,b" and tags "t1"
		// give [a, b, t1].
		String[] photoIds = getPhotoPaths().split(",");
        String[] tempIds = getPhotoTags().split(",");
        for (int i = 0; i < photoIds.length; i++)
        {
            if (!StringUtil.isEmpty(photoIds[i]))
            {
                localIds.add(photoIds[i]);
            }
        }
        for (int i = 0; i < tempIds.length; i++)
        {
            if (!StringUtil.isEmpty(tempIds[i]))
            {
                localIds.add(tempIds[i]);
            }
        }
        
		return localIds;
	}

	public void setImageIds(List<String> imageIds)
	{
		this.mImageIds = imageIds;
	}
	
	public String getUrls() {
        return mUrls;
    }

    public void setUrls(String urls) {
        this.mUrls = urls;
    }

    public long getCourseId()
	{
		return mCourseId;
	}

	public void setCourseId(long course)
	{
		this.mCourseId = course;
	}

	public String getSN()
	{
	    return mSN;
	}
	
	public void setSN(String sn)
	{
		this.mSN = sn;
	}

	public long getBatchNumber()
	{
		return mBatchNumber;
	}

	public void setBatchNumber(long batchNumber)
	{
		this.mBatchNumber = batchNumber;
	}

	public int getRequestCount()
	{
		return mRequestCount;
	}

	public void setRequestCount(int requestCount)
	{
		this.mRequestCount = requestCount;
	}

	public int getBookIndex() {
        return mBookIndex;
    }

    public void setBookIndex(int bookIndex) {
        this.mBookIndex = bookIndex;
    }

    public String getIndex() {
        return mIndex;
    }

    public void setIndex(String index) {
        this.mIndex = index;
    }

    public boolean isMark() {
        return mMark;
    }

    public void setMark(boolean mark) {
        this.mMark = mark;
    }

    @Override
	public void parseEntity(String jsonStr) throws JSONException
	{
		JSONObject jsonObj = new JSONObject(jsonStr);

		if (!jsonObj.isNull("Id"))
		{
			mId = jsonObj.getString("Id");
		}

		if (!jsonObj.isNull("CreateDate"))
		{
			String dateTime = jsonObj.getString("CreateDate");
			// CreateDate is expected as a date and a time separated by one space, with the date as
			// year, month and day joined by hyphens; "Y-M-D T" yields time "T", year-month "Y年M月"
			// and date "M.D". A value lacking the space or either hyphen ends parsing with
			// ArrayIndexOutOfBoundsException.
			String[] dateAndTime = dateTime.split("\\ ");

			String date = dateAndTime[0];
			mSendTime = dateAndTime[1];

			String[] dateArray = date.split("\\-");
			mYearAndMonth = dateArray[0] + "年" + dateArray[1] + "月";
			mSendDate = dateArray[1] + "." + dateArray[2];
		}

		if (!jsonObj.isNull("Content"))
		{
			mContent = jsonObj.getString("Content");
		}

		if (!jsonObj.isNull("PicId"))
		{
			String picIdStr = jsonObj.getString("PicId");
			
			// The whole string is kept in mUrls, and each comma-separated piece is appended to
			// mImageIds. String.split drops trailing empty pieces but keeps inner ones, so
			// "p1,,p2" adds p1, an empty string and p2.
			if(!StringUtil.isEmpty(picIdStr)) {
                mUrls = picIdStr;
                String[] PicIds = picIdStr.split("\\,");
                for (int i = 0; i < PicIds.length; i++) {
                    mImageIds.add(PicIds[i]);
                }
            }
		}
		
		// BookIndex keeps its default of 0 when the key is absent or null.
		if (!jsonObj.isNull("BookIndex"))
		{
			mBookIndex = jsonObj.getInt("BookIndex");
		}
		
		// 标记值与本条id相同时视为已标记
		if (!jsonObj.isNull("BookMake"))
		{
			// This comparison relies on Id having been read above; without an Id, mId still holds
			// its declared default when it is compared.
			if(mId.equals(jsonObj.getString("BookMake")))
			    mMark = true;
		}

	}
}
