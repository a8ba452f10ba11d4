package com.renrarix.scjy.data.entity.chat;

import com.renrarix.scjy.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String mBatchNumber;	//起始批次号
	
	private String mNeteaseToken;	//云信token

	
	public ChatEntity()
	{
		mBatchNumber = "";
		mNeteaseToken = "";
	}
	
	/**
	 * 
	 * 获取起始批次号
	 *
	 * @return
	 */
	public String getBatchNumber()
	{
		return mBatchNumber;
	}
	
	/**
	 * 
	 * 设置起始批次号
	 *
	 * @param BatchNumber
	 */
	public void setBatchNumber( String BatchNumber )
	{
		mBatchNumber = BatchNumber;
	}
	
	/**
	 * 
	 * 获取云信token
	 *
	 * @return
	 */
	public String getToken()
	{
		return mNeteaseToken;
	}
	
	/**
	 * 
	 * 设置云信token
	 *
	 * @param NeteaseToken
	 */
	public void setToken( String NeteaseToken )
	{
		mNeteaseToken = NeteaseToken;
	}
	
	@Override
	public void parseEntity( String value ) throws JSONException 
	{
		JSONObject json = new JSONObject( value );
		
		if( !json.isNull( "BatchNumber" ) )
		{
			mBatchNumber = json.getString( "BatchNumber" );
		}
		
		if( !json.isNull( "NeteaseToken" ) )
		{
			mNeteaseToken = json.getString( "NeteaseToken" );
		}
	}
}
