/*
 * Models a service number with its name, ids, codes, description, follow flag, link,
 * receive-message value and a list of its messages. parseEntity reads one JSON object, maps its
 * keys onto fields and builds each entry of Msg through SpMsgEntity.parseEntity. SpListEntity
 * calls it once per array element. There is no serialiser here, so an instance is filled only from
 * JSON or through its setters.
 */
package com.renrarix.scjy.data.entity.sp;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID	= 1L;
	
	/**
	 * 名称
	 */
	private String mName = "";
	
	/**
	 * 服务号ID
	 */
	private int mSvrNumberId;
	
	/**
	 * 服务号标志
	 */
	private String mImageId = "";
	
	/**
	 * 服务号短代码
	 */
	private String mSpCode = "";
	
	/**
	 * 服务号描述
	 */
	private String mDescription = "";
	
	/**
	 * 是否订阅
	 */
	private boolean mFollow = true;
	
	/**
	 * 服务号链接
	 */
	private String mUrl = "";
	
	/**
	 * 接收消息
	 */
	private int mReceiveMsg;

	/**
	 * 服务号消息列表
	 */
	private List<SpMsgEntity> mSpMsgCells = new ArrayList<SpMsgEntity>();
	
	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public int getSvrNumberId()
	{
		return mSvrNumberId;
	}

	public void setSvrNumberId(int svrNumberId)
	{
		mSvrNumberId = svrNumberId;
	}

	public String getImageId()
	{
		return mImageId;
	}

	public void setImageId(String imageId)
	{
		mImageId = imageId;
	}

	public String getSpCode()
	{
		return mSpCode;
	}

	public void setSpCode(String spCode)
	{
		mSpCode = spCode;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public void setDescription(String description)
	{
		mDescription = description;
	}

	public boolean isFollow()
	{
		return mFollow;
	}

	public void setFollow(boolean follow)
	{
		mFollow = follow;
	}

	public String getUrl()
	{
		return mUrl;
	}

	public void setUrl(String url)
	{
		mUrl = url;
	}
	
	public List<SpMsgEntity> getSpMsgCells()
	{
		return mSpMsgCells;
	}

	/**
	 * Swaps the held list reference; parseEntity appends to whichever list is held at that time.
	 */
	public void setSpMsgCells(List<SpMsgEntity> spMsgCells)
	{
		mSpMsgCells = spMsgCells;
	}

	public int getReceiveMsg()
	{
		return mReceiveMsg;
	}

	public void setReceiveMsg(int receiveMsg)
	{
		mReceiveMsg = receiveMsg;
	}

	@Override
	public void parseEntity(String jsonString) throws JSONException
	{
		JSONObject json = new JSONObject(jsonString);
		if(!json.isNull("Name"))
		{
			mName = json.getString("Name");
		}
		if(!json.isNull("SvrNumberId"))
		{
			mSvrNumberId = json.getInt("SvrNumberId");
		}
		// The TagID key fills mImageId and the Code key fills mSpCode; absent or null keys leave
		// each field at its prior value.
		if(!json.isNull("TagID"))
		{
			mImageId = json.getString("TagID");
		}
		if(!json.isNull("Code"))
		{
			mSpCode = json.getString("Code");
		}
		if(!json.isNull("Description"))
		{
			mDescription = json.getString("Description");
		}
		if(!json.isNull("IsFollow"))
		{
			// Any non-zero IsFollow counts as followed, so 0 gives false and 2 gives true; without
			// the key mFollow stays true, its starting value.
			mFollow = (json.getInt("IsFollow") != 0);
		}
		if(!json.isNull("Url"))
		{
			mUrl = json.getString("Url");
		}
		if(!json.isNull("ReceiveMsg"))
		{
			mReceiveMsg = json.getInt("ReceiveMsg");
		}
		
		if(!json.isNull("Msg"))
		{
			// Each message element is parsed from its text and appended, so repeated parses add
			// duplicates.
			JSONArray jsonArray = json.getJSONArray("Msg");
			for(int i = 0; i < jsonArray.length(); i++)
			{
				SpMsgEntity msgCell = new SpMsgEntity();
				String json1 = jsonArray.getString(i);
				msgCell.parseEntity(json1);
				mSpMsgCells.add(msgCell);
			}
		}
	}
}
