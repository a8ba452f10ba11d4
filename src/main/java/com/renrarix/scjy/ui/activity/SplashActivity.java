/*
 * Shows the splash screen, decides whether the signed-in user's token is still valid, and then
 * opens the next screen. onCreate starts the push and web SDKs and records any launch action or
 * shared image. With no network it schedules a delayed SKIP message right away. Otherwise it loads
 * the splash image and chains getSchoolServerInfo, then checkToken, with the HTTP results arriving
 * in broadcastHttp. Every path ends in a delayed SKIP message, and handleMessage turns that into
 * skip(), which picks the boot pager, home, guard home or login screen and finishes.
 */
package com.renrarix.scjy.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;

import com.renrarix.scjy.R;
import com.renrarix.scjy.constants.Constants;
import com.renrarix.scjy.data.database.HHAccountSet;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.data.entity.ServerInfoEntity;
import com.renrarix.scjy.http.request.CheckTokenRequest;
import com.renrarix.scjy.http.request.GetSchoolServerInfoRequest;
import com.renrarix.scjy.http.request.NeedLoadImageRequest;
import com.renrarix.scjy.http.response.CheckTokenResponse;
import com.renrarix.scjy.http.response.GetSchoolServerInfoResponse;
import com.renrarix.scjy.http.response.NeedLoadImageResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.account.LoginActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.GuardHomeActivity;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.android.SystemInfoUtil;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.normal.StringUtil;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;
import com.igexin.sdk.PushManager;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;

/**
 * 开机画面界面
 * 
 */
public class SplashActivity extends BaseActivity
{
	/**
	 * Intent extra key for mAppSkipType, which is forwarded to the next screen.
	 */
	public static final String	EXTRA_APP_SKIP_TYPE	= "extra_app_skip_type";

	private static final int	SKIP				= 1;

	/**
	 * Delay in milliseconds before each SKIP message is delivered, so the splash stays visible for
	 * at least this long.
	 */
	private static final long	SKIP_DELAY_TIME		= 2000L;

	/**
	 * 1 when the app was launched with the APP_SKIP_MY_SCHOOL action, otherwise 0.
	 */
	private int					mAppSkipType = 0;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		PushManager.getInstance().initialize(this.getApplicationContext(), null);

		String action = getIntent().getAction();
		if(!StringUtil.isEmpty(action))
		{
			if(action.equals(Constants.APP_SKIP_MY_SCHOOL))
			{
				mAppSkipType = 1;
			}
			// A shared image fills shareImageUrl, which later changes which extras and flags
			// skip() puts on the next intent.
			if (Intent.ACTION_SEND.equals(action) && getIntent().getType() != null)
			{
				if (getIntent().getType().startsWith("image/"))
				{
					handleSendImage(getIntent()); // 处理发送来的图片
				}
			}
		}

		QbSdk.initX5Environment(getApplicationContext(), null);

		NormalUtil.setFullScreen(mBaseActivity);
		setContentView(R.layout.activity_splash);

		// With no connection, the server and token checks are skipped. The empty message has arg1
		// 0, so skip() treats the token as invalid.
		if(!SystemInfoUtil.isNetworkAvailable(mBaseActivity) && !SystemInfoUtil.isWifiNetWork(mBaseActivity))
		{
			mHandler.sendEmptyMessageDelayed(SKIP, SKIP_DELAY_TIME);
		}
		else
		{
			displayServiceImage();
			getSchoolServerInfo();
		}
		Intent intent = new Intent(BroadcastManager.getFullAction(this, 11));
		sendBroadcast(intent);

		// Sent whether or not the network check above passed.
		requestNeedLoadingImage();
		// 首页图像需更新
		ShareManager.setRefreshHomeAvatar(this, true);
	}

	@Override
	protected void broadcastRestart()
	{
		
	}

	/** 请求开始启动图信息接口 */
	private void requestNeedLoadingImage()
	{
		// Sends the stored timestamp, defaulting to 0, with a type of 1 for teacher accounts and 2
		// for all others.
		long timestamp = ShareManager.getLoadingImageTimestamp(this, 0);
		int type = 2;
		if(XxtUtil.isTeacherAccount(this))
		{
			type = 1;
		}
		NeedLoadImageRequest request = new NeedLoadImageRequest(BaseEntity.class, type, timestamp);
		NeedLoadImageResponse response = new NeedLoadImageResponse();
		HttpManager.startRequest(this, request, response);
	}

	/**
	 * 获取服务信息
	 */
	private void getSchoolServerInfo()
	{
		String schoolCode = ShareManager.getUserSchoolCode(mBaseActivity);
		// With no school code or no stored accounts there is nothing to verify, so the user moves
		// on with tokenOk false.
		if(StringUtil.isEmpty(schoolCode) || HHAccountSet.getAccounts(mBaseActivity) == null)
		{
			mHandler.sendEmptyMessageDelayed(SKIP, SKIP_DELAY_TIME);
		}
		else
		{
			// A non-empty host under key 9 means the server info is already known and the token
			// can be checked directly. Otherwise that info is fetched first, and the token check
			// continues in broadcastHttp.
			String httpHost = ShareManager.getHttpHostAddress(mBaseActivity, 9);
			if(StringUtil.isEmpty(httpHost))
			{
				GetSchoolServerInfoRequest request = new GetSchoolServerInfoRequest(ServerInfoEntity.class, schoolCode);
				GetSchoolServerInfoResponse response = new GetSchoolServerInfoResponse();
				HttpManager.startRequest(mBaseActivity, request, response);
			}
			else
			{
				checkToken();
			}
		}
	}

	/**
	 * 检查人员信息
	 */
	private void checkTokenAfterGetInfo()
	{
		// Reached after the server info request fails or returns a non-zero code. If the host is
		// still unknown, the token check is dropped and SKIP is sent with tokenOk false.
		String httpHost = ShareManager.getHttpHostAddress(mBaseActivity, 9);
		if(StringUtil.isEmpty(httpHost))
		{
			mHandler.sendEmptyMessageDelayed(SKIP, SKIP_DELAY_TIME);
		}
		else
		{
			checkToken();
		}
	}

	/**
	 * 显示首页广告图
	 */
	private void displayServiceImage()
	{
		DynamicImageView div = (DynamicImageView)findViewById(R.id.div);
		div.setGetType(ImageTask.GetType.RAM);
		div.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
		div.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));
		// Loads the image from the address stored under key 8, sized to the full screen.
		div.requestImage(ShareManager.getHttpHostAddress(mBaseActivity, 8));
	}

	/**
	 * 检查人员信息
	 */
	private void checkToken()
	{
		String token = GlobalManager.getToken(mBaseActivity);
		// An empty token cannot be valid, so SKIP is sent without asking the server.
		if(StringUtil.isEmpty(token))
		{
			mHandler.sendEmptyMessageDelayed(SKIP, SKIP_DELAY_TIME);
		}
		else
		{
			CheckTokenRequest request = new CheckTokenRequest(PersonEntity.class, token);
			CheckTokenResponse response = new CheckTokenResponse();
			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}

	protected void broadcastHttp(HttpResponse response)
	{
		if(response instanceof CheckTokenResponse)
		{
			CheckTokenResponse response2 = (CheckTokenResponse)response;
			int type = response2.getRequestType();
			// Token responses whose request type is 1 are ignored here.
			if(type != 1)
			{
				boolean tokenOk = false;
				// The token counts as valid only when the request had no task error and the
				// returned entity's code is 0.
				if(response.getTaskError() == AsyncTask.TaskError.NONE)
				{
					PersonEntity entity = (PersonEntity)response.getBaseEntity();
					if(entity.getCode() == 0)
					{
						tokenOk = true;
					}
				}
				Message msg = new Message();
				msg.what = SKIP;
				msg.arg1 = tokenOk ? 1 : 0;

				// Removes any SKIP already queued, so only the message carrying the token result
				// reaches handleMessage.
				mHandler.removeMessages(SKIP);
				mHandler.sendMessageDelayed(msg, SKIP_DELAY_TIME);
			}
		}
		else if(response instanceof GetSchoolServerInfoResponse)
		{
			// Success with code 0 goes straight to the token check. Every other outcome goes
			// through checkTokenAfterGetInfo, which re-reads the stored host.
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if(entity.getCode() == 0)
				{
					checkToken();
				}
				else
				{
					checkTokenAfterGetInfo();
				}
			}
			else
			{
				checkTokenAfterGetInfo();
			}
		}
	}

	public void onBackPressed()
	{
		// Dropping the pending SKIP keeps skip() from opening another screen after the user has
		// left.
		mHandler.removeMessages(SKIP);
		super.onBackPressed();
		if(!StringUtil.isEmpty(shareImageUrl))
			NormalUtil.showToast(this, R.string.umeng_share_cancle);
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case SKIP:
				// arg1 carries the token result: 1 for valid, and 0 (also the default for empty
				// messages) for not valid.
				skip(msg.arg1 != 0);
				break;
		}
	}

	/**
	 * Filled by handleSendImage with the part of the shared URI after its first colon. An empty
	 * string means nothing was shared.
	 */
	private String shareImageUrl="";
	/**
	 * 跳转
	 */
	private void skip(boolean tokenOk)
	{
		// On first start the boot pager always opens and receives the token result, whatever it
		// is.
		if(ShareManager.isFirstStart(mBaseActivity))
		{
			Intent intent = new Intent(mBaseActivity, BootPagerActivity.class);
			if(!StringUtil.isEmpty(shareImageUrl)){
				intent.putExtra(BootPagerActivity.SHARE_IMAGE_URL, shareImageUrl);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra("extra_token_ok", tokenOk);
			intent.putExtra(EXTRA_APP_SKIP_TYPE, mAppSkipType);
			startActivity(intent);
		}
		else
		{
			if(tokenOk)
			{
				// Guard accounts open GuardHomeActivity, which gets neither the shared image nor
				// mAppSkipType.
				if(XxtUtil.isGuardAccount(mBaseActivity))
				{
					Intent intent = new Intent(mBaseActivity, GuardHomeActivity.class);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(mBaseActivity, HomeActivity.class);
					if(!StringUtil.isEmpty(shareImageUrl)){
						intent.putExtra(HomeActivity.SHARE_IMAGE_URL, shareImageUrl);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					intent.putExtra(EXTRA_APP_SKIP_TYPE, mAppSkipType);
					startActivity(intent);
				}
			}
			else
			{
				Intent intent = new Intent(mBaseActivity, LoginActivity.class);
				if(!StringUtil.isEmpty(shareImageUrl)){
					intent.putExtra(LoginActivity.SHARE_IMAGE_URL, shareImageUrl);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intent.putExtra(EXTRA_APP_SKIP_TYPE, mAppSkipType);
				startActivity(intent);
			}
		}
		// The splash closes on every path, so back navigation never returns to it.
		finish();
	}

	private void handleSendImage(Intent intent) {
	    Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
	    if (imageUri != null) {
	    	// URIs whose string starts with "c" are first resolved through the media store to a
	    	// file URI. Any other URI is split as it is.
	    	if(imageUri.toString().substring(0,1).equals("c"))
	    	{
	    		String tmpStr = uriToFile(imageUri+"");
	    		if(tmpStr != null)
	    		{
	    			String[] getImageFullUrl = tmpStr.toString().split("\\:");
	    			shareImageUrl=getImageFullUrl[1];
	    		}
	    	}
	    	else
	    	{
	    		String[] getImageFullUrl = imageUri.toString().split("\\:");
		    	shareImageUrl=getImageFullUrl[1];
	    	}
	    }
	}

	public String uriToFile(String localImageUrl) {
        Uri uri = Uri.parse(localImageUrl);
        String[] proj = {MediaStore.Images.ImageColumns.DATA};
        // Queries only the DATA column. It returns null when the cursor is null, the column is
        // absent, there are no rows, or the path is null.
        Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
        if (actualimagecursor == null) {
            return null;
        }
        int actual_image_column_index = actualimagecursor
                .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        if (actual_image_column_index < 0 || !actualimagecursor.moveToFirst()) {
            return null;
        }
        String img_path = actualimagecursor
                .getString(actual_image_column_index);
        if (img_path == null) {
            return null;
        }
        File file = new File(img_path);
        Uri fileUri = Uri.fromFile(file);
        return "" + fileUri;
    }


}
