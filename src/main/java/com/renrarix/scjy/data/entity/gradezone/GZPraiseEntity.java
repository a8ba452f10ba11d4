package com.renrarix.scjy.data.entity.gradezone;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GZPraiseEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int mId;					//ID

	private String mRealName;			//姓名

	public GZPraiseEntity()
	{
		mRealName = "";
	}
	
	public int getId()
	{
		return mId;
	}
	
	public void setId( int id )
	{
		mId = id;
	}
	
	public String getRealName()
	{
		return mRealName;
	}
	
	public void setRealName( String realName )
	{
		mRealName = realName;
	}
	
	@Override
	public void parseEntity( String string ) throws JSONException
	{
		JSONObject json = new JSONObject( string );
		
		if( !json.isNull( "Id" ) )
		{
			mId = json.getInt( "Id" );
		}
		
		if( !json.isNull( "RealName" ) )
		{
			mRealName = json.getString( "RealName" );
		}
	}
}
