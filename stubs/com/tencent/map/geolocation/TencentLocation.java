// Stand-in for the Tencent location SDK's com.tencent.map.geolocation.TencentLocation (not served by any registry).
package com.tencent.map.geolocation;

public interface TencentLocation
{
	double getLatitude();

	double getLongitude();

	float getAccuracy();

	String getProvider();

	long getTime();
}
