package com.renrarix.scjy.data.entity.gradezone;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GZClassEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int mClassID;			//班级ID

	private String mClassName;		//班级名称

	private String mGradeNumber;	//年级Id

	private String mGradeName;		//年级名称

	private String mMsgSN;			//消息序列

	private int mUnreadCount;		//未看数量

	private String mUserLogoUpdateDate;	//头像修改日期

	private boolean mCheck;	//状态

	public GZClassEntity()
	{
		mClassName = "";
		mGradeNumber = "";
		mGradeName = "";
		mMsgSN = "";
		mUserLogoUpdateDate = "";
	}

	public int getClassID()
	{
		return mClassID;
	}

	public void setClassID( int ClassID )
	{
		mClassID = ClassID;
	}

	public String getClassName()
	{
		return mClassName;
	}

	public void setClassName( String ClassName )
	{
		mClassName = ClassName;
	}

	public String getGradeNumber()
	{
		return mGradeNumber;
	}

	public void setGradeNumber( String GradeNumber )
	{
		mGradeNumber = GradeNumber;
	}

	public String getGradeName()
	{
		return mGradeName;
	}

	public void setGradeName( String GradeName )
	{
		mGradeName = GradeName;
	}

	public String getMsgSN()
	{
		return mMsgSN;
	}

	public void setMsgSN( String MsgSN )
	{
		mMsgSN = MsgSN;
	}

	public int getUnreadCount()
	{
		return mUnreadCount;
	}

	public void setUnreadCount( int unreadCount )
	{
		mUnreadCount = unreadCount;
	}

	public String getUserLogoUpdateDate()
	{
		String value = "";
		try 
		{
			value = URLEncoder.encode( mUserLogoUpdateDate, "UTF-8" );
		} 
		catch( UnsupportedEncodingException e ) 
		{
			e.printStackTrace();
		}
		return value;
	}

	public void setUserLogoUpdateDate( String UserLogoUpdateDate )
	{
		mUserLogoUpdateDate = UserLogoUpdateDate;
	}

	public boolean isCheck()
	{
		return mCheck;
	}

	public void setCheck( boolean Check )
	{
		mCheck = Check;
	}

	@Override
	public void parseEntity( String string ) throws JSONException 
	{
		JSONObject json = new JSONObject( string );

		if( !json.isNull( "ClassID" ) )
		{
			mClassID = json.getInt( "ClassID" );
		}

		if( !json.isNull( "ClassName" ) )
		{
			mClassName = json.getString( "ClassName" );
		}

		if( !json.isNull( "GradeNumber" ) )
		{
			mGradeNumber = json.getString( "GradeNumber" );
		}

		if( !json.isNull( "GradeName" ) )
		{
			mGradeName = json.getString( "GradeName" );
		}

		if( !json.isNull( "MsgSN" ) )
		{
			mMsgSN = json.getString( "MsgSN" );
		}

		if( !json.isNull( "UserLogoUpdateDate" ) )
		{
			mUserLogoUpdateDate = json.getString( "UserLogoUpdateDate" );
		}
	}
}
