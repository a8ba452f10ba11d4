// Stand-in for the Tencent LBS search SDK's com.tencent.lbssearch.TencentSearch (not served by any registry).
// Reverse geocoding hands on to android.location.Geocoder (on a worker thread): each address the
// Geocoder finds near the point becomes a Poi (title: its feature name, address: its address lines,
// location: its own point or the one asked for, _distance: metres from that point); the listener
// hears the answer on the main thread. With no Geocoder, or when it fails, it hears onFailure.
package com.tencent.lbssearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject.ReverseAddressResult;

import java.util.List;
import java.util.Locale;

public class TencentSearch
{
	private static final int MAX_POIS = 10;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public TencentSearch(Context context)
	{
		mContext = context;
	}

	public void geo2address(final Geo2AddressParam param, final HttpResponseListener listener)
	{
		if (param.getLocation() == null || !Geocoder.isPresent())
		{
			listener.onFailure(-1, param.getLocation() == null ? "no location" : "no geocoder", null);
			return;
		}
		new Thread()
		{
			@Override
			public void run()
			{
				final Location at = param.getLocation();
				try
				{
					Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
					List<Address> addresses = geocoder.getFromLocation(at.lat, at.lng, param.isGetPoi() ? MAX_POIS : 1);
					final Geo2AddressResultObject object = new Geo2AddressResultObject();
					object.status = 0;
					object.message = "query ok";
					object.result = new ReverseAddressResult();
					object.result.location = at;
					if (addresses != null)
					{
						for (Address address : addresses)
						{
							ReverseAddressResult.Poi poi = new ReverseAddressResult.Poi();
							poi.address = addressLines(address);
							poi.title = address.getFeatureName() != null ? address.getFeatureName() : poi.address;
							poi.location = address.hasLatitude() && address.hasLongitude()
									? new Location((float) address.getLatitude(), (float) address.getLongitude()) : at;
							float[] distance = new float[1];
							android.location.Location.distanceBetween(at.lat, at.lng, poi.location.lat, poi.location.lng, distance);
							poi._distance = distance[0];
							if (object.result.address == null)
								object.result.address = poi.address;
							if (param.isGetPoi())
								object.result.pois.add(poi);
						}
					}
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onSuccess(200, object);
						}
					});
				}
				catch (final Exception e)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onFailure(-1, e.getMessage(), e);
						}
					});
				}
			}
		}.start();
	}

	private static String addressLines(Address address)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
			sb.append(address.getAddressLine(i));
		return sb.toString();
	}
}
