// Stand-in for the Umeng share SDK's com.umeng.socialize.ShareAction (not served by any registry).
// No WeChat or QQ client is installed here: open() shows the share board with the platforms asked
// for; picking one reports onStart and then onError (the client is missing), as the SDK does
// when a platform's app is absent.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class ShareAction
{
	private final Activity mActivity;
	private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
	private String mText;
	private UMImage mMedia;
	private UMShareListener mListener;
	private AlertDialog mBoard;

	public ShareAction(Activity activity)
	{
		mActivity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list)
	{
		mDisplayList = list;
		return this;
	}

	public ShareAction withText(String text)
	{
		mText = text;
		return this;
	}

	public ShareAction withMedia(UMImage media)
	{
		mMedia = media;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener)
	{
		mListener = listener;
		return this;
	}

	public void open(ShareBoardConfig config)
	{
		String[] names = new String[mDisplayList.length];
		for (int i = 0; i < names.length; i++)
			names[i] = mDisplayList[i].name();
		mBoard = new AlertDialog.Builder(mActivity).setItems(names, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				share(mDisplayList[which]);
			}
		}).create();
		mBoard.show();
	}

	private void share(SHARE_MEDIA platform)
	{
		if (mListener == null)
			return;
		mListener.onStart(platform);
		if (mText == null && (mMedia == null || mMedia.isEmpty()))
			mListener.onError(platform, new IllegalArgumentException("nothing to share"));
		else
			mListener.onError(platform, new IllegalStateException(platform.name() + " client is not installed"));
	}

	public void close()
	{
		if (mBoard != null && mBoard.isShowing())
			mBoard.dismiss();
	}
}
