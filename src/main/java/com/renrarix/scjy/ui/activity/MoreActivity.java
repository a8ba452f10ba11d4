/*
 * Shows the "me"/more screen with the signed-in account's name, username, round avatar and a
 * new-version marker, and wires buttons to the account-switch, services, settings and back
 * actions. Name and avatar are re-read from GlobalManager in onCreate and on every resume. Tapping
 * the info row shows a loading view, sends a user-info request tagged 2, and broadcastHttp matches
 * that tag to open UserInfoActivity or show an error toast.
 */
package com.renrarix.scjy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.http.request.UserInfoRequest;
import com.renrarix.scjy.http.response.UserInfoResponse;
import com.renrarix.scjy.manager.GlobalManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.ui.activity.account.AccountSwitchActivity;
import com.renrarix.scjy.ui.activity.account.MoreServiceActivity;
import com.renrarix.scjy.ui.activity.account.SettingActivity;
import com.renrarix.scjy.ui.activity.account.UserInfoActivity;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.network.downloads.image.ImageTask;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;
import com.renrarix.scjy.util.ui.widget.DynamicImageView;
import com.renrarix.scjy.util.ui.widget.PersonalScrollView;

public class MoreActivity extends BaseActivity
{
	//我界面
	public static final int TYPE_HOME = 1;
	//更多
	public static final int TYPE_MORE = 2;
	/**
	 * These three views are only wired together in initViews; the scroll view is handed the
	 * background image and the line view.
	 */
	private PersonalScrollView personalScrollView;
	private ImageView iv_personal_bg;
	private View line_up;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_more);
		
		initViews();
	}
	
	private void initViews()
	{
		View v = findViewById(R.id.btn_switch);
		
		v.setOnClickListener(mOnClickListener);
		
		v = findViewById(R.id.rl_info);
		
		v.setOnClickListener(mOnClickListener);
		
		v = findViewById(R.id.btn_service);
		
		v.setOnClickListener(mOnClickListener);
		
		v = findViewById(R.id.rl_setting);
		
		v.setOnClickListener(mOnClickListener);
		
		v = findViewById(R.id.btn_back);
		
		// Only parent (guard) accounts get a visible, clickable back button; otherwise its
		// visibility stays as set in the layout and it has no listener.
		if (XxtUtil.isGuardAccount(mBaseActivity) == true)//家长账号
		{
			v.setVisibility(View.VISIBLE);
			v.setOnClickListener(mOnClickListener);
		}
		
		refreshUser();
		
		refreshNewVersion();
		
		personalScrollView=(PersonalScrollView)findViewById(R.id.personalScrollView);
		iv_personal_bg=(ImageView)findViewById(R.id.iv_personal_bg);
		line_up=findViewById(R.id.line_up);
		personalScrollView.setImageView(iv_personal_bg);
		personalScrollView.setLine_up(line_up);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Refreshes again here so the name and avatar reflect the current account whenever this
		// screen returns to the foreground.
		refreshUser();
	}
	
	private void refreshUser()
	{
		refreshUserHead();
		
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		
		tvName.setText(GlobalManager.getAccount(this).getRealName());
		
		TextView tvUserName = (TextView) findViewById(R.id.tv_username);
		
		tvUserName.setText(getString(R.string.studentinfo_name) + GlobalManager.getAccount(this).getUserName());
	}
	
	private void refreshUserHead()
	{
		DynamicImageView div = (DynamicImageView) findViewById(R.id.div_avatar);
		
		// Kindergarten accounts fall back to the kid avatar drawable while the image loads or if
		// it has none.
		div.setDefaultSrcResId(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.bg_avatar_big_kid : R.drawable.bg_avatar_big);
		
		String url = XxtUtil.getAvatarUrl(this, GlobalManager.getSN(mBaseActivity), true);
		
		// The avatar view is registered with the base activity before the image request starts.
		addBroadcastView(div);
		
		div.setImageType(ImageTask.ImageType.CIRCLE);
		
		div.requestImage(url);
	}
	
	private void refreshNewVersion()
	{
		View v = findViewById(R.id.iv_new_version);
		
		boolean newVersion = GlobalManager.isNewVersion();
		
		v.setVisibility(newVersion ? View.VISIBLE : View.INVISIBLE);
	}
	
	private void requestUserInfo()
	{
		showLoadingView();
		
		final Class<PersonEntity> c = PersonEntity.class;
		final String token = GlobalManager.getToken(mBaseActivity);
		final UserInfoRequest request = new UserInfoRequest(c, token);
		// The 2 tags this request so that broadcastHttp can ignore user-info responses started
		// with any other type.
		final UserInfoResponse response = new UserInfoResponse(2);

		HttpManager.startRequest(mBaseActivity, request, response); 
	}
	
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof UserInfoResponse)
		{
			UserInfoResponse userInfoResponse = (UserInfoResponse)response;
			
			// Only responses tagged 2, as sent by requestUserInfo, are handled here.
			if (userInfoResponse.getRequestType() == 2)
			{
				if (response.getTaskError() == AsyncTask.TaskError.NONE)
				{
					PersonEntity entity = (PersonEntity) response.getBaseEntity();
					
					int code = entity.getCode();
					
					// A code of 0 means success, and the whole entity is passed to
					// UserInfoActivity under "extra_person"; any other code shows the server's
					// error reason.
					if (code == 0)
					{
						Intent intent = new Intent(mBaseActivity, UserInfoActivity.class);
						
						intent.putExtra("extra_person", entity);
						
						startActivity(intent);
					}
					else
					{
						NormalUtil.showToast(mBaseActivity, entity.getErrReason());
					}
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
				}
				
				// Runs after both success and failure, closing the loading view that
				// requestUserInfo opened.
				dismissLoadingView();
			}
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_switch:
				Intent intent1 = new Intent(mBaseActivity, AccountSwitchActivity.class);
				
				startActivity(intent1);
				break;
			
			case R.id.btn_service:
				Intent intent2 = new Intent(mBaseActivity, MoreServiceActivity.class);
				
				startActivity(intent2);
				break;
			
			case R.id.rl_info:
				requestUserInfo();
				break;
			
			case R.id.rl_setting:
				Intent intent3 = new Intent(mBaseActivity, SettingActivity.class);
				
				startActivity(intent3);
				break;
			
			// This case is only reached for parent accounts, since the back button gets this
			// listener only in that case.
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
			}
		}
	};
}
