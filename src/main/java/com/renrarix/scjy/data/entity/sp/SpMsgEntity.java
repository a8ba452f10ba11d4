/*
 * Models a message with an id, title, introduction, link, tag, date text, batch number and a list
 * of sub-messages of the same type. parseEntity fills the fields from one JSON object and recurses
 * into Sub. getJsonString writes the same keys back, recursing through the children. SpEntity and
 * SpMsgListEntity build their message lists through parseEntity.
 */
package com.renrarix.scjy.data.entity.sp;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.normal.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpMsgEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID	= 1L;
	
	/**
	 * ID
	 */
	private int mSvrMessageId;
	
	/**
	 * 标题
	 */
	private String mTitle = "";
	
	/**
	 * 描述
	 */
	private String mIntroduction = "";
	
	/**
	 * 链接
	 */
	private String mToLink = "";
	
	/**
	 * 标志
	 */
	private String mTagId = "";
	
	/**
	 * 创建时间
	 */
	private String mCreateDate = "";
	
	/**
	 * 批次号
	 */
	private long mBatchNumber = 0;
	
	/**
	 * 子消息列表
	 */
	private List<SpMsgEntity> mSpMsgs = new ArrayList<SpMsgEntity>();
	
	public int getSvrMessageId()
	{
		return mSvrMessageId;
	}
	
	public void setSvrMessageId(int svrMessageId)
	{
		mSvrMessageId = svrMessageId;
	}
	
	public String getTitle()
	{
		return mTitle;
	}
	
	public void setTitle(String title)
	{
		mTitle = title;
	}
	
	public String getIntroduction()
	{
		return mIntroduction;
	}
	
	public void setIntroduction(String introduction)
	{
		mIntroduction = introduction;
	}
	
	public String getToLink()
	{
		return mToLink;
	}
	
	public void setToLink(String toLink)
	{
		mToLink = toLink;
	}
	
	public String getTagId()
	{
		return mTagId;
	}
	
	public void setTagId(String tagId)
	{
		mTagId = tagId;
	}
	
	public String getCreateDate()
	{
		return mCreateDate;
	}

	public void setCreateDate(String createDate)
	{
		mCreateDate = createDate;
	}

	public List<SpMsgEntity> getSpMsgs()
	{
		return mSpMsgs;
	}

	public long getBatchNumber()
	{
		return mBatchNumber;
	}
	
	public void setBatchNumber(long batchNumber)
	{
		mBatchNumber = batchNumber;
	}

	@Override
	public void parseEntity(String jsonString) throws JSONException
	{
		JSONObject json = new JSONObject(jsonString);
		// Each key is copied only when present and not JSON null; otherwise the field keeps its
		// prior value.
		if(!json.isNull("SvrMessageId"))
		{
			mSvrMessageId = json.getInt("SvrMessageId");
		}
		if(!json.isNull("Title"))
		{
			mTitle = json.getString("Title");
		}
		if(!json.isNull("Introduction"))
		{
			mIntroduction = json.getString("Introduction");
		}
		if(!json.isNull("ToLink"))
		{
			mToLink = json.getString("ToLink");
		}
		if(!json.isNull("TagID"))
		{
			mTagId = json.getString("TagID");
		}
		if(!json.isNull("Date"))
		{
			mCreateDate = json.getString("Date");
		}
		// BatchNumber is read as a long only when it is present, is not null and
		// StringUtil.isEmpty reports its text as not empty; otherwise mBatchNumber keeps 0 or its
		// prior value.
		if(!json.isNull("BatchNumber") && !StringUtil.isEmpty(json.getString("BatchNumber")))
		{
			mBatchNumber = json.getLong("BatchNumber");
		}
		if(!json.isNull("Sub"))
		{
			// Sub-messages are parsed recursively from each element's text and appended after any
			// existing ones.
			JSONArray jsonArray = json.getJSONArray("Sub");
			for(int i = 0; i < jsonArray.length(); i++)
			{
				SpMsgEntity spMsg = new SpMsgEntity();
				String json1 = jsonArray.getString(i);
				spMsg.parseEntity(json1);
				mSpMsgs.add(spMsg);
			}
		}
	}
	
	public String getJsonString() throws JSONException
	{
		JSONObject json0 = new JSONObject();
		
		json0.put("SvrMessageId", mSvrMessageId);
		json0.put("Title", mTitle);
		json0.put("Introduction", mIntroduction);
		json0.put("ToLink", mToLink);
		json0.put("TagID", mTagId);
		json0.put("Date", mCreateDate);
		json0.put("BatchNumber", mBatchNumber);
		
		// Sub is always written, even as an empty array, and each child goes in as a JSON string
		// of its object text; parseEntity accepts this because getString(i) returns that text for
		// re-parsing.
		JSONArray jsonArray1 = new JSONArray();
		for(int i = 0; i < mSpMsgs.size(); i++)
		{
			SpMsgEntity msg = mSpMsgs.get(i);
			String json1 = msg.getJsonString();
			jsonArray1.put(json1);
		}
		json0.put("Sub", jsonArray1);
		
		return json0.toString();
	}
}
