package com.renrarix.scjy.data.entity.gradezone;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GZUnreadEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long mClassId;

	private String mMsgSn;

	private long mBlogId;			//成长轨迹ID

	private long mCommentId;		//点评评论ID

	private int mBlogCount;			//动态数量

	private int mCommentCount;		//评论数量

	public GZUnreadEntity()
	{
		mMsgSn = "";
		mBlogId = -1;
		mCommentId = -1;
	}
	
	public long getClassId()
	{
		return mClassId;
	}
	
	public void setClassId( long classId )
	{
		mClassId = classId;
	}
	
	public String getMsgSn()
	{
		return mMsgSn;
	}

	public void setMsgSn( String msgSn )
	{
		mMsgSn = msgSn;
	}

	public long getBlogId()
	{
		return mBlogId;
	}

	public void setBlogId( long blogId )
	{
		mBlogId = blogId;
	}

	public long getCommentId()
	{
		return mCommentId;
	}

	public void setCommentId( long commentId )
	{
		mCommentId = commentId;
	}

	public int getBlogCount()
	{
		return mBlogCount;
	}

	public void setBlogCount( int BlogCount )
	{
		mBlogCount = BlogCount;
	}

	public int getCommentCount()
	{
		return mCommentCount;
	}

	public void setCommentCount( int CommentCount )
	{
		mCommentCount = CommentCount;
	}

	@Override
	public void parseEntity( String string ) throws JSONException
	{
		JSONObject json = new JSONObject( string );
		
		if( !json.isNull( "ClassId" ) )
		{
			mClassId = json.getLong( "ClassId" );
		}
		
		if( !json.isNull( "BlogId" ) )
		{
			mBlogId = json.getLong( "BlogId" );
		}
		
		if( !json.isNull( "CommentId" ) )
		{
			mCommentId = json.getLong( "CommentId" );
		}
		
		if( !json.isNull( "BlogCount" ) )
		{
			mBlogCount = json.getInt( "BlogCount" );
		}
		
		if( !json.isNull( "CommentCount" ) )
		{
			mCommentCount = json.getInt( "CommentCount" );
		}
	}
	
	public JSONObject jsonToString() throws JSONException
	{
		JSONObject unreadJSONObject = new JSONObject();
		unreadJSONObject.put( "ClassId", mClassId );
		unreadJSONObject.put( "BlogId", mBlogId );
		unreadJSONObject.put( "CommentId", mCommentId );
		
		return unreadJSONObject;
	}
}
