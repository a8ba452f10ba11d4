/*
 * Lists the stored accounts, with an "add account" footer, and handles switching to another
 * account. An edit checkbox puts the adapter into edit mode and hides the footer while editing. In
 * broadcastHttp, a server info response of the switch type with code 0 starts a login using the
 * school code, user name and passcode it carries. A successful login stops MessageService, reloads
 * the account list, sends a broadcast and opens the guard home or home screen. Every failure shows
 * a toast and dismisses the loading view.
 */
package com.renrarix.scjy.ui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.renrarix.scjy.R;
import com.renrarix.scjy.data.database.HHAccountSet;
import com.renrarix.scjy.data.entity.HHAccountEntity;
import com.renrarix.scjy.data.entity.PersonEntity;
import com.renrarix.scjy.http.request.LoginRequest;
import com.renrarix.scjy.http.response.GetSchoolServerInfoResponse;
import com.renrarix.scjy.http.response.LoginResponse;
import com.renrarix.scjy.manager.ShareManager;
import com.renrarix.scjy.manager.XxtUtil;
import com.renrarix.scjy.service.MessageService;
import com.renrarix.scjy.ui.activity.HomeActivity;
import com.renrarix.scjy.ui.activity.application.accesscontrol.GuardHomeActivity;
import com.renrarix.scjy.ui.adapter.AccountSwitchAdapter;
import com.renrarix.scjy.util.android.NormalUtil;
import com.renrarix.scjy.util.manager.BroadcastManager;
import com.renrarix.scjy.util.network.http.BaseEntity;
import com.renrarix.scjy.util.network.http.HttpManager;
import com.renrarix.scjy.util.network.http.HttpResponse;
import com.renrarix.scjy.util.thread.AsyncTask;
import com.renrarix.scjy.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AccountSwitchActivity extends BaseActivity
{
	/**
	 * Starts as an empty list and is replaced by the stored accounts in initDatas. After a
	 * successful login it is reloaded so the list shows the current account set.
	 */
	private List<HHAccountEntity>	mAccounts	= new ArrayList<HHAccountEntity>();
	private AccountSwitchAdapter	mAccountSwitchAdapter;

	/**
	 * Kept in a field so the checked-change listener can remove it and add it back.
	 */
	private View					mFoot;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_switch);

		initDatas();
		initViews();
	}

	private void initDatas()
	{
		mAccounts = HHAccountSet.getAccounts(mBaseActivity);
	}

	private void initViews()
	{
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(mOnClickListener);

		CheckBox cb = (CheckBox)findViewById(R.id.cb_edit);
		cb.setOnCheckedChangeListener(mOnCheckedChangeListener);

		ListView lv = (ListView)findViewById(R.id.lv);
		// Tapping the footer opens AddAccountActivity.
		mFoot = mLayoutInflater.inflate(R.layout.item_account_foot, null);
		mFoot.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mBaseActivity, AddAccountActivity.class);
				startActivity(intent);
			}
		});

		lv.addFooterView(mFoot);
		mAccountSwitchAdapter = new AccountSwitchAdapter(mBaseActivity);
		lv.setAdapter(mAccountSwitchAdapter);

		mAccountSwitchAdapter.setAccounts(mAccounts);
	}

	private android.view.View.OnClickListener	mOnClickListener	= new android.view.View.OnClickListener()
																	{
																		@Override
																		public void onClick(View v)
																		{
																			switch (v.getId())
																			{
																				case R.id.btn_back:
																					finish();
																					break;
																				default:
																					break;
																			}
																		}
																	};

	private CompoundButton.OnCheckedChangeListener	mOnCheckedChangeListener	= new CompoundButton.OnCheckedChangeListener()
																			{
																				@Override
																				public void onCheckedChanged(CompoundButton view, boolean checked)
																				{
																					CheckBox cb = (CheckBox) findViewById(R.id.cb_edit);
																					cb.setText(checked ? R.string.complete : R.string.edit);
																					mAccountSwitchAdapter.setEdit(checked);

																					ListView lv = (ListView) findViewById(R.id.lv);
																					// The footer is always removed first, and it is
																					// re-added only when leaving edit mode. Checking the
																					// box therefore hides it, and unchecking shows
																					// exactly one copy again.
																					lv.removeFooterView(mFoot);
																					if(!checked)
																					{
																						lv.addFooterView(mFoot);
																					}
																				}
																			};

	protected void broadcastHttp(HttpResponse response)
	{
		if(response instanceof LoginResponse)
		{
			// The loading view is dismissed after every branch of the login result.
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PersonEntity entity = (PersonEntity)response.getBaseEntity();
				if(entity.getCode() == 0)
				{
					Intent service = new Intent(mBaseActivity, MessageService.class);
					// Stops MessageService before moving to the home screens once the switch has
					// logged in.
					mBaseActivity.stopService(service);
					// Also flags the home avatar for refresh, and the account list is reloaded
					// from storage.
					ShareManager.setRefreshHomeAvatar(this, true);
					initDatas();
					mAccountSwitchAdapter.setAccounts(mAccounts);
					Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, 23));
					mBaseActivity.sendBroadcast(intent);
					if(XxtUtil.isGuardAccount(mBaseActivity))
					{
						Intent intent1 = new Intent(mBaseActivity, GuardHomeActivity.class);
						startActivity(intent1);
					}
					else
					{
						Intent intent1 = new Intent(mBaseActivity, HomeActivity.class);
						startActivity(intent1);
					}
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
			dismissLoadingView();
		}
		else if(response instanceof GetSchoolServerInfoResponse)
		{
			GetSchoolServerInfoResponse infoResponse = (GetSchoolServerInfoResponse)response;
			// Server info responses of any other type are ignored here.
			if(infoResponse.getType() == GetSchoolServerInfoResponse.TYPY_SWITCH)
			{
				if(response.getTaskError() == AsyncTask.TaskError.NONE)
				{
					BaseEntity entity = response.getBaseEntity();
					if(entity.getCode() == 0)
					{
						// The credentials come from the server info response itself. The login's
						// own response arrives back in this method, which is why the loading view
						// stays up on this branch.
						LoginRequest request = new LoginRequest(PersonEntity.class, infoResponse.getSchoolCode(), infoResponse.getUserName(), infoResponse.getPasscode());
						LoginResponse loginResponse = new LoginResponse(infoResponse.getSchoolCode(), infoResponse.getUserName(), infoResponse.getPasscode());
						HttpManager.startRequest(mBaseActivity, request, loginResponse);
					}
					else
					{
						NormalUtil.showToast(mBaseActivity, entity.getErrReason());
						// The loading view is dismissed here only because no login follows.
						dismissLoadingView();
					}
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
					dismissLoadingView();
				}
			}
		}
	}
}
