/*
 * Describes one HTTP request and builds its GET-style URL. Callers set the method, a host type
 * that picks a stored base address, a path, query parameters and the BaseEntity subclass the reply
 * should be parsed into. getFullUrl joins the base address, path and encoded parameters, adding
 * device details to the parameters first when head info is on.
 */
package com.renrarix.scjy.util.network.http;

import android.content.Context;
import android.os.Build;

import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.util.android.SystemInfoUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpRequest
{
	public static final int HTTP_METHOD_GET = 1;
	public static final int HTTP_METHOD_POST = 2;
	public static final int HTTP_METHOD_POST1 = 3;
	public static final int HTTP_METHOD_POST2 = 4;
	
	/**
	 * Host types select which stored base address getHostAddress places in front of the path.
	 */
	public static final int URL_TYPE_DEFAULT = 0;
	public static final int URL_TYPE_SSL = 1;
	public static final int URL_TYPE_DCS = 2;
	public static final int URL_TYPE_UPLOADSERVICE = 3;
	public static final int URL_TYPE_MS = 4;
	public static final int URL_TYPE_ES = 5;
	public static final int URL_TYPE_CS = 6;
	public static final int URL_TYPE_PAY = 7;
	public static final int URL_TYPE_GETLOADIMAGE = 8;
	public static final int URL_TYPE_NULL = 9;
	public static final int URL_TYPE_PUSHSVR = 10;
	public static final int URL_TYPE_HW = 11;
	public static final int URL_TYPE_MAINPAGEBACKGROUND = 12;
	public static final int URL_TYPE_MAINPAGEFUNCTIONPIC = 13;
	public static final int URL_TYPE_FUNCTION_PICTURE = 14;
	public static final int URL_TYPE_ACCESSCONTROL = 15;
	public static final int URL_TYPE_APP_INFO = 16;
	public static final int URL_TYPE_QR_CODE = 17;
	public static final int URL_TYPE_CARD = 18;
	
	protected int mHttpMethod;
	protected int mHostAddressType;
	protected String mUrl;
	protected Map<String, String> mParams;
	protected Class<? extends BaseEntity> mBaseEntityClass;
	protected boolean mNeedHeadInfo;
	/**
	 * Has no setter here, so only subclasses can switch on the "url"-parameter layout used by
	 * getFullUrl.
	 */
	protected boolean mIsCleanUrl;
	
	public HttpRequest()
	{
		mHttpMethod = HTTP_METHOD_GET;
		mHostAddressType = URL_TYPE_DEFAULT;
		mUrl = "";
		mParams = new HashMap<String, String>();
		mNeedHeadInfo = true;
		mIsCleanUrl = false;
	}
	
	public int getHttpMethod()
	{
		return mHttpMethod;
	}

	public void setHttpMethod(int httpMethod)
	{
		mHttpMethod = httpMethod;
	}
	
	public int getHostAddressType()
	{
		return mHostAddressType;
	}

	public void setHostAddressType(int hostAddressType)
	{
		mHostAddressType = hostAddressType;
	}
	
	public String getHostAddress(Context context)
	{
		return ShareManager.getHttpHostAddress(context, mHostAddressType);
	}

	public String getUrl()
	{
		return mUrl;
	}

	public void setUrl(String url)
	{
		mUrl = url;
	}

	public Map<String, String> getParams()
	{
		return mParams;
	}

	public void setParams(Map<String, String> params)
	{
		mParams = params;
	}

	public Class<? extends BaseEntity> getBaseEntityClass()
	{
		return mBaseEntityClass;
	}

	public void setBaseEntityClass(Class<? extends BaseEntity> baseEntityClass)
	{
		mBaseEntityClass = baseEntityClass;
	}
	
	public boolean isNeedHeadInfo()
	{
		return mNeedHeadInfo;
	}

	public void setNeedHeadInfo(boolean isNeedHeadInfo)
	{
		mNeedHeadInfo = isNeedHeadInfo;
	}
	
	public boolean isCleanUrl()
	{
		return mIsCleanUrl;
	}

	/**
	 * Puts the device fields into the request's own parameter map, so they stay there after the
	 * call; a later call overwrites them rather than adding copies. Keys come out in HashMap
	 * order, not insertion order, and each value is URL-encoded as UTF-8, where a space becomes
	 * "+". For host "h/", path "api", params {q: "a b"} and no head info, the result is
	 * "h/api?q=a+b"; with no parameters it is just "h/api".
	 */
	public String getFullUrl(Context context) throws UnsupportedEncodingException
	{
		String url = getHostAddress(context) + getUrl();
		
		Map<String, String> params = getParams();
		
		if (isNeedHeadInfo())
		{
			params.put("OS", "2");
			params.put("ClientVer", "5.1.0.scjy.1.0.0");
			params.put("DevID", SystemInfoUtil.getDeviceId(context));
			params.put("DevVer", Build.VERSION.RELEASE);
			params.put("DevType", Build.MODEL);
	    }
		
		if(params != null && params.size() > 0)
		{
			Set<String> set = params.keySet();
			
			// The "url" parameter's value is appended as a further path segment before "?", and
			// the "url" key itself is left out of the pairs.
			if (isCleanUrl())
			{
				url += params.get("url") + "?";
				
				Iterator<String> iterator = set.iterator();
				
				while (iterator.hasNext())
				{
					String key = iterator.next();
					
					// A null parameter value makes URLEncoder.encode throw NullPointerException.
					if(!key.equals("url")) url += key + "=" + URLEncoder.encode(params.get(key), "UTF-8");
					
					if (iterator.hasNext())
					{
						url += "&";
					}
				}
			}
			else
			{
				url += "?";
				
				Iterator<String> iterator = set.iterator();
				
				while (iterator.hasNext())
				{
					String key = iterator.next();
					
					url += key + "=" + URLEncoder.encode(params.get(key), "UTF-8");
					
					if (iterator.hasNext())
					{
						url += "&";
					}
				}
			}
		}
		
		return url;
	}
}
