package com.renrarix.scjy.data.entity.familyinfo;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyInfoEntity extends BaseEntity implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	
	private String	mTagId;		//标签ID
	
	private String	mName;		//标签名称(家庭信息类型)
	
	private String	mMemo;		//标签备注(家庭信息内容)

	private int	mOrderid;		// 图标序号
	
	public int getPicOrderid()
	{
		return mOrderid;
	}

	public void setPicOrderid( int orderid )
	{
		mOrderid = orderid;
	}

	public String getTagId()
	{
		return mTagId;
	}

	public void setTagId( String tagId )
	{
		mTagId = tagId;
	}

	public String getFamilyName()
	{
		return mName;
	}

	public void setFamilyName( String name )
	{
		mName = name;
	}

	public String getFamilyMemo()
	{
		return mMemo;
	}

	public void setFamilyMemo( String memo )
	{
		mMemo = memo;
	}

	@Override
	public void parseEntity( String value ) throws JSONException
	{
		JSONObject json = new JSONObject( value );
		if( !json.isNull( "OrderId" ) )
		{
			mOrderid = json.getInt( "OrderId" );
		}

		if( !json.isNull( "TagId" ) )
		{
			mTagId = json.getString( "TagId" );
		}

		if( !json.isNull( "Name" ) )
		{
			mName = json.getString( "Name" );
		}

		if( !json.isNull( "Memo" ) )
		{
			mMemo = json.getString( "Memo" );
		}
	}
	
	public String jsonToString() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put( "Name", mName );
		json.put( "TagId", mTagId );
		json.put( "Memo", mMemo );
		json.put( "OrderId", mOrderid );

		return json.toString();
	}
}
