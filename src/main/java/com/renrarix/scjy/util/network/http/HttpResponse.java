/*
 * Carries the outcome of one request: an id, an error kind and message, the request URL, the raw
 * reply text and the parsed BaseEntity. parseResult builds the entity from a class chosen at
 * runtime, and saveDataToDB is an empty hook for subclasses.
 */
package com.renrarix.scjy.util.network.http;

import android.content.Context;

import com.renrarix.scjy.util.thread.AsyncTask;

import java.io.Serializable;

import org.json.JSONException;

public class HttpResponse implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private long mId;
	private AsyncTask.TaskError mTaskError;
	private String mTaskErrorMessage;
	private BaseEntity mBaseEntity;
	private String mRequestUrl;
	private String mResponseString;
	
	public HttpResponse()
	{
		// The id is the creation time in milliseconds, so two responses created in the same
		// millisecond share an id.
		mId = System.currentTimeMillis();
		mTaskError = AsyncTask.TaskError.NONE;
		mTaskErrorMessage = "";
	}
	
	public long getId()
	{
		return mId;
	}

	public AsyncTask.TaskError getTaskError()
	{
		return mTaskError;
	}

	public void setTaskError(AsyncTask.TaskError taskError)
	{
		mTaskError = taskError;
	}
	
	public String getTaskErrorMessage()
	{
		return mTaskErrorMessage;
	}

	public void setTaskErrorMessage(String taskErrorMessage)
	{
		mTaskErrorMessage = taskErrorMessage;
	}
	
	public BaseEntity getBaseEntity()
	{
		return mBaseEntity;
	}

	public void setBaseEntity(BaseEntity baseEntity)
	{
		mBaseEntity = baseEntity;
	}
	
	public String getRequestUrl()
	{
		return mRequestUrl;
	}

	public void setRequestUrl(String requestUrl)
	{
		mRequestUrl = requestUrl;
	}
	
	public String getResponseString()
	{
		return mResponseString;
	}

	public void setResponseString(String responseString)
	{
		mResponseString = responseString;
	}
	
	public void parseResult(Class<? extends BaseEntity> baseEntityClass, String responseString) throws InstantiationException, IllegalAccessException, JSONException
	{
		// Reflection needs an accessible no-argument constructor; otherwise InstantiationException
		// or IllegalAccessException is thrown and mBaseEntity keeps its previous value.
		mBaseEntity = baseEntityClass.newInstance();
		
		mBaseEntity.parseResult(responseString);
	}
	
	public void saveDataToDB(Context context, Thread curThread) throws Exception
	{
		
	}
}
