/*
 * Holds the common envelope of a JSON reply from the server and fills it from the reply text.
 * parseResult reads top-level counters and a nested header object into fields, then hands the raw
 * "Data" value to parseEntity, an empty hook that subclasses override to read their own payload.
 * Each key that is absent or JSON null leaves its field at the default set here, so the values
 * only reflect a reply after parseResult has run.
 */
package com.renrarix.scjy.util.network.http;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private int mCode;
	private int mMessageCount;
	private int mNeedGetLoadingImage;
	private String mAction = "";
	private String mErrReason = "";
	private String mRequestSeq = "";
	private int mPageIndex;
	private int mPageSize;
	private int mTotal;
	/**
	 * Starts as the device clock in milliseconds at construction and is replaced only when the
	 * header carries ServerCurTicks.
	 */
	private long mServerCurTicks = System.currentTimeMillis();
	
	public int getCode()
	{
		return mCode;
	}
	
	public void setCode(int code)
	{
		mCode = code;
	}

	public int getMessageCount()
	{
		return mMessageCount;
	}

	public void setMessageCount(int messageCount)
	{
		mMessageCount = messageCount;
	}

	public int getNeedGetLoadingImage()
	{
		return mNeedGetLoadingImage;
	}

	public void setNeedGetLoadingImage(int needGetLoadingImage)
	{
		mNeedGetLoadingImage = needGetLoadingImage;
	}

	public String getAction()
	{
		return mAction;
	}

	public void setAction(String action)
	{
		mAction = action;
	}

	public String getErrReason()
	{
		return mErrReason;
	}

	public void setErrReason(String errReason)
	{
		mErrReason = errReason;
	}

	public String getRequestSeq()
	{
		return mRequestSeq;
	}

	public void setRequestSeq(String requestSeq)
	{
		mRequestSeq = requestSeq;
	}

	public int getPageIndex()
	{
		return mPageIndex;
	}

	public void setPageIndex(int pageIndex)
	{
		mPageIndex = pageIndex;
	}

	public int getPageSize()
	{
		return mPageSize;
	}

	public void setPageSize(int pageSize)
	{
		mPageSize = pageSize;
	}

	public int getTotal()
	{
		return mTotal;
	}

	public void setTotal(int total)
	{
		mTotal = total;
	}

	public long getServerCurTicks()
	{
		return mServerCurTicks;
	}

	public void setServerCurTicks(long serverCurTicks)
	{
		mServerCurTicks = serverCurTicks;
	}
	
	/**
	 * Receives the text of the "Data" value; empty here, so a plain BaseEntity ignores the
	 * payload.
	 */
	public void parseEntity(String dataEntityJson) throws JSONException
	{
		
	}

	/**
	 * Throws JSONException if the text is not a JSON object or a present value cannot be read as
	 * the requested type; fields assigned before the failure keep their new values. For
	 * {"Code":0,"Header":{"Total":25}}, mCode becomes 0, mTotal becomes 25 and mAction keeps "".
	 */
	public void parseResult(String responseString) throws JSONException
	{
		JSONObject baseEntityJson = new JSONObject(responseString);
		
		if(!baseEntityJson.isNull("Code")) mCode = baseEntityJson.getInt("Code");
		
		if(!baseEntityJson.isNull("C")) mMessageCount = baseEntityJson.getInt("C");
		
		if(!baseEntityJson.isNull("Need")) mNeedGetLoadingImage = baseEntityJson.getInt("Need");
		
		if(!baseEntityJson.isNull("Header"))
		{
			JSONObject headerJson = baseEntityJson.getJSONObject("Header");
			
			if(!headerJson.isNull("Action")) mAction = headerJson.getString("Action");

			if(!headerJson.isNull("ErrReason")) mErrReason = headerJson.getString("ErrReason");
			
			if(!headerJson.isNull("RequestSeq")) mRequestSeq = headerJson.getString("RequestSeq");
			
			if(!headerJson.isNull("PageIndex")) mPageIndex = headerJson.getInt("PageIndex");
			
			if(!headerJson.isNull("PageSize")) mPageSize = headerJson.getInt("PageSize");
			
			if(!headerJson.isNull("Total")) mTotal = headerJson.getInt("Total");

			if(!headerJson.isNull("ServerCurTicks")) mServerCurTicks = headerJson.getLong("ServerCurTicks");
		}
		
		// Runs after the header is read, so an overriding parseEntity can already use the header
		// fields.
		if(!baseEntityJson.isNull("Data"))
		{
			String dataEntityJson = baseEntityJson.getString("Data");
			
			parseEntity(dataEntityJson);
		}
	}
}
