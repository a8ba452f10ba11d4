package com.renrarix.scjy.data.entity.gradezone;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GZCommentEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int mId;					//ID

	private String mRealName;			//姓名

	private String mSN;					//序列号

	private String mComment;			//评论内容	

	private String mReceiveMsgSN;		//被回复者序列号

	private String mReceivedRealName;	//被回复者姓名
	
	private int mCategory;				//类别

	public GZCommentEntity()
	{
		mRealName = "";
		mSN = "";
		mComment = "";
		mReceiveMsgSN = "";
		mReceivedRealName = "";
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
	
	public String getSN()
	{
		return mSN;
	}
	
	public void setSN( String sn )
	{
		mSN = sn;
	}
	
	public String getComment()
	{
		return mComment;
	}
	
	public void setComment( String comment )
	{
		mComment = comment;
	}
	
	public String getReceiveMsgSN()
	{
		return mReceiveMsgSN;
	}
	
	public void setReceiveMsgSN( String receiveMsgSN )
	{
		mReceiveMsgSN = receiveMsgSN;
	}
	
	public String getReceivedRealName()
	{
		return mReceivedRealName;
	}
	
	public void setReceivedRealName( String receivedRealName )
	{
		mReceivedRealName = receivedRealName;
	}
	
	public int getCategory()
	{
		return mCategory;
	}
	
	public void setCategory( int category )
	{
		mCategory = category;
	}
	
	@Override
	public void parseEntity( String string ) throws JSONException 
	{
		JSONObject json = new JSONObject( string );
		
		if( !json.isNull( "Id" ) )
		{
			mId = json.getInt( "Id" );
		}
		
		if( !json.isNull( "SN" ) )
		{
			mSN = json.getString( "SN" );
		}
		
		if( !json.isNull( "Comment" ) )
		{
			mComment = json.getString( "Comment" );
		}
		
		if( !json.isNull( "Content" ) )
		{
			mComment = json.getString( "Content" );
		}
		
		if( !json.isNull( "RealName" ) )
		{
			mRealName = json.getString( "RealName" );
		}
		
		if( !json.isNull( "ReceiveMsgSN" ) )
		{
			mReceiveMsgSN = json.getString( "ReceiveMsgSN" );
		}
		
		if( !json.isNull( "ReceivedRealName" ) )
		{
			mReceivedRealName = json.getString( "ReceivedRealName" );
		}
		
		if( !json.isNull( "Category" ) )
		{
			mCategory = json.getInt( "Category" );
		}
	}
}
