package com.renrarix.scjy.data.entity.gradezone;

import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.normal.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GZNewEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int mPosition;                  //列表中的位置

	private int mId;                     	//ID

	private String mSN;               		//序列号

	private String mContent;            	//内容

	private String mCreateDate;        		//发布日期

	private String mRealName;           	//发布者姓名

	private int mAllowComment;          	//是否允许评论

	private int mCommentCount;          	//评论数量

	private String mFavoriteBlog;     		//是否收藏该条成长轨迹

	private int mAllowOpen;            		//隐私设置

	private int mMyPraiseId;           		//我的点赞ID

	private List<String> mImageIds;   		//包含图片ID列表

	private List<GZPraiseEntity> mPraises;	//点赞列表

	private List<GZCommentEntity> mComments;	//评论列表

	private boolean mZanSingleLine;       	//赞列表单行显示

	private boolean mReplyIsClosed;        	//回复框是关闭的

	//以下属性用于系统当前用户发布
	
	private long mClassId;

	private String mPhotoPaths;				//本地图片路径

	private String mPhotoTags;				//本地图片

	private long mBatchNumber;				//同时发布在一个批次

	private int mRequestCount;				//上传图片请求次数

	private boolean mPublishing;			//正在发布

	private boolean mPublishComplete;		//发布完成

	public GZNewEntity()
	{
		mSN = "";
		mContent = "";
		mCreateDate = "";
		mRealName = "";
		mAllowComment = 1;
		mCommentCount = 0;
		mFavoriteBlog = "";
		mMyPraiseId = -1;
		mImageIds = new ArrayList<String>();
		mPraises = new ArrayList<GZPraiseEntity>();
		mComments = new ArrayList<GZCommentEntity>();
		mZanSingleLine = true;
		mReplyIsClosed = true;
		mPhotoPaths = "";
		mPhotoTags = "";
	}
	
	public int getPosition()
	{
		return mPosition;
	}
	
	public void setPosition( int position )
	{
		mPosition = position;
	}
	
	public int getId() 
	{
		return mId;
	}

	public void setId( int id ) 
	{
		this.mId = id;
	}

	public String getSN()
	{
		return mSN;
	}

	public void setSN( String sN )
	{
		this.mSN = sN;
	}

	public String getContent()
	{
		return mContent;
	}

	public void setContent( String content )
	{
		this.mContent = content;
	}

	public String getCreateDate() 
	{
		return mCreateDate;
	}

	public void setCreateDate( String createDate )
	{
		this.mCreateDate = createDate;
	}

	public String getRealName() 
	{
		return mRealName;
	}

	public void setRealName( String realName ) 
	{
		this.mRealName = realName;
	}

	public int getAllowComment()
	{
		return mAllowComment;
	}

	public void setAllowComment( int AllowComment ) 
	{
		this.mAllowComment = AllowComment;
	}

	public int getCommentCount() 
	{
		return mCommentCount;
	}

	public void setCommentCount( int CommentCount )
	{
		this.mCommentCount = CommentCount;
	}

	public String getFavoriteBlog()
	{
		return mFavoriteBlog;
	}

	public void setFavoriteBlog( String FavoriteBlog ) 
	{
		this.mFavoriteBlog = FavoriteBlog;
	}
	
	public int getMyPraiseId()
	{
		return mMyPraiseId;
	}
	
	public void setMyPraiseId( int myPraiseId ) 
	{
		this.mMyPraiseId = myPraiseId;
	}

	public List<String> getImageIds()
	{
		List<String> ImageIds;
		
		if( !isPublishing() )
		{
			ImageIds = mImageIds;
		}
		else
		{
			String []photoPaths = getPhotoPaths().split( "," );
			String []photoTags = getPhotoTags().split( "," );
			
			ImageIds = new ArrayList<String>();
			
			for( int i = 0; i < photoPaths.length; i++ )
			{
				if( !StringUtil.isEmpty( photoPaths[ i ] ) )
				{
					ImageIds.add( photoPaths[ i ] );
				}
			}
			
			for( int i = 0; i < photoTags.length; i++ )
			{
				if( !StringUtil.isEmpty( photoTags[ i ] ) )
				{
					ImageIds.add( photoTags[ i ] );
				}
			}
		}
		
		return ImageIds;
	}

	public void setImageIds( List<String> imageIds ) 
	{
		this.mImageIds = imageIds;
	}

	public List<GZPraiseEntity> getPraises()
	{
		return mPraises;
	}
	
	public String getPraisesString()
	{
		String value = "";
		
		for( GZPraiseEntity gzPraise : mPraises )
		{
			value += gzPraise.getRealName() + "、";
		}
		
		if( StringUtil.isEmpty( value ) )
		{
			value = "";
		}
		else
		{
			value = value.substring( 0, value.length() - 1 );
		}
		
		return value;
	}

	public void setPraises( List<GZPraiseEntity> praises )
	{
		this.mPraises = praises;
	}

	public List<GZCommentEntity> getComments()
	{
		return mComments;
	}
	
	public void setComments( List<GZCommentEntity> comments )
	{
		this.mComments = comments;
	}
	
	public boolean isZanSingleLine()
	{
		return mZanSingleLine;
	}
	
	public void setZanSingleLine( boolean zanSingleLine )
	{
		this.mZanSingleLine = zanSingleLine;
	}
	
	public int getAllowOpen()
	{
		return mAllowOpen;
	}
	
	public void setAllowOpen( int allowOpen )
	{
		this.mAllowOpen = allowOpen;
	}
	
	public long getClassId()
	{
		return mClassId;
	}
	
	public void setClassId( long classId )
	{
		this.mClassId = classId;
	}
	
	public String getPhotoPaths()
	{
		return mPhotoPaths;
	}
	
	public void setPhotoPaths( String photoPaths )
	{
		this.mPhotoPaths = photoPaths;
	}
	
	public String getPhotoTags()
	{
		return mPhotoTags;
	}
	
	public void setPhotoTags( String photoTags )
	{
		this.mPhotoTags = photoTags;
	}
	
	public long getBatchNumber()
	{
		return mBatchNumber;
	}
	
	public void setBatchNumber( long batchNumber )
	{
		this.mBatchNumber = batchNumber;
	}
	
	public int getRequestCount()
	{
		return mRequestCount;
	}
	
	public void setRequestCount( int requestCount )
	{
		this.mRequestCount = requestCount;
	}
	
	public boolean isPublishing()
	{
		return mPublishing;
	}

	public void setPublishing( boolean publishing )
	{
		this.mPublishing = publishing;
	}
	
	public boolean isPublishComplete()
	{
		return mPublishComplete;
	}
	
	public void setPublishComplete( boolean publishComplete )
	{
		this.mPublishComplete = publishComplete;
	}
	
	public boolean isReplyClosed()
	{
		return mReplyIsClosed;
	}
	
	public void setReplyIsClosed( boolean replyIsClosed )
	{
		this.mReplyIsClosed = replyIsClosed;
	}

	@Override
	public void parseEntity( String value ) throws JSONException
	{
		JSONObject json = new JSONObject( value );
		
		if( !json.isNull( "Id" ) )
		{
			mId = json.getInt( "Id" );
		}
		
		if( !json.isNull( "SN" ) )
		{
			mSN = json.getString( "SN" );
		}
		
		if( !json.isNull( "Content" ) )
		{
			mContent = json.getString( "Content" );
		}
		
		if( !json.isNull( "CreateDate" ) )
		{
			mCreateDate = json.getString( "CreateDate" );
		}
		
		if( !json.isNull( "RealName" ) )
		{
			mRealName = json.getString( "RealName" );
		}
		
		if( !json.isNull( "AllowComment" ) )
		{
			mAllowComment = json.getInt( "AllowComment" );
		}
		
		if( !json.isNull( "CommentCount" ) )
		{
			mCommentCount = json.getInt( "CommentCount" );
		}
		
		if( !json.isNull( "FavoriteBlog" ) )
		{
			mFavoriteBlog = json.getString( "FavoriteBlog" );
		}
		
		if( !json.isNull( "MyPraiseId" ) )
		{
			String tempValue = json.getString( "MyPraiseId" );
			if( !StringUtil.isEmpty( tempValue ) )
			{
				mMyPraiseId = json.getInt( "MyPraiseId" );
			}
		}
		
		if( !json.isNull( "ImageIds" ) )
		{
			JSONArray jsons = json.getJSONArray( "ImageIds" );
			
			for( int i = 0; i < jsons.length(); i++ )
			{
				JSONObject imageIdsObject = jsons.getJSONObject( i );
				String imageId = imageIdsObject.getString( "Id" );
				mImageIds.add( imageId );
			}
		}
		
		if( !json.isNull( "PraiseIds" ) )
		{
			JSONArray jsons = json.getJSONArray( "PraiseIds" );
			
			for( int i = 0; i < jsons.length(); i++ )
			{
				GZPraiseEntity item = new GZPraiseEntity();
				String tempValue = jsons.getString( i );
				item.parseEntity( tempValue );
				
				mPraises.add( item );
			}
		}
		
		if( !json.isNull( "CommentList" ) )
		{
			JSONArray jsons = json.getJSONArray( "CommentList" );
			
			for( int i = 0; i < jsons.length(); i++ )
			{
				GZCommentEntity item = new GZCommentEntity();
				String tempValue = jsons.getString( i );
				
				item.parseEntity( tempValue );
				
				mComments.add( item );
			}
		}
	}
}
