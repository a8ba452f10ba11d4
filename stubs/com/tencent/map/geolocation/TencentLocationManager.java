// Stand-in for the Tencent location SDK's com.tencent.map.geolocation.TencentLocationManager (not served by
// any registry). It hands on to android.location.LocationManager: every enabled provider is asked for
// updates and each fix reaches the listener as a TencentLocation (error 0) on the main thread; with no
// enabled provider the listener hears error 1. requestLocationUpdates answers 0 when the request is
// made, 1 when the device has no location service and 2 when the app lacks the location permission.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one manager per application context, replacing it when a different one is passed. Each
 * TencentLocationListener maps to one Android LocationListener that forwards fixes and provider
 * changes, and a new request first drops the listener's earlier one. After registering, it posts
 * one callback to the main thread: the newest last-known fix, or error 1 when no provider except
 * passive is enabled. That callback is skipped if removeUpdates ran in between.
 */
public class TencentLocationManager
{
	public static final int STATUS_DISABLED = 0;
	public static final int STATUS_ENABLED = 1;

	private static TencentLocationManager sInstance;

	private final Context mContext;
	private final Map<TencentLocationListener, LocationListener> mListeners = new HashMap<TencentLocationListener, LocationListener>();

	private TencentLocationManager(Context context)
	{
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized TencentLocationManager getInstance(Context context)
	{
		if (sInstance == null || sInstance.mContext != context.getApplicationContext())
			sInstance = new TencentLocationManager(context);
		return sInstance;
	}

	public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener)
	{
		final LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return 1;
		removeUpdates(listener);
		LocationListener forward = new LocationListener()
		{
			@Override
			public void onLocationChanged(Location location)
			{
				listener.onLocationChanged(new FixLocation(location), 0, "OK");
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras)
			{
			}

			@Override
			public void onProviderEnabled(String provider)
			{
				listener.onStatusUpdate(provider, STATUS_ENABLED, provider + " enabled");
			}

			@Override
			public void onProviderDisabled(String provider)
			{
				listener.onStatusUpdate(provider, STATUS_DISABLED, provider + " disabled");
			}
		};
		List<String> providers = lm.getProviders(true);
		providers.remove(LocationManager.PASSIVE_PROVIDER);
		try
		{
			Location best = null;
			for (String provider : providers)
			{
				lm.requestLocationUpdates(provider, request.getInterval(), 0, forward, Looper.getMainLooper());
				Location last = lm.getLastKnownLocation(provider);
				if (last != null && (best == null || last.getTime() > best.getTime()))
					best = last;
			}
			mListeners.put(listener, forward);
			final Location first = best;
			final boolean none = providers.isEmpty();
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					if (!mListeners.containsKey(listener))
						return;
					if (first != null)
						listener.onLocationChanged(new FixLocation(first), 0, "OK");
					else if (none)
						listener.onLocationChanged(null, 1, "no location provider is enabled");
				}
			});
			return 0;
		}
		catch (SecurityException e)
		{
			lm.removeUpdates(forward);
			return 2;
		}
	}

	public void removeUpdates(TencentLocationListener listener)
	{
		LocationListener forward = mListeners.remove(listener);
		if (forward != null)
		{
			LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			lm.removeUpdates(forward);
		}
	}

	private static class FixLocation implements TencentLocation
	{
		private final Location mLocation;

		FixLocation(Location location)
		{
			mLocation = location;
		}

		@Override
		public double getLatitude()
		{
			return mLocation.getLatitude();
		}

		@Override
		public double getLongitude()
		{
			return mLocation.getLongitude();
		}

		@Override
		public float getAccuracy()
		{
			return mLocation.getAccuracy();
		}

		@Override
		public String getProvider()
		{
			return mLocation.getProvider();
		}

		@Override
		public long getTime()
		{
			return mLocation.getTime();
		}
	}
}
