// Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMVideo (not served by any registry).
package com.umeng.socialize.media;

public class UMVideo
{
	private final String mUrl;

	public UMVideo(String url)
	{
		mUrl = url;
	}

	public String toUrl()
	{
		return mUrl;
	}
}
