// Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMusic (not served by any registry).
package com.umeng.socialize.media;

public class UMusic
{
	private final String mUrl;

	public UMusic(String url)
	{
		mUrl = url;
	}

	public String toUrl()
	{
		return mUrl;
	}
}
