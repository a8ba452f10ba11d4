// Stand-in for the Tencent location SDK's com.tencent.map.geolocation.TencentLocationRequest (not served by any registry).
package com.tencent.map.geolocation;

/**
 * Keeps a request level and an update interval in milliseconds (5000 unless set), with chaining
 * setters.
 */
public class TencentLocationRequest
{
	public static final int REQUEST_LEVEL_GEO = 0;
	public static final int REQUEST_LEVEL_NAME = 1;
	public static final int REQUEST_LEVEL_ADMIN_AREA = 3;
	public static final int REQUEST_LEVEL_POI = 4;

	private int mRequestLevel = REQUEST_LEVEL_GEO;
	private long mInterval = 5000;

	public static TencentLocationRequest create()
	{
		return new TencentLocationRequest();
	}

	public TencentLocationRequest setRequestLevel(int requestLevel)
	{
		mRequestLevel = requestLevel;
		return this;
	}

	public int getRequestLevel()
	{
		return mRequestLevel;
	}

	public TencentLocationRequest setInterval(long interval)
	{
		mInterval = interval;
		return this;
	}

	public long getInterval()
	{
		return mInterval;
	}
}
