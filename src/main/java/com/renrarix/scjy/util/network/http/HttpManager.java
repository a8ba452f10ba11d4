/*
 * Tracks HTTP request threads in one process-wide instance and drops each one when a "request
 * finished" broadcast names its response. startRequest starts an HttpTask and adds it to the
 * shared list, and notifyBroadcast removes the matching task by response id. cancelAllRequest
 * interrupts every listed task. destory does the same, then shuts down the broadcast listener and
 * clears the instance, so the next getInstance builds a fresh one with an empty list.
 */
package com.renrarix.scjy.util.network.http;

import android.content.Context;
import android.os.Message;

import com.renrarix.scjy.util.manager.BroadcastListener;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.thread.HttpTask;

import java.util.ArrayList;
import java.util.List;

public class HttpManager implements BroadcastListener
{
	private static HttpManager mHttpManager;
    
	private Context mContext;
    private BroadcastManager mBroadcastManager;
    private List<HttpTask> mHttpTasks;
    
    private HttpManager(Context context)
    {
    	mHttpTasks = new ArrayList<HttpTask>();
    	
        // The application context is kept so the long-lived singleton does not hold on to the
        // caller's activity.
        mContext = context.getApplicationContext();

        initBroadcast();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public synchronized static HttpManager getInstance(Context context)
    {
        if (mHttpManager == null)
        {
            mHttpManager = new HttpManager(context);
        }

        return mHttpManager;
    }
    
    private void initBroadcast()
    {
        if (mBroadcastManager == null)
        {
        	// 3: HTTP request finished
        	mBroadcastManager = new BroadcastManager(mContext, new int[] { 3 });
        	mBroadcastManager.setBroadcastListener(this);
		}
    }
    
    public static void startRequest(Context context, HttpRequest httpRequest, HttpResponse httpResponse)
    {
    	// Any null argument makes the call do nothing.
    	if(context != null && httpRequest != null && httpResponse != null)
    	{
    		HttpTask httpTask = new HttpTask(context, httpRequest, httpResponse);
    		httpTask.start();
    		
    		getInstance(context).mHttpTasks.add(httpTask);
    	}
    }
    
    public static void cancelAllRequest()
    {
    	if(mHttpManager != null)
    	{
    		for(HttpTask httpTask : mHttpManager.mHttpTasks)
    		{
    			httpTask.interrupt();
    		}
    	}
    }

    public static void destory()
    {
        if (mHttpManager != null)
        {
        	cancelAllRequest();
        	
            if(mHttpManager.mBroadcastManager != null) mHttpManager.mBroadcastManager.onDestory();
            
            mHttpManager =  null;
        }
    }

	@Override
	public void notifyBroadcast(Message message)
	{
		switch(message.what)
		{
			case 3:
				
				HttpResponse httpResponse = (HttpResponse)message.obj;
				
		    	for(HttpTask httpTask : mHttpTasks)
		    	{
		    		if(httpTask.getHttpResponse().getId() == httpResponse.getId())
		    		{
		    			// The break right after remove is needed, because advancing the for-each
		    			// iterator after a removal would throw ConcurrentModificationException.
		    			mHttpTasks.remove(httpTask);
		    			
		    			break;
		    		}
		    	}
		    	
				break;
		}
	}
}
