// Stand-in for the Tencent LBS search SDK's com.tencent.lbssearch.object.param.Geo2AddressParam (not served by any registry).
package com.tencent.lbssearch.object.param;

import com.tencent.lbssearch.object.Location;

public class Geo2AddressParam
{
	private Location mLocation;
	private boolean mGetPoi;

	public Geo2AddressParam location(Location location)
	{
		mLocation = location;
		return this;
	}

	public Geo2AddressParam get_poi(boolean getPoi)
	{
		mGetPoi = getPoi;
		return this;
	}

	public Location getLocation()
	{
		return mLocation;
	}

	public boolean isGetPoi()
	{
		return mGetPoi;
	}
}
